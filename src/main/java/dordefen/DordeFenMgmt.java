/*
 * Singleton PluginMgmt that reports the plugin's property list and base capabilities and creates
 * an IbmPduNodeMgmt for each node from its properties. Its static init and fina start and stop the
 * SNMP library once, guarded by a shared flag.
 */
package dordefen;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

public class DordeFenMgmt implements PluginMgmt {
	
	private final static DordeFenMgmt instance = new DordeFenMgmt();
	
	private DordeFenMgmt() {
		
	}
	
	/**
	 * Set only after SnmpBaseImpl.init succeeds, so a failed init leaves it false and a later init
	 * retries; fina clears it so init can run again.
	 */
	static boolean SnmpInitialized = false;
	
	public static void init() throws Exception{
		if(!SnmpInitialized){
			try {
				SnmpBaseImpl.init();
				SnmpInitialized = true;
			}catch (Exception e){
				PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
				throw e;
			}
		}
	}
	
	public static void fina() throws Exception {
		if (SnmpInitialized) {
			SnmpBaseImpl.fina();
			SnmpInitialized = false;
		}
	}
	
	public static DordeFenMgmt getInstance(){
		return instance;
	}
	
	@Override
	public PropertyEx[] getPluginProperties() {
		return IbmPduConfig.pduProperties;	
	}	
	public NodeCapabilities getPluginCapabilities() {
		
		 // Returns the shared static set itself; a caller that adds to it changes it for every
		 // node, which is why GET_CAP clones it.
		 return IbmPduConfig.powerMonitoringCapabilities;
	}
	@Override
	public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		return new IbmPduNodeMgmt(nodeProperties);
	}
	@Override
	public ServerMgmt getServerMgmtInstance(Properties serverProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		return null;
	}

}

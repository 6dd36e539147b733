/*
 * Starts the plugin under OSGi: initializes the SNMP library, then registers the DordeFenMgmt
 * singleton as the PluginMgmt service; stop finalizes SNMP before unregistering. If init throws,
 * start fails and nothing is registered.
 */
package dordefen;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class DordeFenActivator implements BundleActivator{
	
	private ServiceRegistration reg;
	
	public void start(BundleContext context) throws Exception {
		
        DordeFenMgmt.init();
        reg = context.registerService(PluginMgmt.class.getName(), DordeFenMgmt.getInstance(), null);
		
	}

	public void stop(BundleContext context) throws Exception {
		
		DordeFenMgmt.fina();
		reg.unregister();
		
	}
	

}

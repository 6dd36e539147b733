/*
 * Converts SNMP get responses for connect, system info, capability and total power requests into
 * results for the caller's NodeCommEventHandler. The CallbackContext carried in the transmit
 * context supplies the handler, the node and the Operation that picks how bindings are parsed.
 * Transport errors and SNMP error status are checked first. After that, bindings are matched by
 * OID prefix, and some results are also written to node fields that later requests depend on.
 */
package dordefen;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Shared response listener for connect, system info, capability and total power requests; every
 * path reports exactly one final event to the caller.
 */
public class CommonConnectCallback implements SnmpGetResponseListener {

    /**
     * ctx.userObj must hold a CallbackContext; anything else makes the cast throw before the
     * caller hears anything.
     */
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        IbmPduNodeMgmt node = context.node;
        Operation action = context.action;

        // A timeout becomes PluginCommunicationException and every other transport error becomes
        // PluginOperationFailedException; response is not read on this path.
        if (ctx.error != null) {
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    nceh.handleEvent(null, new PluginCommunicationException(
                            ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException(
                    "Response error:" + ctx.error.getMessage()));
            return;
        }

        // A nonzero error index or status fails the whole request even if some bindings carry
        // values.
        if ((response.getErrorIndex() > 0) || (response.getErrorStatus() > 0)) {
            nceh.handleEvent(
                    null,
                    new PluginOperationFailedException("Response error:"
                            + response.getErrorText()));
            return;
        }

        // An action other than the four cases gets an event with neither result nor error.
        switch (action) {
            case CONNECT:
                // Only the first binding under the model OID is used; when no binding matches, a
                // failure is reported instead of success.
                for (int i = 0; i < response.getVariableNumber(); i++){
                	
                	VariableBinding vb = response.getVariable(i);
                	
                	// Exception bindings are skipped even under the model OID. Example: with three
                	// bindings of which only the second matches, the model is stored and the loop
                	// breaks; if none match, the third pass reports failure and returns. With zero
                	// bindings the loop does not run and success is reported.
                	if(vb.getOid().startsWith(new OID(IbmPduConfig.getModelOID())) && !vb.isException()){
                		// GET_SYS_INFO builds its model string from this field, so it depends on
                		// CONNECT having run.
                		node.deviceModel = vb.getVariable().toString();
                		break;
                	}else if(i == response.getVariableNumber() - 1){
                		nceh.handleEvent(null, new PluginOperationFailedException("wrong OID is returned"));
                		return;
                	}
                }
                	
                nceh.handleEvent(true, null);
                break;

            case GET_SYS_INFO:
                NodeSysInfo nodeInfo = new NodeSysInfo();
                nodeInfo.deviceType = "PDU";
                nodeInfo.deviceModel = "IBM " + node.deviceModel + " PDU";

                // Branches are tested in order and the first prefix match wins; a later binding
                // for the same field overwrites an earlier one.
                for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    String temp = vb.getVariable().toString();
                    
                    if (vb.getOid().startsWith(new OID(IbmPduConfig.getAssetTagOID()))) {
                    	nodeInfo.assetTag = temp; //set asset tag to nodeinfo
                    	nodeInfo.nodePlatformId = temp; // set platform id = serial number
                    } else if(vb.getOid().startsWith(new OID(IbmPduConfig.IfPhysAddress1)) || vb.getOid().startsWith(new OID(IbmPduConfig.IfPhysAddress2))){
                    	nodeInfo.nodeMacAddress = temp; //set mac
                    	
                    } else if (vb.getOid().startsWith(new OID(IbmPduConfig.getDescriptionOID()))) {
                    	nodeInfo.nodeDesc = temp; // set node desc to nodeinfo
                    } else if (vb.getOid().startsWith(new OID(IbmPduConfig.getPhaseNumberOID()))) {                    
                        node.phaseNumber = vb.getVariable().toInt();
                    } else if(vb.getOid().startsWith(new OID(IbmPduConfig.getOutletNumberOID()))){
                    	// Stored on the node as well because GetOutletStateCallback sizes its
                    	// array from it and getOutletOIDs stops at it.
                    	int outletNumber = vb.getVariable().toInt();
                    	node.outletNumber = outletNumber;                    	
                    	nodeInfo.outletNumber = outletNumber;                   
                    } else if(vb.getOid().startsWith(new OID(IbmPduConfig.getPhasePower(1)))){
                        node.phase_redundant_leaf = true;                   		
                    }
                }

                nceh.handleEvent(nodeInfo, null);
                break;
                
            case GET_CAP:
            	// The clone keeps the shared base set unchanged when outlet capabilities are added
            	// below.
            	NodeCapabilities capabilities = IbmPduConfig.powerMonitoringCapabilities.clone();
            	
            	for (int i = 0; i < response.getVariableNumber(); i++){
                	
                	VariableBinding vb = response.getVariable(i);
                	
                	// here we check the outlet state and power capabilities and change nodemgmt facet accordingly
                	// The outlet power and state columns act only as presence checks; their values
                	// are never read.
                	if (vb.getOid().startsWith(new OID(IbmPduConfig.getOutletPowerCap()))) {
                		node.outletMeterCapability = true;
                	} else if (vb.getOid().startsWith(new OID(IbmPduConfig.getOutletStateCap()))) {
                		node.outletSwitchCapability = true;
                	}
                }
            	
            	// These flags are only set here, never cleared, so a capability found by an
            	// earlier GET_CAP stays on the node.
            	if(node.outletMeterCapability){
            		capabilities.addCapabilities(IbmPduConfig.outletMonitoringCapabilities);
            	}
            	
            	if(node.outletSwitchCapability){
            		capabilities.addCapabilities(IbmPduConfig.outletSwitchCapabilities);
            	}            	
            	
           		nceh.handleEvent(capabilities, null);
            	break;
            case GET_POWER:
            	// Sums every binding under the phase power column. Example: phases reporting 1200
            	// and 850 give 2050; with no such bindings the result is 0.
            	int totalPower = 0;
            	
            	for (int i = 0; i < response.getVariableNumber(); i++) {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(IbmPduConfig.getPhasePower()))) {
                    	totalPower += vb.getVariable().toInt();
                    }
                }
            	
            	InstantaneousPowerData instantPower = new InstantaneousPowerData();
                instantPower.data = totalPower;
                
                nceh.handleEvent(instantPower, null);
            	break;
            default:
                nceh.handleEvent(null, null);
        }
    }
}

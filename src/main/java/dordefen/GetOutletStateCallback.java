/*
 * Gathers the on/off state of all outlets by paging SNMP gets of up to OUTLET_MAX_VBS_IN_PACKAGE
 * bindings, passing itself as listener for each follow-up request with the same CallbackContext.
 * Each response fills outletState, then sendNextCommand advances queryIndex and either requests
 * the next batch or hands the array to the caller.
 */
package dordefen;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetOutletStateCallback implements SnmpGetResponseListener {


	IbmPduNodeMgmt node;
	String outletState[];

	public GetOutletStateCallback(IbmPduNodeMgmt node) {
		this.node = node;
		// Sized once from node.outletNumber, so that must be set first; outlets never reported
		// stay null.
		outletState = new String[node.outletNumber];

	}

	public void onResponse(SnmpPayloadRespBase response, 
			               SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext) ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;

		// An error ends the walk with one failure event; no further batch is requested.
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

		if ((response.getErrorIndex() > 0) || (response.getErrorStatus() > 0)) {
			nceh.handleEvent(null,
					new PluginOperationFailedException("Response error:"
							+ response.getErrorStatus()));

			return;
		}

		int index = 0;
		try {
			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);
				

				if(vb.getOid().startsWith(new OID(IbmPduConfig.getOutletStateCap()))){
					int[] tmpOid = vb.getOid().toIntArray();
					// Example: a binding ending in .13.5 fills slot 4; out-of-range indices are
					// skipped.
					index = tmpOid[tmpOid.length -1] - 1; //index value is located at the end of OID
					if (index < 0 || index >= outletState.length) {
						continue;
					}
					int value = vb.getVariable().toInt();				
					// Only ON_STATE reads as On; every other value, including the delay states,
					// becomes Off.
					outletState[index] = (value == IbmPduConfig.ON_STATE) ? "On" : "Off";
					
				}
			}
		} finally {
			// Running in finally moves the walk on even if parsing throws.
			sendNextCommand(context);
		}      

	}
	/**
	 * Advanced before each check. Example: with 20 outlets, replies trigger requests at 9 and 17,
	 * then 25 exceeds 20 and the array is reported.
	 */
	private int queryIndex = IbmPduConfig.START_INDEX;	


	private void sendNextCommand(CallbackContext context) {
		queryIndex += IbmPduConfig.OUTLET_MAX_VBS_IN_PACKAGE;

		if (queryIndex > this.node.outletNumber){
			context.callerCallback.handleEvent(this.outletState, null);
		} else {

			try {

				IbmPduNodeMgmt node = context.node;

				node.snmp.get(IbmPduConfig.getOutletOIDs(queryIndex, node.outletNumber, context.action),
						this, context);
			} catch (Exception e) {
				PluginLogger.trace(e.getMessage());

				context.callerCallback.handleEvent(null, 
						new PluginOperationFailedException(e.getMessage()));
			}
		}

	}
}

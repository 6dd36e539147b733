/*
 * Gathers a PDU's real-time readings through a chain of asynchronous SNMP gets, acting as the
 * listener that both receives each response and sends the next request. The constructor sizes a
 * PduRealTimeInfo from the node's phase and outlet counts. Each onResponse writes parsed values
 * into it and then calls sendNextCommand, which picks the next Operation from the node's switch
 * and meter capabilities and reuses the same CallbackContext. realTimeData and queryIndex persist
 * across responses, so two chains sharing one instance would mix their results. A chain ends by
 * handing realTimeData to the context's handler, or stops at the first error, which is reported
 * with null data.
 */
package dordefen;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduPhaseInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Date;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class RealtimeMonitoringCallback implements SnmpGetResponseListener {

    /**
     * Supplies the phase and outlet counts and the capability flags that decide the chain's steps.
     */
    IbmPduNodeMgmt node;
    /**
     * Filled in place across the chain and handed whole to the handler at the end.
     */
    PduRealTimeInfo realTimeData;
    /**
     * First outlet number of the current batch; reset to START_INDEX whenever an action's batches
     * run past the last outlet.
     */
    private int queryIndex = IbmPduConfig.START_INDEX;

    public RealtimeMonitoringCallback(IbmPduNodeMgmt node) {
        this.node = node;
        initRealTimeInfo(node.phaseNumber, node.outletNumber);
    }

    private void initRealTimeInfo(int phaseNumber, int outletNumber) {
        realTimeData = new PduRealTimeInfo();
        realTimeData.setTime(new Date());
        realTimeData.setOutletNumber(outletNumber);
     
        // Phase entries start empty, and the responses handled below only set the device's total
        // power, not per-phase fields.
        PduPhaseInfo[] phaseInfo = new PduPhaseInfo[phaseNumber];
        for (int i = 0; i < phaseNumber; i++) {
            phaseInfo[i] = new PduPhaseInfo();
        }
        realTimeData.setPhaseData(phaseInfo);

        PduOutletInfo[] outletInfo = new PduOutletInfo[outletNumber];
        for (int i = 0; i < outletNumber; i++) {
            outletInfo[i] = new PduOutletInfo();
            // Outlet numbers are 1-based, so outlet i+1 sits at slot i, matching the index derived
            // from the OID in onResponse.
            outletInfo[i].index = i + 1;
            outletInfo[i].loadUnitDivisor = IbmPduConfig.loadUnitDivisor;
            outletInfo[i].voltageUnitDivisor = IbmPduConfig.voltageUnitDivisor;
        }
        realTimeData.setOutletData(outletInfo);

    }

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // userObj must hold a CallbackContext, the object sendNextCommand sends with each request;
        // anything else fails the cast.
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        Operation action = context.action;

        // Transport errors end the chain without calling sendNextCommand: a timeout becomes
        // PluginCommunicationException, and every other error becomes
        // PluginOperationFailedException.
        if (ctx.error != null) {
            if (ctx.error instanceof SnmpCommunicationException){
                SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }

        // A nonzero error status or error index from the agent also ends the chain.
        if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        int i;
        int index=0;
        switch (action) {
            case GET_DEVICE_DATA:
                try{
                    int totalPower=0;
                
                    // Sum the power reported for all phases
                    for (i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        // Only bindings under the phase power OID count: values 1200 and 800 store
                        // a power of 2000.
                        if (vb.getOid().startsWith(new OID(IbmPduConfig.getPhasePower()))) {
                            totalPower += vb.getVariable().toInt();
                        }
                    }
                    realTimeData.setPower(totalPower);
                } finally {
                    // The finally sends the next request even if reading a binding throws; that
                    // exception still leaves onResponse afterwards.
                    sendNextCommand(context);
                }
                break;
            default:
                int tmpOid[];
                int value;
                PduOutletInfo[] outletData = (PduOutletInfo[]) realTimeData.getOutletData();
                try{
                    for (i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        // Bindings outside the outlet table are skipped, and so are columns that
                        // no case below matches.
                        if (vb.getOid().startsWith(new OID(IbmPduConfig.outletTable))) {
                            // Last OID element is the outlet number, the one before it the table column
                            tmpOid = vb.getOid().toIntArray();
                            // An OID ending in .4.3 writes column 4's value into outlet 3, which
                            // is stored at slot 2.
                            index = tmpOid[tmpOid.length - 1] - 1;
                            value = vb.getVariable().toInt();
                            switch (tmpOid[tmpOid.length - 2]) {
                                case IbmPduConfig.state:
                                    // Any value other than ON_STATE reads as Off.
                                    outletData[index].state = value == IbmPduConfig.ON_STATE ? "On" : "Off";
                                    break;
                                case IbmPduConfig.current:
                                    outletData[index].load = value;
                                    break;
                                case IbmPduConfig.voltage:
                                    outletData[index].voltage = value;
                                    break;
                                case IbmPduConfig.power:
                                    outletData[index].power = value;
                                    break;
                            }
                        }
                    }
                } finally {
                    sendNextCommand(context);
                }
                break;
        }
    }

    /**
     * Runs after each successful response and either sends the next get or reports the finished
     * realTimeData.
     */
    private void sendNextCommand(CallbackContext context) {
        // Leaving device data does not move queryIndex, so the first outlet batch starts at its
        // current value.
        if (context.action == Operation.GET_DEVICE_DATA) {
            if (node.outletSwitchCapability) {
                context.action = Operation.GET_OUTLET_STATE;
            } else if (node.outletMeterCapability) {
                context.action = Operation.GET_OUTLET_CURRENT;
            } else {
                // A node with neither switching nor metering reports after the device-wide power
                // alone.
                context.callerCallback.handleEvent(realTimeData, null);
                return;
            }
        } else {
            // With a step of 8 and 20 outlets starting at 1, batches go out at 1, 9 and 17; the
            // next value, 25, exceeds 20, so the index resets and the action moves on.
            queryIndex = queryIndex + IbmPduConfig.OUTLET_MAX_VBS_IN_PACKAGE;
            if (queryIndex > node.outletNumber) {
                queryIndex = IbmPduConfig.START_INDEX;
                // The order is state, current, voltage, power; state without metering ends the
                // chain, and so do power and any other action.
                switch (context.action){
                    case GET_OUTLET_STATE:
                        if (node.outletMeterCapability) {
                            context.action = Operation.GET_OUTLET_CURRENT;
                            break;
                        } else {
                            context.callerCallback.handleEvent(realTimeData, null);
                            return;
                        }
                    case GET_OUTLET_CURRENT:
                        context.action = Operation.GET_OUTLET_VOLTAGE;
                        break;
                    case GET_OUTLET_VOLTAGE:
                        context.action = Operation.GET_OUTLET_POWER;
                        break;
                    default:
                            context.callerCallback.handleEvent(realTimeData, null);
                            return;
                }
            }
        }
        
        try{
            // This local shadows the field: the request goes through context.node, while the
            // capability checks above read this.node.
            IbmPduNodeMgmt node = context.node;
            // Passing this as the listener routes the response back into onResponse with the
            // advanced context.action.
            node.snmp.get(IbmPduConfig.getOutletOIDs(queryIndex, node.outletNumber, context.action), this, context);
        }catch(Exception e){
            PluginLogger.trace(e.getMessage());
            context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }
}

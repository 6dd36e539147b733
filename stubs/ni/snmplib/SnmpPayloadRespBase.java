/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/** An agent's response. */
public class SnmpPayloadRespBase {
    private final PDU pdu;

    SnmpPayloadRespBase(PDU pdu) {
        this.pdu = pdu;
    }

    public int getErrorIndex() {
        return pdu.getErrorIndex();
    }

    public int getErrorStatus() {
        return pdu.getErrorStatus();
    }

    public String getErrorText() {
        return pdu.getErrorStatusText();
    }

    public int getVariableNumber() {
        return pdu.size();
    }

    public VariableBinding getVariable(int i) {
        return pdu.get(i);
    }
}

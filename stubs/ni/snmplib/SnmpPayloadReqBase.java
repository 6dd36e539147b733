/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** The bindings of one request, in the order they were added. */
public class SnmpPayloadReqBase {
    final List<VariableBinding> vars = new ArrayList<>();

    public void addVar(int[] oid) {
        vars.add(new VariableBinding(new OID(oid)));
    }

    public void addVar(VariableBinding vb) {
        vars.add(vb);
    }
}

/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/** Decodes a raw SNMPv1 trap message: version, community, then the trap PDU. */
public class SnmpTrapParser {
    private final PDUv1 pdu = new PDUv1();

    public SnmpTrapParser(byte[] raw) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(raw));
        BER.decodeHeader(in, new BER.MutableByte());
        BER.decodeInteger(in, new BER.MutableByte());
        new OctetString().decodeBER(in);
        pdu.decodeBER(in);
    }

    public int getGenericTrap() {
        return pdu.getGenericTrap();
    }

    /** The specific trap type. */
    public int getEnterpriseType() {
        return pdu.getSpecificTrap();
    }

    public String getAgentAddr() {
        return pdu.getAgentAddress().toString();
    }

    public int getVariableNumber() {
        return pdu.size();
    }

    public VariableBinding getVariable(int i) {
        return pdu.get(i);
    }
}

/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/** An SNMPv1 client, with a community. */
public class SnmpV1Impl extends SnmpBaseImpl {
    public SnmpV1Impl() {
        super(new CommunityTarget<UdpAddress>());
        target.setVersion(SnmpConstants.version1);
    }

    public void setCommunity(String community) {
        ((CommunityTarget<UdpAddress>) target).setCommunity(new OctetString(community));
    }

    @Override
    protected PDU newPdu() {
        return new PDU();
    }
}

/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/** An SNMPv3 client, with a USM user. */
public class SnmpV3Impl extends SnmpBaseImpl {
    public SnmpV3Impl() {
        super(new UserTarget<UdpAddress>());
    }

    /**
     * secLevel 0, 1 and 2 are noAuthNoPriv, authNoPriv and authPriv; an algorithm that is not
     * named is SHA for authentication and AES for encryption.
     */
    public void setUSMParam(byte secLevel, String user, SnmpAlgorithm authAlg, String authPass,
            SnmpAlgorithm privAlg, String privPass) {
        OctetString name = new OctetString(user);
        OID auth = secLevel < 1 ? null : authAlg == SnmpAlgorithm.MD5 ? AuthMD5.ID : AuthSHA.ID;
        OID priv = secLevel < 2 ? null : privAlg == SnmpAlgorithm.DES ? PrivDES.ID : PrivAES128.ID;
        usm.addUser(new UsmUser(name, auth, auth == null ? null : new OctetString(authPass),
                priv, priv == null ? null : new OctetString(privPass)));
        target.setSecurityName(name);
        target.setSecurityLevel(secLevel + 1);
    }

    @Override
    protected PDU newPdu() {
        return new ScopedPDU();
    }
}

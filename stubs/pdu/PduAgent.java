/* Stand-in for the rack PDU, which cannot be had here: a small SNMP v1/v3 agent on 127.0.0.1 holding the values the plug-in reads. */
package pdu;

import dordefen.IbmPduConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Answers GET, GETNEXT and SET from one sorted map; only the outlets' state column can be set.
 * Each outlet and phase has values of its own, derived from its number.
 */
public class PduAgent implements CommandResponder {
    private final TreeMap<OID, Variable> mib = new TreeMap<>();
    private final OctetString community;
    private final DefaultUdpTransportMapping transport;
    private final Snmp snmp;

    public PduAgent(int port, String community, int outlets, int phases, String user, String authPass,
            String privPass) throws IOException {
        this.community = new OctetString(community);
        put(IbmPduConfig.getModelOID(), 0, new OctetString(outlets + "-outlet " + phases + "-phase"));
        put(IbmPduConfig.getDescriptionOID(), 0, new OctetString("rack " + port));
        put(IbmPduConfig.getAssetTagOID(), 0, new OctetString("SN" + port));
        put(IbmPduConfig.IfPhysAddress1, new OctetString(new byte[] {2, 0, 0, 0, 0, 1}));
        put(IbmPduConfig.IfPhysAddress2, new OctetString(new byte[] {2, 0, 0, 0, 0, 2}));
        put(IbmPduConfig.getPhaseNumberOID(), 0, new Integer32(phases));
        for (int p = 1; p <= phases; p++) {
            put(IbmPduConfig.getPhasePower(p), new Integer32(1000 * p));
        }
        put(IbmPduConfig.getOutletNumberOID(), 0, new Integer32(outlets));
        for (int n = 1; n <= outlets; n++) {
            put(IbmPduConfig.getOutletVoltageOID(n), new Integer32(230000 + n));
            put(IbmPduConfig.getOutletCurrentOID(n), new Integer32(500 + n));
            put(IbmPduConfig.getOutletStateByIndexOID(n), new Integer32(n % 2));
            put(IbmPduConfig.getOutletPowerOID(n), new Integer32(100 + 7 * n));
        }

        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        protocols.addAuthenticationProtocol(new AuthSHA());
        OctetString engineId = new OctetString(MPv3.createLocalEngineID(new OctetString("PduAgent")));
        mib.put(SnmpConstants.snmpEngineID, engineId);
        USM usm = new USM(protocols, engineId, 0);
        usm.addUser(new UsmUser(new OctetString(user), AuthSHA.ID, new OctetString(authPass), PrivAES128.ID,
                new OctetString(privPass)));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    private void put(int[] oid, Variable value) {
        mib.put(new OID(oid), value);
    }

    private void put(int[] oid, int suffix, Variable value) {
        mib.put(new OID(oid).append(suffix), value);
    }

    public int getPort() {
        return transport.getListenAddress().getPort();
    }

    /** The value the agent holds now, or null. */
    public synchronized Variable get(OID oid) {
        return mib.get(oid);
    }

    public void close() throws IOException {
        snmp.close();
    }

    @Override
    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        if (v1 && !community.equals(new OctetString(event.getSecurityName()))) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < request.size(); i++) {
            // A SET with several bindings is not all-or-nothing here: bindings before the failing
            // one stay written in the map even though the response reports the error, whereas a
            // standard SNMP agent applies a SET's bindings as one and leaves every one unchanged
            // when any fails.
            VariableBinding answer = answer(request.getType(), request.get(i), v1);
            if (answer == null) {
                response = (PDU) request.clone();
                response.setType(PDU.RESPONSE);
                response.setErrorStatus(v1 ? PDU.noSuchName : PDU.notWritable);
                response.setErrorIndex(i + 1);
                break;
            }
            response.set(i, answer);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("PduAgent: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    /** The binding to answer with, or null where the request fails with an error status. */
    private VariableBinding answer(int type, VariableBinding vb, boolean v1) {
        OID oid = vb.getOid();
        if (type == PDU.SET) {
            if (!oid.startsWith(new OID(IbmPduConfig.getOutletStateCap())) || !mib.containsKey(oid)) {
                return null;
            }
            // A SET binding is stored with whatever type and value it carries, whereas a standard
            // SNMPv3 agent rejects a value of the wrong type with wrongType before writing it.
            mib.put(oid, vb.getVariable());
            return vb;
        }
        OID key = type == PDU.GETNEXT ? mib.higherKey(oid) : mib.containsKey(oid) ? oid : null;
        if (key != null) {
            return new VariableBinding(key, mib.get(key));
        }
        // For v3 a missing object always gets noSuchInstance here, whereas a standard agent
        // answers noSuchObject when it holds no object of that type at all.
        return v1 ? null : new VariableBinding(oid, type == PDU.GETNEXT ? Null.endOfMibView : Null.noSuchInstance);
    }

    /** Arguments: port, community, outlet count, phase count, v3 user, its auth and its priv password. */
    public static void main(String[] args) throws Exception {
        PduAgent agent = new PduAgent(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]),
                Integer.parseInt(args[3]), args[4], args[5], args[6]);
        System.out.println("PDU agent listening on 127.0.0.1/" + agent.getPort());
        Thread.currentThread().join();
    }
}

/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * One SNMP client: the target it talks to and its requests. init opens the UDP session that all
 * clients share; fina closes it.
 */
public abstract class SnmpBaseImpl {
    private static Snmp snmp;
    static USM usm;
    protected final AbstractTarget<UdpAddress> target;

    protected SnmpBaseImpl(AbstractTarget<UdpAddress> target) {
        this.target = target;
    }

    public static void init() throws IOException {
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        protocols.addAuthenticationProtocol(new AuthSHA());
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addPrivacyProtocol(new PrivDES());
        usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public static void fina() throws IOException {
        snmp.close();
    }

    /** The request PDU of this client's SNMP version. */
    protected abstract PDU newPdu();

    public void setTimeout(int seconds) {
        target.setTimeout(seconds * 1000L);
    }

    /** The port is the system property snmp.port, 161 when it is unset. */
    public void setAddress(String host) throws IOException {
        target.setAddress(new UdpAddress(InetAddress.getByName(host), Integer.getInteger("snmp.port", 161)));
    }

    public void asynGet(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(pdu(PDU.GET, request.vars), listener, userObj);
    }

    public void asynGetNext(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(pdu(PDU.GETNEXT, request.vars), listener, userObj);
    }

    public void asynSet(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object userObj) throws IOException {
        send(pdu(PDU.SET, request.vars), listener, userObj);
    }

    /** Blocking GET: the response, or the error as an exception. */
    public SnmpPayloadRespBase get(SnmpPayloadReqBase request) throws IOException {
        return new SnmpPayloadRespBase(send(pdu(PDU.GET, request.vars)));
    }

    /** The bindings under root, read with GETNEXT from the request's first OID on. */
    public VariableBinding[] walk(SnmpPayloadReqBase request, OID root) throws IOException {
        List<VariableBinding> found = new ArrayList<>();
        OID next = request.vars.get(0).getOid();
        while (true) {
            PDU response = send(pdu(PDU.GETNEXT, List.of(new VariableBinding(next))));
            VariableBinding vb = response.get(0);
            if (response.getErrorStatus() != 0 || vb.isException() || !vb.getOid().startsWith(root)) {
                return found.toArray(new VariableBinding[0]);
            }
            found.add(vb);
            next = vb.getOid();
        }
    }

    private PDU pdu(int type, List<VariableBinding> vars) {
        PDU pdu = newPdu();
        pdu.setType(type);
        pdu.addAll(vars);
        return pdu;
    }

    private PDU send(PDU pdu) throws IOException {
        ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
        IOException error = error(event);
        if (error != null) {
            throw error;
        }
        return event.getResponse();
    }

    /** Calls the listener once, with the response or the error in the context. */
    private void send(PDU pdu, SnmpGetResponseListener listener, Object userObj) throws IOException {
        snmp.send(pdu, target, null, new ResponseListener() {
            @Override
            public <A extends Address> void onResponse(ResponseEvent<A> event) {
                snmp.cancel(event.getRequest(), this);
                SnmpTransmitCtx ctx = new SnmpTransmitCtx();
                ctx.userObj = userObj;
                ctx.error = error(event);
                listener.onResponse(new SnmpPayloadRespBase(event.getResponse()), ctx);
            }
        });
    }

    private IOException error(ResponseEvent<?> event) {
        if (event.getError() != null) {
            return new IOException(event.getError().getMessage(), event.getError());
        }
        if (event.getResponse() == null) {
            return new SnmpCommunicationException(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
                    "No response from " + target.getAddress());
        }
        if (event.getResponse().getType() == PDU.REPORT) {
            return new IOException("Report " + event.getResponse().getVariableBindings());
        }
        return null;
    }
}

/*
 * Sends SNMP get, get-next, set and walk requests through an SNMPv1 or SNMPv3 implementation
 * chosen by the last setParam call. Each setParam overload builds its implementation and records
 * version. Every request method then builds a payload of the matching kind and dispatches on
 * version, treating any value other than 1 as v3, so setParam must run before any request. The
 * asynchronous methods hand the listener and CallbackContext to the implementation and return,
 * while synGet and walk complete on the calling thread.
 */
package dordefen;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.VariableBinding;

public class SnmpSession{
    private SnmpV1Impl v1;
    private SnmpV3Impl v3;
    /**
     * Set to 1 by the community-string setParam and to 3 by the user-based one; read by every
     * request method.
     */
    protected int version;

    /**
     * Builds the v1 implementation from address, community and timeout; a v3 implementation built
     * earlier stays in v3 but is no longer used.
     */
    public void setParam(String ipAddress, String communityString, int snmpTimeout) throws IOException{
        version = 1;
        v1 = new SnmpV1Impl();
        v1.setTimeout(snmpTimeout);
        v1.setAddress(ipAddress);
        v1.setCommunity(communityString);
    }

    public void setParam(String ipAddress, String user, SnmpAlgorithm authAlg, String authPass, SnmpAlgorithm privAlg, String privPass, int snmpTimeout) 
            throws PluginInitializationException, IOException, SnmpCommunicationException, PluginIllegalArgumentException{
        byte secLevel;
        
        // 2: auth and priv, 1: auth without priv, 0: neither
        if (authPass != null) {
            if (privPass != null) {
                secLevel = 2;
            } else {
                secLevel = 1;
            }
        } else {
            if (privPass == null) {
                secLevel = 0;
            }else{
                // Privacy without authentication is rejected here, before version or v3 change, so
                // the previous setup stays in use.
                throw new PluginInitializationException("Auth["+authPass+"]and Priv[***]are mismatch");
            }
        }
        version=3;
        v3 = new SnmpV3Impl();
        v3.setTimeout(snmpTimeout);
        v3.setAddress(ipAddress);
        // Passes the derived secLevel along with both algorithm and password pairs.
        v3.setUSMParam(secLevel, user, authAlg, authPass, privAlg, privPass);
    }

    /**
     * Sends a get-next for a single OID; the listener and context go to the implementation
     * together with the request.
     */
    public void getNext(int[] OID, SnmpGetResponseListener myCallback, CallbackContext context)
            throws PluginInitializationException, IOException{
            if (version==1){
                SnmpV1PayloadReq req = new SnmpV1PayloadReq();
                req.addVar(OID);
                v1.asynGetNext(req, myCallback, context);
            }else{
                SnmpV3PayloadReq req = new SnmpV3PayloadReq();
                req.addVar(OID);
                v3.asynGetNext(req, myCallback, context);              
            }
    }

    /**
     * Packs every OID into one request, so one response covers them all.
     */
    public void getNext(int[][] OID, SnmpGetResponseListener myCallback, CallbackContext context)
            throws PluginInitializationException, IOException{

            if (version==1){
                
                SnmpV1PayloadReq req = new SnmpV1PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                v1.asynGetNext(req, myCallback, context);
            }else{
                SnmpV3PayloadReq req = new SnmpV3PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                v3.asynGetNext(req, myCallback, context);
            }
    }

    /**
     * Plain get with the same packing; RealtimeMonitoringCallback sends each outlet batch through
     * here.
     */
    public void get(int[][] OID, SnmpGetResponseListener myCallback, CallbackContext context)
            throws PluginInitializationException, IOException{
            if (version==1){
                SnmpV1PayloadReq req = new SnmpV1PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                v1.asynGet(req, myCallback, context);
            }else{
                SnmpV3PayloadReq req = new SnmpV3PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                v3.asynGet(req, myCallback, context);
            }
    }

    /**
     * Blocking get that returns the response instead of calling a listener; communication failures
     * surface as SnmpCommunicationException.
     */
    public SnmpPayloadRespBase synGet(int[][] OID)
            throws PluginInitializationException, IOException, SnmpCommunicationException{
            if (version==1){
                SnmpV1PayloadReq req = new SnmpV1PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                 return v1.get(req);
            }else{
                SnmpV3PayloadReq req = new SnmpV3PayloadReq();

                for (int i=0; i<OID.length; i++){
                    req.addVar(OID[i]);
                }
                return v3.get(req);
            }
    }

    /**
     * Sends a single binding, which carries the value to write as well as its OID.
     */
    public void set(VariableBinding vb, SnmpGetResponseListener myCallback, CallbackContext context)
            throws PluginInitializationException, IOException{
        if (version==1){
            SnmpV1PayloadReq req = new SnmpV1PayloadReq();
            req.addVar(vb);
            v1.asynSet(req, myCallback, context);
        }else{
            SnmpV3PayloadReq req = new SnmpV3PayloadReq();
            req.addVar(vb);

            v3.asynSet(req, myCallback, context);
        }
    }

    /**
     * Walks from vb's OID and hands the result to nceh with a null error on the calling thread; if
     * the walk throws, the handler is never called.
     */
    public void walk(VariableBinding vb, NodeCommEventHandler nceh)
            throws PluginInitializationException, IOException{
        if (version==1){
            SnmpV1PayloadReq req = new SnmpV1PayloadReq();
            req.addVar(vb);
            nceh.handleEvent(v1.walk(req, vb.getOid()), null);
        }else{
            SnmpV3PayloadReq req = new SnmpV3PayloadReq();
            req.addVar(vb);
            nceh.handleEvent(v3.walk(req, vb.getOid()), null);
        }
    }
}

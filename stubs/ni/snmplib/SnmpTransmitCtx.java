/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

/** What an asynchronous request hands its listener beside the response. */
public class SnmpTransmitCtx {
    /** The object the request was sent with. */
    public Object userObj;
    /** Set when the request failed; the response is then not to be read. */
    public Exception error;
}

/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
}

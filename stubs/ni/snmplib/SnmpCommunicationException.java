/* Replacement for the SNMP library ni.snmplib, which cannot be had here: the members the plug-in calls, on snmp4j. */
package ni.snmplib;

import java.io.IOException;

public class SnmpCommunicationException extends IOException {
    public enum SnmpCommunicationExceptionReason {
        TIME_OUT
    }

    private final SnmpCommunicationExceptionReason reason;

    public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public SnmpCommunicationExceptionReason getReason() {
        return reason;
    }
}

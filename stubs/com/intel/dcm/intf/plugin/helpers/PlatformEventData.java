/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

/** An event decoded from a device's trap. */
public class PlatformEventData {
    public final NodeCapabilityType type;
    public final Date time;
    public final SeverityLevel severity;
    public final InetAddress source;
    public final String message;

    public PlatformEventData(NodeCapabilityType type, Date time, SeverityLevel severity,
            InetAddress source, String message) {
        this.type = type;
        this.time = time;
        this.severity = severity;
        this.source = source;
        this.message = message;
    }
}

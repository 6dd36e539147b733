/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/** The host's answer channel: each call on a node ends with one event, a result or an error. */
public interface NodeCommEventHandler {
    void handleEvent(Object result, Exception error);
}

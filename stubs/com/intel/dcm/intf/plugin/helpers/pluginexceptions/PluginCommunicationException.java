/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginCommunicationException extends Exception {
    public PluginCommunicationException() {
    }

    public PluginCommunicationException(String message) {
        super(message);
    }
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginUnsupportedOperationException extends Exception {
    public PluginUnsupportedOperationException() {
    }

    public PluginUnsupportedOperationException(String message) {
        super(message);
    }
}

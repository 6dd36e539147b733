/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginOperationFailedException extends Exception {
    public PluginOperationFailedException() {
    }

    public PluginOperationFailedException(String message) {
        super(message);
    }
}

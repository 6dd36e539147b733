/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.core;

public class PluginLogger {
    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void trace(String message) {
        System.err.println("TRACE " + message);
    }
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/** One entry of a plug-in's node property schema: a name and its options. */
public class PropertyEx {
    public final String name;
    public final Option[] options;

    public PropertyEx(String name, Option... options) {
        this.name = name;
        this.options = options;
    }
}

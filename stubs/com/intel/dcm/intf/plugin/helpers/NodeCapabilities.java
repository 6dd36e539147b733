/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

/** A set of capabilities; clone gives an independent copy. */
public class NodeCapabilities implements Cloneable {
    public EnumSet<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType capability) {
        capabilities.add(capability);
    }

    public void addCapabilities(NodeCapabilities other) {
        capabilities.addAll(other.capabilities);
    }

    @Override
    public NodeCapabilities clone() {
        NodeCapabilities copy = new NodeCapabilities();
        copy.addCapabilities(this);
        return copy;
    }
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.net.InetAddress;
import java.util.Properties;

/** One managed node: its connection, identity, capabilities, events and power state. */
public interface NodeMgmt {
    void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    boolean setNodeProperties(Properties properties) throws PluginIllegalArgumentException, PluginInitializationException;

    void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;

    void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void recycleNodeEventResource(NodeCommEventHandler nceh, String nodeEventResource) throws PluginIllegalArgumentException;

    PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;

    byte[] getNodeSNMPEngineID();

    boolean isSlave();

    void setNodeLocationInfo(NodeCommEventHandler ceh, LocationInfo location) throws PluginIllegalArgumentException;

    void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemOnStatus, boolean forceOff) throws PluginIllegalArgumentException;

    void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption powerControlOption) throws PluginIllegalArgumentException;

    void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void snmpWalk(NodeCommEventHandler nceh, String oidStr) throws PluginIllegalArgumentException;
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

/** What a node that is a PDU offers: its outlets and their live data. */
public interface PDUMgmt {
    void getOutletNumber(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

    void getOutletState(int port, NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

    void setOutletState(int port, String state, NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

    void getRealTimePduData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

    int getOutletPower(int port) throws PluginIllegalArgumentException, PluginInitializationException;

    void getPDUhumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    INSTANT_POWER,
    REAL_TIME_MONITORING,
    REAL_TIME_OUTLET_MONITORING,
    OUTLET_STATE_MONITORING,
    OUTLET_STATE_CONTROL,
    PDU_OUTLET_ON_EVENT,
    PDU_OUTLET_OFF_EVENT,
    PDU_OVERLOAD_EVENT,
    PDU_HIGH_LOAD_EVENT,
    PDU_LOW_LOAD_EVENT,
    PDU_OUTLET_OVERLOAD,
    PDU_OUTLET_HIGH_LOAD,
    PDU_OUTLET_LOW_LOAD
}

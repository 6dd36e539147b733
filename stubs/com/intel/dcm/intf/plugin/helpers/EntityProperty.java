/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/** Names of a node's properties. */
public enum EntityProperty {
    SNMP_ADDRESS,
    SNMP_PROTOCOL,
    SNMP_COMMUNITY_STRING,
    SNMP_USER,
    SNMP_AUTHENTICATION_PASSWORD,
    SNMP_AUTHENTICATION_PROTOCOL,
    SNMP_ENCRYPTION_PASSWORD,
    SNMP_ENCRYPTION_PROTOCOL,
    PLATFORM_ID,
    DEVICE_TYPE,
    DEVICE_MODEL,
    REQUESTED_TIMEOUT,
    NODE_IDRAC_TYPE,
    BLADE_FORM_FACTOR,
    ASSET_TAG,
    MGMT_CONSOLE_URL,
    IDRAC_TAG,
    FIRMWARE_VERSION,
    MGMT_PROCESSOR_TYPE,
    BMC_GUID,
    OUTLET_NUM,
    PDU_RATING
}

/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/** Authentication (MD5, SHA) and encryption (DES, AES) algorithms a node's properties may name. */
public enum SnmpAlgorithm {
    MD5, SHA, DES, AES
}

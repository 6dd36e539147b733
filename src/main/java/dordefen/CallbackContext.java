/*
 * Per-request bundle of caller handler, target node and Operation for SNMP callbacks.
 */
package dordefen;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
    public NodeCommEventHandler callerCallback;
    public IbmPduNodeMgmt node;
    public Operation action;
}

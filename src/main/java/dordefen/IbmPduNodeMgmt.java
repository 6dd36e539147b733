/*
 * Exposes a PDU reached over SNMP to the management framework as a node, a monitored node and a
 * PDU, all through one class. setProperties validates the address, the protocol and the SNMP v1 or
 * v3 credentials and stores them in private fields. connect is where those values reach the shared
 * SnmpSession, so every later SNMP request relies on it having run. Most asynchronous methods
 * build a CallbackContext holding the caller's handler, this node and an Operation tag. They then
 * send a get, getNext or set whose callback answers through that handler, while unsupported
 * operations reply at once with PluginUnsupportedOperationException. The public phase, outlet and
 * capability fields start as -1 or false and steer which requests are allowed and how phase OIDs
 * are numbered.
 */
package dordefen;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTrapParser;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Implements NodeMgmt, NodeMonitoring and PDUMgmt for one PDU. Connection settings live in private
 * fields, while the public fields hold the device layout that the request methods read.
 */
public class IbmPduNodeMgmt implements NodeMgmt, NodeMonitoring, PDUMgmt {

    /**
     * Connection settings. Each successful setProperties call overwrites protocol through privPass
     * together. authAlg and privAlg change only when their protocol property is supplied alongside
     * the matching password.
     */
    private String protocol;
    private String address;
    private String user;
    private String communityName;
    private String authPass;
    private String privPass;
    private SnmpAlgorithm authAlg;
    private SnmpAlgorithm privAlg;
    /**
     * Starts at 2 and is replaced by a REQUESTED_TIMEOUT property. It is passed unchanged to both
     * setParam overloads in connect.
     */
    private int snmpTimeout = 2;
    /**
     * Created once in the constructor but only given its address and credentials in connect, so a
     * later setNodeProperties call has no effect on it until connect runs again.
     */
    public SnmpSession snmp;
    public String deviceModel;
    /**
     * -1 means the phase count is unknown. getNodeInstantaneousPowerData rejects that value
     * through the handler. In getRealTimePduData, -1 makes the array allocation throw
     * NegativeArraySizeException, which the catch reports as an operation failure.
     */
    public int phaseNumber = -1;
    /**
     * -1 means the outlet count is unknown. getOutletNumber then reports a failure, and both
     * setOutletState and getOutletPower reject every port from 0 upward, because each compares the
     * port against this bound.
     */
    public int outletNumber = -1;
    public boolean outletSwitchCapability = false;
    /**
     * Must be true for getOutletPower to query the device at all; while it is false that method
     * returns -1 without sending anything.
     */
    public boolean outletMeterCapability = false;
    // When set, phase power OIDs are indexed starting from 1 instead of 0.
    public boolean phase_redundant_leaf = false;
    int trapAddrNumber;
    String trapAddrOID;

    InetAddress trapAddr;

    /**
     * setProperties walks these keys in this order. Only the address key gets the address branch,
     * and every other key is handled as the protocol, so the protocol branch also parses all the
     * credentials.
     */
    String[] mandatoryProperties = {
            EntityProperty.SNMP_ADDRESS.toString(),
            EntityProperty.SNMP_PROTOCOL.toString(),
    };

    /**
     * Validates the properties, then commits them, and returns true when any connection setting
     * differs from the current one. Every check on the address, protocol and credentials throws
     * before any field is assigned, so a rejected set leaves the node unchanged.
     * SnmpAlgorithm.valueOf on an unknown name throws IllegalArgumentException rather than
     * PluginIllegalArgumentException, and that exception also escapes before anything is stored.
     */
    private boolean setProperties(Properties nodeProperties)
            throws PluginIllegalArgumentException {
        // Becomes true on any difference from the stored state. This includes the first call from
        // the constructor, when the stored fields are still null.
        boolean ret = false;
        String tmpProp;

        String newAddress = null;
        String newProtocol = null;
        String newCommunityName = null;
        String newUser = null;
        String newAuthPass = null;
        String newPrivPass = null;
        String newAuthProt = null;
        String newPrivProt = null;

        for (String prop : mandatoryProperties) {
            if (!nodeProperties.containsKey(prop)) {
                throw new PluginIllegalArgumentException(
                        prop + " cann't be empty");
            }
            // containsKey alone is not enough, because Properties also holds non-string values for
            // which getProperty returns null. An empty string is rejected the same way a missing
            // key is.
            tmpProp = nodeProperties.getProperty(prop);
            if (tmpProp == null || tmpProp.isEmpty()) {
                throw new PluginIllegalArgumentException(
                        prop + " cann't be empty");
            }
            if (prop.equalsIgnoreCase(EntityProperty.SNMP_ADDRESS.toString())) {
                try {
                    // The name is resolved only to validate it; the stored address stays the
                    // string as given. Any resolution failure becomes "Invalid SNMP Address".
                    InetAddress host = InetAddress.getByName(tmpProp);
                    if (host != null) {
                        newAddress = tmpProp;
                        if (!newAddress.equals(this.address)) {
                            ret = true;
                        }
                    } else {
                        newAddress = null;
                    }
                } catch (Exception e) {
                    throw new PluginIllegalArgumentException(
                            "Invalid SNMP Address");
                }
            } else {
                // The protocol is matched case-insensitively and stored as the IbmPduConfig
                // constant. For example, "snmpv1" in any casing that matches SnmpV1 is stored as
                // SnmpV1, which connect later tests.
                if (tmpProp.equalsIgnoreCase(IbmPduConfig.SnmpV1)) {
                    newProtocol = IbmPduConfig.SnmpV1;
                } else if (tmpProp.equalsIgnoreCase(IbmPduConfig.SnmpV3)) {
                    newProtocol = IbmPduConfig.SnmpV3;
                } else {
                    throw new PluginIllegalArgumentException(
                            "Snmp Protocol is invalid");
                }
                if (!newProtocol.equals(this.protocol)) {
                    ret = true;
                }
                // An empty authentication password counts as absent. For example, a stored "abc"
                // with a new "" leaves newAuthPass null, and the check after this block marks the
                // change.
                if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD
                        .toString())) {
                    newAuthPass = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD
                            .toString());
                    if (newAuthPass != null && newAuthPass.length() == 0) {
                        newAuthPass = null;
                    }
                    if (newAuthPass != null && this.authPass == null) {
                        ret = true;
                    }
                    if (newAuthPass != null && this.authPass != null
                            && !newAuthPass.equals(this.authPass)) {
                        ret = true;
                    }
                    // The authentication protocol is read only when the authentication password
                    // key is present. It must be an exact SnmpAlgorithm constant name, because
                    // valueOf is case-sensitive.
                    if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL
                            .toString())) {
                        newAuthProt = nodeProperties
                                .getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL
                                        .toString());
                        if (SnmpAlgorithm.valueOf(newAuthProt) != this.authAlg) {
                            ret = true;
                        }
                    }
                }
                // Dropping a previously stored password also counts as a change, whether the key
                // is missing or its value is empty.
                if (newAuthPass == null && this.authPass != null) {
                    ret = true;
                }
                // Follows the same rules as the authentication password: empty means absent, and
                // the protocol is read only when this key is present.
                if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD
                        .toString())) {
                    newPrivPass = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD
                            .toString());
                    if (newPrivPass != null && newPrivPass.length() == 0) {
                        newPrivPass = null;
                    }
                    if (newPrivPass != null && this.privPass == null) {
                        ret = true;
                    }
                    if (newPrivPass != null && this.privPass != null
                            && !newPrivPass.equals(this.privPass)) {
                        ret = true;
                    }
                    if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL
                            .toString())) {
                        newPrivProt = nodeProperties
                                .getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL
                                        .toString());
                        if (SnmpAlgorithm.valueOf(newPrivProt) != this.privAlg) {
                            ret = true;
                        }
                    }
                }
                if (newPrivPass == null && this.privPass != null) {
                    ret = true;
                }

                // tmpProp still holds the protocol text here, and is then reused for the community
                // string or the user name.
                if (tmpProp.equalsIgnoreCase(IbmPduConfig.SnmpV1)) {
                    if (!nodeProperties
                            .containsKey(EntityProperty.SNMP_COMMUNITY_STRING
                                    .toString())) {
                        throw new PluginIllegalArgumentException(
                                "SNMP V1: community name is missing");
                    }
                    tmpProp = nodeProperties
                            .getProperty(EntityProperty.SNMP_COMMUNITY_STRING
                                    .toString());
                    if (tmpProp == null || tmpProp.length() == 0) {
                        throw new PluginIllegalArgumentException(
                                "SNMP V1: community name is missing");
                    }
                    newCommunityName = tmpProp;
                    if (!newCommunityName.equals(this.communityName)) {
                        ret = true;
                    }
                } else {
                    if (!nodeProperties.containsKey(EntityProperty.SNMP_USER
                            .toString())) {
                        throw new PluginIllegalArgumentException(
                                "SNMP V3: snmp user is missing");
                    }
                    tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_USER
                            .toString());
                    if (tmpProp == null || tmpProp.length() == 0) {
                        throw new PluginIllegalArgumentException(
                                "SNMP V3: user name is missing");
                    }
                    newUser = tmpProp;
                    if (!newUser.equals(this.user)) {
                        ret = true;
                    }
                    if (newPrivPass != null && newAuthPass == null) {
                        throw new PluginIllegalArgumentException(
                                "SNMP V3: encryption without authentication is not required");
                    }
                }
            }
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric value. That exception
        // escapes unwrapped, and because the timeout is written immediately while the other fields
        // are written afterwards, a bad value leaves the whole node unchanged.
        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT
                .toString())) {
            int newTimeout = Integer.parseInt(nodeProperties
                    .getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if (this.snmpTimeout != newTimeout) {
                this.snmpTimeout = newTimeout;
                ret = true;
            }
        }
        // Every credential field is overwritten, so the one the chosen protocol does not use
        // becomes null: user for v1 and communityName for v3. Passwords supplied under v1 are
        // still stored.
        this.address = newAddress;
        this.protocol = newProtocol;
        this.communityName = newCommunityName;
        this.user = newUser;
        this.authPass = newAuthPass;
        this.privPass = newPrivPass;
        if (newAuthProt != null) {
            this.authAlg = SnmpAlgorithm.valueOf(newAuthProt);
        }
        if (newPrivProt != null) {
            this.privAlg = SnmpAlgorithm.valueOf(newPrivProt);
        }
        return ret;
    }

    /**
     * The change flag is ignored here. Invalid properties throw before the session object is
     * created, so no node is built.
     */
    protected IbmPduNodeMgmt(Properties nodeProperties) throws PluginIllegalArgumentException {
        setProperties(nodeProperties);
        
        snmp = new SnmpSession();       
    }

    /**
     * Connect. Configures the SNMP session and sends a getNext for the
     * device model OID.
     */
    @Override
    public void connect(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        try {
            // Because setProperties stores only the two protocol constants, exactly one branch
            // runs. The session is reconfigured on every connect, which is how changed properties
            // take effect.
            if (this.protocol.equalsIgnoreCase(IbmPduConfig.SnmpV1)) {
                snmp.setParam(address, communityName, snmpTimeout);
            } else if (this.protocol.equalsIgnoreCase(IbmPduConfig.SnmpV3)) {
                snmp.setParam(address, user, authAlg, authPass, privAlg,
                        privPass, snmpTimeout);        
            }
            // Asynchronous requests follow this pattern: the callback recovers the caller's
            // handler, this node and the operation from the context. Exceptions raised while
            // building or sending the request are reported synchronously through the same handler.
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.CONNECT;
            // Connection is confirmed by a getNext on the model OID; the outcome reaches the
            // handler through CommonConnectCallback under CONNECT.
            snmp.getNext(new int[][] { IbmPduConfig.getModelOID() },
                    new CommonConnectCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }

    /**
     * Nothing to close; reports success.
     */
    @Override
    public void disconnect(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // No session state is torn down; the handler immediately receives true.
        nceh.handleEvent(true, null);
    }

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        try {		           
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_SYS_INFO;
            // All seven OIDs go in one getNext request handled under GET_SYS_INFO. The phase power
            // OID here always uses index 1, whatever phase_redundant_leaf says.
            snmp.getNext(new int[][] { IbmPduConfig.getDescriptionOID(),
                    IbmPduConfig.getAssetTagOID(),
                    IbmPduConfig.getPhaseNumberOID(),
                    IbmPduConfig.getOutletNumberOID(),
                    IbmPduConfig.getPhasePower(1),
                    IbmPduConfig.IfPhysAddress,
                    IbmPduConfig.IfPhysAddress1},
                    new CommonConnectCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }

    @Override
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // The handler is called synchronously with neither a result nor an error.
        nceh.handleEvent(null, null);
    }

    @Override
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh,
            InetAddress address) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void registerOnEvents(NodeCommEventHandler nceh,
            NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh,
            NodeCapabilityType[] eventTypes)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void recycleNodeEventResource(NodeCommEventHandler nceh,
            String nodeEventResource) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public PlatformEventData parsePlatformEvent(byte[] rawEvent)
            throws PluginIllegalArgumentException {
        // Parses the raw trap synchronously and returns event data only for the recognised
        // threshold and outlet-state traps. Every other generic trap, enterprise type, severity or
        // state yields null, as does any exception, such as a parse failure or an agent address
        // that cannot be resolved.
        if (rawEvent == null) {
            throw new PluginIllegalArgumentException("rawEvent is null");
        }
        NodeCapabilityType capType = null;
        // The index stays NO_VALUE unless a binding supplies it, and the message stays empty
        // unless an index is found.
        int index = IbmPduConfig.NO_VALUE;
        String message = "";
        try {
            SnmpTrapParser parse = new SnmpTrapParser(rawEvent);
            int trap = parse.getGenericTrap();
            int enterpriseType = parse.getEnterpriseType();
            switch (trap) {
            case IbmPduConfig.enterprise:
                switch (enterpriseType) {
                case IbmPduConfig.CURRENT_THRESHOLD:
                    int type = IbmPduConfig.NO_VALUE;
                    int severity = IbmPduConfig.NO_VALUE;
                    // Bindings are matched by OID prefix, and a later binding with the same prefix
                    // overwrites an earlier one. Because of the else-if order, a binding that
                    // matches objectIndex is never tested against the other prefixes.
                    for (int i = 0; i < parse.getVariableNumber(); i++) {
                        VariableBinding vb = parse.getVariable(i);
                        OID oid = vb.getOid();
                        if (oid.startsWith(new OID(IbmPduConfig.objectIndex))) {
                            index = vb.getVariable().toInt();
                        } else if (oid
                                .startsWith(new OID(IbmPduConfig.objectType))) {
                            type = vb.getVariable().toInt();
                        } else if (oid
                                .startsWith(new OID(IbmPduConfig.severity))) {
                            severity = vb.getVariable().toInt();
                        }
                    }
                    // For example, a binding set with index 3, type 1 and severity 2 yields
                    // PDU_OUTLET_OVERLOAD with message "Outlet Index:3". The same severity with
                    // any other type yields PDU_OVERLOAD_EVENT with an empty message.
                    if (type == IbmPduConfig.OUTLET) {
                        if (index != IbmPduConfig.NO_VALUE) {
                            message = "Outlet Index:" + index;
                        }
                    }
                    if (severity == IbmPduConfig.WARNING) {
                        if (type == IbmPduConfig.OUTLET) {
                            capType = NodeCapabilityType.PDU_OUTLET_HIGH_LOAD;
                        } else {
                            capType = NodeCapabilityType.PDU_HIGH_LOAD_EVENT;
                        }
                    } else if (severity == IbmPduConfig.CRITICAL) {
                        if (type == IbmPduConfig.OUTLET) {
                            capType = NodeCapabilityType.PDU_OUTLET_OVERLOAD;
                        } else {
                            capType = NodeCapabilityType.PDU_OVERLOAD_EVENT;
                        }
                    }
                    // Severities other than WARNING and CRITICAL produce no event.
                    if (capType == null) {
                        return null;
                    }
                    // The timestamp is taken when the trap is parsed, and the severity is always
                    // CUSTOM. The agent address comes from the trap itself, not from the
                    // configured address.
                    return new PlatformEventData(
                            capType,
                            new Date(),
                            SeverityLevel.CUSTOM,
                            InetAddress.getByName(parse.getAgentAddr()),
                            message);
                // An outlet-state trap sets the message whenever an index is present, with no type
                // check. Both the immediate and the delayed forms of a state map to the same
                // event.
                case IbmPduConfig.OUTLET_STATE:
                    int state = IbmPduConfig.NO_VALUE;
                    for (int i = 0; i < parse.getVariableNumber(); i++) {
                        VariableBinding vb = parse.getVariable(i);
                        OID oid = vb.getOid();
                        if (oid.startsWith(new OID(IbmPduConfig.objectIndex))) {
                            index = vb.getVariable().toInt();
                        } else if (oid
                                .startsWith(new OID(IbmPduConfig.outletstate))) {
                            state = vb.getVariable().toInt();
                        }
                    }                 
                    if (index != IbmPduConfig.NO_VALUE) {
                        message = "Outlet Index:" + index;
                    }
                    if (state == IbmPduConfig.ON_STATE || state == IbmPduConfig.ON_STATE_DELAY) {
                        capType = NodeCapabilityType.PDU_OUTLET_ON_EVENT;
                    } else if (state == IbmPduConfig.OFF_STATE || state == IbmPduConfig.OFF_STATE_DELAY) {
                        capType = NodeCapabilityType.PDU_OUTLET_OFF_EVENT;
                    }
                    if (capType == null) {
                        return null;
                    }
                    return new PlatformEventData(capType,
                            new Date(), SeverityLevel.CUSTOM,
                            InetAddress.getByName(parse.getAgentAddr()),
                            message);
                // Unknown enterprise types reach the final return null.
                default:
                    break;

                }

            }
        } catch (Exception e) {
        	return null;
        }
        return null;
    }

    @Override
    public boolean setNodeProperties(Properties properties)
            throws PluginIllegalArgumentException, PluginInitializationException {
        // Returns the setProperties change flag, which the framework can use to decide whether to
        // reconnect. The session itself is not touched until the next connect.
        if (properties == null) {
            throw new PluginIllegalArgumentException();
        }
        return setProperties(properties);
    }

    @Override
    public void getNodePowerMeasurement(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
    
        // The phase count must be known, because it sizes the list of phase OIDs requested below.
        if (phaseNumber == -1) {
            nceh.handleEvent(null, new PluginOperationFailedException("Invalid phase number."));
            return;
        }

        try {		           
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_POWER;
            // For example, with phaseNumber 3, phase_redundant_leaf selects indexes 1, 2 and 3;
            // otherwise it selects 0, 1 and 2.
            int[][] phaseOids = new int[phaseNumber][];
            for (int i = 0; i < phaseNumber; i++) {
                int index = phase_redundant_leaf ? i + 1 : i;
                phaseOids[i] = IbmPduConfig.getPhasePower(index);
            }
            // All phase power OIDs go in one getNext request, handled by CommonConnectCallback
            // under GET_POWER.
            snmp.getNext(phaseOids, new CommonConnectCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }
    

    @Override
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // Offers a single period range from 1 to 32767, reported synchronously without any SNMP
        // traffic.
        SamplingPeriod[] periods = new SamplingPeriod[1];
        periods[0] = new SamplingPeriod();
        periods[0].minVal = 1;
        periods[0].maxVal = 32767;
        nceh.handleEvent(periods, null);
    }

    @Override
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh,
            int samplingPeriod) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh,
            int samplingPeriod) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void getNodeSelState(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    /**
     * Shared reply for unsupported operations: a null handler throws, and otherwise the handler
     * receives PluginUnsupportedOperationException synchronously.
     */
    private void unSupportFunction(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    @Override
    public byte[] getNodeSNMPEngineID() {
        // No engine ID is reported.
        return null;
    }
    
    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }	

        try {		           
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_CAP;
            // Requests the outlet power-meter and outlet-switch capability OIDs together under
            // GET_CAP.
            snmp.getNext(new int[][] { IbmPduConfig.getOutletPowerCap(),
                    IbmPduConfig.getOutletStateCap() },
                    new CommonConnectCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }

    @Override
    public void getNodePowerMeasurementInCorrectionTime(
            NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerOnOffState(NodeCommEventHandler nceh,
            SystemOnStatusData systemOnStatus, boolean forceOff)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(nceh);
    }

    @Override
    public void executeNodePowerControl(NodeCommEventHandler nceh,
            PowerControlOption powerControlOption)
            throws PluginIllegalArgumentException {

        this.unSupportFunction(nceh);
    }

	@Override
	public void getOutletNumber(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }

		// Answers from the cached outletNumber without an SNMP request.
		if (outletNumber != -1){
			nceh.handleEvent(outletNumber, null);
		} else {
			nceh.handleEvent(null, new PluginOperationFailedException("Invalid outlet number."));
		}
	}

	@Override
	public void getOutletState(int port, NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        
        try {		           
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_OUTLET_STATE;
            
            // The first batch starts at START_INDEX, as GetOutletStateCallback's batch stepping
            // expects. GetOutletStateCallback receives this node so it can interpret the
            // reply.
            snmp.get(IbmPduConfig.getOutletOIDs(IbmPduConfig.START_INDEX, port, context.action), new GetOutletStateCallback(this), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
	}

	@Override
	public void setOutletState(int port, String state,
			NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		
        // The context is built before the handler null check, so a null handler still throws, but
        // only after this setup.
        CallbackContext context = new CallbackContext();
        context.node = this;
        context.callerCallback = nceh;
        context.action = Operation.POWER_ON_OFF;
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // Only the upper bound is checked, and the error goes to the handler rather than being
        // thrown. For example, with outletNumber 8, port 9 is rejected and port 8 is sent.
        if (port > outletNumber) {
            nceh.handleEvent(null, new PluginIllegalArgumentException(
                    "Port is out of range!"));
            return;
        }

        // The outlet OID is formed by appending the port number to the POWER_ON_OFF text, then
        // parsed by OID inside the try.
        String Oid = IbmPduConfig.POWER_ON_OFF + port;
        int control;
        // Only the exact lowercase "on" switches the outlet on; any other text, including "ON",
        // switches it off. A null state throws NullPointerException here, outside the try.
        if (state.equals("on")) {
            control = IbmPduConfig.ON_STATE;
        } else {
            control = IbmPduConfig.OFF_STATE;
        }
        try {
            VariableBinding vb = new VariableBinding(new OID(Oid),
                    new Integer32(control));
            // The set's outcome reaches the handler through CommonConnectCallback under
            // POWER_ON_OFF.
            snmp.set(vb, new CommonConnectCallback(), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }

	@Override
	public void getRealTimePduData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		
        try {		           
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_DEVICE_DATA;
            // Phase numbering follows the same rule as getNodeInstantaneousPowerData, but there is
            // no -1 guard here. An unknown phase count therefore fails through the catch instead
            // of being rejected by a check.
            int[][] phaseOids = new int[phaseNumber][];
            for (int i = 0; i < phaseNumber; i++) {
                int index = phase_redundant_leaf ? i + 1 : i;
                phaseOids[i] = IbmPduConfig.getPhasePower(index);
            }
            // RealtimeMonitoringCallback is given this node along with the context.
            snmp.getNext(phaseOids, new RealtimeMonitoringCallback(this), context);
        } catch (Exception e) {
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
	}
    public void verifyEventRoute(NodeCommEventHandler ceh,
            InetAddress localAddress) throws PluginIllegalArgumentException{
        this.unSupportFunction(ceh);
    }

    @Override
    public void setNodeLocationInfo(NodeCommEventHandler ceh,
            LocationInfo location) throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }

    @Override
    public void getNodePowerMeasurementEx(NodeCommEventHandler ceh,
            StatisticsDomainId aDomainId) throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler ceh,
            StatisticsDomainId aDomainId) throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler ceh,
            int samplingPeriod, StatisticsDomainId aDomainId)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void removePowerSamplingPeriodEx(NodeCommEventHandler ceh,
            StatisticsDomainId aDomainId) throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void getStaticCUPSData(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void getNodeOutletThermalMeasurement(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void getNodeAirflowMeasurement(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void getLoadfactors(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public void setLoadfactors(NodeCommEventHandler ceh, Loadfactors loadfactors)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
    }

    @Override
    public int getOutletPower(int port)
            throws PluginIllegalArgumentException,
            PluginInitializationException {
        // Runs synchronously and returns -1 in several cases: no meter capability, a port above
        // outletNumber, an SNMP error, an exception, or a reply with no matching binding. For
        // example, with metering on and outletNumber 8, port 3 is queried and its value returned,
        // while port 9 returns -1 at once.
        if (outletMeterCapability && port <= outletNumber) {
            int[] oid = IbmPduConfig.getOutletPowerOID(port);
            try {
                // synGet blocks until the device replies or the request fails, unlike the
                // callback-based requests above.
                SnmpPayloadRespBase response = snmp.synGet(new int[][] {oid});
                if (response.getErrorIndex() > 0
                    || response.getErrorStatus() > 0) {
                    PluginLogger.error("Fail to get outlet power for index " + port
                            + ", failed with " + response.getErrorText());
                    return -1;
                } else {
                    for (int i = 0; i < response.getVariableNumber(); i++) {
                        VariableBinding vb = response.getVariable(i);
                        // The first binding whose OID starts with the requested OID supplies the
                        // value, converted with toInt.
                        if (vb.getOid().startsWith(new OID(oid))) {
                            return vb.getVariable().toInt();
                        }
                    }
                }
            } catch (Exception e) {
                PluginLogger.error("Fail to get outlet power for index " + port
                        + ", failed with " + e.toString());
                return -1;
            }
        }
        // Also reached when the reply held no binding under the requested OID.
        return -1;
    }
 

    @Override
    public void getNodeSensorMeasurement(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }

    @Override
    public void getPSUPowerData(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }

    @Override
    public boolean isSlave() {
        // Always reports that this node is not a slave.
        return false;
    }

    @Override
    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }

    @Override
    public void getFanFailureMeasurement(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }

    @Override
    public void getHealthData(NodeCommEventHandler ceh)
            throws PluginIllegalArgumentException {
        this.unSupportFunction(ceh);
        
    }
    
    @Override
    public void snmpWalk(NodeCommEventHandler nceh, String oidStr)
            throws PluginIllegalArgumentException {
        // The OID is parsed before the try, so a malformed string throws out of this method
        // instead of reaching the handler. Walk results go from the session directly to the
        // handler.
        OID startOid = new OID(oidStr);
        VariableBinding vb = new VariableBinding();
        vb.setOid(startOid);

        try {
            snmp.walk(vb, nceh);
        } catch (Exception e) {
            PluginLogger.error("Fail to snmp walk with " + e.toString());
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
    }
    @Override
    public void getPDUhumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {       
        this.unSupportFunction(nceh);
    }
}

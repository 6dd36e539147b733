/*
 * Holds the SNMP OIDs, column numbers, state codes and limits the plugin uses, plus shared
 * capability sets and the node property list offered to the management framework. OID getters use
 * snmp4j OID to append a column and, for per-outlet getters, an outlet index to a fixed table
 * prefix. The callbacks use the column-only arrays as prefixes when matching response bindings.
 * getOutletOIDs combines the per-outlet getters into batches for a paged walk.
 */
package dordefen;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.util.LinkedList;

import org.snmp4j.smi.OID;

public class IbmPduConfig {

    /**
     * Interface physical address column; IfPhysAddress1 and IfPhysAddress2 are its entries for
     * interfaces 1 and 2, matched as prefixes when building system info.
     */
    public static final int[] IfPhysAddress = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6};
    public final static int[] IfPhysAddress1 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 1};
    public final static int[] IfPhysAddress2 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 2};
    /**
     * Table prefix that the model, name and serial column numbers below are appended to by the
     * getters.
     */
    private final static int[] metadata = {1, 3, 6, 1, 4, 1, 2, 6, 223, 7};
    private final static int modelNumber = 5;
    private final static int pduName = 7;
    private final static int serialNumber = 9;
    /**
     * Phase summary (1.3.6.1.4.1.2.6.223.8.3) and outlet summary
     * (1.3.6.1.4.1.2.6.223.8.2) OIDs.
     */
    private final static int[] phaseCount = {1, 3, 6, 1, 4, 1, 2, 6, 223, 8, 3, 1};
    /**
     * Phase table entry; avgPower is appended to form the per-phase power column, and a phase
     * number after that selects one phase.
     */
    private final static int[] phaseTable = {1, 3, 6, 1, 4, 1, 2, 6, 223, 8, 3, 2, 1};
    private final static int avgPower = 4;
    private final static int[] outletCount = {1, 3, 6, 1, 4, 1, 2, 6, 223, 8, 2, 1};

    /**
     * Trap variable OIDs under 1.3.6.1.4.1.2.6.223.0.1.1
     */
    final static int[] objectIndex = {1, 3, 6, 1, 4, 1, 2, 6, 223, 0, 1, 1, 1};
    final static int[] objectType = {1, 3, 6, 1, 4, 1, 2, 6, 223, 0, 1, 1, 2};
    final static int[] severity = {1, 3, 6, 1, 4, 1, 2, 6, 223, 0, 1, 1, 4};
    final static int[] outletstate = {1, 3, 6, 1, 4, 1, 2, 6, 223, 0, 1, 1, 6};
    /**
     * Column numbers in the outlet table
     */
    public static final int current = 9;
    public static final int voltage = 8;
    public static final int power = 15;
    public static final int state = 13;
    /**
     * Outlet state values: only ON_STATE is read as On by GetOutletStateCallback, and the delay
     * values fall through to Off there.
     */
    public static final int OFF_STATE = 0;
    public static final int ON_STATE = 1;
    public static final int OFF_STATE_DELAY = 4;
    public static final int ON_STATE_DELAY = 3;
    public static String SnmpV1 = "V1";
    public static String SnmpV3 = "V3";
    /**
     * Dotted form of the same OID as getOutletStateCap; getPowerOnOffOid appends a port number, so
     * port 3 gives a string ending in .13.3.
     */
    public static String POWER_ON_OFF = "1.3.6.1.4.1.2.6.223.8.2.2.1.13.";
    public static int loadUnitDivisor = 1000;
    public static int voltageUnitDivisor = 1000;
    /**
     * Upper bound on bindings per outlet request; getOutletOIDs emits at most this many and
     * GetOutletStateCallback advances its index by it.
     */
    public static final int OUTLET_MAX_VBS_IN_PACKAGE = 8;
    public static final int enterprise = 6;

    public static final int NO_VALUE = -1;
    /**
     * Outlet indices are 1-based, so index 1 maps to array slot 0 in GetOutletStateCallback.
     */
    public static final int START_INDEX = 1;
    public static final int CURRENT_THRESHOLD = 1;
    public static final int OUTLET_STATE = 4;
    public static final int OUTLET = 1;

    public static final int WARNING = 1;
    public static final int CRITICAL = 2;

    /**
     * Example: the model OID is the metadata prefix with 5 appended, ending in .223.7.5.
     */
    public static int[] getModelOID() {
        return new OID(metadata).append(modelNumber).toIntArray();
    }

    public static int[] getDescriptionOID() {
        return new OID(metadata).append(pduName).toIntArray();
    }

    public static int[] getAssetTagOID() {
        return new OID(metadata).append(serialNumber).toIntArray();
    }

    /**
     * Returns the stored array without copying, as getOutletNumberOID does, so a caller writing
     * into it changes it for every later call.
     */
    public static int[] getPhaseNumberOID() {
        return phaseCount;
    }

    /**
     * Column prefix with no phase index, used to sum every phase in GET_POWER; the overload adds a
     * phase index, so getPhasePower(2) ends in .4.2.
     */
    public static int[] getPhasePower() {
        return new OID(phaseTable).append(avgPower).toIntArray();
    }

    public static int[] getPhasePower(int phase) {
        return new OID(phaseTable).append(avgPower).append(phase).toIntArray();
    }

    /**
     * Instance method unlike the other getters, so it needs an IbmPduConfig object, and it returns
     * a dotted string rather than an int array.
     */
    public String getPowerOnOffOid(int startPort) {
        return POWER_ON_OFF + startPort;
    }

    public static int[] getOutletNumberOID() {
        return outletCount;
    }

    /**
     * Example: port 5 gives the outlet table prefix followed by .13.5.
     */
    public static int[] getOutletStateByIndexOID(int portIndex) {
        return new OID(outletTable).append(state).append(portIndex).toIntArray();
    }

    /**
     * outlet table entry 1.3.6.1.4.1.2.6.223.8.2.2.1
     */
    public static final int[] outletTable = {1, 3, 6, 1, 4, 1, 2, 6, 223, 8, 2, 2, 1};

    public static int[] getOutletCurrentOID(int portIndex) {
        return new OID(outletTable).append(current).append(portIndex).toIntArray();
    }

    public static int[] getOutletVoltageOID(int portIndex) {
        return new OID(outletTable).append(voltage).append(portIndex).toIntArray();
    }

    public static int[] getOutletPowerOID(int portIndex) {
        return new OID(outletTable).append(power).append(portIndex).toIntArray();
    }

    /**
     * Column prefixes with no outlet index: GET_CAP treats any binding under them as proof of
     * outlet switching or metering, and GetOutletStateCallback uses the state one to select
     * bindings.
     */
    public static int[] getOutletStateCap() {
        return new OID(outletTable).append(state).toIntArray();
    }

    public static int[] getOutletPowerCap() {
        return new OID(outletTable).append(power).toIntArray();
    }

    /**
     * Builds up to OUTLET_MAX_VBS_IN_PACKAGE consecutive per-outlet OIDs from startIndex through
     * outletNumber for the column chosen by action; GET_POWER and any other action fall to the
     * power column. Example: startIndex 17 with outletNumber 20 gives four OIDs for outlets 17 to
     * 20, while startIndex 21 gives an empty array.
     */
    public static int[][] getOutletOIDs(int startIndex, int outletNumber, Operation action) {

        int vbs;
        LinkedList<int[]> outletStateList = new LinkedList<int[]>();

        switch (action) {

            case GET_OUTLET_STATE:
                for (vbs = 0; vbs < OUTLET_MAX_VBS_IN_PACKAGE && (startIndex + vbs) <= outletNumber; vbs++) {
                    outletStateList.add(getOutletStateByIndexOID(startIndex + vbs));
                }
                break;

            case GET_OUTLET_CURRENT:
                for (vbs = 0; vbs < OUTLET_MAX_VBS_IN_PACKAGE && (startIndex + vbs) <= outletNumber; vbs++) {
                    outletStateList.add(getOutletCurrentOID(startIndex + vbs));
                }
                break;

            case GET_OUTLET_VOLTAGE:
                for (vbs = 0; vbs < OUTLET_MAX_VBS_IN_PACKAGE && (startIndex + vbs) <= outletNumber; vbs++) {
                    outletStateList.add(getOutletVoltageOID(startIndex + vbs));
                }
                break;
            default:
                for (vbs = 0; vbs < OUTLET_MAX_VBS_IN_PACKAGE && (startIndex + vbs) <= outletNumber; vbs++) {
                    outletStateList.add(getOutletPowerOID(startIndex + vbs));
                }
                break;

        }
        // Passing a zero-length array lets toArray allocate an int[][] of the right size.
        return outletStateList.toArray(new int[0][]);
    }

    /**
     * Shared mutable sets filled once in the static block below; adding to them alters the
     * plugin-wide values, so CommonConnectCallback clones powerMonitoringCapabilities before
     * extending it.
     */
    public static NodeCapabilities outletSwitchCapabilities = new NodeCapabilities();
    public static NodeCapabilities outletSwitchEventCapabilities = new NodeCapabilities();
    public static NodeCapabilities powerMonitoringCapabilities = new NodeCapabilities();
    public static NodeCapabilities powerMonitoringEventCapabilities = new NodeCapabilities();
    public static NodeCapabilities outletMonitoringCapabilities = new NodeCapabilities();
    public static NodeCapabilities outletMonitoringEventCapabilities = new NodeCapabilities();
    public static NodeCapabilities sensorEventCapabilites = new NodeCapabilities();

    static {


        // The field initializers above run before this block because static initialization follows
        // textual order, so every set already exists here.
        outletSwitchCapabilities.addCapability(NodeCapabilityType.OUTLET_STATE_MONITORING);
        outletSwitchCapabilities.addCapability(NodeCapabilityType.OUTLET_STATE_CONTROL);

        outletSwitchEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_ON_EVENT);
        outletSwitchEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_OFF_EVENT);

        // The base set every node starts from; outlet monitoring and switching sets are merged
        // into a copy when GET_CAP finds those columns.
        powerMonitoringCapabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
        powerMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_MONITORING);

        powerMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_OVERLOAD_EVENT);
        powerMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_HIGH_LOAD_EVENT);
        powerMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_LOW_LOAD_EVENT);

        outletMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_OUTLET_MONITORING);

        outletMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_OVERLOAD);
        outletMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_HIGH_LOAD);
        outletMonitoringEventCapabilities.addCapability(NodeCapabilityType.PDU_OUTLET_LOW_LOAD);

    }

    /**
     * Property descriptors offered for each node. The options mark address and protocol as
     * mandatory and restrict protocol to V1 or V3, matching SnmpV1 and SnmpV3. They also make the
     * passwords hidden and write-only, make the platform ID write-once and unique, and give
     * defaults for type, model and request timeout.
     */
    public static PropertyEx pduProperties[] = {
        new PropertyEx(EntityProperty.SNMP_COMMUNITY_STRING.toString()), // SNMP community string
        new PropertyEx(EntityProperty.SNMP_USER.toString()), // SNMP user name
        new PropertyEx(EntityProperty.SNMP_ADDRESS.toString(), // SNMP address
        new Option(OptionType.MANDATORY, "True")),
        new PropertyEx(EntityProperty.SNMP_PROTOCOL.toString(), // SNMP protocol
        new Option(OptionType.MANDATORY, "True"),
        new Option(OptionType.SELECTION, "V1|V3")),
        new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString(), // SNMP auth password
        new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
        new Option(OptionType.HIDDEN, "True")),
        new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString(), // SNMP encryption password
        new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
        new Option(OptionType.HIDDEN, "True")),
        new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString(), // SNMP auth protocol
        new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
        new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString(), // SNMP encryption protocol
        new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
        new PropertyEx(EntityProperty.PLATFORM_ID.toString(), // Node identification number
        new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
        new Option(OptionType.UNIQUE, "True")),
        new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), // Type of Device
        new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
        new Option(OptionType.DEFAULT, "PDU")),
        new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), // Device Model
        new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
        new Option(OptionType.DEFAULT, "Unknown")),
        new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(), // request timeout
        new Option(OptionType.ACCESS_MODE, "READ_WRITE"),
        new Option(OptionType.DEFAULT, "2")),
        new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.ASSET_TAG.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.IDRAC_TAG.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.BMC_GUID.toString(),
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.OUTLET_NUM.toString(), // number of outlets
        new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
        new PropertyEx(EntityProperty.PDU_RATING.toString(), // PDU rating
        new Option(OptionType.ACCESS_MODE, "READ_ONLY"))
    };
}

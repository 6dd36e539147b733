/*
 * Runs the plug-in the way its host does: starts an OSGi framework, starts the activator so it
 * registers the PluginMgmt service, and drives nodes made by that service against two local SNMP
 * agents, one with 20 outlets and 3 phases and one with no outlets. Helpers build property sets,
 * create and connect nodes, and unpack the {result, error} pair that PluginHost.call gives back.
 * Expected values are read back from the agent with at(), so the assertions follow whatever the
 * agent holds rather than fixed numbers. The snmp.port system property is global state that the
 * plug-in reads when it connects. It normally names the main agent, and connect() points it
 * elsewhere only for the length of one connect. Trap tests encode raw SNMPv1 messages in memory
 * and pass them to parsePlatformEvent, with no network involved.
 */
package dordefen;

import static com.intel.dcm.intf.plugin.helpers.NodeCapabilityType.*;
import static dordefen.IbmPduConfig.*;
import static host.PluginHost.call;
import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import host.PluginHost;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.asn1.BER;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import pdu.PduAgent;

/** The plug-in as the host runs it: in Felix, through its service, against stand-in PDUs. */
class DordeFenTest {
    /**
     * Capabilities expected from the plug-in itself and from a node whose agent has no outlets;
     * outlet capabilities come on top of these only when outlets exist.
     */
    private static final EnumSet<NodeCapabilityType> BASE = EnumSet.of(INSTANT_POWER, REAL_TIME_MONITORING);
    /**
     * trap() builds each binding OID as this prefix, then a variable number, then ".0". For
     * example, INDEX gives 1.3.6.1.4.1.2.6.223.0.1.1.1.0.
     */
    private static final String TRAP_VARS = "1.3.6.1.4.1.2.6.223.0.1.1.";
    /**
     * Variable numbers that go in the first slot of each pair passed to trap(); each one picks
     * which trap variable the following value is bound to.
     */
    private static final int INDEX = 1, TYPE = 2, SEVERITY = 4, STATE = 6;
    private static PduAgent agent;
    private static PduAgent withoutOutlets;
    private static Framework framework;
    private static DordeFenActivator activator;
    private static PluginMgmt plugin;
    /** Over v1, with system information and capabilities read. */
    private static IbmPduNodeMgmt node;

    @BeforeAll
    static void start() throws Exception {
        // Port argument 0; the actual port is read back with getPort(). The 20 and 3 agree with
        // the outlet and phase counts the tests assert, and the credentials match v1() and v3().
        agent = new PduAgent(0, "public", 20, 3, "admin", "authpass1", "privpass1");
        // Same as agent but with 0 outlets, which the capabilitiesWithoutOutlets test relies on.
        withoutOutlets = new PduAgent(0, "public", 0, 3, "admin", "authpass1", "privpass1");
        // Must be set before any node connects, because the plug-in takes the agent's port from
        // this property.
        System.setProperty("snmp.port", String.valueOf(agent.getPort()));
        framework = PluginHost.startFramework();
        activator = new DordeFenActivator();
        // The activator has to start before the service lookup on the next line, because starting
        // it is what registers the PluginMgmt service.
        activator.start(framework.getBundleContext());
        plugin = PluginHost.service(framework.getBundleContext());
        // Shared node with system information and capabilities already read. Without these, phase
        // and outlet counts are unknown and the power, outlet and real-time requests fail, as
        // requestsBeforeSystemInformation shows.
        node = ready(v1());
    }

    @AfterAll
    static void stop() throws Exception {
        // Teardown runs in the reverse order of start(): the activator is stopped before its
        // framework, and the agents are closed last.
        activator.stop(framework.getBundleContext());
        framework.stop();
        agent.close();
        withoutOutlets.close();
    }

    /**
     * Takes the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on pairs[i + 1]. It changes and returns the Properties it was given, so with(v1(),
     * "SNMP_ADDRESS", "") overrides one key of a fresh v1 set. An empty value is stored as "" and
     * not removed, which the tests treat differently from an omitted key.
     */
    private static Properties with(Properties properties, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return properties;
    }

    private static Properties v1() {
        return with(new Properties(), "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1",
                "SNMP_COMMUNITY_STRING", "public");
    }

    /**
     * Uses a timeout of 2. The user and the two passwords are the ones both agents were built
     * with.
     */
    private static Properties v3() {
        return with(new Properties(), "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3", "SNMP_USER", "admin",
                "SNMP_AUTHENTICATION_PROTOCOL", "SHA", "SNMP_AUTHENTICATION_PASSWORD", "authpass1",
                "SNMP_ENCRYPTION_PROTOCOL", "AES", "SNMP_ENCRYPTION_PASSWORD", "privpass1", "REQUESTED_TIMEOUT", "2");
    }

    private static IbmPduNodeMgmt node(Properties properties) throws Exception {
        // Cast so that tests can read fields only IbmPduNodeMgmt has, such as deviceModel,
        // phaseNumber and outletNumber.
        return (IbmPduNodeMgmt) plugin.getNodeMgmtInstance(properties);
    }

    /** Connects the node with snmp.port pointed at the port while it connects. */
    private static Object[] connect(IbmPduNodeMgmt node, int port) throws Exception {
        // The finally block restores the main agent's port even if the connect fails or throws.
        // Without it, every later test would keep talking to whatever port this connect used.
        System.setProperty("snmp.port", String.valueOf(port));
        try {
            return call(node::connect);
        } finally {
            System.setProperty("snmp.port", String.valueOf(agent.getPort()));
        }
    }

    private static IbmPduNodeMgmt connected(Properties properties) throws Exception {
        IbmPduNodeMgmt node = node(properties);
        assertEquals(true, result(connect(node, agent.getPort())));
        return node;
    }

    /**
     * Connects, then reads system information and then capabilities, in that order. Reading system
     * information is what sets the phase and outlet counts that later requests check.
     */
    private static IbmPduNodeMgmt ready(Properties properties) throws Exception {
        IbmPduNodeMgmt node = connected(properties);
        result(call(node::getNodeSysInfo));
        result(call(node::getNodeCapabilities));
        return node;
    }

    /**
     * The result is usable only if no error came with it. The error's text is used as the failure
     * message, so a failing test shows what the plug-in reported.
     */
    private static Object result(Object[] event) {
        assertNull(event[1], () -> String.valueOf(event[1]));
        return event[0];
    }

    /**
     * A null message checks only the type of the reported error.
     */
    private static void fails(Object[] event, Class<? extends Exception> type, String message) {
        assertInstanceOf(type, event[1]);
        if (message != null) {
            assertEquals(message, ((Exception) event[1]).getMessage());
        }
    }

    /** What the agent holds at the OID. */
    private static Variable at(int[] oid, int... suffix) {
        return agent.get(new OID(oid).append(new OID(suffix)));
    }

    /**
     * Instantaneous power and real-time power are both expected to equal this sum of the three
     * phase readings.
     */
    private static int phasePowerSum() {
        return at(getPhasePower(1)).toInt() + at(getPhasePower(2)).toInt() + at(getPhasePower(3)).toInt();
    }

    /**
     * An agent value of 1 maps to "On" and any other value to "Off", which are the strings the
     * plug-in is expected to report.
     */
    private static String state(int outlet) {
        return at(getOutletStateByIndexOID(outlet)).toInt() == 1 ? "On" : "Off";
    }

    /** A raw SNMPv1 trap message from 127.0.0.1, with bindings (variable under TRAP_VARS, value). */
    private static PlatformEventData trap(int generic, int specific, int... bindings) throws Exception {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID("1.3.6.1.4.1.2.6.223"));
        pdu.setAgentAddress(new IpAddress("127.0.0.1"));
        pdu.setGenericTrap(generic);
        pdu.setSpecificTrap(specific);
        for (int i = 0; i < bindings.length; i += 2) {
            pdu.add(new VariableBinding(new OID(TRAP_VARS + bindings[i] + ".0"), new Integer32(bindings[i + 1])));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The message body is version, then community, then PDU. Version 0 is the SNMPv1 encoding.
        BER.encodeInteger(body, BER.INTEGER, 0);
        new OctetString("public").encodeBER(body);
        pdu.encodeBER(body);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // The SEQUENCE header carries the body's length, so the body must be fully encoded before
        // the header is written.
        BER.encodeHeader(message, BER.SEQUENCE, body.size());
        body.writeTo(message);
        // Parsed by the shared node directly, with no network involved.
        return node.parsePlatformEvent(message.toByteArray());
    }

    private static void assertEvent(NodeCapabilityType type, String message, PlatformEventData event) {
        assertEquals(type, event.type);
        assertEquals(message, event.message);
        assertEquals(InetAddress.getLoopbackAddress(), event.source);
    }

    @Test
    void descriptors() throws Exception {
        // Both the order of the first four descriptor names and the total of 22 are checked.
        assertEquals(List.of("SNMP_COMMUNITY_STRING", "SNMP_USER", "SNMP_ADDRESS", "SNMP_PROTOCOL"),
                Arrays.stream(plugin.getPluginProperties()).limit(4).map(p -> p.name).toList());
        assertEquals(22, plugin.getPluginProperties().length);
        assertEquals(BASE, plugin.getPluginCapabilities().capabilities);
        // This plug-in provides no server management and returns null.
        assertNull(plugin.getServerMgmtInstance(v1()));
    }

    @Test
    void nodeFromProperties() throws Exception {
        assertNotNull(node(v1()));
        assertNotNull(node(v3()));
        // Each row holds the exact expected message and the properties that should trigger it, so
        // a change to the wording or spelling of a message breaks this test. A missing key and an
        // empty value give the same message. The rows that use "::1" show that an IPv6 literal
        // passes the address check, so the later protocol-specific check is reached, while "[::1"
        // fails as an address.
        Object[][] rejected = {
            {"SNMP_ADDRESS cann't be empty", with(new Properties(), "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "c")},
            {"SNMP_ADDRESS cann't be empty", with(v1(), "SNMP_ADDRESS", "")},
            {"Invalid SNMP Address", with(v1(), "SNMP_ADDRESS", "[::1")},
            {"SNMP_PROTOCOL cann't be empty", with(new Properties(), "SNMP_ADDRESS", "127.0.0.1")},
            {"Snmp Protocol is invalid", with(v1(), "SNMP_PROTOCOL", "V2")},
            {"SNMP V1: community name is missing", with(new Properties(), "SNMP_ADDRESS", "::1", "SNMP_PROTOCOL", "V1")},
            {"SNMP V1: community name is missing", with(v1(), "SNMP_COMMUNITY_STRING", "")},
            {"SNMP V3: snmp user is missing", with(new Properties(), "SNMP_ADDRESS", "::1", "SNMP_PROTOCOL", "V3")},
            {"SNMP V3: user name is missing", with(v3(), "SNMP_USER", "")},
            {"SNMP V3: encryption without authentication is not required",
                    with(v3(), "SNMP_AUTHENTICATION_PASSWORD", "")},
        };
        // Every row has to throw when the node is created, not later.
        for (Object[] r : rejected) {
            assertEquals(r[0], assertThrows(PluginIllegalArgumentException.class,
                    () -> plugin.getNodeMgmtInstance((Properties) r[1])).getMessage());
        }
    }

    @Test
    void changedSettings() throws Exception {
        IbmPduNodeMgmt v3Node = node(v3());
        // setNodeProperties returns true only when a stored setting actually changes, so applying
        // the same set again gives false.
        assertFalse(v3Node.setNodeProperties(v3()));
        // A lower-case "v3" and a community string on a v3 node both count as no change.
        assertFalse(v3Node.setNodeProperties(with(v3(), "SNMP_PROTOCOL", "v3", "SNMP_COMMUNITY_STRING", "x")));
        assertThrows(PluginIllegalArgumentException.class, () -> v3Node.setNodeProperties(with(v3(), "SNMP_USER", "")));
        // The previous line threw, and this false shows the rejected set left the node's settings
        // as they were.
        assertFalse(v3Node.setNodeProperties(v3()), "a rejected set changes nothing");
        String[][] changes = {{"SNMP_ADDRESS", "localhost"}, {"SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public"},
            {"SNMP_USER", "other"}, {"SNMP_AUTHENTICATION_PASSWORD", "otherpass"}, {"SNMP_ENCRYPTION_PASSWORD", ""},
            {"SNMP_AUTHENTICATION_PROTOCOL", "MD5"}, {"SNMP_ENCRYPTION_PROTOCOL", "DES"}, {"REQUESTED_TIMEOUT", "5"}};
        // Each change alone must report true, and restoring v3() must report true again. This
        // proves the change was really stored; setting SNMP_ENCRYPTION_PASSWORD to empty counts as
        // a change.
        for (String[] change : changes) {
            assertTrue(v3Node.setNodeProperties(with(v3(), change)), change[0]);
            assertTrue(v3Node.setNodeProperties(v3()), change[0] + " back");
        }
        Properties omitted = v3();
        // omitted is reused, so the second pass has both passwords removed; each removal must
        // count as a change.
        for (String key : new String[] {"SNMP_ENCRYPTION_PASSWORD", "SNMP_AUTHENTICATION_PASSWORD"}) {
            omitted.remove(key);
            assertTrue(v3Node.setNodeProperties(omitted), key + " omitted");
        }
        IbmPduNodeMgmt v1Node = node(v1());
        assertTrue(v1Node.setNodeProperties(with(v1(), "SNMP_COMMUNITY_STRING", "private")));
    }

    @Test
    void connectOverV1AndV3() throws Exception {
        for (Properties properties : List.of(v1(), v3())) {
            IbmPduNodeMgmt connected = connected(properties);
            // Connecting reads the raw model string into deviceModel; systemInformation shows the
            // formatted model the node reports.
            assertEquals(at(getModelOID(), 0).toString(), connected.deviceModel);
            assertEquals(true, result(call(connected::disconnect)));
        }
    }

    @Test
    void connectToAnotherDevice() throws Exception {
        // A second SNMP responder on a free loopback port that answers every request, reusing the
        // request PDU so the request id still matches. It replaces the first binding with the
        // standard sysDescr OID 1.3.6.1.2.1.1.1.0, which the plug-in rejects.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), 0));
        Snmp device = new Snmp(transport);
        device.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                PDU response = event.getPDU();
                response.setType(PDU.RESPONSE);
                // set(0, ...) replaces the first binding, which relies on the plug-in's request
                // carrying at least one.
                response.set(0, new VariableBinding(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("another device")));
                try {
                    event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                            event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                            event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
                } catch (MessageException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        device.listen();
        IbmPduNodeMgmt other = node(v1());
        List<Object[]> events = new CopyOnWriteArrayList<>();
        System.setProperty("snmp.port", String.valueOf(transport.getListenAddress().getPort()));
        try {
            // An asynchronous connect whose handler records every report it receives; the
            // synchronous connect that follows on the next lines gives it time to finish.
            other.connect((result, error) -> events.add(new Object[] {result, error}));
            // Answers come in order, so the first connect has reported all it will by the second's answer.
            fails(call(other::connect), PluginOperationFailedException.class, "wrong OID is returned");
        } finally {
            System.setProperty("snmp.port", String.valueOf(agent.getPort()));
            device.close();
        }
        // Exactly one report shows that the failing connect called its handler only once.
        assertEquals(1, events.size());
        fails(events.get(0), PluginOperationFailedException.class, "wrong OID is returned");
    }

    @Test
    void systemInformation() throws Exception {
        IbmPduNodeMgmt connected = connected(v1());
        NodeSysInfo info = (NodeSysInfo) result(call(connected::getNodeSysInfo));
        // The reported model wraps the agent's value, as in "IBM " + model + " PDU", whereas the
        // deviceModel field from connect holds it unwrapped.
        assertEquals("IBM " + at(getModelOID(), 0) + " PDU", info.deviceModel);
        assertEquals("PDU", info.deviceType);
        assertEquals(at(getAssetTagOID(), 0).toString(), info.assetTag);
        assertEquals(info.assetTag, info.nodePlatformId);
        // Either of the two interface address OIDs is accepted as the node's MAC address.
        assertTrue(Set.of(at(IfPhysAddress1).toString(), at(IfPhysAddress2).toString()).contains(info.nodeMacAddress));
        assertEquals(at(getDescriptionOID(), 0).toString(), info.nodeDesc);
        assertEquals(20, info.outletNumber);
        assertEquals(3, connected.phaseNumber);
        assertEquals(20, connected.outletNumber);
        // The bottom half reports neither a result nor an error.
        assertArrayEquals(new Object[] {null, null}, call(connected::getNodeSysInfoBottomHalf));
    }

    @Test
    void capabilities() throws Exception {
        NodeCapabilities caps = (NodeCapabilities) result(call(connected(v1())::getNodeCapabilities));
        // When the agent has outlets, three outlet capabilities are added to BASE.
        assertEquals(EnumSet.of(INSTANT_POWER, REAL_TIME_MONITORING, REAL_TIME_OUTLET_MONITORING,
                OUTLET_STATE_MONITORING, OUTLET_STATE_CONTROL), caps.capabilities);
    }

    @Test
    void capabilitiesWithoutOutlets() throws Exception {
        IbmPduNodeMgmt bare = node(v1());
        // Connected through connect() so that this node reaches the agent without outlets, while
        // snmp.port goes back to the main agent afterwards.
        assertEquals(true, result(connect(bare, withoutOutlets.getPort())));
        assertEquals(BASE, ((NodeCapabilities) result(call(bare::getNodeCapabilities))).capabilities);
        // A node's capabilities leave the plug-in-level capabilities unchanged.
        assertEquals(BASE, plugin.getPluginCapabilities().capabilities);
    }

    @Test
    void instantaneousPower() throws Exception {
        InstantaneousPowerData power = (InstantaneousPowerData) result(call(node::getNodeInstantaneousPowerData));
        assertEquals(phasePowerSum(), power.data);
    }

    @Test
    void samplingPeriods() throws Exception {
        SamplingPeriod[] periods = (SamplingPeriod[]) result(call(node::getAvailablePowerSamplingPeriods));
        assertEquals(1, periods.length);
        // The node offers exactly one sampling period range, from 1 to 32767.
        assertEquals(1, periods[0].minVal);
        assertEquals(32767, periods[0].maxVal);
    }

    @Test
    void outletCount() throws Exception {
        assertEquals(20, result(call(node::getOutletNumber)));
    }

    @Test
    void outletStates() throws Exception {
        // A port argument of 20 gives one state per outlet, with outlet n at index n - 1.
        String[] states = (String[]) result(call(h -> node.getOutletState(20, h)));
        assertEquals(20, states.length);
        for (int outlet = 1; outlet <= 20; outlet++) {
            assertEquals(state(outlet), states[outlet - 1], "outlet " + outlet);
        }
    }

    @Test
    void requestsBeforeSystemInformation() throws Exception {
        // This node is connected but has no system information read, so the phase and outlet
        // counts are unknown. Power and outlet count fail with these exact messages, and outlet
        // state and real-time data fail with any message.
        IbmPduNodeMgmt connected = connected(v1());
        fails(call(connected::getNodeInstantaneousPowerData), PluginOperationFailedException.class, "Invalid phase number.");
        fails(call(connected::getOutletNumber), PluginOperationFailedException.class, "Invalid outlet number.");
        fails(call(h -> connected.getOutletState(20, h)), PluginOperationFailedException.class, null);
        fails(call(connected::getRealTimePduData), PluginOperationFailedException.class, null);
    }

    @Test
    void switchAnOutletOverV3() throws Exception {
        IbmPduNodeMgmt v3Node = ready(v3());
        for (String state : new String[] {"on", "off"}) {
            // A successful switch reports {null, null}, and the state is then read back from the
            // agent to prove it changed.
            assertArrayEquals(new Object[] {null, null}, call(h -> v3Node.setOutletState(2, state, h)));
            assertEquals(state.equals("on") ? "On" : "Off", state(2));
        }
        // Port 21 is above the 20 outlets the node read, so it is rejected as an illegal argument.
        fails(call(h -> v3Node.setOutletState(21, "on", h)), PluginIllegalArgumentException.class, "Port is out of range!");
    }

    @Test
    void realTimeData() throws Exception {
        PduRealTimeInfo data = (PduRealTimeInfo) result(call(node::getRealTimePduData));
        assertEquals(phasePowerSum(), data.getPower());
        PduOutletInfo[] outlets = data.getOutletData();
        assertEquals(20, outlets.length);
        for (int outlet = 1; outlet <= 20; outlet++) {
            PduOutletInfo info = outlets[outlet - 1];
            // Outlets are 1-based in index but packed from array slot 0; load is compared with the
            // agent's current OID.
            assertEquals(outlet, info.index);
            assertEquals(state(outlet), info.state);
            assertEquals(at(getOutletCurrentOID(outlet)).toInt(), info.load);
            assertEquals(at(getOutletVoltageOID(outlet)).toInt(), info.voltage);
            assertEquals(at(getOutletPowerOID(outlet)).toInt(), info.power);
        }
    }

    @Test
    void outletBatches() {
        // getOutletOIDs returns at most 8 OIDs per call: from 1 it gives outlets 1 to 8, and from
        // 17 it gives the remaining 4. A start past the end gives an empty array, not an error.
        int[][] first = getOutletOIDs(1, 20, Operation.GET_OUTLET_STATE);
        assertEquals(8, first.length);
        assertArrayEquals(getOutletStateByIndexOID(8), first[7]);
        int[][] last = getOutletOIDs(17, 20, Operation.GET_OUTLET_VOLTAGE);
        assertEquals(4, last.length);
        assertArrayEquals(getOutletVoltageOID(20), last[3]);
        assertArrayEquals(getOutletCurrentOID(9), getOutletOIDs(9, 20, Operation.GET_OUTLET_CURRENT)[0]);
        assertArrayEquals(getOutletPowerOID(9), getOutletOIDs(9, 20, Operation.GET_OUTLET_POWER)[0]);
        assertEquals(0, getOutletOIDs(21, 20, Operation.GET_OUTLET_STATE).length);
    }

    @Test
    void outletPower() throws Exception {
        // This call returns its value directly, with -1 and not an exception for each failure:
        // above the outlet count, an outlet the agent rejects, or a node that has not read system
        // information and capabilities.
        assertEquals(at(getOutletPowerOID(3)).toInt(), node.getOutletPower(3));
        assertEquals(-1, node.getOutletPower(21), "above the count");
        assertEquals(-1, node.getOutletPower(0), "the agent answers noSuchName");
        assertEquals(-1, connected(v1()).getOutletPower(3), "metering not known");
    }

    @Test
    void walk() throws Exception {
        // All four bindings under this subtree come back, and each holds the agent's current
        // value.
        VariableBinding[] found = (VariableBinding[]) result(call(h -> node.snmpWalk(h, "1.3.6.1.4.1.2.6.223.8.3")));
        assertEquals(4, found.length);
        for (VariableBinding vb : found) {
            assertEquals(agent.get(vb.getOid()), vb.getVariable());
        }
    }

    @Test
    void outletOnOffTraps() throws Exception {
        // With specific trap 4, STATE values 1 and 3 give an outlet-on event and 0 and 4 give
        // outlet-off. Value 2 gives no event, which shows as null, and the message is built from
        // the INDEX value.
        for (int state : new int[] {1, 3}) {
            assertEvent(PDU_OUTLET_ON_EVENT, "Outlet Index:5", trap(6, 4, INDEX, 5, STATE, state));
        }
        for (int state : new int[] {0, 4}) {
            assertEvent(PDU_OUTLET_OFF_EVENT, "Outlet Index:5", trap(6, 4, INDEX, 5, STATE, state));
        }
        assertNull(trap(6, 4, INDEX, 5, STATE, 2));
    }

    @Test
    void loadTraps() throws Exception {
        // With specific trap 1, TYPE 1 gives outlet events that carry the outlet index, and TYPE 2
        // gives PDU-wide events with an empty message. SEVERITY 1 maps to high load and 2 to
        // overload. An unknown severity, specific number or generic type gives null, and null
        // bytes throw instead.
        assertEvent(PDU_OUTLET_HIGH_LOAD, "Outlet Index:3", trap(6, 1, INDEX, 3, TYPE, 1, SEVERITY, 1));
        assertEvent(PDU_OUTLET_OVERLOAD, "Outlet Index:3", trap(6, 1, INDEX, 3, TYPE, 1, SEVERITY, 2));
        assertEvent(PDU_HIGH_LOAD_EVENT, "", trap(6, 1, INDEX, 3, TYPE, 2, SEVERITY, 1));
        assertEvent(PDU_OVERLOAD_EVENT, "", trap(6, 1, INDEX, 3, TYPE, 2, SEVERITY, 2));
        assertNull(trap(6, 1, INDEX, 3, TYPE, 1, SEVERITY, 3), "unknown severity");
        assertNull(trap(6, 2, INDEX, 3, TYPE, 1, SEVERITY, 2), "unknown subtype");
        assertNull(trap(2, 1, INDEX, 3, TYPE, 1, SEVERITY, 2), "not enterprise specific");
        assertThrows(PluginIllegalArgumentException.class, () -> node.parsePlatformEvent(null));
    }

    @Test
    void unsupportedOperation() throws Exception {
        // An unsupported operation is reported through the handler, not thrown.
        fails(call(node::getNodeThermalMeasurement), PluginUnsupportedOperationException.class, null);
    }

    @Test
    void deviceThatDoesNotAnswer() throws Exception {
        // Made ready against the main agent first, so phase and outlet counts are known; the
        // timeout is 1 to keep the failures short.
        IbmPduNodeMgmt silent = ready(with(v1(), "REQUESTED_TIMEOUT", "1"));
        int port;
        // The socket is bound only to obtain a free port and is closed on leaving the try block,
        // so nothing answers there.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        fails(connect(silent, port), PluginCommunicationException.class, null);
        // These run after snmp.port has been restored to the main agent, yet they are still
        // expected to fail. The node keeps the port of its last connect.
        fails(call(h -> silent.getOutletState(20, h)), PluginCommunicationException.class, null);
        fails(call(silent::getRealTimePduData), PluginCommunicationException.class, null);
    }
}

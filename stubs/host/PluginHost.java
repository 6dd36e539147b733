/* Stand-in for the power-management host, which cannot be had here: starts the plug-in in an OSGi framework, as the host does, and drives one node. */
package host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import dordefen.DordeFenActivator;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Arguments: KEY=VALUE sets a node property; at the first other argument the node is made from
 * the properties so far, and each other argument is a command run on it.
 */
public class PluginHost {
    /** A call on a node that answers through a handler. */
    public interface Call {
        void run(NodeCommEventHandler handler) throws Exception;
    }

    /** Runs the call and waits, 30 seconds at most, for its first event: {result, error}. */
    public static Object[] call(Call call) throws Exception {
        CompletableFuture<Object[]> event = new CompletableFuture<>();
        call.run((result, error) -> event.complete(new Object[] {result, error}));
        return event.get(30, TimeUnit.SECONDS);
    }

    /** A Felix framework, started, with its storage under target/, cleaned on first init. */
    public static Framework startFramework() throws BundleException {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        return framework;
    }

    /** The plug-in's registered service. */
    public static PluginMgmt service(BundleContext context) {
        return (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
    }

    public static void main(String[] args) throws Exception {
        Framework framework = startFramework();
        BundleContext context = framework.getBundleContext();
        DordeFenActivator activator = new DordeFenActivator();
        activator.start(context);
        int status = 0;
        try {
            run(service(context), args);
        } catch (PluginIllegalArgumentException e) {
            System.out.println(describe(e));
            status = 1;
        } finally {
            activator.stop(context);
            framework.stop();
            framework.waitForStop(10000);
        }
        System.exit(status);
    }

    private static void run(PluginMgmt plugin, String[] args) throws Exception {
        Properties properties = new Properties();
        NodeMgmt node = null;
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals > 0) {
                properties.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
                continue;
            }
            if (node == null) {
                node = plugin.getNodeMgmtInstance(properties);
            }
            System.out.println(arg + ": " + describe(command(plugin, node, properties, arg)));
        }
    }

    private static Object command(PluginMgmt plugin, NodeMgmt node, Properties properties, String command)
            throws Exception {
        String[] part = command.split(":");
        PDUMgmt pdu = (PDUMgmt) node;
        NodeMonitoring monitoring = (NodeMonitoring) node;
        switch (part[0]) {
            case "plugin":
                return new Object[] {Arrays.stream(plugin.getPluginProperties()).map(p -> p.name).toArray(),
                        plugin.getPluginCapabilities(), plugin.getServerMgmtInstance(properties)};
            case "connect":
                return answer(call(node::connect));
            case "disconnect":
                return answer(call(node::disconnect));
            case "sysinfo":
                return new Object[] {answer(call(node::getNodeSysInfo)), answer(call(node::getNodeSysInfoBottomHalf))};
            case "caps":
                return answer(call(node::getNodeCapabilities));
            case "power":
                return answer(call(monitoring::getNodeInstantaneousPowerData));
            case "periods":
                return answer(call(monitoring::getAvailablePowerSamplingPeriods));
            case "outlets":
                return answer(call(pdu::getOutletNumber));
            case "thermal":
                return answer(call(monitoring::getNodeThermalMeasurement));
            case "states":
                return answer(call(h -> pdu.getOutletState(Integer.parseInt(part[1]), h)));
            case "set":
                return answer(call(h -> pdu.setOutletState(Integer.parseInt(part[1]), part[2], h)));
            case "outletpower":
                return pdu.getOutletPower(Integer.parseInt(part[1]));
            case "realtime":
                return answer(call(pdu::getRealTimePduData));
            case "walk":
                return answer(call(h -> node.snmpWalk(h, part[1])));
            case "props":
                return node.setNodeProperties(properties);
            case "trap":
                return node.parsePlatformEvent(receive(Integer.parseInt(part[1])));
            default:
                return "unknown command";
        }
    }

    /** The event's error where there is one, else its result. */
    private static Object answer(Object[] event) {
        return event[1] != null ? event[1] : event[0];
    }

    /** One UDP datagram received on 127.0.0.1 at the port, waiting 30 seconds at most. */
    private static byte[] receive(int port) throws IOException {
        try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(30000);
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            socket.receive(packet);
            return Arrays.copyOf(packet.getData(), packet.getLength());
        }
    }

    /** A value's content: an exception's class and message, each element of an array, a data object's fields. */
    static String describe(Object value) throws IllegalAccessException {
        if (value instanceof Throwable) {
            return value.getClass().getSimpleName() + ": " + ((Throwable) value).getMessage();
        }
        if (value != null && value.getClass().isArray()) {
            StringJoiner out = new StringJoiner(", ", "[", "]");
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(describe(Array.get(value, i)));
            }
            return out.toString();
        }
        if (value == null || value.getClass().isEnum() || !value.getClass().getName().startsWith("com.intel.")) {
            return String.valueOf(value);
        }
        StringJoiner out = new StringJoiner(", ", value.getClass().getSimpleName() + "{", "}");
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                out.add(field.getName() + "=" + describe(field.get(value)));
            }
        }
        return out.toString();
    }
}

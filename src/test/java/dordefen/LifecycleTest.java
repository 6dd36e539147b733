/*
 * Starts the activator in a fresh framework and checks it sets DordeFenMgmt.SnmpInitialized and
 * registers DordeFenMgmt's single instance as the PluginMgmt service, then that stopping it clears
 * the flag and unregisters the service. The framework is stopped in finally, waiting up to ten
 * seconds, even when an assertion fails.
 */
package dordefen;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.PluginMgmt;

import host.PluginHost;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

class LifecycleTest {
    @Test
    void startRegistersTheServiceAndStopRemovesIt() throws Exception {
        Framework framework = PluginHost.startFramework();
        BundleContext context = framework.getBundleContext();
        DordeFenActivator activator = new DordeFenActivator();
        try {
            activator.start(context);
            assertTrue(DordeFenMgmt.SnmpInitialized);
            assertSame(DordeFenMgmt.getInstance(), PluginHost.service(context));
            activator.stop(context);
            assertFalse(DordeFenMgmt.SnmpInitialized);
            assertNull(context.getServiceReference(PluginMgmt.class.getName()));
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}

/*
 * Runs each device-control class against a device stub on loopback. The checks use the stub's
 * printed lines for the remote keys received and their order, or the Device object for where the
 * device was found. Each callback completes a future that the test waits on with a timeout, and
 * every stub is stopped after each test.
 */
package roku.fwloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import roku.Stubs;
import roku.datamodel.Device;

/**
 * The public calls that nothing in the program starts today, each on a device stand-in.
 */
public class DeviceCallsTest {

    @After
    public void stopStubs() throws Exception {
        Stubs.stopAll();
    }

    /**
     * A device with this serial at the given address and the fixed port 8060.
     */
    private static Device device(String serial, String ip) {
        Device device = new Device(serial);
        device.setLocation(ip, 8060);
        return device;
    }

    @Test
    public void devModeSwitcherSendsTheKeysInOrder() throws Exception {
        Stubs stub = Stubs.device("127.0.0.41", "YH0041");
        CompletableFuture<Exception> done = new CompletableFuture<>();
        new DevModeSwitcher(device("YH0041", "127.0.0.41"), done::complete).startSwitcher();
        // The callback's argument is expected to be null, meaning no error, within 40 seconds.
        assertNull(done.get(40, TimeUnit.SECONDS));
        assertEquals(List.of("Home", "Home", "Home", "Up", "Up", "Right", "Left", "Right", "Left", "Right",
                "Select", "Down", "Select"), stub.printed("keypress "));
    }

    @Test
    public void deviceRestarterSendsTheKeysInOrder() throws Exception {
        Stubs stub = Stubs.device("127.0.0.42", "YH0042");
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        new DeviceRestarter(device("YH0042", "127.0.0.42"), () -> done.complete(true)).startRestarter();
        // The callback's value is not checked; the test fails only if the callback does not run
        // within 60 seconds.
        done.get(60, TimeUnit.SECONDS);
        assertEquals(List.of("Home", "Home", "Home", "Home", "Home", "Home", "Home", "Up", "Up", "Right", "Left",
                "Right", "Left", "Right", "Select", "Down", "Select"), stub.printed("keypress "));
    }

    @Test
    public void devModeWaiterReportsTheDeviceAtItsNewLocation() throws Exception {
        // Starts with the wrong address 127.0.0.99. YH0044 is started first, so the waiter must
        // match by serial and update this same Device object to 127.0.0.43.
        Device device = device("YH0043", "127.0.0.99");
        Stubs.device("127.0.0.44", "YH0044");
        Stubs.device("127.0.0.43", "YH0043");
        CompletableFuture<Exception> done = new CompletableFuture<>();
        new DevModeWaiter(device, done::complete).startWaiter();
        assertNull(done.get(30, TimeUnit.SECONDS));
        assertEquals("127.0.0.43", device.getLocationIp());
        assertEquals(8060, device.getLocationPort());
    }

    @Test
    public void manualDeviceDevModeWaiterReportsTheDeviceOnceItsInstallerAnswers() throws Exception {
        Stubs.device("127.0.0.45", "YH0045");
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        // Here the callback comes before the device, and the device has the serial MANUAL; the
        // test passes once the callback runs within 30 seconds.
        new ManualDeviceDevModeWaiter(() -> done.complete(true), device("MANUAL", "127.0.0.45")).startWait();
        done.get(30, TimeUnit.SECONDS);
    }
}

/*
 * Runs the device version getter and the website checks against servers started with Stubs, which
 * are all stopped after each test. deviceVersion waits up to ten seconds for the
 * DeviceVersionGetter callback and returns either the reported version or the exception. Because
 * of that, one test can assert a version, a null and a connection failure alike.
 */
package roku.getdeviceversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import roku.Stubs;
import roku.datamodel.Device;

public class ServerAnswersTest {

    @After
    public void stopStubs() throws Exception {
        Stubs.stopAll();
    }

    /** The version the device reports, or the exception of a failed request. */
    private static Object deviceVersion(String ip) throws Exception {
        Device device = new Device("YH");
        device.setLocation(ip, 8060);
        CompletableFuture<Object> version = new CompletableFuture<>();
        // The callback completes the future with the exception when there is one, or else with the
        // value, which may be null.
        new DeviceVersionGetter(device, (v, ex) -> version.complete(ex != null ? ex : v)).startRequest();
        return version.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void deviceVersionIsTheChannelsOrNoneOrTheFailure() throws Exception {
        // Both devices list Zeta, and only the first has SampleChannel, so the second must give
        // null rather than another channel's version.
        Stubs.device("127.0.0.51", "YH0051", "--channel", "SampleChannel=1.0.0", "--channel", "Zeta=9.9.9");
        Stubs.device("127.0.0.52", "YH0052", "--channel", "Zeta=9.9.9");
        assertEquals("1.0.0", deviceVersion("127.0.0.51"));
        assertNull(deviceVersion("127.0.0.52"));
        // Nothing is started at this address, so the connection is refused.
        assertTrue(deviceVersion("127.0.0.53") instanceof ConnectException);
    }

    private static void assertWebsiteAnswers(int responseCode) throws Exception {
        CompletableFuture<Integer> code = new CompletableFuture<>();
        new RokuWebsiteChecker(code::complete, null).startCheck();
        assertEquals(responseCode, (int) code.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> version = new CompletableFuture<>();
        new ActualVersionGetter(version::complete, null).request();
        assertNull(version.get(10, TimeUnit.SECONDS));

        CompletableFuture<Integer> size = new CompletableFuture<>();
        new NewFWGetter((total, body) -> size.complete(total), null).startDownload();
        assertEquals(0, (int) size.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void websiteWithoutTheFilesOrNotRunningGivesNoVersionAndNoArchive() throws Exception {
        Stubs.website("stubs/no-such-folder");
        assertWebsiteAnswers(404);
        Stubs.stopAll();
        // With nothing listening, the checker reports -1, while the version stays null and the
        // download size stays 0.
        assertWebsiteAnswers(-1);
    }
}

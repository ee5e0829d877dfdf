/*
 * Checks device discovery by running a RokuDiscoverySocket and waiting up to 15 seconds for its
 * handler to report a devices list or an error. One test uses device stubs on loopback addresses,
 * one of which does not answer. The other test answers the search itself from a multicast socket
 * on port 1900 with fixed replies, to see which replies reach the list and in what form.
 */
package roku.devicediscovery;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import roku.Stubs;
import roku.datamodel.DevicesList;

public class DiscoveryTest {

    @After
    public void stopStubs() throws Exception {
        Stubs.stopAll();
    }

    /**
     * Completes on whichever handler call comes first. A reported error is rethrown by get,
     * wrapped in ExecutionException, and no report within 15 seconds throws TimeoutException.
     */
    private static DevicesList discover() throws Exception {
        CompletableFuture<DevicesList> found = new CompletableFuture<>();
        RokuDiscoverySocket socket = new RokuDiscoverySocket(new RokuDiscoverySocketHandler() {
            public void rokuDiscoverySocketHandleDiscovered(DevicesList devicesList) {
                found.complete(devicesList);
            }
            public void rokuDiscoverySocketHandleError(Exception ex) {
                found.completeExceptionally(ex);
            }
        }, message -> { });
        socket.sendRokuDiscoveryAndListen();
        return found.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void listsEachAnsweringDeviceOnce() throws Exception {
        Stubs.device("127.0.0.21", "YH0021");
        Stubs.device("127.0.0.22", "YH0022");
        // This device has discovery off, so only two of the three are expected in the list.
        Stubs.device("127.0.0.23", "YH0023", "--discovery", "off");
        DevicesList list = discover();
        assertEquals(2, list.getDeviceCount());
        String text = list.toString();
        // split with -1 yields one more piece than there are matches, so 1 means each device's
        // line appears exactly once.
        assertEquals(text, 1, text.split("Serial number: YH0021 IP Address: 127.0.0.21 port: 8060", -1).length - 1);
        assertEquals(text, 1, text.split("Serial number: YH0022 IP Address: 127.0.0.22 port: 8060", -1).length - 1);
    }

    /**
     * Replies that are not Roku's or don't parse are dropped, listening goes on after them,
     * and a serial number that answers twice keeps its first location.
     */
    @Test
    public void parsesOnlyRokuRepliesAndKeepsTheFirstOfASerial() throws Exception {
        MulticastSocket ssdp = new MulticastSocket(1900);
        ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900), NetworkInterface.getByName("lo"));
        Thread responder = new Thread(() -> {
            try {
                DatagramPacket request = new DatagramPacket(new byte[2048], 2048);
                // Receives one request only, then sends every reply to the sender's address and
                // port.
                ssdp.receive(request);
                SocketAddress to = request.getSocketAddress();
                // The replies, in order, are: one with another search target, one whose Location
                // has no trailing slash, YH0032 twice from two addresses, and YH0034 on port 8061.
                for (String reply : new String[] {
                        "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nUSN: uuid:other::upnp:rootdevice\r\nLocation: http://127.0.0.30:80/\r\n\r\n",
                        "HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:YH0031\r\nLocation: http://127.0.0.31:8060\r\n\r\n",
                        "HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:YH0032\r\nLocation: http://127.0.0.32:8060/\r\n\r\n",
                        "HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:YH0032\r\nLocation: http://127.0.0.33:8060/\r\n\r\n",
                        "HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:YH0034\r\nLocation: http://127.0.0.34:8061/\r\n\r\n"}) {
                    byte[] data = reply.getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(data, data.length, to));
                }
            } catch (Exception ex) {
                // Errors are only printed; the test then fails through the discovery timeout or
                // the list check.
                ex.printStackTrace();
            }
        });
        responder.start();
        try {
            DevicesList list = discover();
            assertEquals("Roku device: Serial number: YH0032 IP Address: 127.0.0.32 port: 8060\r\n"
                    + "Roku device: Serial number: YH0034 IP Address: 127.0.0.34 port: 8061\r\n", list.toString());
        } finally {
            // Closing in finally frees port 1900 even when the assertion fails.
            ssdp.close();
        }
    }
}

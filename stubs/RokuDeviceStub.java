/*
 * Stand-in for a Roku device, which can't be had here: a plain stand-in that answers what the
 * program calls, not a rebuilt device. One process is one device:
 * - SSDP: joins 239.255.255.250:1900 on loopback and answers an M-SEARCH for roku:ecp
 *   with its serial number and location (unless --discovery off);
 * - <address>:8060: GET /query/apps lists the installed channels, POST /keypress/<key> prints the key;
 * - <address>:80, only with developer mode on: GET / answers 200, POST /plugin_install installs
 *   the uploaded channel archive at the version its manifest gives.
 *
 * Run (as root, for port 80):
 *   java stubs/RokuDeviceStub.java --address 127.0.0.2 --serial YH0001
 *        [--dev-mode on|off] [--discovery on|off] [--channel Name=1.0.0 ...]
 * Prints "ready" once it listens, then one line per request; stops on Ctrl-C.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RokuDeviceStub {
    private static final Map<String, String> apps = new ConcurrentSkipListMap<>();

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.2", serial = "YH0001";
        boolean devMode = true, discovery = true;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--address": address = value; break;
                case "--serial": serial = value; break;
                case "--dev-mode": devMode = value.equals("on"); break;
                case "--discovery": discovery = value.equals("on"); break;
                case "--channel": apps.put(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1)); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        InetAddress ip = InetAddress.getByName(address);

        HttpServer ecp = HttpServer.create(new InetSocketAddress(ip, 8060), 0);
        ecp.createContext("/query/apps", exchange -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
            int id = 1;
            for (Map.Entry<String, String> app : apps.entrySet()) {
                // Here the ids run 1, 2, ... in channel-name order and there is no type attribute.
                // A real Roku instead gives each channel its store id and a type.
                xml.append("<app id=\"").append(id++).append("\" version=\"").append(app.getValue()).append("\">")
                        .append(app.getKey()).append("</app>\n");
            }
            reply(exchange, 200, xml.append("</apps>\n").toString());
        });
        ecp.createContext("/keypress/", exchange -> {
            // Only prints the key and answers 200, whereas a real Roku acts on the key press.
            System.out.println("keypress " + exchange.getRequestURI().getPath().substring("/keypress/".length()));
            reply(exchange, 200, "");
        });
        ecp.start();

        if (devMode) {
            HttpServer web = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            web.createContext("/", exchange -> reply(exchange, exchange.getRequestURI().getPath().equals("/") ? 200 : 404,
                    "<html><body>Development Application Installer</body></html>"));
            // No credentials are asked for here, unlike a real Roku, whose developer installer
            // requires HTTP digest authentication.
            web.createContext("/plugin_install", RokuDeviceStub::install);
            web.start();
        }

        if (discovery) {
            MulticastSocket ssdp = new MulticastSocket(1900);
            ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900), NetworkInterface.getByName("lo"));
            byte[] answer = ("HTTP/1.1 200 OK\r\nCache-Control: max-age=3600\r\nST: roku:ecp\r\n"
                    + "USN: uuid:roku:ecp:" + serial + "\r\nLocation: http://" + address + ":8060/\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII);
            Thread listener = new Thread(() -> {
                byte[] buffer = new byte[2048];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        ssdp.receive(packet);
                        String request = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII);
                        if (request.startsWith("M-SEARCH") && request.contains("roku:ecp")) {
                            System.out.println("discovery from " + packet.getSocketAddress());
                            ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    } catch (IOException ex) {
                        System.out.println("ssdp: " + ex);
                    }
                }
            });
            listener.start();
        }
        System.out.println("ready");
    }

    /**
     * Reads the multipart form, takes the manifest out of the archive in its "archive" part
     * and lists that channel at the manifest's version.
     */
    private static void install(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] archive = null;
        if (contentType != null && contentType.contains("boundary=")) {
            byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9))
                    .getBytes(StandardCharsets.US_ASCII);
            // the body starts with the delimiter less its leading CRLF
            int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            while (start >= 0 && archive == null) {
                int next = indexOf(body, delimiter, start + 1);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                if (headers.contains("name=\"archive\"")) archive = Arrays.copyOfRange(body, headersEnd + 4, next);
                start = next + 2;
            }
        }
        Properties manifest = null;
        if (archive != null) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().equals("manifest")) {
                        manifest = new Properties();
                        manifest.load(zip);
                    }
                }
            }
        }
        if (manifest == null || manifest.getProperty("title") == null) {
            System.out.println("install refused: no manifest in the upload");
            reply(exchange, 400, "<html><body>Install Failure: no manifest</body></html>");
            return;
        }
        String version = manifest.getProperty("major_version") + "." + manifest.getProperty("minor_version")
                + "." + manifest.getProperty("build_version");
        apps.put(manifest.getProperty("title"), version);
        System.out.println("installed " + manifest.getProperty("title") + " " + version);
        reply(exchange, 200, "<html><body>Install Success.</body></html>");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

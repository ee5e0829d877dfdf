/*
 * Posts two text fields and a 70000-byte file through HttpPostFormDataRequest to a JDK HttpServer
 * on a free loopback port. The server records the Content-Type header and the raw body, then
 * answers "Install Success.". The boundary is then cut from that header to build the expected
 * multipart body, which must match the recorded one byte for byte.
 */
package roku.fwloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpPostFormDataRequestTest {

    @Test
    public void sendsTheFieldsAndTheFileBytesIntact() throws Exception {
        byte[] file = new byte[70000];
        // The fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(file);
        // Plants CRLF, two dashes and CRLF inside the file, bytes that look like the start of a
        // delimiter, so the exact comparison shows the file is sent through them unchanged.
        System.arraycopy("\r\n--\r\n".getBytes(StandardCharsets.US_ASCII), 0, file, 100, 6);
        AtomicReference<String> contentType = new AtomicReference<>();
        AtomicReference<byte[]> body = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin_install", exchange -> {
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            body.set(exchange.getRequestBody().readAllBytes());
            byte[] reply = "Install Success.".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            HttpPostFormDataRequest request = new HttpPostFormDataRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin_install");
            request.setParameter("mysubmit", "Install");
            // An empty value still gets its own part, which ends in a blank line right after its
            // headers.
            request.setParameter("passwd", "");
            request.setParameter("archive", "channel.zip", new ByteArrayInputStream(file));
            try (InputStream reply = request.post()) {
                assertEquals("Install Success.", new String(reply.readAllBytes(), StandardCharsets.US_ASCII));
            }
        } finally {
            server.stop(0);
        }

        // Assumes the header is exactly this prefix followed by the boundary; quotes or further
        // parameters would give a wrong boundary and fail the comparison.
        String boundary = contentType.get().substring("multipart/form-data; boundary=".length());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mysubmit\"\r\n\r\nInstall\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"passwd\"\r\n\r\n\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"archive\"; filename=\"channel.zip\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        expected.write(file);
        expected.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected.toByteArray(), body.get());
    }
}

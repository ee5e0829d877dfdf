/*
 * Stand-in for the channel's website, which can't be reached from here.
 * A small HTTP server that serves the files of a folder by the request's path.
 * The program reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort):
 * a proxied request carries the full URL, and only its path is used.
 *
 * Run: java stubs/WebsiteStub.java [--port 8081] [--root stubs/site]
 * Prints "ready" once it listens; stops on Ctrl-C.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WebsiteStub {
    public static void main(String[] args) throws Exception {
        int port = 8081;
        Path root = Path.of("stubs/site");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--root")) root = Path.of(args[i + 1]);
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        Path siteRoot = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = siteRoot.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (file.startsWith(siteRoot) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("ready");
    }
}

package roku;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs the stand-ins of stubs/ as processes for the tests, with the website stand-in as the
 * program's HTTP proxy, and stops them after each test.
 */
public class Stubs {
    public static final int WEBSITE_PORT = 18081;
    private static final List<Stubs> running = new ArrayList<>();
    static {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(WEBSITE_PORT));
    }

    private final Process process;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private Stubs(List<String> command) throws IOException {
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        running.add(this);
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = in.readLine(); !"ready".equals(line); line = in.readLine()) {
            if (line == null) throw new IOException("stand-in did not start: " + command);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) output.add(line);
            } catch (IOException ex) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private static Stubs start(String file, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/" + file));
        command.addAll(List.of(args));
        return new Stubs(command);
    }

    /** A device stand-in at the address (port 8060 and, in developer mode, 80) with this serial. */
    public static Stubs device(String address, String serial, String... options) throws IOException {
        List<String> args = new ArrayList<>(List.of("--address", address, "--serial", serial));
        args.addAll(List.of(options));
        return start("RokuDeviceStub.java", args.toArray(new String[0]));
    }

    /** The website stand-in on WEBSITE_PORT, serving the folder root. */
    public static Stubs website(String root) throws IOException {
        return start("WebsiteStub.java", "--port", String.valueOf(WEBSITE_PORT), "--root", root);
    }

    /** The lines printed since start that begin with prefix, without it. */
    public List<String> printed(String prefix) {
        synchronized (output) {
            return output.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length()))
                    .collect(Collectors.toList());
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        running.remove(this);
    }

    public static void stopAll() throws InterruptedException {
        for (Stubs stub : new ArrayList<>(running)) stub.stop();
    }
}

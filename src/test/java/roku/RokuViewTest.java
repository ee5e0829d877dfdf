/*
 * Starts the whole application in-process once for the class and drives the main window through
 * its named components. A fresh website stub process is started before each test, and all stub
 * processes are stopped after it. Each scenario starts device stubs at their own loopback
 * addresses, clicks jButton1, and then watches the Swing windows: dialog finds a named dialog,
 * message dismisses the next option pane and returns its text, and idle checks that jButton1 is
 * enabled again. Log checks only look at text appended after the length saved before the click.
 * Clicks are posted with invokeLater, so every wait polls through waitFor.
 */
package roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import roku.datamodel.Device;
import roku.getdeviceversion.DeviceVersionGetter;

/**
 * Drives the main window as RokuApp builds it, against the stand-ins on loopback.
 */
public class RokuViewTest {
    /**
     * Shared by all tests; set once, after the launched main frame is showing.
     */
    private static JFrame frame;

    @BeforeClass
    public static void launch() throws Exception {
        // Clears any stub processes left running before the application starts.
        Stubs.stopAll();
        Application.launch(RokuApp.class, new String[0]);
        // Polls every 100 ms, for up to 20 seconds, until a frame named mainFrame is showing.
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) if ("mainFrame".equals(f.getName()) && f.isShowing()) return true;
            return false;
        }, 20);
        frame = RokuApp.getApplication().getMainFrame();
    }

    @Before
    public void startWebsite() throws Exception {
        // A path relative to the working directory, so the tests must run from the project root.
        Stubs.website("stubs/site");
    }

    @After
    public void stopStubs() throws Exception {
        Stubs.stopAll();
    }

    @Test
    public void windowBuildsFromResourcesAndOpensAboutBox() throws Exception {
        // Non-empty text on each label shows it was filled from the resources.
        for (String name : List.of("progressLabelSearch", "progressLabelCheckVersion", "progressLabelDonloadingNewVersion",
                "progressLabelUpdatingForNewVersion", "jLabel1")) {
            assertFalse(name, ((JLabel) named(frame, name)).getText().isEmpty());
        }
        assertFalse(((AbstractButton) named(frame, "jButton1")).getText().isEmpty());
        for (String name : List.of("iconSearch", "iconCheckInstalled", "iconDownload", "iconUpgrade", "statusAnimationLabel")) {
            assertNotNull(name, ((JLabel) named(frame, name)).getIcon());
        }
        Component logArea = named(frame, "mInfoLogTextArea");
        // isBackgroundSet and isFontSet are true only for values set on the component itself
        // rather than inherited from its parent, so the log area must have its own colour and
        // font.
        assertTrue(logArea.isBackgroundSet() && logArea.isFontSet());

        // Clicks the first item of the first menu on the event thread; the about box it opens is
        // then found by its name.
        SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
        JDialog about = dialog("aboutBox");
        assertEquals(RokuApp.getApplication().getContext().getResourceMap().getString("Application.title"),
                ((JLabel) named(about, "appTitleLabel")).getText());
        click(about, "closeButton");
        // The close click is only posted, so the test waits up to 5 seconds for the box to
        // disappear.
        waitFor(() -> !about.isShowing(), 5);
    }

    @Test
    public void devModeOffEndsInInstructionsAndIdle() throws Exception {
        Stubs.device("127.0.0.2", "YH0002", "--dev-mode", "off", "--channel", "SampleChannel=1.0.0");
        // The log's length before the click; substring(from) then holds only the lines written by
        // this run.
        int from = log().length();
        click(frame, "jButton1");
        // Waits up to 20 seconds for an option pane, closes it, and checks that its text contains
        // the expected instruction.
        assertTrue(message(20).contains("Переведите Roku в режим разработчика"));
        assertTrue(log().substring(from).contains("Режим development mode не активирован"));
        waitFor(RokuViewTest::idle, 5);
    }

    @Test
    public void upToDateDevicesAreSkippedUntilUpdateFinished() throws Exception {
        Stubs.device("127.0.0.3", "YH0003", "--channel", "SampleChannel=1.2.0");
        Stubs.device("127.0.0.4", "YH0004", "--channel", "SampleChannel=1.2.0");
        int from = log().length();
        click(frame, "jButton1");
        assertEquals("Обновление прошивки завершено, можете закрыть программу", message(30));
        String log = log().substring(from);
        assertTrue(log, log.contains("YH0003: 1.2.0") && log.contains("YH0004: 1.2.0"));
        // split with limit -1 keeps trailing empty pieces, so there is one more piece than there
        // are matches. For example, "a X b X" split on X gives 3 pieces, meaning 2 matches. So 2
        // here means the phrase appears exactly once per device.
        assertEquals(log, 2, log.split("прошивка не нуждается в обновлении", -1).length - 1);
        waitFor(RokuViewTest::idle, 5);
    }

    @Test
    public void missingChannelIsDownloadedUploadedAndReported() throws Exception {
        Stubs device = Stubs.device("127.0.0.5", "YH0005", "--channel", "Other=3.0.0");
        int from = log().length();
        click(frame, "jButton1");
        assertEquals("Загрузка прошивки завершена.", message(30));
        // The expected byte count is the archive's size on disk, so the log must report the whole
        // file.
        long size = Files.size(Path.of("stubs/site/tvplugins/roku/SampleChannel_Roku.zip"));
        assertTrue(log().substring(from).contains("Всего байт загружено: " + size));
        // Exactly one install line is expected from the stub, naming the channel at version 1.2.0.
        assertEquals(List.of("SampleChannel 1.2.0"), device.printed("installed "));
        waitFor(RokuViewTest::idle, 5);

        // Asks the device directly, outside the UI, and expects the version from the site's
        // version.txt with its line end trimmed.
        Device d = new Device("YH0005");
        d.setLocation("127.0.0.5", 8060);
        CompletableFuture<String> version = new CompletableFuture<>();
        // The callback ignores its exception argument, so a failed request shows up as a null
        // version or a 10-second timeout.
        new DeviceVersionGetter(d, (v, ex) -> version.complete(v)).startRequest();
        assertEquals(Files.readString(Path.of("stubs/site/tvplugins/roku/version.txt")).trim(), version.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void unreachableWebsiteEndsInItsDialogAndIdle() throws Exception {
        // With every stub stopped, nothing listens on the proxy port, so the program's HTTP
        // requests cannot connect and the log is expected to show -1 as the reply code.
        Stubs.stopAll();
        Stubs.device("127.0.0.6", "YH0006", "--channel", "SampleChannel=1.0.0");
        int from = log().length();
        click(frame, "jButton1");
        assertTrue(message(20).startsWith("Не удалось установить соединение с сервером"));
        assertTrue(log().substring(from).contains("Ответ сервера: -1"));
        waitFor(RokuViewTest::idle, 5);
    }

    @Test
    public void missingOrRefusedArchiveEndsInItsErrorAndIdle() throws Exception {
        // A temporary site whose tvplugins/roku folder holds only version.txt, so the archive
        // request finds no file.
        Path channel = Files.createDirectories(Files.createTempDirectory("site").resolve("tvplugins/roku"));
        Files.writeString(channel.resolve("version.txt"), "1.2.0");
        Stubs.stopAll();
        // Two getParent calls from tvplugins/roku lead back to the temporary directory, which
        // becomes the site root.
        Stubs.website(channel.getParent().getParent().toString());
        Stubs.device("127.0.0.8", "YH0008", "--channel", "SampleChannel=1.0.0");
        click(frame, "jButton1");
        assertEquals("Не удалось загрузить файл новой прошивки с сервера", message(30));
        waitFor(RokuViewTest::idle, 5);

        // On the second run an archive exists but holds no channel, so the download succeeds and
        // the upload to the device fails.
        Files.writeString(channel.resolve("SampleChannel_Roku.zip"), "no channel in here");
        click(frame, "jButton1");
        assertTrue(message(30).startsWith("Не удалось загрузить прошивку в устройство"));
        waitFor(RokuViewTest::idle, 5);
    }

    @Test
    public void noDeviceFoundTakesAnAddressByHand() throws Exception {
        // With discovery off the device does not answer the search, so the program asks for an
        // address by hand.
        Stubs device = Stubs.device("127.0.0.7", "YH0007", "--discovery", "off", "--channel", "SampleChannel=1.0.0");
        int from = log().length();
        click(frame, "jButton1");
        enterAddress(dialog("manualIpDialog"), "127.0.0.9", "okButton");
        assertEquals("Устройсво с заданным IP не найдено", message(10));
        waitFor(RokuViewTest::idle, 5);

        click(frame, "jButton1");
        JDialog cancelled = dialog("manualIpDialog");
        enterAddress(cancelled, "127.0.0.7", "cancelButton");
        waitFor(() -> !cancelled.isShowing(), 5);
        // Gives any work started by the cancel one second to disable jButton1 or write to the log
        // before both are checked.
        Thread.sleep(1000);
        assertTrue(idle());
        // Checked over everything logged since the first click, so MANUAL must not appear before
        // the third, successful run.
        assertFalse(log().substring(from).contains("MANUAL"));

        click(frame, "jButton1");
        enterAddress(dialog("manualIpDialog"), "127.0.0.7", "okButton");
        assertEquals("Загрузка прошивки завершена.", message(30));
        // The hand-entered device is logged under the name MANUAL with its installed version
        // 1.0.0.
        assertTrue(log().substring(from).contains("устройстве MANUAL: 1.0.0"));
        assertEquals(List.of("SampleChannel 1.2.0"), device.printed("installed "));
    }

    private static void enterAddress(JDialog dialog, String address, String button) throws Exception {
        // invokeAndWait waits until the fields are set on the event thread, so the click posted
        // afterwards sees the new values.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) named(dialog, "ipTextField")).setText(address);
            ((JSpinner) named(dialog, "portSpinner")).setValue(8060);
        });
        click(dialog, button);
    }

    private static boolean idle() {
        // An enabled jButton1 is taken as the sign that a run has ended.
        return named(frame, "jButton1").isEnabled();
    }

    private static String log() {
        // Read from the test thread; the tests only compare the text appended after a saved
        // length.
        return ((JTextArea) named(frame, "mInfoLogTextArea")).getText();
    }

    private static void click(Container root, String name) {
        AbstractButton button = (AbstractButton) named(root, name);
        // Posted with invokeLater instead of invokeAndWait because a click can open a modal
        // dialog. The modal dialog would keep doClick from returning, so invokeAndWait would block
        // the test thread that must close it.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for the visible dialog with this name. */
    private static JDialog dialog(String name) throws Exception {
        // A one-element array lets the lambda hand the found dialog back.
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Scans every window and keeps the last showing JDialog with this name; waits up
                // to 20 seconds.
                if (w instanceof JDialog && w.isShowing() && name.equals(w.getName())) found[0] = (JDialog) w;
            }
            return found[0] != null;
        }, 20);
        return found[0];
    }

    /** Waits for a message dialog, closes it and returns its message. */
    private static String message(int seconds) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // find returns null for a window with no JOptionPane, so the scan moves on to the
                // next window.
                if (w.isShowing()) pane[0] = (JOptionPane) find(w, c -> c instanceof JOptionPane);
                if (pane[0] != null) return true;
            }
            return false;
        }, seconds);
        // Setting the value on the event thread acts like pressing OK, and the option pane's
        // dialog closes.
        SwingUtilities.invokeLater(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        waitFor(() -> !pane[0].isShowing(), 5);
        // String.valueOf gives the text of a non-string message, and "null" for none.
        return String.valueOf(pane[0].getMessage());
    }

    private static Component named(Container root, String name) {
        // Compares the names given with setName and returns the first match, or null.
        return find(root, c -> name.equals(c.getName()));
    }

    private static Component find(Container root, Predicate<Component> test) {
        for (Component c : root.getComponents()) {
            if (test.test(c)) return c;
            // Depth-first and pre-order: a component is tested before its children, and an earlier
            // sibling's whole subtree before a later sibling.
            Component inner = c instanceof Container ? find((Container) c, test) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds * 1000L keeps the product in long arithmetic. Polling every 100 ms, a limit of 5
        // gives a 5000 ms deadline, about 50 checks before the AssertionError.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
            Thread.sleep(100);
        }
    }
}

/*
 * Plays a fixed sequence of thirteen remote key presses on the device over its HTTP keypress
 * interface, one POST per key, on a background thread. Keys are sent in order with a one-second
 * pause after each and five seconds after the last, so a full run takes about seventeen seconds.
 * The first failure stops the sequence, and the handler is called once on the Swing event thread
 * with null on success or with the exception that stopped it.
 */
package roku.fwloader;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

/**
 * DevModeSwitcher class send POST requests to enter to DEV MODE 
 * 
 * Home-Home-Home-Up-Up-Right-Left-Right-Left-Right-Select-Down-Select
 *
 */
public class DevModeSwitcher {
    private Device mDevice;
    private DevModeSwitcherHandler mHandler;

    public DevModeSwitcher(Device device, DevModeSwitcherHandler handler) {
        mDevice = device;
        mHandler = handler;
    }

    /**
     * Each call starts a separate thread, so two calls would interleave their key presses on the
     * same device.
     */
    public void startSwitcher() {
        (new BackgroundThread()).start();
    }

    private class BackgroundThread extends Thread {
        /**
         * Holds the failure, if any, for the event-thread callback; it is written before
         * invokeLater is called.
         */
        private Exception mException;
        public void run()  {
            try   {
                // Each key is a POST to /keypress/<key> on the device's stored IP and port; the
                // sequence begins with three Home presses.
                URL url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // No body is written, so each key press is an empty POST; the method must be set
                // before connect.
                conn.setRequestMethod("POST");
                conn.connect();
                // Reading the response code makes the request go out and waits for the device's
                // answer before pausing; the code is not checked, so an error status does not stop
                // the sequence.
                conn.getResponseCode();
                conn.disconnect();
                // The pause gives the device time to act on each key before the next one arrives;
                // an interrupt throws and ends the run through the catch.
                sleep(1000);


                // Second Home; each step rebuilds the URL from the device fields as they are when
                // it runs.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Third Home.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Fourth and fifth keys: Up twice.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Up").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Up").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Keys six to ten alternate Right and Left, starting and ending with Right.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Left").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Left").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Tenth key, the last Right of the alternation.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Eleventh key: Select.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Select").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Twelfth key: Down.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Down").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                sleep(1000);

                // Last key: a second Select.
                url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Select").toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();
                // A longer five-second wait after the final key before completion is reported.
                sleep(5000);


                // On success mException is still null, so the handler receives null.
                SwingUtilities.invokeLater(mmHandlerDone);
            }
            catch (Exception ex)   {
                    // Malformed URL, connection and interrupt errors land here; keys after the
                    // failing one are not sent.
                    System.out.println(ex.getMessage());
                    mException = ex;
                    SwingUtilities.invokeLater(mmHandlerDone);
            }
        }
        /**
         * Shared by both paths and run on the event thread through invokeLater.
         */
        private Runnable mmHandlerDone = new Runnable() {
            public void run() {
                    mHandler.devModeSwitcherHandleDone(mException);
            }
        };

    }
}

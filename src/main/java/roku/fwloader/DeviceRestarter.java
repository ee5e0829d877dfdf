package roku.fwloader;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

/**
 * Holds only the two constructor arguments, and each start creates a new thread.
 */
public class DeviceRestarter {

    /**
     * Read again for every keypress, so each request uses the IP and port the device holds at the
     * moment that URL is built.
     */
    private Device                  mDevice;
    /**
     * Receives one done call per started thread, always on the Swing event thread.
     */
    private DeviceRestarterHandler  mHandler;

    /**
     * Ctor for this class.
     */
    public DeviceRestarter(Device  device, DeviceRestarterHandler  handler) {
        this.mDevice  = device;
        this.mHandler = handler;
    }

    /**
     * Start the background thread.
     */
    public void startRestarter() {
        // Returns at once, with no check for a thread already running, so two calls would send two
        // interleaved key sequences to the device. The sequence takes at least 34 s of sleeps
        // (7+2+2+2+4 before the first five Home presses, 1 s before each of the next twelve keys,
        // and 5 s at the end) plus network time.
        new BackgroundThread().start();
    }

    /**
     * Background thread that sends a fixed sequence of remote keypresses to the device.
     */
    private class BackgroundThread extends Thread {
        private Exception mException;
        /**
         * Posted through invokeLater so the handler runs on the Swing event thread rather than on
         * this worker.
         */
        private Runnable  mmHandlerDone = new Runnable() {
            public void run() {
                mHandler.deviceRestarterHandleDone();
            }
        };
        public void run() {
            try {
                // Every step sleeps before its request, so each gap is measured from the end of
                // the previous request.
                Thread.sleep(7000);
        		URL  url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
                HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                // connect() only opens the connection, while getResponseCode on the next line
                // sends the POST and waits for the status line before disconnect.
                conn.connect();
                // The status is discarded, so an error code such as 404 does not stop the
                // sequence; only a thrown exception such as a refused connection does.
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(2000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(2000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(2000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                // The fifth Home press waits 4 s, and every press after it waits 1 s.
                Thread.sleep(4000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Home").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		// After seven Home presses the keys switch to Up, Up, then Right and Left
        		// alternating, then Select, Down, Select.
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Up").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Up").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Left").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Left").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Right").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Select").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Down").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                Thread.sleep(1000);
        		url    = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/keypress/Select").toString());
        		conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                conn.getResponseCode();
                conn.disconnect();

                // The handler is called no sooner than 5 s after the last Select has been
                // answered.
                Thread.sleep(5000);
                SwingUtilities.invokeLater(mmHandlerDone);
            } catch ( Exception ex) {
                System.out.println(ex.getMessage());
                this.mException = ex;
                // Done is signalled on this path too, so the handler fires once whichever way the
                // thread ends.
                SwingUtilities.invokeLater(mmHandlerDone);
            }
        }
    }
    
}

package roku.fwloader;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

public class ManualDeviceDevModeWaiter {

    private ManualDeviceDevModeWaiterHandler  mHandler;
    private Device                            mDevice;

    /**
     * Ctor for this object.
     */
    public ManualDeviceDevModeWaiter(ManualDeviceDevModeWaiterHandler  handler, Device  device) {
        this.mHandler = handler;
        this.mDevice  = device;
    }

    /**
     * Start the thread.
     */
    public void startWait() {
        // Each call starts an independent polling thread, and only a 200 response ends it.
        new BackgroundThread().start();
    }

    /**
     * Background thread that polls the device until its web server answers with HTTP 200.
     */
    private class BackgroundThread extends Thread {
        private Runnable  threadHandler = new Runnable() {
            public void run() {
                mHandler.manualDeviceDevModeWaiterHandleDone();
            }
        };
        public void run() {
            HttpURLConnection conn = null;
            try {
                int  rc = 0;
                while (rc != HttpURLConnection.HTTP_OK) {
                    try {
                        Thread.sleep(10000);
                    } catch ( InterruptedException ex ) {
                        // not a problem
                    }
                    try {
                        // No port is appended, so the request goes to the default HTTP port.
                        URL  url = new URL(new StringBuffer("http://").append(mDevice.getLocationIp()).append("/").toString());
                        conn = (HttpURLConnection)url.openConnection();
                        // Sends the GET and reads the status; any code other than 200, such as 401
                        // or 503, sends the loop around again after another 10 s.
                        rc = conn.getResponseCode();
                        conn.disconnect();
                    } catch ( Exception ex ) {
                        // Not a problem, just go around the loop again...
                    }
                }
                SwingUtilities.invokeLater(threadHandler);
            } finally {
            	// Also runs if an unchecked exception escapes the loop; conn holds only the most
            	// recent connection.
            	if ( conn != null ) conn.disconnect();
            }

        }
    }
    
}

/*
 * Probes a device's root web page on a background thread and passes the HTTP status code, or -1
 * when an I/O error occurs, to the handler on the Swing event thread. The request goes to the
 * stored IP on the default HTTP port, not to the device's stored port.
 */
package roku.fwloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

/**
 * DevModeChecker tells is the device in Development Mode
 * It reports the HTTP response code of the device's root page,
 * or -1 if the device could not be reached
 *
 */
public class DevModeChecker {
    private DevModeCheckerHandler mHandler;
    private Device mDevice;
    private int mResponseCode;

    public DevModeChecker(DevModeCheckerHandler handler, Device device) {
        mHandler = handler;
        mDevice = device;
    }

    public void startCheck() {
        new BackgroundThread().start();
    }

    private class BackgroundThread extends Thread {
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(new StringBuffer().append("http://").append(mDevice.getLocationIp()).append("/").toString());
                conn = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request itself, so no explicit connect is needed; any
                // status, including error codes such as 404, is passed on as it is.
                mResponseCode = conn.getResponseCode();
                conn.disconnect();
                SwingUtilities.invokeLater(threadHandler);
            } catch (IOException ex) {
                // -1 cannot be a real HTTP status, so the handler can tell an unreachable device
                // from any server answer.
                mResponseCode = -1;
                SwingUtilities.invokeLater(threadHandler);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        private Runnable threadHandler = new Runnable() {
            @Override
            public void run() {
                mHandler.devModeCheckerHandleDone(mResponseCode);
            }
        };
    }
}

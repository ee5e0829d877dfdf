/*
 * Checks on a background thread whether a device at the user-given address answers a request to
 * /query/apps with HTTP 200, then reports the boolean result to the handler on the Swing event
 * thread. Each startRequest call starts a new thread.
 */
package roku.devicediscovery;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

/**
 * ManualDeviceChecker allows to know if
 * a Roku device given by its IP-address and port
 * is really accessible, by an HTTP request to its /query/apps
 */
public class ManualDeviceChecker {
    private Device mDevice; //specified by user fields
    private ManualDeviceCheckerHandler mHandler;

    public ManualDeviceChecker(Device device, ManualDeviceCheckerHandler handler) {
        mDevice = device;
        mHandler = handler;
    }

    public void startRequest() {
        (new AccessCheckerThread()).start();
    }

    private class AccessCheckerThread extends Thread {
        private boolean mAccessible;
        public void run()  {
            try   {
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append("http://").append(mDevice.getLocationIp()).append(":").append(mDevice.getLocationPort()).append("/query/apps");
                URL url = new URL(urlBuffer.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int rc = conn.getResponseCode();
                // Only status 200 counts as accessible; any other code gives false.
                mAccessible = (rc == HttpURLConnection.HTTP_OK);
                conn.disconnect();
                SwingUtilities.invokeLater(mmHandlerDone);
            }
            catch (Exception ex)   {
                // URL or connection errors leave mAccessible at its default false, so the handler
                // still gets exactly one callback per request.
                SwingUtilities.invokeLater(mmHandlerDone);
            }
        }
        /**
         * Posted through invokeLater, so the handler runs on the Swing event thread rather than on
         * the checker thread.
         */
        private Runnable mmHandlerDone = new Runnable() {
            public void run() {
                mHandler.manualDeviceCheckerHandleDone(mAccessible);
            }
        };
    }
}

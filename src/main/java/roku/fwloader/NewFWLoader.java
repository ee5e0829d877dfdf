/*
 * Uploads a byte array to the device's /plugin_install page as a multipart form on a background
 * thread, then reports to the handler on the Swing event thread. The form carries
 * mysubmit=Install, an empty passwd field, and the bytes as a file part named archive with the
 * file name channel.zip. The response body is read in full and printed. The handler gets null on
 * success, or the IOException that stopped the upload.
 */
package roku.fwloader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import roku.datamodel.Device;

public class NewFWLoader {

    private NewFWLoaderHandler  mHandler;
    private Device              mDevice;
    /**
     * ByteArrayInputStream wraps this array without copying it, so changes to the array before the
     * upload reads it change what is sent.
     */
    private byte[]              mFwFileData;

    /**
     * Ctor for this class.
     */
    public NewFWLoader(NewFWLoaderHandler  handler, Device  device, byte[]  fwFileData) {
        this.mHandler  = handler;
        this.mDevice   = device;
        this.mFwFileData = fwFileData;
    }

    /**
     * Start the thread which uploads the file data to the device's plugin installer.
     */
    public void startLoadNewFW() {
        new BackgroundThread().start();
    }

    /**
     * Background thread that posts the file data as "channel.zip" to /plugin_install.
     */
    private class BackgroundThread extends Thread {
        private Exception mException;
        private Runnable  mmHandlerDone = new Runnable() {
            public void run() {
                mHandler.newFwLoaderHandleDone(mException);
            }
        };
        public void run() {
            try {
                // No port is appended, so the form goes to the default HTTP port.
                HttpPostFormDataRequest postRequest = new HttpPostFormDataRequest(new StringBuffer("http://").append(mDevice.getLocationIp()).append("/plugin_install").toString());
                postRequest.setParameter("mysubmit","Install");
                postRequest.setParameter("passwd","");
                ByteArrayInputStream  bais = new ByteArrayInputStream(mFwFileData);
                postRequest.setParameter("archive", "channel.zip", bais);
                InputStream  sis = postRequest.post();
                StringBuffer  retData = new StringBuffer();
                // Lines are joined with no separators, and the bytes are decoded with the platform
                // default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(sis));
                String str;
                while ((str = in.readLine()) != null) {
                    retData.append(str);
                }
                sis.close();
                in.close();
                System.out.println(retData.toString());
                // mException is set only in the catch below, so here the handler receives null.
                SwingUtilities.invokeLater(mmHandlerDone);
            } catch (IOException ex) {
                System.out.println(ex + ": " + ex.getMessage());
                mException = ex;
                SwingUtilities.invokeLater(mmHandlerDone);
            }
        }
    }
    
}

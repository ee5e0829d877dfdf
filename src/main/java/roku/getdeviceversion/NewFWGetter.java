/*
 * Downloads the firmware file from a fixed web address on a background thread and delivers its
 * bytes and length to a NewFWGetterHandler on the Swing event thread. startDownload starts the
 * thread. The thread can use the proxy from RokuWebsiteProxySettings and buffers the whole body in
 * memory. It then posts the callback, which reads mTotalReaded and mFwFileData.
 */
package roku.getdeviceversion;

import biz.source_code.base64Coder.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.resources.RokuConstants;

public class NewFWGetter {
	private NewFWGetterHandler mHandler;
	private RokuWebsiteProxySettings mProxySettings;
	/**
	 * Filled only on a 200 reply that is read to the end; otherwise it keeps any earlier value,
	 * null at first.
	 */
	private byte[] mFwFileData;
	
	public NewFWGetter(NewFWGetterHandler handler, RokuWebsiteProxySettings proxySettings) {
		mHandler = handler;
		mProxySettings = proxySettings;
	}
	
	public void startDownload() {
		new BackgroundThread().start();
	}
	
	private class BackgroundThread extends Thread {
		/**
		 * Byte count handed to the handler; stays 0 if the reply is not 200 or reading fails.
		 */
		private int mTotalReaded;
		
		private Runnable threadHandler = new Runnable() {
			public void run() {
				mHandler.newFwGetterHandleDone(mTotalReaded, mFwFileData);
			}
		};
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				if (mProxySettings != null) {
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", mProxySettings.mAddress);
					System.getProperties().put("proxyPort", String.valueOf(mProxySettings.mPort));
				}
				final URL url = new URL(RokuConstants.HTTP_PATH_NEW_FW);
				conn = (HttpURLConnection) url.openConnection();
				if (mProxySettings != null && mProxySettings.mUser != null && mProxySettings.mUser.length() > 0) {
					// Same Basic proxy credential, user or user:password, as in the other getters.
					String password = mProxySettings.mUser;
					if (mProxySettings.mPassword != null && mProxySettings.mPassword.length() > 0) {
						password += (":" + mProxySettings.mPassword);
					}
					String encodedPassword = Base64Coder.encodeString(password);
					conn.setRequestProperty("Proxy-Authorization",
		                "Basic " + encodedPassword);
				}
				int responseCode = conn.getResponseCode();
				// Logged only; getContentLength gives -1 when the server sends no length.
				System.out.println("size " + conn.getContentLength());
				if (responseCode == HttpURLConnection.HTTP_OK) {
					final int bufferSize = 1000000;
					byte[] buffer = new byte[bufferSize];
					int actualReaded = 0;
					int totalReaded = 0;
					is = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// actualReaded starts at 0 so the loop runs at least once; read returns -1 at
					// end of stream. Reads of 1,000,000, 1,000,000 and 500,000 bytes, then -1,
					// give totalReaded 2,500,000.
					while (actualReaded >= 0) {
						actualReaded = is.read(buffer);
						if (actualReaded >= 0) {
							baos.write(buffer, 0, actualReaded);
							totalReaded += actualReaded;
						}
					}
					mTotalReaded = totalReaded;
					mFwFileData = baos.toByteArray();
				}
				conn.disconnect();
				SwingUtilities.invokeLater(threadHandler);
			}
			catch (IOException ex) {
				SwingUtilities.invokeLater(threadHandler);
			}
			finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException ex) {
					}
				}
				// Clears the JVM-wide proxy properties set at the start.
				if (mProxySettings != null) {
			    System.getProperties().put("proxySet", "false");
			    System.getProperties().put("proxyHost", "");
			    System.getProperties().put("proxyPort", "");
				}
				
			}
		}
	}
}

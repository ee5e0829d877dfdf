/*
 * Probes a fixed web address on a background thread and reports only the HTTP status code to a
 * RokuWebsiteChecketHandler on the Swing event thread. The thread applies the same optional proxy
 * settings and credentials as the other getters. It stores the code in mResponseCode and posts the
 * callback that reads it.
 */
package roku.getdeviceversion;

import biz.source_code.base64Coder.Base64Coder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.resources.RokuConstants;

public class RokuWebsiteChecker {
	private RokuWebsiteChecketHandler mHandler;
	private RokuWebsiteProxySettings mProxySettings;
	/**
	 * HTTP status from the server; -1 when an IOException occurs, and getResponseCode also gives
	 * -1 for a reply that is not valid HTTP.
	 */
	private int mResponseCode;

	public RokuWebsiteChecker(RokuWebsiteChecketHandler handler, RokuWebsiteProxySettings proxySettings) {
		mHandler = handler;
		mProxySettings = proxySettings;
	}

	public void startCheck() {
		new BackgroundThread().start();
	}

	private class BackgroundThread extends Thread {
		private Runnable threadHandler = new Runnable() {
			public void run() {
				mHandler.rokuWebsiteCheckerHandleDone(mResponseCode);
			}
		};

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				if (mProxySettings != null) {
					// JVM-wide properties shared by all threads; the finally block resets them.
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", mProxySettings.mAddress);
					System.getProperties().put("proxyPort", String.valueOf(mProxySettings.mPort));
				}
				final URL url = new URL(RokuConstants.HTTP_PATH_CHECK_WEBSITE);
				conn = (HttpURLConnection) url.openConnection();
				if (mProxySettings != null && mProxySettings.mUser != null && mProxySettings.mUser.length() > 0) {
					String password = mProxySettings.mUser;
					if (mProxySettings.mPassword != null && mProxySettings.mPassword.length() > 0) {
						password += (":" + mProxySettings.mPassword);
					}
					String encodedPassword = Base64Coder.encodeString(password);
					conn.setRequestProperty("Proxy-Authorization",
		                "Basic " + encodedPassword);
				}
				// Reading the code sends the request; no body is read.
				mResponseCode = conn.getResponseCode();
				conn.disconnect();
				SwingUtilities.invokeLater(threadHandler);
			}
			catch (IOException ex) {
				mResponseCode = -1;
				SwingUtilities.invokeLater(threadHandler);
			}
			finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (mProxySettings != null) {
			    System.getProperties().put("proxySet", "false");
			    System.getProperties().put("proxyHost", "");
			    System.getProperties().put("proxyPort", "");
				}
			}
		}
	}
}

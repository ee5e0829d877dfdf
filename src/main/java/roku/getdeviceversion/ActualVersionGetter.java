/*
 * Fetches the latest published version string from a fixed web address on a background thread and
 * hands it to an ActualVersionGetterHandler on the Swing event thread. request starts the thread.
 * The thread can route through the proxy in RokuWebsiteProxySettings, reads the reply body into
 * mActualVersion and then posts the callback, which reads that same field.
 */
package roku.getdeviceversion;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import roku.resources.RokuConstants;

public class ActualVersionGetter {
	private ActualVersionGetterHandler mHandler;
	private RokuWebsiteProxySettings mProxySettings;
	/**
	 * Written by the background thread and read by the callback; it keeps its earlier value, null
	 * at first, when the reply is not 200 or an IOException occurs.
	 */
	private String mActualVersion;

	public ActualVersionGetter(ActualVersionGetterHandler handler,
	    RokuWebsiteProxySettings proxySettings) {
		mHandler = handler;
		mProxySettings = proxySettings;
	}

	public void request() {
		new BackgroundThread().start();
	}

	private class BackgroundThread extends Thread {
		private Runnable threadHandler = new Runnable() {
			public void run() {
				mHandler.actualVersionGetterHandleDone(mActualVersion);
			}
		};

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				if (mProxySettings != null) {
					// These are JVM-wide system properties shared with every other thread; the
					// finally block blanks them again.
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", mProxySettings.mAddress);
					System.getProperties().put("proxyPort", String.valueOf(mProxySettings.mPort));
				}
				URL url = new URL(RokuConstants.HTTP_PATH_ACTUAL_VERSION);
				conn = (HttpURLConnection) url.openConnection();
				if (mProxySettings != null && mProxySettings.mUser != null && mProxySettings.mUser.length() > 0) {
					// The credential is user, or user:password when a password is given, then
					// Base64-encoded for Basic proxy auth; a user with an empty password sends no
					// colon.
					String password = mProxySettings.mUser;
					if (mProxySettings.mPassword != null && mProxySettings.mPassword.length() > 0) {
						password += (":" + mProxySettings.mPassword);
					}
					String encodedPassword = Base64Coder.encodeString(password);
					conn.setRequestProperty("Proxy-Authorization",
		                "Basic " + encodedPassword);
				}
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					StringBuffer versionData = new StringBuffer();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String str;
					// Lines are joined without separators, so a body of 1.2.3 plus a newline
					// yields 1.2.3.
					while ((str = in.readLine()) != null) {
						versionData.append(str);
					}
					in.close();
					mActualVersion = versionData.toString();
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
				if (mProxySettings != null) {
			    System.getProperties().put("proxySet", "false");
			    System.getProperties().put("proxyHost", "");
			    System.getProperties().put("proxyPort", "");
				}
			}
		}
	}
}

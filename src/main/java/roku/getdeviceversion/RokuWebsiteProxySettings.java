/*
 * Proxy host, port and optional user and password for web requests.
 */
package roku.getdeviceversion;

public class RokuWebsiteProxySettings {
	public String mAddress;
	public int mPort;
	public String mUser;
	public String mPassword;
}

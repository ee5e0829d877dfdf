/*
 * Callback receiving the website check's HTTP status code, or -1.
 */
package roku.getdeviceversion;

public interface RokuWebsiteChecketHandler {
	public void rokuWebsiteCheckerHandleDone(int responseCode);
}

/*
 * Callback receiving the fetched version string, null if none was read.
 */
package roku.getdeviceversion;

public interface ActualVersionGetterHandler {
	public void actualVersionGetterHandleDone(String actualVersion);
}

package roku.devicediscovery;

/**
 * interface Handshake between ManualDeviceChecker and classes which requires a information
 * about accessibility of the device
 *
 */
public interface ManualDeviceCheckerHandler {
    /**
     * Called on the Swing event thread; true only when /query/apps answered with 200.
     */
    public void manualDeviceCheckerHandleDone(boolean accessible);
}

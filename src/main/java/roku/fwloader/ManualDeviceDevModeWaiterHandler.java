/*
 * Callback fired on the Swing thread once the polled device answers 200.
 */
package roku.fwloader;

public interface ManualDeviceDevModeWaiterHandler {

    void manualDeviceDevModeWaiterHandleDone();
    
}

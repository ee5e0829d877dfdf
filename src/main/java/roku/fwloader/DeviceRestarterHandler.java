/*
 * Callback that DeviceRestarter runs on the Swing thread when its sequence ends.
 */
package roku.fwloader;

public interface DeviceRestarterHandler {

    void deviceRestarterHandleDone();
    
}

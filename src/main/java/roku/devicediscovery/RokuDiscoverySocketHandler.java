package roku.devicediscovery;

import roku.datamodel.DevicesList;

/**
 * interface Handshake between RokuDiscoverySocket and classes which requires a information
 * about finding a devices
 *
 */
public interface RokuDiscoverySocketHandler {
    /**
     * Called on the event thread when the discovery window ends; the list may be empty.
     */
    public void rokuDiscoverySocketHandleDiscovered(DevicesList devicesList);
    public void rokuDiscoverySocketHandleError(Exception ex);
}

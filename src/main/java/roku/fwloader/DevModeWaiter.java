/*
 * Waits until a given device answers discovery, then copies the found entry's IP and port into
 * that same Device object and notifies the handler. startWaiter begins a discovery whenever the
 * current list lacks the device; when the discovered list arrives on the event thread it calls
 * startWaiter again, so discovery repeats until the device shows up. Discovery errors and log
 * messages are ignored, and the handler hears only of success (null) or of an IOException from
 * creating the socket or sending the request.
 */
package roku.fwloader;

import java.io.IOException;

import roku.InfoLoggerHandler;
import roku.datamodel.Device;
import roku.datamodel.DevicesList;
import roku.devicediscovery.RokuDiscoverySocket;
import roku.devicediscovery.RokuDiscoverySocketHandler;

/**
 * DevModeWaiter class enables to wait until the device
 * will meet in the network, i.e. answer a discovery request,
 * after that its location (IP and port) is updated
 * and the handler is notified
 *
 */
public class DevModeWaiter
        implements RokuDiscoverySocketHandler, InfoLoggerHandler {
    private Device mDevice;
    private DevModeWaiterHandler mHandler;
    private DevicesList mDevicesList;

    public DevModeWaiter(Device device, DevModeWaiterHandler handler) {
        mDevice = device;
        mHandler = handler;
        mDevicesList = new DevicesList();
    }

    public void startWaiter() {
        try {
            // The list starts empty, so the first call always begins a discovery; each round uses
            // a new socket.
            if(!(mDevicesList.contains(mDevice))) {
                RokuDiscoverySocket socket =
                        new RokuDiscoverySocket(this, this);
                socket.sendRokuDiscoveryAndListen();
            } else if((mDevice.getSerialNumber().equals("MANUAL")) && (mDevicesList.getDeviceCount() == 1)) {
                    Device newDevice = mDevicesList.getFirstDevice(false);
                    mDevice.setLocation(newDevice.getLocationIp(),
                            newDevice.getLocationPort());
                    mHandler.devModeWaiterHandleDone(null);
            } else {
                    // Looks up the discovered entry with the same serial and copies its location
                    // into the caller's Device.
                    Device newDevice = mDevicesList.getDevicesByIndex(mDevicesList.
                            getIndexByDevice(mDevice));
                    mDevice.setLocation(newDevice.getLocationIp(),
                            newDevice.getLocationPort());
                    mHandler.devModeWaiterHandleDone(null);
                }
        } catch(IOException ex) {
            mHandler.devModeWaiterHandleDone(ex);
        };
    }
    @Override
    public void rokuDiscoverySocketHandleDiscovered(DevicesList devicesList) {
        mDevicesList = devicesList;
        startWaiter();
    }
    @Override
    public void rokuDiscoverySocketHandleError(Exception ex) {
    }
    @Override
    public void infoLoggerHandleMessage(String logText) {
    }
}

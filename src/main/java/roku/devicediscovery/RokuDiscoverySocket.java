/*
 * Finds devices by SSDP: one UDP socket sends an M-SEARCH for the roku:ecp search target to the
 * multicast group, and a thread started in the constructor keeps receiving replies on that same
 * socket, parsing each into a Device added to a shared DevicesList. A seven-second Swing timer
 * started by sendRokuDiscoveryAndListen ends the search by closing the socket and handing the list
 * to the handler on the event thread. Receive errors reach the handler only while a search is in
 * progress. After close the socket cannot be reused, so each search needs a new instance.
 */
package roku.devicediscovery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import roku.InfoLoggerHandler;
import roku.datamodel.Device;
import roku.datamodel.DevicesList;

/**
 * Class RokuDiscoverySocket serves for finding Roku-device in UDP broadcast
 * and collection them to an instance of DevicesList class
 *
 */
public class RokuDiscoverySocket {
    /**
     * SSDP search request; the ST header limits replies to devices offering the roku:ecp service,
     * and the text is sent as the UDP payload.
     */
    public static final String DISCOVERY_MESSAGE = "M-SEARCH * HTTP/1.1\r\nHost: 239.255.255.250:1900\r\nMan: ssdp:discover\r\nST: roku:ecp\r\n\r\n";
    private DatagramSocket mRequestDatagramSocket;
    private RokuDiscoverySocketHandler mHandler;
    private boolean mListening; //is discovery in progress
    private boolean mRunning = true; //should the listening thread keep running

    private DevicesList mDevicesList;

    private Timer mDiscoveryTimer;
    private DiscoveryTimerListener mDiscoveryTimerListener;
    private InfoLoggerHandler mLoggerHandler;

    public RokuDiscoverySocket(RokuDiscoverySocketHandler handler, InfoLoggerHandler loggerHandler) throws SocketException {
        mHandler = handler;
        mRequestDatagramSocket = new DatagramSocket(); //request socket bound to any free local port
        (new SendDiscoveryMessageAndListenThread()).start();
        mDevicesList = new DevicesList();
        mDiscoveryTimerListener = new DiscoveryTimerListener();
        // Fires on the event thread seven seconds after start; close stops it, so it ends the
        // search once.
        mDiscoveryTimer = new Timer(7000, mDiscoveryTimerListener); //finish discovery process
        mLoggerHandler = loggerHandler;
    }
    public void close() {
        // Clearing mListening before closing the socket means the exception thrown in the blocked
        // receive is not reported as an error.
        mRunning = false;
        mListening = false;
        mRequestDatagramSocket.close();
        mDiscoveryTimer.stop();
    }

    /**
     * sends the SSDP discovery request and starts the timer finishing discovery
     */
    public void sendRokuDiscoveryAndListen() throws IOException {
        byte[] dtgrmPayload = DISCOVERY_MESSAGE.getBytes();
        DatagramPacket dtgrmPacket = new DatagramPacket(dtgrmPayload, dtgrmPayload.length, InetAddress.getByName("239.255.255.250"), 1900);
        mListening = true;
        // Each search starts from an empty list, so the handler sees only replies to the latest
        // request.
        mDevicesList.removeAll();
        mRequestDatagramSocket.send(dtgrmPacket);
        mDiscoveryTimer.start();
        mLoggerHandler.infoLoggerHandleMessage("Начат поиск устройств...");
    }
    private class DiscoveryTimerListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            close();
            mHandler.rokuDiscoverySocketHandleDiscovered(mDevicesList);
        }
    }

    private class SendDiscoveryMessageAndListenThread extends Thread {
        private Exception mErrorException;
        public void run()  {
            try {
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while(mRunning) {
                    // Blocks until a datagram arrives; replies longer than the 1024-byte buffer
                    // are cut off.
                    mRequestDatagramSocket.receive(packet);
                    String msg  = new String(buffer, 0, packet.getLength());
                    //handle UDP-response in incorrect form
                    try {
                        handleIncomingMessage(msg); //incoming message can be any,
                    } catch(Exception ex) {
                    }
                    // receive shrinks the packet length to the size of the last datagram, so it is
                    // reset to the full buffer before the next receive.
                    packet.setLength(buffer.length);
                }
            } catch(Exception e)  {
                if(mListening) {
                    mErrorException = e;
                    SwingUtilities.invokeLater(mmHandlerError);
                }
            }
        }
        private Runnable mmHandlerError = new Runnable() {
            public void run() {
                mHandler.rokuDiscoverySocketHandleError(mErrorException);
            }
        };
        private void handleIncomingMessage(String msg) throws Exception {
            //ST: roku:ecp
            //USN: uuid:roku:ecp:<serial> - check presence of USN header
            //Location: http://<ip>:<port>/ - find IP and Port
            String stRoku = "ST: roku:ecp";
            String usnRoku = "USN: uuid:roku:ecp:";
            String locationRoku = "Location: http://";
            if(msg.contains(stRoku) && msg.contains(usnRoku)){
                int usnIndex = msg.indexOf(usnRoku);
                if(usnIndex >= 0) {
                    int snEnd = msg.indexOf("\r\n", usnIndex);
                    String rokuSn = msg.substring(usnIndex + usnRoku.length(), snEnd);
                    Device rokuDevice = new Device(rokuSn);
                    int locationIndex = msg.indexOf(locationRoku);
                    int locationEnd = msg.indexOf("/\r\n", locationIndex);
                    String rokuLocation = msg.substring(locationIndex + locationRoku.length(), locationEnd);
                    String locationIp = rokuLocation.substring(0, rokuLocation.indexOf(":"));
                    int locationPort = Integer.parseInt(rokuLocation.substring(rokuLocation.indexOf(":") + 1));
                    rokuDevice.setLocation(locationIp, locationPort);
                    mDevicesList.addDevice(rokuDevice);
                }
            }
        }
    }
}

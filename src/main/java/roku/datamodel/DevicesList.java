/*
 * Ordered, duplicate-free collection of devices backed by a synchronized Vector; duplicates are
 * judged by Device.equals, so there is one entry per serial number, and the first device added
 * keeps its place and its location.
 */
package roku.datamodel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DeviceList serves to store and manipulate on Roku devices, reported by Discovery thread
 */
public class DevicesList {
    private Vector<Device> mVector;

    public DevicesList() {
        mVector = new Vector<>();
    }

    public boolean contains(Device d) {
        return mVector.contains(d);
    }
    /**
     * Returns null on an empty list; with remove set, the returned device is also taken out of the
     * list.
     */
    public Device getFirstDevice(boolean remove) {
        Device d = null;
        if(mVector.size() > 0) {
            d = mVector.firstElement();
            if(remove) mVector.remove(d);
        }
        return d;
    }
    public void removeAll() {
        mVector.removeAllElements();
    }
    /**
     * A device whose serial is already present is ignored, so a repeated discovery reply does not
     * update the stored location.
     */
    public void addDevice(Device d) {
        if(!(mVector.contains(d)))
        mVector.addElement(d);
    }
    public void removeDevice(Device d) {
        mVector.remove(d);
    }
    public int getDeviceCount() {
        return mVector.size();
    }
    public Enumeration<Device> getDevices() {
        return mVector.elements();
    }
    public String toString() {
        String result = "no devices in list";
        int size = mVector.size();
        if(size > 0) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < size; i++) {
                Device d  = mVector.elementAt(i);
                sb.append(d.toString()).append("\r\n");
            }
            result = sb.toString();
        }
        return result;
    }
    /**
     * Returns -1 when absent, and getDevicesByIndex rejects -1 with an index exception.
     */
    public int getIndexByDevice(Device d) {
        return mVector.indexOf(d);
    }
    public Device getDevicesByIndex(int i) {
        return mVector.elementAt(i);
    }

}

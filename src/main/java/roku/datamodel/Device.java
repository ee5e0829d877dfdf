/*
 * Value object for one discovered or user-entered device, holding its serial number, the IP and
 * port used for HTTP requests, and a firmware version string; its identity is the serial alone.
 */
package roku.datamodel;

/**
 * Device represents a Roku device with its serial number
 * and network location
 */
public class Device {
    private String mSn;
    private String mLocationIp;
    /**
     * Stays zero until setLocation is called.
     */
    private int mLocationPort;
    private String mFWVersion;

    public Device(String sn) {
        mSn = sn;
    }
    public String getSerialNumber() {
        return mSn;
    }

    /**
     * Two devices are equal when their serial numbers match, whatever their location or firmware;
     * a null serial makes this throw.
     */
    public boolean equals(Object obj) {
        if(obj instanceof Device) {
            Device anotherDevice = (Device)obj;
            if(mSn.equals(anotherDevice.mSn)) return true;
        };
        return false;
    }
    /**
     * Hashes the serial only, matching equals.
     */
    public int hashCode() {
        return mSn.hashCode();
    }

    public String getLocationIp() {
        return mLocationIp;
    }
    public int getLocationPort() {
        return mLocationPort;
    }
    public void setLocation(String ip, int port) {
        mLocationIp = ip;
        mLocationPort = port;
    }
    public void setFWVersion(String version) {
        mFWVersion = version;
    }
    public String getFWVersion() {
        return mFWVersion;
    }
    public String toString() {
        return new StringBuffer().append("Roku device: "). append("Serial number: ").
                append(mSn).append(" ").append("IP Address: ").append(mLocationIp).
                append(" ").append("port: ").append(mLocationPort).toString();
    }


}

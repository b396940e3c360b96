/*
 * Plain holder for a scanned Bluetooth device's name, address and rssi, which are null, null and 0
 * after the no-argument constructor.
 */
package etc.obu.data;

/**
 * 扫描到的蓝牙设备：名称、地址和信号强度
 */
public class Device {
    private String deviceName;
    private String address;
    private int rssi;

    public Device() {
        super();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}

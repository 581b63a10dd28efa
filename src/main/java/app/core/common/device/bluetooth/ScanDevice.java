package app.core.common.device.bluetooth;

/**
 * A device that discovery found: its name (may be null) and its address.
 */
public final class ScanDevice {

    private final String name;
    private final String address;

    public ScanDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

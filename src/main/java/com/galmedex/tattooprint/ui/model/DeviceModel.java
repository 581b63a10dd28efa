/*
 * Mutable record of a found device, identified only by its address. equals and hashCode ignore
 * name, rssi and connected, so a fresh report for the same address compares equal and can replace
 * or dedupe an older entry in a list or set.
 */
package com.galmedex.tattooprint.ui.model;

public class DeviceModel {

    private String name;
    private String address;
    private int rssi;
    private boolean connected = false;


    public DeviceModel(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public DeviceModel(String name, String address, int rssi, boolean connected) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.connected = connected;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Two null addresses count as equal and both hash to 0. Because the hash comes from address,
     * change address only while the object is outside any hash-based collection, or lookups will
     * miss it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceModel that = (DeviceModel) o;

        return address != null ? address.equals(that.address) : that.address == null;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }
}

/* Stand-in for BluetoothKit's SearchResult: a device found by a scan, with its signal and advertisement. */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    private final String name;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord, String name) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }
}

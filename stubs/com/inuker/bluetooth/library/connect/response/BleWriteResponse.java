/* Stand-in for BluetoothKit's BleWriteResponse: whether a write reached the device. */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}

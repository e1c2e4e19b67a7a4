/* Stand-in for BluetoothKit's BleMtuResponse: the MTU agreed with the device. */
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}

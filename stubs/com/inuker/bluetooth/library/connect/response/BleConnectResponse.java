/* Stand-in for BluetoothKit's BleConnectResponse: code 0 with the device's services, or a failure code
 * with an empty profile. */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}

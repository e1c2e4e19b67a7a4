/* Stand-in for BluetoothKit's BleNotifyResponse: onResponse tells whether notifications are on,
 * onNotify brings each value that the device sends. */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}

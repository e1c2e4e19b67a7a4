/* Stand-in for BluetoothKit's BleConnectStatusListener: told of each change of a device's link
 * (Constants.STATUS_CONNECTED = 16, STATUS_DISCONNECTED = 32). */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}

/* Stand-in for BluetoothKit's Constants (com.inuker.bluetooth.library): the link states that
 * BleConnectStatusListener reports. */
package com.inuker.bluetooth.library;

public class Constants {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}

/*
 * Creates one BluetoothClient bound to the application instance on the first call and returns that
 * same client on every later call.
 */
package alterio.bleTool;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 全局唯一的蓝牙客户端
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(DemoApplication.getInstance());
        }
        return mClient;
    }
}

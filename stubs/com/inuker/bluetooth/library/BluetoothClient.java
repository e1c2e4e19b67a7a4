/* Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library). Its radio is the simulated
 * batteries of standin.SimulatedBms: a scan finds those in range, a connect gives the service ff00 with
 * notify ff01 and write ff02, writes reach the battery (frames to request(), JSON text to wifiConfig())
 * and its answers come back as notifications. A battery that leaves the range drops its link. Every
 * callback arrives on the main looper, as with the library. */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.SimulatedBms;

public class BluetoothClient {
    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> mListeners = new HashMap<>();
    private final Map<String, BleNotifyResponse> mNotify = new HashMap<>();
    private final Set<String> mConnected = new HashSet<>();
    private SearchResponse mSearch;

    private final Runnable mSearchEnd = () -> {
        SearchResponse response = mSearch;
        mSearch = null;
        if (response != null) {
            response.onSearchStopped();
        }
    };

    // 链路监视：每秒查看已连接的电池是否还在范围内
    private final Runnable mSupervise = new Runnable() {
        @Override
        public void run() {
            for (String mac : new ArrayList<>(mConnected)) {
                SimulatedBms bms = SimulatedBms.find(mac);
                if (bms == null || !bms.inRange) {
                    linkLost(mac);
                }
            }
            if (!mConnected.isEmpty()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The context is not used in this stub, unlike BluetoothKit, whose client needs it to reach
     * the platform Bluetooth service.
     */
    public BluetoothClient(Context context) {
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        mSearch = response;
        response.onSearchStarted();
        int rssi = -45;
        for (SimulatedBms bms : SimulatedBms.all()) {
            // The signal strength is made up here, unlike BluetoothKit, which reports the RSSI the
            // radio measured: it drops by 10 for every simulated battery in list order,
            // out-of-range ones included, so the first battery gives -55 and the third -75.
            rssi -= 10;
            if (!bms.inRange) {
                continue;
            }
            SearchResult result = new SearchResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bms.mac),
                    rssi, bms.advertisement(), bms.name);
            mHandler.post(() -> {
                if (mSearch == response) {
                    response.onDeviceFounded(result);
                }
            });
        }
        mHandler.postDelayed(mSearchEnd, request.getDuration());
    }

    public void stopSearch() {
        mHandler.removeCallbacks(mSearchEnd);
        SearchResponse response = mSearch;
        mSearch = null;
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        SimulatedBms bms = SimulatedBms.find(mac);
        if (bms == null || !bms.inRange) {
            // 设备不在范围内：每次尝试都等到超时
            mHandler.postDelayed(() -> response.onResponse(Code.REQUEST_FAILED, new BleGattProfile(new ArrayList<>())),
                    (long) options.getConnectTimeout() * (options.getConnectRetry() + 1));
            return;
        }
        mHandler.post(() -> {
            mConnected.add(mac);
            statusChanged(mac, Constants.STATUS_CONNECTED);
            List<BleGattService> services = new ArrayList<>();
            services.add(new BleGattService(GENERIC_ACCESS, new ArrayList<>()));
            if (bms.gattService) {
                services.add(new BleGattService(SERVICE,
                        Arrays.asList(new BleGattCharacter(NOTIFY), new BleGattCharacter(WRITE))));
            }
            response.onResponse(Code.REQUEST_SUCCESS, new BleGattProfile(services));
            mHandler.removeCallbacks(mSupervise);
            mHandler.postDelayed(mSupervise, 1000);
        });
    }

    public void disconnect(String mac) {
        mHandler.post(() -> {
            if (mConnected.contains(mac)) {
                linkLost(mac);
            }
        });
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = mListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(mac, list);
        }
        list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = mListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        mHandler.post(() -> {
            if (ready(mac, service) && NOTIFY.equals(character)) {
                mNotify.put(mac, response);
                response.onResponse(Code.REQUEST_SUCCESS);
            } else {
                response.onResponse(Code.REQUEST_FAILED);
            }
        });
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        mHandler.post(() -> {
            if (mConnected.contains(mac)) {
                // The granted MTU here is the requested value capped at 512, with no device taking
                // part, whereas BluetoothKit reports the value the Android stack returns once the
                // exchange completes.
                response.onResponse(Code.REQUEST_SUCCESS, Math.min(mtu, 512));
            } else {
                response.onResponse(Code.REQUEST_FAILED, null);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        mHandler.post(() -> {
            if (!ready(mac, service) || !WRITE.equals(character)) {
                response.onResponse(Code.REQUEST_FAILED);
                return;
            }
            SimulatedBms bms = SimulatedBms.find(mac);
            if (!bms.inRange) {
                linkLost(mac);
                response.onResponse(Code.REQUEST_FAILED);
                return;
            }
            boolean json = value.length > 0 && value[0] == '{';
            List<String> replies = json ? bms.wifiConfig(new String(value, StandardCharsets.UTF_8))
                    : bms.request(ByteUtils.byteToString(value));
            response.onResponse(Code.REQUEST_SUCCESS);
            BleNotifyResponse notify = mNotify.get(mac);
            for (int i = 0; i < replies.size(); i++) {
                byte[] reply = json ? replies.get(i).getBytes(StandardCharsets.UTF_8) : ByteUtils.stringToBytes(replies.get(i));
                // 设备的配网进度是一步一步报上来的
                mHandler.postDelayed(() -> {
                    if (notify != null && notify == mNotify.get(mac)) {
                        notify.onNotify(SERVICE, NOTIFY, reply);
                    }
                }, json ? 1000L * i : 0);
            }
        });
    }

    private boolean ready(String mac, UUID service) {
        SimulatedBms bms = SimulatedBms.find(mac);
        return mConnected.contains(mac) && bms != null && bms.gattService && SERVICE.equals(service);
    }

    private void linkLost(String mac) {
        mConnected.remove(mac);
        mNotify.remove(mac);
        statusChanged(mac, Constants.STATUS_DISCONNECTED);
    }

    private void statusChanged(String mac, int status) {
        List<BleConnectStatusListener> list = mListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }
}

/*
 * Checks whether the internet can be reached by opening a TCP socket to the host of the HTTP base
 * URL on a new thread, with a 3-second connect timeout. The listener runs on that background
 * thread. It gets the host on success or the exception message on failure.
 */
package ObreDex.utils;

import android.net.Uri;

import java.net.InetSocketAddress;
import java.net.Socket;

import alterio.http.HttpHelperByUser;

/** 外网检测：能否连上厂家服务器 (设置 SHARED_HTTP_BASE_URL)，结果在后台线程回调 */
public class NetlinkUtils {
    public interface CheckNetWanListener {
        void onCheckNetWan(boolean isWan, String strInfo);
    }

    public static void pingWan(final CheckNetWanListener listener) {
        final Uri uri = Uri.parse(HttpHelperByUser.getBaseUrl());
        new Thread(() -> {
            // getPort returns -1 when the URL has no port. In that case 443 is used for https and
            // 80 for any other scheme.
            int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                listener.onCheckNetWan(true, uri.getHost());
            } catch (Exception e) {
                listener.onCheckNetWan(false, e.getMessage());
            }
        }).start();
    }
}

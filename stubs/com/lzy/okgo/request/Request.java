// Stand-in for OkGo's request builder (see com.lzy.okgo.OkGo): form parameters, a tag, and an
// asynchronous execute through OkHttp. A non-2xx answer or a failed connection goes to onError.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Builds one OkHttp call: GET parameters go into the query and any other method into a form body,
 * and the result comes back on the main looper through onSuccess or onError; unlike OkGo, this
 * stub never calls onStart or onFinish and has no cache modes.
 */
public class Request<T> {
    private final String method, url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            main.post(() -> callback.onError(new Response<>(null, -1, new IOException("bad url " + url))));
            return;
        }
        if ("GET".equals(method)) {
            HttpUrl.Builder ub = httpUrl.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) ub.addQueryParameter(e.getKey(), e.getValue());
            builder.url(ub.build()).get();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) fb.add(e.getKey(), e.getValue());
            builder.url(httpUrl).post(fb.build());
        }
        OkGo.getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<>(null, -1, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    int code = response.code();
                    result = response.isSuccessful() ? new Response<>(callback.convertResponse(response), code, null)
                            : new Response<>(null, code, new IOException("HTTP " + code + " " + response.message()));
                } catch (Exception e) {
                    result = new Response<>(null, response.code(), e);
                } finally {
                    response.close();
                }
                final Response<T> r = result;
                main.post(() -> {
                    if (r.isSuccessful()) callback.onSuccess(r);
                    else callback.onError(r);
                });
            }
        });
    }
}

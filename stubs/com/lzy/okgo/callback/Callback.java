// Stand-in for OkGo's callback type (see com.lzy.okgo.OkGo): converts the OkHttp answer on the
// network thread, then reports success or error on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class Callback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}

// Stand-in for OkGo's StringCallback (see com.lzy.okgo.OkGo): the body as text.
package com.lzy.okgo.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body() == null ? "" : response.body().string();
    }
}

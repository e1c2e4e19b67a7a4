// Stand-in for the IoT SDK's API client (not served): sends requests of the signed-in account to
// the cloud (here the in-process standin.CloudStandIn) and answers on a worker thread.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.CloudStandIn;

public class IoTAPIClient {
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    public void send(IoTRequest request, IoTCallback callback) {
        final String account = LoginBusiness.currentAccount();
        worker.execute(() -> {
            try {
                callback.onResponse(request, CloudStandIn.get().handle(account, request));
            } catch (RuntimeException e) {
                callback.onFailure(request, e);
            }
        });
    }
}

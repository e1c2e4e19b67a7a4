// Stand-in for the IoT SDK's API client (not served): hands out the client.
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    private static final IoTAPIClient client = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return client;
    }
}

// Stand-in for the IoT SDK's API client (not served): the URL scheme of a cloud API request.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP, HTTPS
}

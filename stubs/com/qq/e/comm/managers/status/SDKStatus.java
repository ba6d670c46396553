// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "4.420.1290";
    }
}

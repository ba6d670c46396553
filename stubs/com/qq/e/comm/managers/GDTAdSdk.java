// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.StandIn;

import java.util.UUID;

public class GDTAdSdk {
    private static final Manager manager = new Manager();

    /**
     * Here init only stores appId and draws a random buyer id.
     */
    public static void init(Context context, String appId) {
        manager.appId = appId;
        if (manager.buyerId.isEmpty()) {
            manager.buyerId = UUID.randomUUID().toString();
        }
        StandIn.log("init appId " + appId);
    }

    public static Manager getGDTAdManger() {
        return manager;
    }

    public static class Manager {
        private String appId;
        private String buyerId = "";

        /** Who buys in bidding: made at the first init, "" before it. */
        public String getBuyerId() {
            return buyerId;
        }
    }
}

// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.StandIn;

import java.util.HashMap;

public class ExpressRewardVideoAD {
    /** Where the ad's details stand for SDK 4.420.1290: a.u.I.L, empty until an ad server fills it. */
    public final Window a = new Window();
    private final String adId;
    private final ExpressRewardVideoAdListener listener;
    private ServerSideVerificationOptions options;

    public ExpressRewardVideoAD(Context context, String adId, ExpressRewardVideoAdListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        StandIn.load(adId, () -> {
            listener.onAdLoaded();
            listener.onVideoCached();
        }, listener::onError);
    }

    /** Plays full screen through to its end: the reward is verified, then the user closes it. */
    public void showAD(Activity activity) {
        // Here the video always lasts PLAY_MS and onClick is never called.
        StandIn.play(() -> {
            listener.onShow();
            listener.onExpose();
        }, () -> {
            listener.onVideoComplete();
            StandIn.verifyReward(options);
            listener.onReward(new HashMap<>());
            listener.onClose();
        });
    }

    public static class Window {
        public final Result u = new Result();
    }

    public static class Result {
        public final RewardVideoAD.AdData I = new RewardVideoAD.AdData();
    }
}

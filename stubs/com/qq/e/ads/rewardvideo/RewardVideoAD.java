// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.StandIn;

import org.json.JSONObject;

import java.util.HashMap;

public class RewardVideoAD implements StandIn.Bidding {
    /** Where the ad's details stand for SDK 4.420.1290: a.b.l.L, empty until an ad server fills it. */
    public final Holder a = new Holder();
    private final String adId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private final StandIn.Price price = new StandIn.Price();

    public RewardVideoAD(Context context, String adId, RewardVideoADListener listener) {
        this(context, adId, listener, true, null);
    }

    /**
     * volumeOn and token are ignored in this stub.
     */
    public RewardVideoAD(Context context, String adId, RewardVideoADListener listener, boolean volumeOn, String token) {
        this.adId = adId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        StandIn.load(adId, () -> {
            listener.onADLoad();
            listener.onVideoCached();
        }, listener::onError);
    }

    /** Plays full screen through to its end: the reward is verified, then the user closes it. */
    public void showAD(Activity activity) {
        // Here the video always lasts PLAY_MS and onADClick is never called.
        StandIn.play(() -> {
            listener.onADShow();
            listener.onADExpose();
        }, () -> {
            listener.onVideoComplete();
            StandIn.verifyReward(options);
            listener.onReward(new HashMap<>());
            listener.onADClose();
        });
    }

    @Override
    public StandIn.Price price() {
        return price;
    }

    public static class Holder {
        public final Video b = new Video();
    }

    public static class Video {
        public final AdData l = new AdData();
    }

    public static class AdData {
        public JSONObject L;
    }
}

// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.StandIn;

import java.util.Map;

public class UnifiedInterstitialAD implements StandIn.Bidding {
    private final String adId;
    private final UnifiedInterstitialADListener listener;
    private final StandIn.Price price = new StandIn.Price();

    public UnifiedInterstitialAD(Activity activity, String adId, UnifiedInterstitialADListener listener) {
        this(activity, adId, listener, null, null);
    }

    public UnifiedInterstitialAD(Activity activity, String adId, UnifiedInterstitialADListener listener, Map<String, String> params, String token) {
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * This stub drops the option; the real SDK applies it to the interstitial's video.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        StandIn.load(adId, () -> {
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        }, listener::onNoAD);
    }

    /** Plays full screen through to its end, where the user closes it. */
    public void show(Activity activity) {
        StandIn.play(() -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClosed);
    }

    /**
     * Always the fixed play time here; the real SDK gives the loaded video's length.
     */
    public int getVideoDuration() {
        return StandIn.PLAY_MS;
    }

    public int getECPMLevel() {
        return getECPM();
    }

    @Override
    public StandIn.Price price() {
        return price;
    }
}

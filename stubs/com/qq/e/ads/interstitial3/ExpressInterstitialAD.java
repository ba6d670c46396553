// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.StandIn;

public class ExpressInterstitialAD {
    private final String adId;
    private final ExpressInterstitialAdListener listener;

    public ExpressInterstitialAD(Context context, String adId, ExpressInterstitialAdListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * This stub drops the option; the real SDK applies it to the ad's video.
     */
    public void setVideoOption(VideoOption2 option) {
    }

    public void loadHalfScreenAD() {
        StandIn.load(adId, () -> {
            listener.onAdLoaded();
            listener.onVideoCached();
            listener.onRenderSuccess();
        }, listener::onError);
    }

    /** Plays over half the screen through to its end, where the user closes it. */
    public void showHalfScreenAD(Activity activity) {
        StandIn.play(() -> {
            listener.onShow();
            listener.onExpose();
        }, () -> {
            listener.onVideoComplete();
            listener.onClose();
        });
    }

    public int getVideoDuration() {
        // Always the fixed play time here; the real SDK gives the loaded video's length.
        return StandIn.PLAY_MS;
    }

    public int getECPMLevel() {
        return 0;
    }
}

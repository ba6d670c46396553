// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.comm.StandIn;

import java.util.Map;

public class UnifiedBannerView extends StandIn.AdView implements StandIn.Bidding {
    private final String adId;
    private final UnifiedBannerADListener listener;
    private final StandIn.Price price = new StandIn.Price();

    public UnifiedBannerView(Activity activity, String adId, UnifiedBannerADListener listener) {
        this(activity, adId, listener, null, null);
    }

    public UnifiedBannerView(Activity activity, String adId, UnifiedBannerADListener listener, Map<String, String> params, String token) {
        // This stub drops params and token, which the real SDK takes to load a server-bid ad, and
        // gives 0 by 0 as its size.
        super(activity, 0, 0);
        this.adId = adId;
        this.listener = listener;
    }

    /** The stand-in has one creative per banner, so there is nothing to rotate. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandIn.load(adId, listener::onADReceive, listener::onNoAD);
    }

    @Override
    public StandIn.Price price() {
        return price;
    }

    @Override
    protected void exposed() {
        listener.onADExposure();
    }

    @Override
    protected void clicked() {
        listener.onADClicked();
    }
}

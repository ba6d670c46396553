// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.StandIn;

import java.util.Map;

public class SplashAD implements StandIn.Bidding {
    /** How long a fetched splash may wait for its show. */
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final Context context;
    private final String adId;
    private final SplashADListener listener;
    private final StandIn.Price price = new StandIn.Price();

    public SplashAD(Context context, String adId, SplashADListener listener) {
        this(context, adId, listener, 0, null, null, null);
    }

    /**
     * fetchDelay, params, skipView and token are ignored here, whereas the real SDK uses skipView
     * as the splash's skip button.
     */
    public SplashAD(Context context, String adId, SplashADListener listener, int fetchDelay, Map<String, String> params, View skipView, String token) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        StandIn.load(adId, () -> listener.onADLoaded(System.currentTimeMillis() + VALID_MS), listener::onNoAD);
    }

    /** Shows in container and counts down; the splash is dismissed when the count ends. */
    public void showFullScreenAd(ViewGroup container) {
        StandIn.AdView view = new StandIn.AdView(context, 0, 0) {
            @Override
            protected void exposed() {
                listener.onADExposure();
            }

            @Override
            protected void clicked() {
                listener.onADClicked();
            }
        };
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StandIn.play(() -> {
            listener.onADPresent();
            // onADTick is called only once here, with the whole span, whereas the real splash
            // calls it repeatedly as it counts down.
            listener.onADTick(StandIn.PLAY_MS);
        }, () -> {
            view.destroy();
            listener.onADDismissed();
        });
    }

    @Override
    public StandIn.Price price() {
        return price;
    }
}

// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {
    private final Context context;
    private final String adId;
    private final AdLoadListener listener;
    private int width;
    private int height;

    public NativeExpressAD2(Context context, String adId, AdLoadListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    /** The size in dp of the ads that are loaded next. */
    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadAd(int count) {
        // Here any non-empty ad id gets exactly count ads, whereas the real SDK asks its ad
        // server, which may return fewer or none.
        StandIn.load(adId, () -> {
            List<NativeExpressADData2> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeExpressADData2(context, width, height));
            }
            listener.onLoadSuccess(ads);
        }, listener::onNoAD);
    }

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError adError);
    }
}

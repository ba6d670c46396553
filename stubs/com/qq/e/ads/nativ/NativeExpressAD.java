// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String adId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String adId, NativeExpressADListener listener) {
        this(context, size, adId, listener, null);
    }

    /**
     * The token is ignored in this stub.
     */
    public NativeExpressAD(Context context, ADSize size, String adId, NativeExpressADListener listener, String token) {
        this.context = context;
        this.size = size;
        this.adId = adId;
        this.listener = listener;
    }

    /** Answers with count views of the requested size. */
    public void loadAD(int count) {
        // Here any non-empty ad id gets exactly count views, whereas the real SDK asks its ad
        // server, which may return fewer or none.
        StandIn.load(adId, () -> {
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(context, size, listener));
            }
            listener.onADLoaded(views);
        }, listener::onNoAD);
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}

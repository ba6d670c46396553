// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.view.View;

import com.qq.e.comm.StandIn;

/** One loaded ad: its view and the listener of its events. */
public class NativeExpressADData2 {
    private AdEventListener listener;
    private StandIn.AdView view;

    NativeExpressADData2(Context context, int width, int height) {
        view = new StandIn.AdView(context, width, height) {
            @Override
            protected void exposed() {
                listener.onExposed();
            }

            @Override
            protected void clicked() {
                listener.onClick();
            }
        };
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper, so a listener set right after this call hears it. */
    public void render() {
        // Here rendering always succeeds, whereas the real ad can report onRenderFail.
        StandIn.post(0, () -> listener.onRenderSuccess());
    }

    public View getAdView() {
        return view;
    }

    public void destroy() {
        view.destroy();
        view = null;
    }
}

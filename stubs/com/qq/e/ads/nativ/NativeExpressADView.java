// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.StandIn;

public class NativeExpressADView extends StandIn.AdView implements StandIn.Bidding {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final StandIn.Price price = new StandIn.Price();

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context, size.width, size.height);
        this.listener = listener;
    }

    /**
     * Rendering here always succeeds, one main-loop turn later, whereas the real view can report
     * onRenderFail.
     */
    public void render() {
        StandIn.post(0, () -> listener.onRenderSuccess(this));
    }

    @Override
    public StandIn.Price price() {
        return price;
    }

    @Override
    protected void exposed() {
        listener.onADExposure(this);
    }

    @Override
    protected void clicked() {
        listener.onADClicked(this);
    }
}

// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ.express2;

public interface AdEventListener {
    void onRenderSuccess();

    void onRenderFail();

    void onExposed();

    void onClick();

    void onAdClosed();
}

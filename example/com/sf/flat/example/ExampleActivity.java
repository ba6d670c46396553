/*
 * Shows the ad layer from the app's side. onCreate sets an empty FrameLayout as the screen, and
 * getSplashContainer hands that layout to the provider as the splash place. Only when init's
 * runnable runs does it preload a banner (type 2) and a reward video (type 5). Each load's
 * callback plays its ad at once and passes itself as the play callback, so load, exposure, click
 * and close all reach the one log line tagged with the ad's type and id.
 */
package com.sf.flat.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sf.flat.advert.IDaCallback;
import com.sf.flat.advert.IDaHost;
import com.sf.flat.advert.TencentAdProvider;

import org.json.JSONObject;

/**
 * The caller's side: an app's Activity that hosts the ads, preloads a banner and a reward video,
 * plays each once it is loaded and logs every callback.
 */
public class ExampleActivity extends Activity implements IDaHost {
    /**
     * In the tests iw and ih set the banner's height to ih/iw of the screen width: 150/600, a
     * quarter.
     */
    private static final String BANNER = "{\"iw\":600,\"ih\":150,\"it\":30}";

    private final TencentAdProvider provider = new TencentAdProvider();
    private FrameLayout splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splash = new FrameLayout(this);
        setContentView(splash);
        // 5000 is the load timeout. 30 * 60 * 1000 is the play timeout: 1,800,000 ms, or half an
        // hour, for which a loaded ad may wait for its play.
        provider.init(this, 5000, 30 * 60 * 1000, "1101152570", null, () -> {
            load(2, "2000001", BANNER);
            load(5, "5000001", null);
        });
    }

    @Override
    public ViewGroup getSplashContainer() {
        return splash;
    }

    private void load(int adType, String adId, String payload) {
        provider.preload(adType, adId, new IDaCallback() {
            @Override
            public void onLoadSuccess(JSONObject ecpm, JSONObject report) {
                log("loaded, playing it");
                // expireTime 0 and reportStart now; the play payload is the same string the
                // preload got.
                provider.play(adType, adId, this, payload, 0, System.currentTimeMillis(), false, 0);
            }

            @Override
            public void onLoadFail(String reason, JSONObject report) {
                log("load failed: " + reason);
            }

            @Override
            public void onClose(int state, String msg, JSONObject ecpm) {
                log("closed, state " + state + " " + msg + " " + ecpm);
            }

            @Override
            public void onExposure() {
                log("on screen");
            }

            @Override
            public void onClick() {
                log("clicked");
            }

            private void log(String event) {
                Log.i("Example", "ad type " + adType + " id " + adId + ": " + event);
            }
        }, payload, System.currentTimeMillis(), null, null);
    }
}

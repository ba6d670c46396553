/*
 * A provider's init is meant to start with initConfig, because attachView and prepareContainer use
 * the activity and adHost it sets. Each on-screen ad type owns at most one container in
 * containers. prepareContainer builds it, attachView fills it, and releaseSlot or the next
 * prepareContainer for that type takes it down.
 */
package com.sf.flat.advert;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network's provider of the app's ad layer. The app hands it its Activity, which hosts the
 * ads, in init. Each on-screen ad type gets its own place on that Activity's screen.
 */
public abstract class AdProviderBase {
    Activity activity;
    IDaHost adHost;
    boolean sdkInited;
    long expireDuration;
    int playState;

    /**
     * Keyed by ad type, so a second ad of one type replaces the first's container instead of
     * standing beside it.
     */
    private final Map<Integer, ViewGroup> containers = new HashMap<>();

    public abstract void init(Context context, int loadTimeout, int playTimeout, String aid, String sub, Runnable runnable);

    public abstract void setBidEcpm(int adType, String adId, int bidEcpm);

    public abstract void bidResult(int adType, String adId, int result);

    public abstract int getBidEcpm(int adType, String adId);

    public abstract boolean isPreloaded(int adType, String adId);

    public abstract void preload(int adType, String extra, IDaCallback loadCb, String playLoad, long reportTime, String bidType, String placement);

    public abstract void play(int adType, String extra, IDaCallback playCb, String playLoad, long expireTime, long reportStart, boolean recycleFit, int playState);

    public abstract void closePlay();

    public abstract void closePlay2(int adType, String adId);

    public abstract void closeDraw();

    public abstract void onRestart();

    public abstract void dropPreload(int adType, String slotId);

    public abstract String getVer();

    public abstract String getBuyerId();

    /**
     * playTimeout is how long, in milliseconds, a loaded ad may wait for its play.
     */
    void initConfig(Context context, int loadTimeout, int playTimeout, String aid, String sub) {
        // Both casts throw ClassCastException unless the context is an Activity that implements
        // IDaHost.
        activity = (Activity) context;
        adHost = (IDaHost) context;
        // The play timeout becomes the expiry that DABaseData.isExpired is given. loadTimeout, aid
        // and sub are not kept here.
        expireDuration = playTimeout;
        XFramework.init(context);
    }

    /**
     * Makes the place of an ad type ready, laid out with params: the host's splash container for
     * the splash (4), a new layer over the Activity's content for the others.
     */
    void prepareContainer(int adType, FrameLayout.LayoutParams params) {
        // Clearing any earlier container of this type first keeps a replay from stacking two
        // layers.
        removeContainer(adType);
        ViewGroup container;
        if (adType == 4) {
            // The splash reuses the host's own view group, which is why removeContainer empties it
            // but never detaches it.
            container = adHost.getSplashContainer();
        } else {
            // Any other type gets a fresh layer added last to android.R.id.content, so it draws
            // over the app's content. params set its size and gravity, such as the banner's bottom
            // docking.
            container = new FrameLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
        }
        container.setVisibility(View.VISIBLE);
        containers.put(adType, container);
    }

    void attachView(int adType, View view) {
        ViewGroup container = containers.get(adType);
        // With no container prepared for this type the view is dropped, so prepareContainer must
        // come first.
        if (container != null) {
            container.addView(view);
        }
    }

    /**
     * Takes the ad of this type off the screen.
     */
    void releaseSlot(int adType, int state, String msg) {
        // The same teardown that prepareContainer runs before it builds a new container.
        removeContainer(adType);
    }

    private void removeContainer(int adType) {
        ViewGroup container = containers.remove(adType);
        if (container != null) {
            // Clears the ad's views. Only a type's own layer is also detached from content; the
            // splash container stays in the host's layout.
            container.removeAllViews();
            if (adType != 4) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }
}

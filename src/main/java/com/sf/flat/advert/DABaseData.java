/*
 * Tracks one slot from load to play. load sets loading, and notifyLoadSuccess or notifyLoadFail
 * ends it. Which callback is set decides what follows a success: a play that is already waiting
 * gets the ad shown, and otherwise the load callback is told. In this base, show, getAdObject and
 * the JSON builders do nothing or give null.
 */
package com.sf.flat.advert;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * A slot's state: one ad id of one ad type, from its load to its play.
 */
class DABaseData {
    int adType;
    String adId;
    IDaCallback loadCallback;
    IDaCallback playCallback;
    boolean loading;
    boolean loaded;
    boolean completed;
    boolean exposed;
    int ecpm;
    long expireTime;
    /**
     * Set in elapsedRealtime ms, which, unlike wall time, does not jump when the clock is changed.
     */
    private long loadedAt;

    DABaseData(int adType) {
        this.adType = adType;
    }

    void load(int curPlayState) {
        loading = true;
    }

    void show() {
    }

    Object getAdObject() {
        return null;
    }

    JSONObject buildEcpmJson() {
        return null;
    }

    JSONObject buildReportJson() {
        return null;
    }

    /**
     * A loaded slot expires once more than duration milliseconds have passed since its load
     * succeeded.
     */
    boolean isExpired(long duration) {
        // Example: loaded at 10,000 ms with a duration of 1000, the slot is still fresh at 11,000
        // and expired at 11,001. A slot that never loaded never expires.
        return loaded && SystemClock.elapsedRealtime() - loadedAt > duration;
    }

    /**
     * A play that waits for this load is shown now. Otherwise the load callback hears of it and
     * stays set, so that isPreloaded can still report an expiry to it.
     */
    void notifyLoadSuccess() {
        loading = false;
        loaded = true;
        // Set before any callback runs, so a callback that calls play at once already finds the
        // slot loaded.
        loadedAt = SystemClock.elapsedRealtime();
        if (playCallback != null) {
            show();
        } else if (loadCallback != null) {
            loadCallback.onLoadSuccess(buildEcpmJson(), buildReportJson());
        }
    }

    /**
     * Tells the load callback once. The play callback is left as it is.
     */
    void notifyLoadFail(String reason) {
        loading = false;
        if (loadCallback != null) {
            loadCallback.onLoadFail(reason, buildReportJson());
            loadCallback = null;
        }
    }

    void notifyExposure() {
        // exposed is set even when no play callback is there to be told.
        exposed = true;
        if (playCallback != null) {
            playCallback.onExposure();
        }
    }

    void notifyClick() {
        if (playCallback != null) {
            playCallback.onClick();
        }
    }
}

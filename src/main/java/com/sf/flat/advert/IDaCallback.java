/*
 * One interface serves both a preload's result and a play's events, so one object can take both,
 * as ExampleActivity's does.
 */
package com.sf.flat.advert;

import org.json.JSONObject;

/**
 * What the app's ad layer hears from a provider: the result of a preload, and the events and the
 * close of a play.
 */
public interface IDaCallback {
    void onLoadSuccess(JSONObject ecpm, JSONObject report);

    void onLoadFail(String reason, JSONObject report);

    void onClose(int state, String msg, JSONObject ecpm);

    void onExposure();

    void onClick();
}

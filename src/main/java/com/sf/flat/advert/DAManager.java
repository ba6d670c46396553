/*
 * One process-wide instance whose Handler posts to the main looper, so timers run on the UI
 * thread, where views may be touched.
 */
package com.sf.flat.advert;

import android.os.Handler;
import android.os.Looper;

/**
 * The ad layer's shared state: the handler that its timers run on.
 */
public class DAManager {
    private static final DAManager instance = new DAManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DAManager getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}

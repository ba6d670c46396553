/*
 * Providers put the splash into this container and empty it, but never detach it.
 */
package com.sf.flat.advert;

import android.view.ViewGroup;

/**
 * Implemented by the app's Activity that hosts the ads: it holds the place a splash is shown in.
 */
public interface IDaHost {
    ViewGroup getSplashContainer();
}

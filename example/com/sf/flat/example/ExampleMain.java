/*
 * Runs the example without a device: setup takes ExampleActivity through its lifecycle to visible.
 * The main looper then idles for ten seconds so posted loads and plays fire. ShadowLog.stream
 * sends the log lines to standard out.
 */
package com.sf.flat.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Robolectric as the Android host of the example: it shows the activity and runs the main looper. */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}

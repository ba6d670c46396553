// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StringUtil;

import java.util.function.Consumer;

/**
 * What the stand-in's ads share: every answer comes on the main looper, an empty ad id has no ad,
 * and a full-screen ad plays for PLAY_MS before it ends.
 */
public final class StandIn {
    public static final int PLAY_MS = 5000;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void post(long delayMs, Runnable task) {
        main.postDelayed(task, delayMs);
    }

    public static void log(String message) {
        Log.i("GDTStandIn", message);
    }

    /** Answers a load: ok for an ad id, noAd with an AdError for an empty one. */
    public static void load(String adId, Runnable ok, Consumer<AdError> noAd) {
        post(0, () -> {
            if (StringUtil.isEmpty(adId)) {
                noAd.accept(new AdError(5004, "no ad for an empty ad id"));
            } else {
                ok.run();
            }
        });
    }

    /** A full-screen ad: starts now, ends when it has played through. */
    public static void play(Runnable start, Runnable end) {
        post(0, start);
        post(PLAY_MS, end);
    }

    /** The ad server's side of a reward: it verifies the reward with what the app gave. */
    public static void verifyReward(ServerSideVerificationOptions options) {
        log("reward verified for user " + options.getUserId() + " with " + options.getCustomData());
    }

    /** The price an ad bids at. */
    public static final class Price {
        private int value;
    }

    /** An ad that takes part in bidding: it keeps the price that was set and logs the notices. */
    public interface Bidding {
        Price price();

        default void setBidECPM(int price) {
            price().value = price;
        }

        /**
         * Here this gives only what setBidECPM stored, 0 before that, whereas the real ads report
         * the price their server bid.
         */
        default int getECPM() {
            return price().value;
        }

        /**
         * Win and loss notices are only logged here, whereas the real SDK reports them to its ad
         * server.
         */
        default void sendWinNotification(int price) {
            log(getClass().getSimpleName() + " win notice, price " + price);
        }

        default void sendLossNotification(int price, int reason, String winner) {
            log(getClass().getSimpleName() + " loss notice, price " + price + " reason " + reason + " winner " + winner);
        }
    }

    /** An ad's view: reports its exposure when it reaches the screen, and its clicks. */
    public abstract static class AdView extends FrameLayout {
        protected AdView(Context context, int widthDp, int heightDp) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(widthDp * density));
            setMinimumHeight(Math.round(heightDp * density));
            setBackgroundColor(0xFF1E88E5);
            setOnClickListener(v -> clicked());
        }

        /** Takes the view off the screen. */
        public void destroy() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        protected abstract void exposed();

        protected abstract void clicked();

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            exposed();
        }
    }
}

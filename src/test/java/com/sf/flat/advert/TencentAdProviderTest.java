/*
 * Tests TencentAdProvider under Robolectric. HostActivity gives the splash container, two
 * Recorders turn the load and play callbacks into strings, and run advances the main looper so
 * posted loads, plays and timeouts fire. Most tests preload, idle, play, idle again, then compare
 * the recorded lists. ReflectUtil reaches the provider's private slotCache and the slots' fields
 * to check views and state, and ShadowLog lets tests check log lines of the provider and the SDK
 * classes.
 */
package com.sf.flat.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;
import com.sf.flat.support.utils.ReflectUtil;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TencentAdProviderTest {
    /**
     * iw 600 and ih 150 make the banner a quarter as tall as the screen is wide.
     */
    private static final String BANNER = "{\"iw\":600,\"ih\":150,\"it\":30}";

    /**
     * Public and static so Robolectric can build it. Its content holds only the splash
     * FrameLayout, so each ad layer becomes a later child of android.R.id.content.
     */
    public static class HostActivity extends Activity implements IDaHost {
        FrameLayout splash;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            splash = new FrameLayout(this);
            setContentView(splash);
        }

        @Override
        public ViewGroup getSplashContainer() {
            return splash;
        }
    }

    /**
     * Logs each callback as a short string, and keeps the last report or ecpm JSON in json for
     * tests to compare.
     */
    static class Recorder implements IDaCallback {
        final List<String> events = new ArrayList<>();
        JSONObject json;

        public void onLoadSuccess(JSONObject ecpm, JSONObject report) {
            events.add("loaded");
            json = report;
        }

        public void onLoadFail(String reason, JSONObject report) {
            events.add("fail " + reason);
        }

        public void onClose(int state, String msg, JSONObject ecpm) {
            // msg follows the state, so an empty msg reads as "close 2 " with a trailing space.
            events.add("close " + state + " " + msg);
            json = ecpm;
        }

        public void onExposure() {
            events.add("exposure");
        }

        public void onClick() {
            events.add("click");
        }
    }

    private HostActivity activity;
    private TencentAdProvider provider;
    /**
     * Tests reuse these two across several slots, so each list holds the events of all slots in
     * call order.
     */
    private final Recorder load = new Recorder();
    private final Recorder play = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        provider = new TencentAdProvider();
        // Load timeout 0 and a 60 s play timeout. Every test starts with app-1 given at init,
        // which the init tests count on.
        provider.init(activity, 0, 60_000, "app-1", null, null);
    }

    private static void run(long ms) {
        // idleFor runs all that falls due within ms of looper time, so run(0) only drains work
        // already due, such as a load result posted with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> events(Recorder... recorders) {
        List<String> all = new ArrayList<>();
        for (Recorder r : recorders) {
            all.addAll(r.events);
        }
        return all;
    }

    private static boolean logged(String tag, String text) {
        // True if any message under tag since the test began contains text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private DABaseData cached(String adId) {
        // The cast takes slotCache to map an ad id to its slot. Gives null if nothing is cached
        // under adId.
        return ((Map<String, DABaseData>) ReflectUtil.getField(provider, "slotCache")).get(adId);
    }

    /**
     * The common path: preload with reportTime 1, idle so the load ends, take the slot, then play
     * and run 100 ms so the exposure lands. The slot is also the SDK listener, as the later casts
     * show, so tests fire SDK events on it directly.
     */
    private DABaseData preloadAndPlay(int adType, String adId, String preloadPayload, String playPayload) {
        provider.preload(adType, adId, load, preloadPayload, 1, null, null);
        run(0);
        DABaseData slot = cached(adId);
        provider.play(adType, adId, play, playPayload, 0, 0, false, 0);
        run(100);
        return slot;
    }

    @Test
    public void initSavesTheIdInitsOnceAndRunsTheRunnableEachCall() {
        // An array, so the lambdas can count.
        int[] runs = {0};
        // Re-init of the set-up provider runs the runnable but neither starts the SDK again nor
        // logs app-2. The fresh provider, given an empty id, logs app-1, the id kept from setUp's
        // init. That log line and setUp's own make two.
        provider.init(activity, 0, 60_000, "app-2", null, () -> runs[0]++);
        new TencentAdProvider().init(activity, 0, 60_000, "", null, () -> runs[0]++);

        assertEquals(2, runs[0]);
        assertEquals(2, ShadowLog.getLogsForTag("DA").stream().filter(i -> i.msg.startsWith("tencent initSDK app-1 ")).count());
        assertFalse(logged("DA", "initSDK app-2"));
    }

    @Test
    public void initWithoutSavedIdTakesTheNumericMetaData() {
        // SharedPreferences treats putString with null as a remove, so no saved id is left. putInt
        // then matches a manifest value made only of digits, which Android keeps as an integer.
        XFramework.putString("tencentAppId", null);
        Bundle meta = new Bundle();
        meta.putInt("tencentAppId", 1101152570);
        // Robolectric's package info can be edited in place, so getApplicationInfo then returns
        // this meta-data.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

        new TencentAdProvider().init(activity, 0, 60_000, null, null, null);

        assertTrue(logged("DA", "initSDK 1101152570 "));
    }

    @Test
    public void bannerDocksAtTheBottomWithTheRatioOfItsPayloadAndClosesOnce() {
        provider.preload(2, "b1", load, BANNER, 1, null, null);
        run(0);
        // The idle let the load end, so the slot reports as preloaded before any play.
        assertTrue(provider.isPreloaded(2, "b1"));
        DABaseData slot = cached("b1");
        provider.play(2, "b1", play, null, 0, 0, false, 0);
        run(100);

        // bannerView is read by reflection; the slot has no getter for it.
        View banner = (View) ReflectUtil.getField(slot, "bannerView");
        View content = activity.findViewById(android.R.id.content);
        // The banner's parent, the type-2 layer, docks at the bottom and its bottom meets
        // content's. With a screenWidth of 1080, for example, the height is 1080 * 150 / 600 =
        // 270.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity);
        assertEquals(content.getWidth(), banner.getWidth());
        assertEquals(AdDimens.screenWidth * 150 / 600, banner.getHeight());
        assertEquals(content.getHeight(), ((View) banner.getParent()).getBottom());

        // closePlay2 and then the SDK's own onADClosed: only one close reaches the play recorder,
        // with msg close.
        provider.closePlay2(2, "b1");
        ((UnifiedBannerADListener) slot).onADClosed();
        assertNull(banner.getParent());
        // load's list comes first, then play's, so the expected list reads loaded, exposure,
        // close.
        assertEquals(List.of("loaded", "exposure", "close 2 close"), events(load, play));
    }

    @Test
    public void splashShowsInTheHostContainerAndClosesWith2WhenDismissed() {
        // A splash goes into the host's container, not into a new layer.
        preloadAndPlay(4, "s1", null, null);
        assertEquals(1, activity.splash.getChildCount());

        // Running for the full play time lets the splash end by itself. It closes with state 2 and
        // an empty msg, and its view is removed while the container stays.
        run(StandIn.PLAY_MS);
        assertEquals(0, activity.splash.getChildCount());
        assertEquals(List.of("loaded", "exposure", "close 2 "), events(load, play));
    }

    @Test
    public void bothInterstitialsLoadOnRenderAndCloseWith2() {
        // With and without v 3 in the payload, each load is reported once, and each play closes
        // with state 2 once the play time is over.
        preloadAndPlay(3, "i1", "{\"v\":3}", null);
        preloadAndPlay(3, "i2", null, null);
        run(StandIn.PLAY_MS);

        // The two plays overlap, so the events come in pairs: two loads, two exposures, two
        // closes.
        assertEquals(List.of("loaded", "loaded", "exposure", "exposure", "close 2 ", "close 2 "), events(load, play));
    }

    @Test
    public void rewardClosesWithItsDetailsAndVerifiesTokenAndUser() throws Exception {
        // The saved token and user id are what the verification log line must carry.
        XFramework.putString("prop.da.uToken", "tok");
        XFramework.putString("userId", "u-1");
        // reportTime 1234 comes back as S in the verification.
        provider.preload(5, "r1", load, "{\"v\":3}", 1234, null, null);
        ((RewardVideoAD) cached("r1").getAdObject()).a.b.l.L = new JSONObject("{\"productid\":\"77\",\"corporation_name\":\"Corp\","
                + "\"txt\":\"Game\",\"inner_adshowtype\":3,\"ext\":{\"pkg_name\":\"com.game\",\"pkgurl\":\"http://dl\",\"pkgsize\":99}}");
        run(0);
        provider.play(5, "r1", play, null, 0, 0, false, 0);
        run(StandIn.PLAY_MS);

        // Only the play recorder is checked. The reward closes with state 2 and msg [2].
        assertEquals(List.of("exposure", "close 2 [2]"), play.events);
        assertEquals("{\"l\":77,\"a\":\"http:\\/\\/dl\",\"b\":\"t[3]Corp-Game\",\"c\":\"com.game\",\"f\":99}", play.json.toString());
        // t comes from the saved uToken, ct from the ad id, S from the preload's reportTime.
        assertTrue(logged("GDTStandIn", "verified for user u-1 with {\"t\":\"tok\",\"ct\":\"r1\",\"S\":1234}"));

        Recorder noAd = new Recorder();
        // With an empty ad id the SDK finds no ad, and its reason reaches onLoadFail as it stands.
        provider.preload(8, "", noAd, null, 1, null, null);
        run(0);
        assertEquals(List.of("fail no ad for an empty ad id"), noAd.events);
    }

    @Test
    public void bothNativeExpressKindsStandAtThePlayOffsets() {
        // Two payloads of the same 200 by 100 size, with and without v 3. The ad ids take the
        // payload's length, so each gets its own slot.
        for (String payload : new String[]{"{\"w\":200,\"h\":100,\"v\":3}", "{\"w\":200,\"h\":100}"}) {
            preloadAndPlay(10, "n-" + payload.length(), payload, "{\"x\":40,\"y\":60}");
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Child 0 of content is the host's splash layout, so child 1 is the type-10 layer, and
            // its first child is the ad view.
            View view = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
            int[] at = new int[2];
            int[] origin = new int[2];
            view.getLocationInWindow(at);
            content.getLocationInWindow(origin);
            // Positions are taken in window coordinates and measured from content's origin, so x
            // 40 and y 60 of the play payload come back as offsets.
            assertEquals(40, at[0] - origin[0]);
            assertEquals(60, at[1] - origin[1]);
            assertEquals(200, view.getWidth());
            // A null id still closes the type-10 ad on screen, so the next round's layer is again
            // child 1.
            provider.closePlay2(10, null);
        }
        assertEquals(List.of("loaded", "loaded"), load.events);
        assertEquals(List.of("exposure", "close 2 close", "exposure", "close 2 close"), play.events);
    }

    @Test
    public void unexposedNativeExpressTimesOutButNotTheNextOne() {
        // Unlike setup, this skips visible(), so the window is never shown and no ad here is
        // exposed. The provider is then inited on this Activity.
        activity = Robolectric.buildActivity(HostActivity.class).create().start().resume().get();
        provider.init(activity, 0, 60_000, "app-1", null, null);
        preloadAndPlay(10, "n1", "{\"w\":200,\"h\":100,\"v\":3}", "{\"x\":0,\"y\":0}");
        // Closed by hand before its timeout, so n1 records only close 2 close.
        provider.closePlay2(10, "n1");
        Recorder next = new Recorder();
        provider.preload(10, "n2", load, "{\"w\":200,\"h\":100,\"v\":3}", 1, null, null);
        run(0);
        provider.play(10, "n2", next, "{\"x\":0,\"y\":0}", 0, 0, false, 0);
        // 2950 ms after n2's play it has heard nothing, and by 3050 ms it closes with 8 timeout,
        // so the unexposed timeout falls between the two. n1's earlier close neither cut it short
        // nor fired it.
        run(2950);
        assertEquals(List.of(), next.events);
        run(100);

        assertEquals(List.of("close 2 close"), play.events);
        assertEquals(List.of("close 8 timeout"), next.events);
    }

    @Test
    public void preloadCacheExpiresAnswersDuplicatesAndDrops() {
        // The test relies on this re-init giving a 1000 ms expiry.
        provider.init(activity, 0, 1000, "app-1", null, null);
        provider.preload(2, "b1", load, BANNER, 1, null, null);
        run(0);
        Recorder again = new Recorder();
        // A duplicate preload of a loaded id is answered loaded at once, before any idle.
        provider.preload(2, "b1", again, BANNER, 1, null, null);
        assertEquals(List.of("loaded"), again.events);

        // 1001 ms is one past the 1000 ms limit. isPreloaded then gives false and tells the
        // original load callback "fail expire". The repeated call adds no second fail.
        run(1001);
        assertFalse(provider.isPreloaded(2, "b1"));
        assertFalse(provider.isPreloaded(2, "b1"));
        assertEquals(List.of("loaded", "fail expire"), load.events);

        provider.preload(2, "b2", load, BANNER, 1, null, null);
        run(0);
        // dropPreload discards a loaded slot, so isPreloaded is false though nothing expired.
        provider.dropPreload(2, "b2");
        assertFalse(provider.isPreloaded(2, "b2"));
    }

    @Test
    public void bidPriceIsKeptAndResultsSendWinOrLoss() {
        provider.preload(2, "b1", load, BANNER, 1, "token", null);
        run(0);
        // The set price is read back unchanged, and both notices below quote it.
        provider.setBidEcpm(2, "b1", 250);
        assertEquals(250, provider.getBidEcpm(2, "b1"));

        // Result 0 sends a win notice. Result 3 sends a loss notice with reason 3.
        provider.bidResult(2, "b1", 0);
        provider.bidResult(2, "b1", 3);
        assertTrue(logged("GDTStandIn", "UnifiedBannerView win notice, price 250"));
        assertTrue(logged("GDTStandIn", "UnifiedBannerView loss notice, price 250 reason 3"));
    }

    @Test
    public void closePlayAndRestartCloseOnScreenAdsOnce() {
        preloadAndPlay(2, "b1", BANNER, null);
        // Two closePlay calls close the banner only once.
        provider.closePlay();
        provider.closePlay();
        assertEquals(List.of("exposure", "close 2 close"), play.events);

        play.events.clear();
        preloadAndPlay(10, "n1", "{\"w\":200,\"h\":100}", "{\"x\":0,\"y\":0}");
        Recorder cachedLoad = new Recorder();
        // This preload is still loading when onRestart comes. The native ad on screen closes with
        // msg restart, and the pending banner's callback hears nothing, even after the idle.
        provider.preload(2, "b2", cachedLoad, BANNER, 1, null, null);
        provider.onRestart();
        run(0);
        assertEquals(List.of("exposure", "close 2 restart"), play.events);
        assertTrue(cachedLoad.events.isEmpty());
    }

    @Test
    public void sdkVersionAndBuyerId() {
        // Pins the SDK version string the provider reports.
        assertEquals("4.420.1290", provider.getVer());
        assertFalse(provider.getBuyerId().isEmpty());
        // Two calls give the same id.
        assertEquals(provider.getBuyerId(), provider.getBuyerId());
    }

    @Test
    public void payloadsThatDoNotParseAreNotSupported() {
        // Each payload lacks a field it needs or doesn't parse: a banner without ih, a native ad
        // without h, broken JSON, a string that isn't JSON, and null for type 7. A play with an
        // empty payload closes with 8 not support. No run comes before the check, so each answer
        // is given inside preload or play.
        provider.preload(2, "a", load, "{\"iw\":600,\"it\":30}", 1, null, null);
        provider.preload(10, "b", load, "{\"w\":300}", 1, null, null);
        provider.preload(5, "c", load, "{", 1, null, null);
        provider.preload(3, "d", load, "v=3", 1, null, null);
        provider.preload(7, "e", load, null, 1, null, null);
        provider.play(10, "f", play, "{}", 0, 0, false, 0);

        assertEquals(List.of("fail not support", "fail not support", "fail not support", "fail not support",
                "fail not support", "close 8 not support"), events(load, play));
    }

    @Test
    public void rewardCloseTypesFollowCompletionAndReward() {
        // Three rewards on screen at once, each ended a different way.
        RewardVideoADListener early = (RewardVideoADListener) preloadAndPlay(5, "early", "{\"v\":3}", null);
        RewardVideoADListener noReward = (RewardVideoADListener) preloadAndPlay(5, "noReward", "{\"v\":3}", null);
        RewardVideoADListener error = (RewardVideoADListener) preloadAndPlay(5, "error", "{\"v\":3}", null);
        // A close before completion gives 8 with [1]unknown. A close after onVideoComplete gives 2
        // with [1]. An SDK error gives 7 with [1] and the error's message.
        early.onADClose();
        noReward.onVideoComplete();
        noReward.onADClose();
        error.onError(new AdError(1, "broken"));
        // The play time running out adds nothing, since each slot has already closed once.
        run(StandIn.PLAY_MS);

        assertEquals(List.of("exposure", "exposure", "exposure", "close 8 [1]unknown", "close 2 [1]", "close 7 [1]broken"), play.events);
    }

    @Test
    public void reportCarriesPlacementOnlyWhenGiven() {
        XFramework.putString("prop.da.uToken", "tok");
        Recorder with = new Recorder();
        Recorder reward = new Recorder();
        // Placement pl adds bt to the report. reportTime 99 gives S, and the saved token gives t.
        provider.preload(2, "with", with, BANNER, 99, null, "pl");
        provider.preload(2, "without", load, BANNER, 99, null, null);
        provider.preload(8, "reward", reward, null, 99, null, "pl");
        run(0);

        assertEquals("{\"S\":99,\"t\":\"tok\",\"bt\":\"pl\"}", with.json.toString());
        assertEquals(List.of("loaded"), load.events);
        // With no placement the banner's load report is null, not a JSON without bt.
        assertNull(load.json);
        assertEquals("{\"S\":99,\"t\":\"tok\"}", reward.json.toString());
    }

    @Test
    public void playFromTheLoadCallbackShowsOnce() {
        // Plays from inside onLoadSuccess, while the load is still being reported. The ad must
        // still show only once. This Recorder logs no loaded event.
        provider.preload(3, "i1", new Recorder() {
            @Override
            public void onLoadSuccess(JSONObject ecpm, JSONObject report) {
                provider.play(3, "i1", play, null, 0, 0, false, 0);
            }
        }, "{\"v\":3}", 1, null, null);
        run(StandIn.PLAY_MS);

        assertEquals(List.of("exposure", "close 2 "), play.events);
    }

    @Test
    public void failedLoadIsSweptAndRequestedAgain() {
        // The same empty-id load, asked for twice: the failed slot does not stay cached, so the
        // second preload loads and fails again instead of being answered from the cache.
        provider.preload(5, "", load, "{\"v\":3}", 1, null, null);
        run(0);
        provider.preload(5, "", load, "{\"v\":3}", 1, null, null);
        run(0);

        assertEquals(List.of("fail no ad for an empty ad id", "fail no ad for an empty ad id"), load.events);
    }
}

/*
 * Connects the app's ad provider interface to an ad SDK, turning each request into a slot object
 * that loads, shows, takes part in bidding and reports its close through callbacks. createSlot
 * picks the slot class from the numeric ad type and a JSON payload. preload keeps loading or
 * loaded slots in slotCache, keyed by ad id. play takes a slot out of that cache, or builds one,
 * keeps banner, splash and native slots in fields, and then shows or loads it. SDK listener
 * callbacks on each slot feed the inherited notify methods, and releaseSlot reports the close once
 * and frees the view of a field-held slot. Bidding calls find a slot only while it is still
 * cached.
 */
package com.sf.flat.advert;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StringUtil;
import com.sf.flat.support.utils.Logger;
import com.sf.flat.support.utils.ReflectUtil;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentAdProvider extends AdProviderBase {

    /**
     * The slot now on screen for each of the banner, splash and native types. play sets these
     * fields and releaseSlot clears them. Rewarded and interstitial slots are never stored here,
     * so releaseSlot and closeAll reach only these three types.
     */
    private BannerSlot bannerSlot;
    private SplashSlot splashSlot;
    private NativeExpressSlotBase expressSlot;
    /**
     * Preloaded slots keyed by ad id. A slot leaves this map when it is played, dropped, found
     * expired or swept by preload. After that, setBidEcpm, bidResult and getBidEcpm can no longer
     * find it.
     */
    private Map<String, AdSlotBase> slotCache = new HashMap<>();

    /**
     * Puts one fixed prefix on every message so this provider's log lines can be picked out from
     * the rest.
     */
    private static void log(String message) {
        Logger.log("tencent " + message);
    }

    /**
     * Returns null for an unknown type or for a payload that cannot be parsed, and callers report
     * that as "not support". For rewarded (5, 8), native (10) and interstitial (3) ads, the
     * payload field v picks the class: 3 gives the slot built with bidType and placement, and any
     * other value, 2 by default, gives the variant that ignores both.
     */
    private AdSlotBase createSlot(int adType, String extra, String playLoad, long reportTime, String bidType, String placement) {
        switch (adType) {
            case 2:
                JSONObject banner;
                try {
                    banner = new JSONObject(playLoad);
                    // iw, ih and it are all required, and a missing key throws JSONException,
                    // which yields null. iw must not be zero: BannerSlot divides by it, and the
                    // ArithmeticException that follows is not caught here.
                    int iw = banner.getInt("iw");
                    int ih = banner.getInt("ih");
                    int it = banner.getInt("it");
                    return new BannerSlot(reportTime, iw, ih, it, extra, bidType, placement);
                } catch (JSONException e) {
                    return null;
                }

            case 4:
                return new SplashSlot(extra, reportTime, bidType, placement);

            case 5:
            case 8: {
                int v = 2;
                // An empty payload keeps v at 2 and so picks the express variant. A payload that
                // is non-empty but malformed returns null instead of falling back to the default.
                if (!StringUtil.isEmpty(playLoad)) {
                    try {
                        JSONObject reward = new JSONObject(playLoad);
                        v = reward.optInt("v", 2);
                    } catch (JSONException e) {
                        return null;
                    }
                }

                if (v == 3) {
                    return new RewardVideoSlot(adType, extra, reportTime, bidType, placement);
                }
                return new ExpressRewardVideoSlot(adType, extra, reportTime);
            }

            case 10:

                int w;
                int h;
                try {
                    // Unlike the rewarded and interstitial cases, native has no default: the
                    // payload must parse and must hold w and h, or the result is null.
                    JSONObject ads = new JSONObject(playLoad);
                    w = ads.getInt("w");
                    h = ads.getInt("h");
                    int v = ads.optInt("v", 2);
                    if (v == 3) {
                        return new NativeExpressSlot(reportTime, w, h, extra, bidType, placement);
                    }
                    return new NativeExpress2Slot(w, h, extra);
                } catch (JSONException ex) {
                    return null;
                }

            case 3: {
                int v = 2;
                // Same rule as rewarded: an empty payload means v = 2, which picks the half-screen
                // express slot.
                if (!StringUtil.isEmpty(playLoad)) {
                    try {
                        JSONObject inters = new JSONObject(playLoad);
                        v = inters.optInt("v", 2);
                    } catch (JSONException e) {
                        return null;
                    }
                }
                if (v == 3) {
                    return new InterstitialSlot(extra, reportTime, bidType, placement);
                }
                return new ExpressInterstitialSlot(extra);
            }

            default:
                return null;
        }

    }


    /**
     * Common base for every slot. The bid hooks are no-ops here and return 0, so slot types
     * without an override quietly ignore bidding calls. destroy frees a slot's SDK view, on release
     * or when the slot leaves the cache unplayed, and is a no-op for slots without one.
     */
    private class AdSlotBase extends DABaseData {
        AdSlotBase(int adType, String adId) {
            super(adType);
            this.adId = adId;
        }

        void sendBidResult(int result) {

        }

        public int getEcpm() {
            return 0;
        }

        public void setBidEcpm(int ecpm) {

        }

        void destroy() {

        }
    }

    /**
     * Uses one state and message for the banner, native and splash slots in turn. A rewarded or
     * interstitial play is not closed by this method.
     */
    private void closeAll(int state, String msg) {
        releaseSlot(2, state, msg);
        releaseSlot(10, state, msg);
        releaseSlot(4, state, msg);
    }

    @Override
    void releaseSlot(int adType, int state, String msg) {
        super.releaseSlot(adType, state, msg);
        // Each case copies the field into a local and passes onClose the slot's ecpm JSON. It then
        // nulls playCallback before freeing the slot, so an SDK close event that arrives later for
        // the same slot finds no callback and cannot report a second time.
        switch (adType) {
            case 2: {
                BannerSlot bannerSlot = this.bannerSlot;
                if (bannerSlot != null) {
                    if (bannerSlot.playCallback != null) {
                        bannerSlot.playCallback.onClose(state, msg, bannerSlot.buildEcpmJson());
                        bannerSlot.playCallback = null;
                    }
                    bannerSlot.destroy();
                    this.bannerSlot = null;
                }
                break;
            }

            case 4: {
                SplashSlot splashSlot = this.splashSlot;
                if (splashSlot != null) {
                    if (splashSlot.playCallback != null) {
                        splashSlot.playCallback.onClose(state, msg, splashSlot.buildEcpmJson());
                        splashSlot.playCallback = null;
                    }
                    // Splash has no destroy override, so dropping the reference to the SDK object
                    // is all the cleanup it gets.
                    splashSlot.splashAd = null;
                    this.splashSlot = null;
                }
                break;
            }

            case 10: {
                NativeExpressSlotBase expressSlot = this.expressSlot;
                if (expressSlot != null) {
                    if (expressSlot.playCallback != null) {
                        expressSlot.playCallback.onClose(state, msg, expressSlot.buildEcpmJson());
                        expressSlot.playCallback = null;
                    }
                    expressSlot.destroy();
                    this.expressSlot = null;
                }
                break;
            }
        }

    }


    /**
     * initConfig runs on every call, but the SDK itself is set up only while sdkInited is false.
     * The runnable then runs on every call, synchronously on the calling thread, whether or not
     * the SDK was set up this time.
     */
    @Override
    public void init(Context context, int loadTimeout, int playTimeout, String aid, String sub, final Runnable runnable) {
        super.initConfig(context, loadTimeout, playTimeout, aid, sub);
        if (!sdkInited) {
            // An empty aid falls back to the id saved by an earlier call, then to the manifest
            // meta-data under the same key. A non-empty aid is saved so that later calls with an
            // empty aid reuse it.
            if (TextUtils.isEmpty(aid)) {
                aid = XFramework.getString("tencentAppId", Utils.getMetaString(context, "tencentAppId"));
            } else {
                XFramework.putString("tencentAppId", aid);
            }
            log("initSDK " + aid + " ldTO:" + loadTimeout + " expTO:" + playTimeout + " --" + SDKStatus.getIntegrationSDKVersion());
            GDTAdSdk.init(context, aid);
            sdkInited = true;
        }
        if (runnable != null) {
            runnable.run();
        }
    }


    @Override
    public void setBidEcpm(int adType, String adId, final int bidEcpm) {
        // The price goes only to a slot that is still cached. Once play has taken the slot out,
        // the call is dropped without notice.
        AdSlotBase slot = slotCache.get(adId);
        if (slot != null) {
            slot.setBidEcpm(bidEcpm);
        }
    }

    @Override
    public void bidResult(int adType, String adId, int result) {
        // Forwards to the slot's sendBidResult, which sends a win notice for 0 and a loss notice
        // for any other value. A slot that is not cached, or that has no bidding, ignores the
        // call.
        AdSlotBase slot = slotCache.get(adId);
        if (slot != null) {
            slot.sendBidResult(result);
        }
    }

    @Override
    public int getBidEcpm(int adType, String adId) {
        // For slots with bidding, getEcpm also stores the SDK value in the slot's ecpm field,
        // which sendBidResult later sends. Slot types without bidding return the base value, 0.
        AdSlotBase slot = slotCache.get(adId);
        return slot != null ? slot.getEcpm() : 0;
    }

    @Override
    public boolean isPreloaded(int adType, String adId) {
        AdSlotBase slot = slotCache.get(adId);
        if (slot != null) {
            // An expired slot counts as a failed load: its pending load callback receives
            // "expire", and the slot is removed and destroyed, so the next preload for this id
            // builds a new one.
            if (slot.isExpired(expireDuration)) {
                if (slot.loadCallback != null) {
                    slot.loadCallback.onLoadFail("expire", slot.buildReportJson());
                    slot.loadCallback = null;
                }
                slotCache.remove(adId);
                slot.destroy();
                log("[false] isPreloaded :" + adId + " Expired, remove");
                return false;
            }

            log("[true] isPreloaded :" + adId);
            // Returns the slot's loaded flag, so a slot that is cached but still loading gives
            // false.
            return slot.loaded;
        }
        return false;
    }

    @Override
    public void preload(int adType, String extra, IDaCallback loadCb, String playLoad, long reportTime, String bidType, String placement) {

        // Removes and destroys every cached slot that is neither loading nor loaded, such as one
        // whose load has ended without success. After this sweep, any slot still cached under
        // extra is loading or loaded, so the two branches below cover every case.
        Iterator<Map.Entry<String, AdSlotBase>> it = slotCache.entrySet().iterator();
        while (it.hasNext()) {
            AdSlotBase slot = it.next().getValue();
            if (slot != null && (!slot.loading) && (!slot.loaded)) {
                log("remove preload:" + slot.adId + " type:" + slot.adType);
                it.remove();
                slot.destroy();
            }
        }

        // A loaded slot answers at once with its ecpm and report JSON. A loading slot takes the
        // new callback in place of the old one, so the earlier caller is no longer told the
        // outcome.
        AdSlotBase slot = slotCache.get(extra);
        if (slot != null) {
            if (slot.loaded) {
                loadCb.onLoadSuccess(slot.buildEcpmJson(), slot.buildReportJson());
                return;
            } else if (slot.loading) {
                slot.loadCallback = loadCb;
                return;
            }
        }

        slot = createSlot(adType, extra, playLoad, reportTime, bidType, placement);
        if (slot == null) {
            loadCb.onLoadFail("not support", null);
            return;
        }

        // The callback is attached before load starts, and the slot is cached under extra even if
        // load has already begun calling back.
        slot.loadCallback = loadCb;
        slot.load(playState);
        slotCache.put(extra, slot);
    }


    @Override
    public void play(int adType, String extra, IDaCallback playCb, String playLoad, long expireTime, long reportStart, boolean recycleFit, int playState) {
        // Removing the slot from the cache means one preload can be played only once. With no
        // preload, a new slot is built with a null bidType and placement, so banner, native,
        // splash and interstitial slots built this way return null from buildReportJson.
        AdSlotBase slot = slotCache.remove(extra);
        if (slot == null) {
            slot = createSlot(adType, extra, playLoad, reportStart, null, null);
            if (slot == null) {
                playCb.onClose(8, "not support", null);
                return;
            }
        }

        // Banner, splash and native slots go into fields so that releaseSlot and the SDK close
        // events can find the slot on screen. The cast assumes that the slot cached under this id
        // was built for the same type.
        switch (adType) {
            case 2:
                bannerSlot = (BannerSlot) slot;
                break;
            case 4:
                splashSlot = (SplashSlot) slot;
                break;
            case 10: {
                expressSlot = (NativeExpressSlotBase) slot;
                try {
                    // x and y become the native view's left and top margins. On a parse error the
                    // slot keeps the offsets it already has, 0 for a new slot. If x parses but y
                    // fails, only x changes.
                    JSONObject object = new JSONObject(playLoad);
                    expressSlot.offsetX = object.getInt("x");
                    expressSlot.offsetY = object.getInt("y");
                } catch (JSONException ignored) {
                }
                break;
            }
        }

        // Clearing loadCallback keeps a preload caller from hearing about a load that now belongs
        // to this play. A loaded slot shows at once, an idle one starts loading, and one already
        // loading is left to finish.
        slot.expireTime = expireTime;
        slot.loadCallback = null;
        slot.playCallback = playCb;
        if (slot.loaded) {
            slot.show();
        } else if (!slot.loading) {
            slot.load(this.playState);
        }
    }


    @Override
    public void closePlay() {
        closeAll(2, "close");
    }

    /**
     * Closes only the given type with state 2. For types without a field, only the base release
     * runs.
     */
    @Override
    public void closePlay2(int adType, String adId) {
        releaseSlot(adType, 2, "close");
    }

    @Override
    public void closeDraw() {
    }


    @Override
    public void onRestart() {
        // Cached slots lose both callbacks without being told. The slots on screen are then closed
        // with state 2 and "restart". Their play callbacks still receive that close, because
        // played slots sit in the fields, not in the cache.
        for (Map.Entry<String, AdSlotBase> entry : slotCache.entrySet()) {
            AdSlotBase slot = entry.getValue();
            if (slot.loadCallback != null) {
                log("onRestart !preloadCB:" + slot.adId);
                slot.loadCallback = null;
            }
            if (slot.playCallback != null) {
                log("onRestart !playCB:" + slot.adId);
                slot.playCallback = null;
            }
        }

        closeAll(2, "restart");
    }


    @Override
    public void dropPreload(int adType, String slotId) {
        // Unlike expiry in isPreloaded, dropping tells no one: both callbacks are cleared before
        // the slot is destroyed.
        AdSlotBase slot = slotCache.remove(slotId);
        if (slot != null) {
            log("dropPreload succ :" + slotId);
            slot.loadCallback = null;
            slot.playCallback = null;
            slot.destroy();
        } else {
            log("!! dropPreload fail :" + slotId);
        }
    }

    @Override
    public String getVer() {
        return SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public String getBuyerId() {
        return GDTAdSdk.getGDTAdManger().getBuyerId();
    }


    @Override
    void attachView(int adType, View view) {
        super.attachView(adType, view);
    }


    /**
     * Rewarded video with bidding, built when payload v is 3. Load success is signalled only once
     * the video is cached. The reward and video-end events set completed, which onADClose turns
     * into the close state, and the reward also raises rewardCloseType.
     */
    private class RewardVideoSlot extends AdSlotBase implements RewardVideoADListener {
        private RewardVideoAD rewardAd;
        private long reportTime = 0;
        private int rewardCloseType = 1;
        private String placement;
        private String token;
        private long startTime;

        public RewardVideoSlot(int adType, String extra, long reportTime, String bidType, String placement) {
            super(adType, extra);
            this.startTime = reportTime;
            this.placement = placement;
            // With a bidType the SDK object comes from the bidding constructor, and without one
            // from the plain constructor. Either way it is bound to the provider's activity and
            // uses this slot as its listener.
            this.rewardAd = bidType != null ? new RewardVideoAD(TencentAdProvider.this.activity, extra, this, true, bidType) :
                    new RewardVideoAD(TencentAdProvider.this.activity, extra, this);
        }

        @Override
        Object getAdObject() {
            return rewardAd;
        }

        @Override
        JSONObject buildEcpmJson() {
            // Reads the SDK ad's internal JSON by reflection, along a field path that depends on
            // the SDK version, and maps it into a compact object: l is the product id, a the
            // package URL, b a type, corporation and name label, c the package name and f the
            // package size. A version other than the two listed, a null at any step or any
            // exception thrown inside the try gives null.
            Object ad = getAdObject();
            if (ad == null) {
                return null;
            }

            String sdkVersion = SDKStatus.getIntegrationSDKVersion();
            // The version must have exactly three dot-separated parts, which are packed as
            // major*100000000 + minor*10000 + patch. For example, 4.400.1270 packs to 400000000 +
            // 4000000 + 1270 = 404001270, which matches the first case.
            String[] verStr = sdkVersion.split("\\.");
            if (verStr.length != 3) {
                return null;
            }

            int ver = Integer.parseInt(verStr[0]) * 100000000 + Integer.parseInt(verStr[1]) * 10000 + Integer.parseInt(verStr[2]);
            try {
                JSONObject inner = null;
                // Both cases walk a chain of four internal fields. Only the names along the chain
                // differ between versions, and a null link leaves inner null.
                switch (ver) {
                    case 404001270/* 4.400.1270 */: {
                        Object aObj = ReflectUtil.getField(ad, "a");
                        if (aObj != null) {
                            Object vodObj = ReflectUtil.getField(aObj, "a");
                            if (vodObj != null) {
                                Object adObj = ReflectUtil.getField(vodObj, "l");
                                if (adObj != null) {
                                    inner = (JSONObject) ReflectUtil.getField(adObj, "I");
                                }
                            }
                        }
                        break;
                    }

                    case 404201290/* 4.420.1290 */: {
                        Object aObj = ReflectUtil.getField(ad, "a");
                        if (aObj != null) {
                            Object vodObj = ReflectUtil.getField(aObj, "b");
                            if (vodObj != null) {
                                Object adObj = ReflectUtil.getField(vodObj, "l");
                                if (adObj != null) {
                                    inner = (JSONObject) ReflectUtil.getField(adObj, "L");
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }

                if (inner != null) {
                    JSONObject ecpmJson = new JSONObject();
                    String pkgName = null;
                    String pkgUrl = null;
                    String productId = inner.optString("productid", "0");
                    String corporation = inner.optString("corporation_name", "");
                    String name = inner.optString("txt", "");
                    int type = inner.optInt("inner_adshowtype", 0);
                    long size = 0;

                    // Fields in ext take priority. appname replaces txt unless it is empty,
                    // pkg_name falls back to packagename, and pkgurl falls back to
                    // customized_invoke_url. Without ext, pkgUrl stays null and key a is left out;
                    // with ext it is always set, even if empty.
                    JSONObject ext = inner.optJSONObject("ext");
                    if (ext != null) {
                        name = ext.optString("appname", "");
                        if (TextUtils.isEmpty(name)) {
                            name = inner.optString("txt", "");
                        }

                        pkgName = ext.optString("pkg_name", "");
                        if (TextUtils.isEmpty(pkgName)) {
                            pkgName = ext.optString("packagename", "");
                        }

                        pkgUrl = ext.optString("pkgurl", "");
                        if (TextUtils.isEmpty(pkgUrl)) {
                            pkgUrl = inner.optString("customized_invoke_url", "");
                        }

                        size = ext.optLong("pkgsize", 0);
                    }

                    // An empty productid becomes 0. A non-numeric one throws
                    // NumberFormatException, which the catch below swallows, so the whole result
                    // is null.
                    if (TextUtils.isEmpty(productId)) {
                        ecpmJson.put("l", 0);
                    } else {
                        ecpmJson.put("l", Long.parseLong(productId));
                    }
                    if (pkgUrl != null) {
                        ecpmJson.put("a", pkgUrl);
                    }

                    // For example, inner_adshowtype 2, corporation_name "Corp" and appname "App"
                    // give "t[2]Corp-App".
                    ecpmJson.put("b", "t[" + type + "]" + corporation + "-" + name);
                    if (!TextUtils.isEmpty(pkgName)) {
                        ecpmJson.put("c", pkgName);
                    }
                    ecpmJson.put("f", size);
                    return ecpmJson;
                }
            } catch (Throwable ignored) {
            }

            return null;
        }


        /**
         * Clears loadCallback so load listeners stop once play begins, and shows the ad only when
         * a play callback exists. Without a play request, show does nothing.
         */
        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                rewardAd.showAD(TencentAdProvider.this.activity);
            }
        }

        @Override
        void load(int curPlayState) {
            // Stores the token and start time that buildReportJson needs. It then sends them with
            // the ad id as server-side verification custom data, together with the user id, before
            // requesting the ad.
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            // reportTime is set only here, so buildReportJson returns null until load has run.
            reportTime = startTime;
            // If no token is stored, putting a null value leaves key t out of the custom data.
            JSONObject customData = new JSONObject();
            try {
                customData.put("t", token);
                customData.put("ct", adId);
                customData.put("S", startTime);
            } catch (JSONException ignored) {
            }

            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData(customData.toString()) // 自定义参数设置
                    .setUserId(XFramework.getUserId())     // 用户id
                    .build();
            rewardAd.setServerSideVerificationOptions(options);
            rewardAd.loadAD();
        }

        @Override
        JSONObject buildReportJson() {
            // Placement is optional here: the report carries S and t once load has run, and adds
            // bt only when a placement was given.
            if (reportTime != 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                    if (placement != null) {
                        json.put("bt", placement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }


        @Override
        void sendBidResult(int result) {
            // The ecpm sent in both notices is the field value, which getEcpm refreshes from the
            // SDK. A result other than 0 is passed on as the loss reason.
            log("reward bid r:" + result + " e:" + ecpm);
            if (result == 0) {
                rewardAd.sendWinNotification(ecpm);
            } else {
                rewardAd.sendLossNotification(ecpm, result, "");
            }
        }


        @Override
        public int getEcpm() {
            ecpm = rewardAd.getECPM();
            return ecpm;
        }

        @Override
        public void onADLoad() {
            log("onADLoad:" + adId);
        }

        @Override
        public void onVideoCached() {
            // Load success is signalled here, after the video is cached, and not in onADLoad,
            // which only logs.
            log("onVideoCached:" + adId);
            notifyLoadSuccess();
        }

        /**
         * Exposure is signalled on show; onADExpose only logs.
         */
        @Override
        public void onADShow() {
            log("onADShow:" + adId);
            notifyExposure();
        }

        @Override
        public void onADExpose() {
            log("onADExpose:" + adId);
        }

        @Override
        public void onReward(Map<String, Object> map) {
            // A reward marks the play as completed and sets rewardCloseType to 2, which appears in
            // the close message.
            log("onReward:" + adId);
            completed = true;
            rewardCloseType = 2;
        }

        @Override
        public void onADClick() {
            log("onADClick:" + adId);
            notifyClick();
        }

        @Override
        public void onVideoComplete() {
            log("onVideoComplete:" + adId);
            completed = true;
        }

        @Override
        public void onADClose() {
            log("onADClose:" + adId + "bComplete:" + completed);
            // The close state is 2 if a reward or the end of the video was seen, and 8 otherwise.
            // For example: a reward and then a close gives (2, "[2]"); a finished video with no
            // reward gives (2, "[1]"); an early close gives (8, "[1]unknown").
            if (playCallback != null) {
                int closeType;
                String msg;
                if (completed) {
                    closeType = 2;
                    msg = "[" + rewardCloseType + "]";
                } else {
                    closeType = 8;
                    msg = "[" + rewardCloseType + "]unknown";
                }
                playCallback.onClose(closeType, msg, buildEcpmJson());
                playCallback = null;
            }
        }

        /**
         * An error during play closes it with 7. Otherwise it is a load failure, which ends the
         * load, so that the idle slot is swept and can be requested again.
         */
        @Override
        public void onError(AdError adError) {
            log("onError:" + adId + "code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
            if (playCallback != null) {
                playCallback.onClose(7, "[" + rewardCloseType + "]" + adError.getErrorMsg(), null);
                playCallback = null;
            } else {
                notifyLoadFail(adError.getErrorMsg());
            }
        }

        /**
         * Passes the bid price to the SDK ad. The ecpm field stays unchanged until getEcpm reads
         * it back.
         */
        @Override
        public void setBidEcpm(int ecpm) {
            if (rewardAd != null) {
                rewardAd.setBidECPM(ecpm);
            }
        }
    }


    /**
     * Rewarded video without bidding, built when payload v is not 3. Its listener matches
     * RewardVideoSlot, including the close states, but it has no bid hooks, so getEcpm returns the
     * base 0 and bid results are ignored.
     */
    private class ExpressRewardVideoSlot extends AdSlotBase {
        private ExpressRewardVideoAD expressRewardAd;
        private long reportTime = 0;
        private int rewardCloseType = 1;
        private String token;
        private long startTime;

        public ExpressRewardVideoSlot(int adType, String extra, long reportTime) {
            super(adType, extra);
            this.startTime = reportTime;
            // The listener is created together with the SDK object, so every event for this slot,
            // from caching to close, goes through the inner class below.
            expressRewardAd = new ExpressRewardVideoAD(TencentAdProvider.this.activity, extra, new ExpressRewardVideoAdListener() {
                @Override
                public void onAdLoaded() {
                    log("onAdLoaded:" + adId);
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + adId);
                    notifyLoadSuccess();
                }

                @Override
                public void onShow() {
                    log("onShow:" + adId);
                    notifyExposure();
                }

                @Override
                public void onExpose() {
                    log("onExpose:" + adId);
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    log("onReward:" + adId);
                    completed = true;
                    rewardCloseType = 2;
                }

                @Override
                public void onClick() {
                    log("onClick:" + adId);
                    notifyClick();
                }

                @Override
                public void onVideoComplete() {
                    log("onVideoComplete:" + adId);
                    completed = true;
                }

                @Override
                public void onClose() {
                    log("onADClose:" + adId + "bComplete:" + completed);
                    if (playCallback != null) {
                        int closeType;
                        String msg;
                        if (completed) {
                            closeType = 2;
                            msg = "[" + rewardCloseType + "]";
                        } else {
                            closeType = 8;
                            msg = "[" + rewardCloseType + "]unknown";
                        }
                        playCallback.onClose(closeType, msg, buildEcpmJson());
                        playCallback = null;
                    }
                }

                // As in RewardVideoSlot, an error during play closes with state 7, and any other
                // error counts as a load failure.
                @Override
                public void onError(AdError adError) {
                    log("onError:" + adId + "code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
                    if (playCallback != null) {
                        playCallback.onClose(7, "[" + rewardCloseType + "]" + adError.getErrorMsg(), null);
                        playCallback = null;
                    } else {
                        notifyLoadFail(adError.getErrorMsg());
                    }
                }
            });
        }

        @Override
        Object getAdObject() {
            return expressRewardAd;
        }

        /**
         * Produces the same output keys and fallbacks as RewardVideoSlot.buildEcpmJson; only the
         * internal field path for each version differs. A change to the output format has to be
         * made in both places.
         */
        @Override
        JSONObject buildEcpmJson() {
            Object ad = getAdObject();
            if (ad == null)
                return null;

            String sdkVersion = SDKStatus.getIntegrationSDKVersion();
            String[] verStr = sdkVersion.split("\\.");
            if (verStr.length != 3)
                return null;

            int ver = Integer.parseInt(verStr[0]) * 100000000 + Integer.parseInt(verStr[1]) * 10000 + Integer.parseInt(verStr[2]);
            try {
                JSONObject inner = null;
                switch (ver) {
                    case 404001270/* 4.400.1270 */: {
                        Object aObj = ReflectUtil.getField(ad, "a");
                        if (aObj != null) {
                            Object vodObj = ReflectUtil.getField(aObj, "u");
                            if (vodObj != null) {
                                Object adObj = ReflectUtil.getField(vodObj, "f");
                                if (adObj != null) {
                                    inner = (JSONObject) ReflectUtil.getField(adObj, "I");
                                }
                            }
                        }
                        break;
                    }
                    case 404201290/* 4.420.1290 */: {
                        Object aObj = ReflectUtil.getField(ad, "a");
                        if (aObj != null) {
                            Object vodObj = ReflectUtil.getField(aObj, "u");
                            if (vodObj != null) {
                                Object adObj = ReflectUtil.getField(vodObj, "I");
                                if (adObj != null) {
                                    inner = (JSONObject) ReflectUtil.getField(adObj, "L");
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (inner != null) {
                    JSONObject ecpmJson = new JSONObject();
                    String pkgName = null;
                    String pkgUrl = null;
                    String productId = inner.optString("productid", "0");
                    String corporation = inner.optString("corporation_name", "");
                    String name = inner.optString("txt", "");
                    int type = inner.optInt("inner_adshowtype", 0);
                    long size = 0;

                    JSONObject ext = inner.optJSONObject("ext");
                    if (ext != null) {
                        name = ext.optString("appname", "");
                        if (TextUtils.isEmpty(name)) {
                            name = inner.optString("txt", "");
                        }

                        pkgName = ext.optString("pkg_name", "");
                        if (TextUtils.isEmpty(pkgName)) {
                            pkgName = ext.optString("packagename", "");
                        }

                        pkgUrl = ext.optString("pkgurl", "");
                        if (TextUtils.isEmpty(pkgUrl)) {
                            pkgUrl = inner.optString("customized_invoke_url", "");
                        }

                        size = ext.optLong("pkgsize", 0);
                    }

                    if (TextUtils.isEmpty(productId)) {
                        ecpmJson.put("l", 0);
                    } else {
                        ecpmJson.put("l", Long.parseLong(productId));
                    }
                    if (pkgUrl != null) {
                        ecpmJson.put("a", pkgUrl);
                    }

                    ecpmJson.put("b", "t[" + type + "]" + corporation + "-" + name);
                    if (!TextUtils.isEmpty(pkgName)) {
                        ecpmJson.put("c", pkgName);
                    }
                    ecpmJson.put("f", size);
                    return ecpmJson;
                }
            } catch (Throwable ignored) {

            }

            return null;
        }

        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                expressRewardAd.showAD(TencentAdProvider.this.activity);
            }
        }

        /**
         * Sends the same server-side verification custom data, {t, ct, S} plus the user id, as
         * RewardVideoSlot before loading.
         */
        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            reportTime = startTime;
            JSONObject customData = new JSONObject();
            try {
                customData.put("t", token);
                customData.put("ct", adId);
                customData.put("S", startTime);
            } catch (JSONException ignored) {
            }

            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData(customData.toString()) // 自定义参数设置
                    .setUserId(XFramework.getUserId())     // 用户id
                    .build();
            expressRewardAd.setServerSideVerificationOptions(options);
            expressRewardAd.loadAD();
        }

        /**
         * No bt key here, because this slot is built without a placement.
         */
        @Override
        JSONObject buildReportJson() {
            if (reportTime != 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }
    }


    /**
     * Banner shown full width at the bottom of the container. The SDK close events call
     * releaseSlot directly, which reports the close and destroys the view.
     */
    private class BannerSlot extends AdSlotBase implements UnifiedBannerADListener {

        UnifiedBannerView bannerView;
        private String placement;
        int width;
        int height;
        int refreshInterval;
        private long reportTime = 0;
        private long startTime;
        private String token;

        BannerSlot(long start, int iw, int ih, int refreshInterval, String adId, String bidType, String placement) {
            super(2, adId);
            this.width = AdDimens.screenWidth;
            // Height keeps the payload's aspect ratio at full screen width, in integer arithmetic.
            // For example, width 1080, iw 600 and ih 100 give 1080*100/600 = 180.
            this.height = width * ih / iw;
            this.refreshInterval = refreshInterval;
            this.placement = placement;
            this.startTime = start;

            // A bidType selects the bidding constructor, with null for the extra parameter before
            // it.
            if (bidType != null) {
                bannerView = new UnifiedBannerView(TencentAdProvider.this.activity, adId, this, null, bidType);
            } else {
                bannerView = new UnifiedBannerView(TencentAdProvider.this.activity, adId, this);
            }
        }

        /**
         * Runs on release, and also when a cached banner is swept, expired or dropped without
         * being played.
         */
        @Override
        void destroy() {
            if (bannerView != null) {
                bannerView.destroy();
            }
        }

        /**
         * The view keeps the size set at load; these container parameters only pin it to the
         * bottom edge at full width.
         */
        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                TencentAdProvider.this.prepareContainer(2, params);
                TencentAdProvider.this.attachView(2, bannerView);
            }
        }

        /**
         * The view size and refresh interval are applied just before the request, using the values
         * worked out in the constructor.
         */
        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            reportTime = startTime;
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            bannerView.setRefresh(refreshInterval);
            bannerView.loadAD();
        }

        /**
         * Returns null until load has run, and also when no placement was given, as happens for a
         * banner that play builds without a preload.
         */
        @Override
        JSONObject buildReportJson() {
            if (reportTime != 0 && placement != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                    json.put("bt", placement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }


        /**
         * Same win and loss rule as the other bidding slots, sent through the banner view with the
         * ecpm field.
         */
        @Override
        void sendBidResult(int result) {

            log("banner bid r:" + result + " e:" + ecpm);
            if (result == 0) {
                bannerView.sendWinNotification(ecpm);
            } else {
                bannerView.sendLossNotification(ecpm, result, "");
            }

        }

        /**
         * Reads the SDK price and stores it in the ecpm field, which is what sendBidResult later
         * sends.
         */
        @Override
        public int getEcpm() {
            ecpm = bannerView.getECPM();
            return ecpm;
        }

        /**
         * For banners, receiving the ad is the load success, since there is no separate render
         * step.
         */
        @Override
        public void onADReceive() {
            notifyLoadSuccess();
            log("onADReceive:" + adId);
        }

        /**
         * The close and the overlay close both release with state 2 and differ only in the
         * message. releaseSlot acts on the bannerSlot field, not on this instance directly.
         */
        @Override
        public void onADClosed() {
            log("onADClosed:" + adId);
            TencentAdProvider.this.releaseSlot(2, 2, "close2");
        }

        @Override
        public void onADCloseOverlay() {
            log("onADCloseOverlay:" + adId);
            TencentAdProvider.this.releaseSlot(2, 2, "close3");
        }

        @Override
        public void onADExposure() {
            log("onADExposure:" + adId);
            notifyExposure();
        }

        @Override
        public void onADClicked() {
            log("onADClicked:" + adId);
            notifyClick();
        }

        @Override
        public void onADLeftApplication() {
            log("onADLeftApplication:" + adId);
        }

        @Override
        public void onADOpenOverlay() {
            log("onADOpenOverlay:" + adId);
        }

        @Override
        public void onNoAD(AdError adError) {
            log("onNoAD:" + adId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
            notifyLoadFail(adError.getErrorMsg());
        }

        @Override
        public void setBidEcpm(int ecpm) {
            if (bannerView != null) {
                bannerView.setBidECPM(ecpm);
            }
        }
    }


    /**
     * Native template ad with bidding, built when payload v is 3. One ad is requested, the first
     * view returned is rendered, and only a successful render counts as loaded. Until onADLoaded
     * stores the view, setBidEcpm and sendBidResult do nothing and getEcpm returns the stored
     * field.
     */
    private class NativeExpressSlot extends NativeExpressSlotBase implements NativeExpressAD.NativeExpressADListener {
        private String bidType;
        private String placement;
        private NativeExpressADView expressView;
        private NativeExpressAD expressAd;
        private long reportTime;
        private long startTime;
        private String token;

        NativeExpressSlot(long reportTime, int iw, int ih, String adId, String bidType, String placement) {
            super(10, adId);
            this.width = iw;
            this.height = ih;
            this.bidType = bidType;
            this.placement = placement;
            this.startTime = reportTime;

            // The SDK sees the payload size passed through AdDimens.fitSize, while width and
            // height keep the raw w and h.
            if (bidType != null) {
                this.expressAd = new NativeExpressAD(TencentAdProvider.this.activity, new ADSize(AdDimens.fitSize(iw), AdDimens.fitSize(ih)),
                        adId, this, bidType);
            } else {
                this.expressAd = new NativeExpressAD(TencentAdProvider.this.activity, new ADSize(AdDimens.fitSize(iw), AdDimens.fitSize(ih)),
                        adId, this);
            }
        }

        @Override
        void destroy() {
            if (expressView != null) {
                // Nulling the view after destroy makes later destroy calls no-ops.
                expressView.destroy();
                expressView = null;
            }
        }

        // Closes the ad if it has not been exposed yet and is still the current native slot.
        private void onTimeout() {
            if (!exposed && TencentAdProvider.this.expressSlot == this) {
                TencentAdProvider.this.releaseSlot(10, 8, "timeout");
            }
        }

        /**
         * Shows the view at the play offsets and starts a 3000 ms timer. If there is no view, the
         * play is closed with state 8 and "play_err" instead.
         */
        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                if (expressView != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = offsetX;
                    params.topMargin = offsetY;
                    TencentAdProvider.this.prepareContainer(10, params);
                    TencentAdProvider.this.attachView(10, expressView);
                    // The timer is never cancelled; the checks in onTimeout decide whether it
                    // still applies when it fires.
                    DAManager.getInstance().getHandler().postDelayed(this::onTimeout, 3000L);
                } else {
                    TencentAdProvider.this.releaseSlot(10, 8, "play_err");
                }
            }
        }

        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            reportTime = startTime;
            // Requests a single ad, which arrives in onADLoaded.
            expressAd.loadAD(1);
        }

        @Override
        JSONObject buildReportJson() {
            if (reportTime != 0 && placement != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                    json.put("bt", placement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }

        @Override
        void sendBidResult(int result) {

            log("express bid r:" + result + " e:" + ecpm);
            // Bid notices need the view, so before it exists they are dropped after logging.
            if (expressView != null) {
                if (result == 0) {
                    expressView.sendWinNotification(ecpm);
                } else {
                    expressView.sendLossNotification(ecpm, result, "");
                }
            }
        }

        @Override
        public int getEcpm() {
            if (expressView != null) {
                ecpm = expressView.getECPM();
            }
            return ecpm;
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> nativeExpressADViewList) {
            log("onLoadSuccess:" + adId + " " + nativeExpressADViewList.size());
            // An empty list is a load failure. Otherwise only the first view is kept and rendered,
            // and the outcome comes later through onRenderSuccess or onRenderFail.
            if (nativeExpressADViewList.size() == 0) {
                notifyLoadFail("null");
            } else {
                expressView = nativeExpressADViewList.get(0);
                expressView.render();
            }
        }

        /**
         * Load success is signalled on render, not on receipt, so a cached native slot always has
         * a rendered view.
         */
        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            log("onRenderSuccess:" + adId);
            notifyLoadSuccess();
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            log("onExposed:" + adId);
            notifyExposure();
        }


        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            notifyClick();
            log("onClick:" + adId);
        }

        /**
         * Closes with state 2 through releaseSlot, which destroys this slot's view when it is the
         * current native slot.
         */
        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            log("onAdClosed:" + adId);
            TencentAdProvider.this.releaseSlot(10, 2, "close2");
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            log("onADLeftApplication:" + adId);
        }


        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            log("onRenderFail:" + adId);
            notifyLoadFail("render");
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            log("onADOpenOverlay:" + adId);
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            log("onADCloseOverlay:" + adId);
        }


        @Override
        public void onNoAD(AdError adError) {
            log("onNoAD:" + adId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
            notifyLoadFail(adError.getErrorMsg());
        }

        @Override
        public void setBidEcpm(int ecpm) {
            if (expressView != null) {
                expressView.setBidECPM(ecpm);
            }
        }
    }


    /**
     * Native template ad without bidding, built when payload v is not 3. Its loader is created in
     * load, and the per-ad event listener is attached right after render is called on the first
     * ad. It has no bid hooks, so getEcpm returns 0.
     */
    private class NativeExpress2Slot extends NativeExpressSlotBase {
        private NativeExpressADData2 expressData;
        private NativeExpressAD2 expressAd2;

        NativeExpress2Slot(int iw, int ih, String adId) {
            super(10, adId);
            this.width = iw;
            this.height = ih;
        }

        @Override
        void destroy() {
            if (expressData != null) {
                expressData.destroy();
                expressData = null;
            }
        }

        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                // Both the ad data and its view must exist; if either is missing, the play is
                // closed with state 8.
                if (expressData != null && expressData.getAdView() != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = offsetX;
                    params.topMargin = offsetY;
                    TencentAdProvider.this.prepareContainer(10, params);
                    TencentAdProvider.this.attachView(10, expressData.getAdView());
                } else {
                    TencentAdProvider.this.releaseSlot(10, 8, "play_err");
                }
            }
        }

        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            // Each load builds a new loader whose listener reports into this slot.
            expressAd2 = new NativeExpressAD2(TencentAdProvider.this.activity, adId, new NativeExpressAD2.AdLoadListener() {
                @Override
                public void onLoadSuccess(List<NativeExpressADData2> list) {
                    log("onLoadSuccess:" + adId + " " + list.size());
                    if (list.size() == 0) {
                        notifyLoadFail("null");
                    } else {
                        expressData = list.get(0);
                        expressData.render();
                        // Exposure, click, close and render results all come through this per-ad
                        // listener. As in NativeExpressSlot, load success waits for the render
                        // result.
                        expressData.setAdEventListener(new AdEventListener() {
                            @Override
                            public void onExposed() {
                                log("onExposed:" + adId);
                                notifyExposure();
                            }

                            @Override
                            public void onClick() {
                                notifyClick();
                                log("onClick:" + adId);
                            }

                            @Override
                            public void onAdClosed() {
                                log("onAdClosed:" + adId);
                                TencentAdProvider.this.releaseSlot(10, 2, "close2");
                            }

                            @Override
                            public void onRenderSuccess() {
                                log("onRenderSuccess:" + adId);
                                notifyLoadSuccess();
                            }

                            @Override
                            public void onRenderFail() {
                                log("onRenderFail:" + adId);
                                notifyLoadFail("render");
                            }
                        });
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD:" + adId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    notifyLoadFail(adError.getErrorMsg());
                }
            });
            // The size is set before loadAd, using the same fitSize scaling as NativeExpressSlot,
            // and one ad is requested.
            expressAd2.setAdSize(AdDimens.fitSize(width), AdDimens.fitSize(height));
            expressAd2.loadAd(1);
        }
    }


    /**
     * Shared state for both native variants, so that play and releaseSlot can handle either one
     * through the single expressSlot field.
     */
    private abstract class NativeExpressSlotBase extends AdSlotBase {
        protected int width;
        protected int height;

        /**
         * Set by play from the payload's x and y, and used by show as the view's left and top
         * margins.
         */
        protected int offsetX;
        protected int offsetY;

        NativeExpressSlotBase(int adType, String adId) {
            super(adType, adId);
        }

        /**
         * Redeclared abstract so that each native variant must free its own SDK object.
         */
        abstract void destroy();

    }


    /**
     * Full-screen splash ad with bidding. load only fetches the ad, show places it in the host's
     * splash container, and dismissal reports the close itself before releasing the slot.
     */
    private class SplashSlot extends AdSlotBase implements SplashADListener {
        private SplashAD splashAd;
        private long reportTime;
        private long startTime;
        private String placement;
        private String token;

        SplashSlot(String adId, long reportTime, String bidType, String placement) {
            super(4, adId);
            this.placement = placement;
            this.startTime = reportTime;

            if (bidType != null) {
                splashAd = new SplashAD(TencentAdProvider.this.activity, adId, this, 0, null, null, bidType);
            } else {
                splashAd = new SplashAD(TencentAdProvider.this.activity, adId, this);
            }
        }

        /**
         * The type 4 container is prepared with match-parent size before the SDK shows into
         * adHost's splash container.
         */
        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                TencentAdProvider.this.prepareContainer(4, params);
                splashAd.showFullScreenAd(TencentAdProvider.this.adHost.getSplashContainer());
            }
        }

        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            reportTime = startTime;
            // Fetches the ad without showing it, so that show can present it later.
            splashAd.fetchFullScreenAdOnly();
        }

        /**
         * Returns null until load has run or when no placement was given.
         */
        @Override
        JSONObject buildReportJson() {
            if (reportTime != 0 && placement != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                    json.put("bt", placement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }


        @Override
        void sendBidResult(int result) {
            log("splash bid r:" + result + " e:" + ecpm);
            if (result == 0) {
                splashAd.sendWinNotification(ecpm);
            } else {
                splashAd.sendLossNotification(ecpm, result, "");
            }

        }

        @Override
        public int getEcpm() {
            ecpm = splashAd.getECPM();
            return ecpm;
        }

        /**
         * The SDK's expiry time is only logged. Cached slots expire only through isExpired in
         * isPreloaded.
         */
        @Override
        public void onADLoaded(long expireTimestamp) {
            log("onADLoaded:" + adId + " " + expireTimestamp);
            notifyLoadSuccess();
        }

        @Override
        public void onADExposure() {
            log("onADExposure:" + adId);
        }

        /**
         * Exposure is signalled on present; onADExposure only logs.
         */
        @Override
        public void onADPresent() {
            log("onADPresent:" + adId);
            notifyExposure();
        }

        @Override
        public void onADClicked() {
            log("onADClicked:" + adId);
            notifyClick();
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            log("onADTick:" + adId + " " + millisUntilFinished);
        }

        /**
         * Reports the close with state 2 and clears playCallback first, so the releaseSlot call
         * that follows finds no callback and does not report again.
         */
        @Override
        public void onADDismissed() {
            log("onADDismissed:" + adId);
            if (playCallback != null) {
                playCallback.onClose(2, "", buildEcpmJson());
                playCallback = null;
            }
            TencentAdProvider.this.releaseSlot(4, 2, "skip");
        }

        @Override
        public void onNoAD(AdError adError) {
            log("onNoAD::" + adId + " code = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
            notifyLoadFail(adError.getErrorMsg());
        }

        @Override
        public void setBidEcpm(int ecpm) {
            if (splashAd != null) {
                splashAd.setBidECPM(ecpm);
            }
        }
    }


    /**
     * Interstitial with bidding, built when payload v is 3. Receiving the ad and caching its video
     * only log; load success waits for onRenderSuccess. Closing reports state 2 directly, because
     * the slot is not held in a field.
     */
    private class InterstitialSlot extends AdSlotBase implements UnifiedInterstitialADListener {
        private UnifiedInterstitialAD interstitialAd;
        private String bidType;
        private String placement;
        private String token;
        private long startTime;
        private long reportTime;

        InterstitialSlot(String adId, long reportTime, String bidType, String placement) {
            super(3, adId);
            this.bidType = bidType;
            this.placement = placement;
            this.startTime = reportTime;
            if (bidType != null) {
                this.interstitialAd = new UnifiedInterstitialAD(TencentAdProvider.this.activity, adId, this, null, bidType);

            } else {
                this.interstitialAd = new UnifiedInterstitialAD(TencentAdProvider.this.activity, adId, this);
            }
        }

        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                interstitialAd.show(TencentAdProvider.this.activity);
            }
        }

        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            token = XFramework.getString("prop.da.uToken", null);
            reportTime = startTime;
            // Video plays muted both on autoplay and on the detail page. The options are set
            // before every load request.
            interstitialAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .setAutoPlayPolicy(1)
                    .build());
            interstitialAd.loadAD();
        }

        @Override
        JSONObject buildReportJson() {
            if (reportTime != 0 && placement != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("S", reportTime);
                    json.put("t", token);
                    json.put("bt", placement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
            return null;
        }


        @Override
        void sendBidResult(int result) {
            log("interstitial bid r:" + result + " e:" + ecpm);
            if (result == 0) {
                interstitialAd.sendWinNotification(ecpm);
            } else {
                interstitialAd.sendLossNotification(ecpm, result, "");
            }

        }

        @Override
        public int getEcpm() {
            ecpm = interstitialAd.getECPM();
            return ecpm;
        }

        /**
         * Logs the video duration and price level only; this event does not signal load success.
         */
        @Override
        public void onADReceive() {
            log("onADReceive: " + adId + " vdoDuration:" + interstitialAd.getVideoDuration()
                    + ", ECPMLevel " + interstitialAd.getECPMLevel());
        }

        @Override
        public void onVideoCached() {
            log("onVideoCached:" + adId);
        }

        @Override
        public void onADExposure() {
            notifyExposure();
            log("onShow:" + adId);
        }

        @Override
        public void onADClicked() {
            notifyClick();
            log("onClick:" + adId);
        }

        /**
         * Always closes with state 2, however far the ad got. No releaseSlot follows, because
         * interstitials have no field to clear.
         */
        @Override
        public void onADClosed() {
            log("onClose:" + adId);
            if (playCallback != null) {
                playCallback.onClose(2, "", buildEcpmJson());
                playCallback = null;
            }
        }

        @Override
        public void onADLeftApplication() {
            log("onADLeftApplication:" + adId);
        }

        @Override
        public void onADOpened() {
            log("onADOpened:" + adId);
        }

        @Override
        public void onNoAD(AdError adError) {
            log("onError:" + adId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
            notifyLoadFail(adError.getErrorMsg());
        }

        /**
         * This is where an interstitial counts as loaded.
         */
        @Override
        public void onRenderSuccess() {
            log("onRenderSuccess:" + adId);
            notifyLoadSuccess();
        }

        @Override
        public void onRenderFail() {
            log("onRenderFail:" + adId);
            notifyLoadFail("renderFail");
        }

        @Override
        public void setBidEcpm(int ecpm) {
            if (interstitialAd != null) {
                interstitialAd.setBidECPM(ecpm);
            }
        }
    }


    /**
     * Half-screen interstitial without bidding, built when payload v is not 3. The SDK object and
     * its listener are created in load, and load success is signalled on render success. It has no
     * bid hooks, so getEcpm returns 0.
     */
    private class ExpressInterstitialSlot extends AdSlotBase {
        private ExpressInterstitialAD halfScreenAd;

        ExpressInterstitialSlot(String adId) {
            super(3, adId);
        }

        @Override
        void show() {
            loadCallback = null;
            if (playCallback != null) {
                halfScreenAd.showHalfScreenAD(TencentAdProvider.this.activity);
            }
        }

        @Override
        void load(int curPlayState) {
            super.load(curPlayState);
            halfScreenAd = new ExpressInterstitialAD(TencentAdProvider.this.activity, adId, new ExpressInterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    log("onAdLoaded: " + adId + " vdoDuration:" + halfScreenAd.getVideoDuration()
                            + ", ECPMLevel " + halfScreenAd.getECPMLevel());
                }

                @Override
                public void onClick() {
                    notifyClick();
                    log("onClick:" + adId);
                }

                // Closes with state 2 whether or not the video completed; completed is set but not
                // used for the state.
                @Override
                public void onClose() {
                    log("onClose:" + adId);
                    if (playCallback != null) {
                        playCallback.onClose(2, "", buildEcpmJson());
                        playCallback = null;
                    }
                }

                // Errors are always passed to notifyLoadFail, even while a play is in progress.
                @Override
                public void onError(AdError adError) {
                    notifyLoadFail(adError.getErrorMsg());
                    log("onError:" + adId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }

                @Override
                public void onExpose() {
                    log("onExpose:" + adId);
                }

                @Override
                public void onRenderFail() {
                    log("onRenderFail:" + adId);
                    notifyLoadFail("renderFail");
                }

                @Override
                public void onRenderSuccess() {
                    log("onRenderSuccess:" + adId);
                    notifyLoadSuccess();
                }

                @Override
                public void onShow() {
                    notifyExposure();
                    log("onShow:" + adId);
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + adId);
                }

                @Override
                public void onVideoComplete() {
                    completed = true;
                    log("onVideoComplete:" + adId);
                }
            });
            // Video is muted on autoplay and on the detail page, under the ALWAYS autoplay policy,
            // before the half-screen ad is requested.
            halfScreenAd.setVideoOption(new VideoOption2.Builder()
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                    .build());
            halfScreenAd.loadHalfScreenAD();
        }
    }

}

/*
 * Robolectric tests that drive the app's JavaScript bridge the way the page does, through
 * AppTest.js, and check the synchronous answers, the values passed back to page callbacks, and the
 * effects on screens, preferences, files and the statistics SDK. Each test opens the main screen
 * first. call requires a code of 0 and unwraps the data field, while last reads the newest
 * callback value. The Umeng shadow replaces MobclickAgent's static methods and records their calls
 * as strings in one shared list, which the statistics test clears before use.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.activities.WebPageActivity;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import start.Phone;

/** The page's everyday bridge calls: sharing, storage, device facts, web pages, statistics, keys, screen helpers. */
@Config(shadows = BridgeTest.Umeng.class, instrumentedPackages = "com.umeng.analytics")
public class BridgeTest extends AppTest {

    /** Records what the app hands to the statistics SDK. */
    @Implements(MobclickAgent.class)
    public static class Umeng {
        /**
         * Static, so it outlives a single test; a test must clear it before asserting on it.
         */
        static final List<String> seen = new ArrayList<>();

        @Implementation
        protected static void onPageStart(String page) { seen.add("start " + page); }

        @Implementation
        protected static void onPageEnd(String page) { seen.add("end " + page); }

        @Implementation
        protected static void onEvent(Context context, String id) { seen.add("event " + id); }

        /**
         * Params are recorded through Map.toString, which is why a one-entry map is expected as
         * {way=wx}.
         */
        @Implementation
        protected static void onEventObject(Context context, String id, Map<String, Object> params) { seen.add("event " + id + " " + params); }
    }

    /** The page calls the bridge synchronously: the data of the answer. */
    private Object call(String method, String arg) throws JSONException {
        // The answer is a JSON object with a numeric code and an optional data field; opt gives
        // null when data is absent.
        JSONObject answer = new JSONObject(js(method, arg));
        // The whole answer is the failure message, so a non-zero code shows what the bridge sent.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.opt("data");
    }

    private Object last() {
        // Throws if the page has received nothing yet.
        return pageGot.get(pageGot.size() - 1);
    }

    /**
     * Compared as text, so key order and spacing in the callback value matter.
     */
    private static final String SHARED = "{\"code\":\"success\",\"message\":\"分享成功\"}";

    @Test
    public void shareOffersFriendOrGroupAndShareMiniSendsAtOnce() throws Exception {
        openMain();
        // A share takes five comma-separated fields in one string and opens a popup to pick a
        // target.
        call("share", "\"https://app.example/s,qq123,充电优惠,快来充电,https://app.example/i.png\"");
        assertNotNull(phone.popup());
        // Nothing reaches the page while the popup waits for a choice.
        assertTrue(pageGot.isEmpty());
        phone.tap("tv_share_wx_friend");
        // no WeChat on the phone: the user is told; the page hears success all the same
        assertEquals(Collections.singletonList("请先安装微信"), phone.toasts());
        assertEquals(Collections.singletonList(SHARED), pageGot);
        // Cancel closes the popup without adding to pageGot.
        phone.tap("cancle_share_btn");
        assertNull(phone.popup());

        // shareMini sends at once, with no popup, and gives the page the same success text.
        call("shareMini", "\"x,gh_0123456789ab,pages/station/index,充电站,https://app.example/i.png\"");
        assertNull(phone.popup());
        assertEquals(Collections.singletonList("请先安装微信"), phone.toasts());
        assertEquals(Arrays.asList(SHARED, SHARED), pageGot);

        // too few fields: the page is told, nothing is shared
        String refused = "{\"code\":\"failed\",\"message\":\"分享参数错误\"}";
        // Two fields are too few for either method; both still answer code 0 and report the
        // refusal through the callback.
        call("share", "\"https://app.example/s,qq123\"");
        call("shareMini", "\"x,gh_0123456789ab\"");
        assertNull(phone.popup());
        assertEquals(Arrays.asList(SHARED, SHARED, refused, refused), pageGot);
    }

    @Test
    public void pageStorageSaveGetSetReadClearDelete() throws Exception {
        openMain();
        // The argument is split on ",==": "token,==abc" stores abc under token.
        call("saveItem2Native", "\"token,==abc\"");
        assertEquals("abc", call("getNativeItem", "\"token\""));
        // readItemFromNative answers through the callback as {"content": value}, while
        // getNativeItem returns the value directly.
        call("readItemFromNative", "\"token\"");
        assertEquals("{\"content\":\"abc\"}", last());
        // A missing key reads as an empty string, not null.
        assertEquals("", call("getNativeItem", "\"nothing\""));

        assertEquals(true, call("setNativeItem", "{\"key\":\"userId\",\"value\":\"42\"}"));
        assertEquals("42", call("getNativeItem", "\"userId\""));
        // Each rejected argument still answers code 0, with data false: text that is not an
        // object, no key, an empty key, and no argument at all.
        for (String bad : new String[]{"\"not json\"", "{\"value\":\"7\"}", "{\"key\":\"\",\"value\":\"7\"}", null}) {
            assertEquals(bad, false, call("setNativeItem", bad));
        }

        // clearNativeItem and deleteItemFromNative each remove a single key.
        call("clearNativeItem", "\"token\"");
        assertEquals("", call("getNativeItem", "\"token\""));
        call("deleteItemFromNative", "\"userId\"");
        call("readItemFromNative", "\"userId\"");
        assertEquals("{\"content\":\"\"}", last());
    }

    @Test
    public void clearItemsKeepsTheFileCacheClearAllEmptiesIt() throws Exception {
        openMain();
        // A file under page/ in the cache directory, which clearItemsFromNative keeps and
        // clearAllNativeItems deletes.
        File cached = new File(phone.app.getCacheDir(), "page/list.json");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "[]".getBytes());
        call("setNativeItem", "{\"key\":\"a\",\"value\":\"1\"}");
        call("clearItemsFromNative", null);
        assertEquals("", call("getNativeItem", "\"a\""));
        assertTrue(cached.exists());

        call("setNativeItem", "{\"key\":\"a\",\"value\":\"1\"}");
        call("clearAllNativeItems", null);
        assertEquals("", call("getNativeItem", "\"a\""));
        assertFalse(cached.exists());
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        // With ANDROID_ID unset, getDeviceId has to produce its own id.
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        openMain();
        // no Android id: an id is made once and kept
        String id = (String) call("getDeviceId", null);
        // The generated form is "android-" plus 36 hex digits and dashes, the length of a textual
        // UUID.
        assertTrue(id, id.matches("android-[0-9a-f-]{36}"));
        // A second call returns the same id, so it is kept rather than made anew.
        assertEquals(id, call("getDeviceId", null));
        // Once ANDROID_ID is set it takes precedence over the kept id, with the same "android-"
        // prefix.
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("android-a1b2c3d4e5f60718", call("getDeviceId", null));

        // getDeviceInfo answers through the callback with a JSON string.
        call("getDeviceInfo", null);
        JSONObject info = new JSONObject((String) last());
        // deviceNo is the raw ANDROID_ID, without the prefix getDeviceId adds.
        assertEquals("a1b2c3d4e5f60718", info.getString("deviceNo"));
        // versionCode carries the OS release string, not an app version.
        assertEquals(Build.VERSION.RELEASE, info.getString("versionCode"));
        assertEquals(Build.BRAND + "/" + Build.MODEL, info.getString("terminalBrand") + "/" + info.getString("terminalModel"));

        assertEquals("2.1.0", call("getAppVersion", null));
        Resources res = phone.app.getResources();
        // The expected value comes from the same platform dimension Utils.getStatusBarHeight
        // reads, compared as a string.
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(String.valueOf(statusBar), call("getStatusHeight", null));
        // The safe-area height answers a number, unlike the status-bar height, which answers text.
        assertEquals(0, call("getSafeAreaHeight", null));
        assertEquals("yunkuaichong", call("getAppScheme", null));
        // The sync echo uses full-width brackets and the async one ASCII brackets with spaces, so
        // both are compared literally.
        assertEquals("hi［syn call］", call("testSyn", "\"hi\""));
        call("testAsyn", "\"hi\"");
        assertEquals("hi [ asyn call]", last());
    }

    @Test
    public void networkType() throws Exception {
        openMain();
        ConnectivityManager cm = phone.app.getSystemService(ConnectivityManager.class);
        // Each row is the connection type, the mobile subtype (0 for Wi-Fi) and the expected
        // label.
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, "WIFI"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "3G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "5G"}};
        for (Object[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (int) c[0], (int) c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], call("getNetworkType", null));
        }
        // With no active network the bridge answers a message instead of an empty string.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("未获取到网络类型", call("getNetworkType", null));
    }

    @Test
    public void webPagesInANativeScreenAndOnlineService() throws Exception {
        openMain();
        // The argument is "title,==url"; without a title the screen shows a default title instead.
        call("loadPageInNative", "\"充电须知,==http://127.0.0.1:9/notice.html\"");
        assertPage("充电须知", "http://127.0.0.1:9/notice.html");
        phone.back();
        call("loadPageInNative", "\"http://127.0.0.1:9/notice.html\"");
        assertPage("秦充电", "http://127.0.0.1:9/notice.html");
        phone.back();

        // The query holds userId, userName and phone in that order, taken from userId, userAccount
        // and userPhone.
        String service = "https://wx.service-host.example/app/online_service.html?userId=7&userName=alice&phone=13800000000";
        call("callOnlineService", "{\"userId\":\"7\",\"userAccount\":\"alice\",\"userPhone\":\"13800000000\"}");
        assertPage("在线客服", service);
        phone.back();
        // the page may open the service by its url: the details go in the service's order
        call("loadPageInNative", "\"客服,==https://wx.service-host.example/app/online_service.html?phone=13800000000&userName=alice&userId=7\"");
        // The page's title is replaced by the service title and the query is rearranged into the
        // service's order.
        assertPage("在线客服", service);
    }

    @Test
    public void nativeWebPageGoesBackInThePageThenCloses() throws Exception {
        openMain();
        call("loadPageInNative", "\"帮助,==http://127.0.0.1:9/help.html\"");
        // Navigating inside the web view gives it history to go back through.
        phone.follow("http://127.0.0.1:9/help/faq.html");
        // While the web view has history, top_back goes back in it and the screen stays.
        phone.tap("top_back");
        assertPage("帮助", "http://127.0.0.1:9/help.html");
        // With no history left, top_back closes the screen and MainActivity is in front again.
        phone.tap("top_back");
        phone.front(MainActivity.class);
    }

    private void assertPage(String title, String url) {
        WebPageActivity page = phone.front(WebPageActivity.class);
        assertEquals(title, ((TextView) phone.find("top_title")).getText().toString());
        assertEquals(url, ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.web_page)).getUrl());
    }

    @Test
    public void statisticsReachTheStatisticsSdk() throws Exception {
        openMain();
        Umeng.seen.clear();
        // Calls without a page name or event id are dropped, leaving no entry in seen.
        call("onPageStarted", "\"StationPage\"");
        call("onPageStopped", "\"StationPage\"");
        call("onPageStarted", null);
        call("onStatisticsEvent", "{\"id\":\"scan_click\"}");
        // With params the event goes to onEventObject; without them it goes to onEvent, as the
        // recorded texts show.
        call("onStatisticsEvent", "{\"id\":\"pay_click\",\"params\":{\"way\":\"wx\"}}");
        call("onStatisticsEvent", null);
        assertEquals(Arrays.asList("start StationPage", "end StationPage", "event scan_click", "event pay_click {way=wx}"), Umeng.seen);
    }

    @Test
    public void aesKeyIsStoredEncryptedAndReadBack() throws Exception {
        // The property supplies the key the app encrypts with; finally clears it so later tests
        // run without it.
        System.setProperty("ykc.aesKey", "t5-test-key-0016");
        try {
            openMain();
            call("setAesKey", "\"page-key-2024\"");
            // The stored preference must be non-empty and must not contain the plain key text.
            String stored = PreferencesUtil.readString(phone.app, "aes_key", "");
            assertFalse(stored, stored.isEmpty() || stored.contains("page-key"));
            assertEquals("page-key-2024", call("getAesKey", null));
            // An empty key is ignored and the earlier one remains.
            call("setAesKey", "\"\"");
            assertEquals("page-key-2024", call("getAesKey", null));
        } finally {
            System.clearProperty("ykc.aesKey");
        }
    }

    @Test
    public void screenHelpers() throws Exception {
        MainActivity main = openMain();
        // "1" shows the progress dialog and "0" hides it.
        call("showProgress", "\"1\"");
        assertNotNull(phone.dialog());
        call("showProgress", "\"0\"");
        assertNull(phone.dialog());

        View decor = main.getWindow().getDecorView();
        // "dark" sets the light-status-bar flag, which draws dark icons; "light" clears it.
        call("setStatusBar", "\"dark\"");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        call("setStatusBar", "\"light\"");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Without the WeChat package nothing outside the app is launched; once installed, the
        // launch targets that package.
        call("openWeChat", null);
        assertNull(phone.outside);
        phone.install(Phone.WECHAT);
        call("openWeChat", null);
        assertEquals("com.tencent.mm", phone.outside.intent.getComponent().getPackageName());
        phone.back();

        // Exiting is observed through the Phone host's exited flag.
        call("exitApp", null);
        assertTrue(phone.exited);
    }
}

/*
 * Checks what the main screen's web view is asked to load. This can be the downloaded front-end
 * package, the bundled asset, a server url from loadLocalUrl, or a route built from a deep link or
 * launcher shortcut. Every check reads the last url requested from the Robolectric shadow behind
 * the SDK web view, not what rendered. The back key goes back in the page off the main tabs and
 * exits on a second press on them. A main-frame load error shows the load-failed view, and refresh
 * clears it. openBy presets consent and clicks through the splash so that a link or shortcut can
 * start the app cold.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;

import backend.Backend;

/** Main screen: which front end it loads, links and shortcuts, the back key, the load-failed view. */
public class MainScreenTest extends AppTest {

    /**
     * The SDK view is cast to the platform WebView so that the Robolectric shadow can be used on
     * it.
     */
    private ShadowWebView engine() {
        return shadowOf((android.webkit.WebView) phone.web().getView());
    }

    /** The url the main screen last asked its web view to load. */
    private String loaded() {
        return engine().getLastLoadedUrl();
    }

    /** Consent given before; the user opens the app by this intent and skips the splash ad. */
    private MainActivity openBy(Intent intent) {
        // Saved before phone.open because the launch reads it to skip the terms screen.
        PreferencesUtil.saveBoolean(phone.app, "20220406", false);
        phone.open(intent);
        assertTrue(phone.waitFor(20000, () -> {
            // front() can be null between screens, and skip is clicked on any poll where it is
            // shown.
            View skip = phone.front() == null ? null : phone.front().findViewById(R.id.tv_loading_skip);
            if (skip != null && skip.isShown()) skip.performClick();
            return phone.front() instanceof MainActivity;
        }));
        return (MainActivity) phone.front();
    }

    @Test
    public void loadsTheDownloadedPackageThenASetServerUrl() {
        openMain();
        String url = loaded();
        // The url points at the unpacked package under .H5/<version>/VUE-APP, and the next line
        // proves the file is on disk.
        assertTrue(url, url.matches("file:/.*/\\.H5/23\\.10\\.08\\.01/VUE-APP/index\\.html"));
        assertTrue(new File(url.substring("file:".length())).isFile());

        js("loadLocalUrl", "\"http://127.0.0.1:9/app/\"");
        assertEquals("http://127.0.0.1:9/app/", loaded());
    }

    @Test
    public void loadsTheBundledPageWithoutANewerPackage() {
        // With no package version offered by the backend, the app falls back to the asset copy.
        Backend.setH5Version(null);
        openMain();
        assertEquals("file:////android_asset/VUE-APP/index.html", loaded());
    }

    @Test
    public void stationLinkOpensTheStationDetailColdAndWarm() throws Exception {
        MainActivity main = openBy(new Intent(Intent.ACTION_VIEW, Uri.parse("yunkuaichong://station?stationId=S1001")));
        assertStationRoute("S1001");

        // A link that arrives while running reuses the same MainActivity and only changes the
        // loaded route.
        phone.link("yunkuaichong://station?stationId=S2002");
        assertSame(main, phone.front());
        assertStationRoute("S2002");
        // a later shortcut opens no station
        phone.open(phone.shortcut("nearby"));
        assertTrue(loaded(), loaded().endsWith("/VUE-APP/index.html#/StationPage"));
    }

    /**
     * Splits the url at the route, for example index.html#/ElecListDetail?YKCParams=%7B...%7D, and
     * URL-decodes the second part to JSON such as {"stationId":"S1001","comeFromH5":true}.
     */
    private void assertStationRoute(String stationId) throws Exception {
        String[] parts = loaded().split("#/ElecListDetail\\?YKCParams=");
        assertTrue(loaded(), parts[0].endsWith("/VUE-APP/index.html") && parts.length == 2);
        JSONObject params = new JSONObject(URLDecoder.decode(parts[1], "UTF-8"));
        assertEquals(stationId, params.getString("stationId"));
        assertTrue(params.getBoolean("comeFromH5"));
    }

    @Test
    public void shortcutsOpenScanAndNearby() throws Exception {
        MainActivity main = openBy(phone.shortcut("scan"));
        // The scan shortcut becomes a query parameter, while nearby becomes the #/StationPage
        // route.
        assertTrue(loaded(), loaded().endsWith("/VUE-APP/index.html?shortItemType=scan"));

        phone.open(phone.shortcut("nearby"));
        assertSame(main, phone.front());
        assertTrue(loaded(), loaded().endsWith("/VUE-APP/index.html#/StationPage"));
        // the station page opens in list mode
        assertEquals("{\"code\":0,\"data\":\"\\\"list\\\"\"}", js("getNativeItem", "\"mapModel\""));
    }

    @Test
    public void backKeyGoesBackInThePageOrExitsOnTheSecondPress() {
        Backend.setH5Version(null); // the bundled page: its url holds no folder names
        openMain();
        int[] pageBacks = {0};
        // Replaces the page's h5GoBack handler to count how often the back key hands control to
        // the page.
        phone.web().setPageHandler("h5GoBack", args -> {
            pageBacks[0]++;
            return null;
        });
        String page = loaded();
        // The station route is not a main tab, so back calls h5GoBack once and shows no toast.
        phone.link("yunkuaichong://station?stationId=S1001");
        phone.back();
        assertEquals(1, pageBacks[0]);
        assertTrue(phone.toasts().isEmpty());

        // on a main tab the key does not go back in the page: press twice to exit
        phone.follow(page + "#/Home");
        phone.back();
        assertEquals(Collections.singletonList("再按一次退出程序"), phone.toasts());
        assertFalse(phone.exited);
        phone.back();
        // The second press does not call h5GoBack; the app exits and kills its process.
        assertEquals(1, pageBacks[0]);
        assertTrue(phone.exited);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loadFailedViewShowsOnAPageErrorAndRefreshReloads() {
        openMain();
        String page = loaded();
        View failed = phone.find("view_load_failed");
        assertFalse(failed.isShown());

        // a picture that fails to load does not fail the page
        phone.web().getWebViewClient().onReceivedError(phone.web(), request(page + "img/a.png", false), error());
        assertFalse(failed.isShown());
        phone.web().getWebViewClient().onReceivedError(phone.web(), request(page, true), error());
        assertTrue(failed.isShown());

        // Runs the client callbacks of a good load, then refresh must hide the view and load the
        // same url again.
        engine().performSuccessfulPageLoadClientCallbacks();
        phone.tap("btn_refresh");
        assertFalse(failed.isShown());
        assertEquals(page, loaded());
    }

    /**
     * Builds a minimal request in which only the url and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Error code -2 with a name-not-resolved text, the same for every call.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}

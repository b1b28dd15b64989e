/*
 * Drives the app's splash through Phone and the test backend, then checks what it leaves behind:
 * the ad with its skip countdown, the return from Home, the login with the stored account, how
 * LoginPresenter's result codes keep or wipe the stored session, the upgrade note for the page,
 * and which web page the main screen loads. Each test first sets backend data or preferences and
 * opens the main screen. It then reads the outcome from preferences, the page's native items,
 * files in the external cache or the web view's url. splashAgain repeats the splash on the same
 * phone, so a second backend setting can be checked in the same test.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.activities.LoadingActivity;
import com.jalrodex.yunkuaichong.network.upgrade.FolderUtil;
import com.jalrodex.yunkuaichong.presenter.LoginPresenter;
import com.jalrodex.yunkuaichong.utils.PreferencesH5Util;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.views.interfaces.ILoginView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The splash screen: ad, auto-login, upgrade check, web package; and the rules under them. */
public class SplashTest extends AppTest {
    static final String ACCOUNT = "13800138000";
    static final String CREDENTIALS = "TC854d3f4ff8eafd6d35f2";
    /**
     * The page url the web view keeps when no downloaded package is used; the tests compare it
     * with phone.web().getUrl().
     */
    static final String BUNDLED = "file:////android_asset/VUE-APP/index.html";

    /**
     * A fresh folder for each test, deleted after it, that holds the backend data
     * failUpgradeService writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void adWithCountdownAndSkip() {
        PreferencesUtil.saveBoolean(phone.app, "20220406", false);
        phone.launch();
        LoadingActivity splash = phone.front(LoadingActivity.class);
        TextView skip = splash.findViewById(R.id.tv_loading_skip);
        // Waits up to 30 s of looper and real time until the skip label reads exactly "跳过 3", so
        // the countdown has started at 3.
        assertTrue(phone.waitFor(30000, () -> "跳过 3".equals(skip.getText().toString())));
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_loading_ad)).getDrawable());
        // The ad image has loaded, and the launch logo no longer shows.
        assertFalse(splash.findViewById(R.id.iv_launch_logo).isShown());
        phone.tap("tv_loading_skip");
        // front(Class) throws an AssertionError unless the skip tap left MainActivity in front.
        phone.front(MainActivity.class);
    }

    @Test
    public void comingBackToTheAppGoesOnAndTellsThePageOnceItExists() {
        PreferencesUtil.saveBoolean(phone.app, "20220406", false);
        phone.launch();
        phone.home(); // during the splash: no page yet, the splash goes on
        // The task is still on the stack, so launch only pumps the looper and brings the task
        // back; it starts no new activity.
        phone.launch();
        openMain();
        // A one-element array lets the handler lambda count; one Home-and-back must give exactly
        // one call.
        int[] told = {0};
        phone.web().setPageHandler("backgroundToForeground", args -> ++told[0]);
        phone.home();
        phone.launch();
        assertEquals(1, told[0]);
    }

    @Test
    public void autoLoginWithTheStoredAccountSavesTheSession() throws Exception {
        // Values are stored as JSON strings, quotes included, the same form item reads back.
        PreferencesH5Util.saveString(phone.app, "userAccount", "\"" + ACCOUNT + "\"");
        PreferencesH5Util.saveString(phone.app, "tempCredentials", "\"" + CREDENTIALS + "\"");
        openMain();
        // The user id the backend holds for the stored account.
        assertEquals("\"10001\"", item("userId"));
        assertEquals("\"" + ACCOUNT + "\"", item("userPhone"));
        // The token's value comes from the backend, so only its length is checked.
        assertTrue(item("token").length() > 10);
    }

    /** "0" keeps the session, "00100008" (credentials no longer valid) wipes it, other codes leave it. */
    @Test
    public void loginResultCodes() {
        // Collects "ok" or the error text in call order; the waits count its size, so each login
        // must answer exactly once.
        List<String> got = new ArrayList<>();
        ILoginView view = new ILoginView() {
            public void onLoginSuccess() { got.add("ok"); }
            public void onLoginFailed(String err) { got.add(err); }
            public void showProgress(String msg, boolean cancelable) { }
            public void hideProgress() { }
        };
        // Seeded so the test can see which failures keep these keys and which wipe them.
        PreferencesH5Util.saveString(phone.app, "token", "\"old\"");
        PreferencesH5Util.saveString(phone.app, "registCityId", "\"610100\"");
        // An account the backend does not know: the error is "账号不存在" and the seeded token stays.
        new LoginPresenter(phone.app, view).doLogin("13700000000", CREDENTIALS);
        assertTrue(phone.waitFor(20000, () -> got.size() == 1));
        assertEquals("账号不存在", got.get(0));
        assertEquals("\"old\"", PreferencesH5Util.readString(phone.app, "token", ""));

        // Credentials the backend treats as expired: both seeded keys are removed.
        new LoginPresenter(phone.app, view).doLogin(ACCOUNT, "TC-expired");
        assertTrue(phone.waitFor(20000, () -> got.size() == 2));
        assertEquals("登录过期", got.get(1));
        assertFalse(PreferencesH5Util.containKey(phone.app, "token"));
        assertFalse(PreferencesH5Util.containKey(phone.app, "registCityId"));

        // A good login stores the credentials it used.
        new LoginPresenter(phone.app, view).doLogin(ACCOUNT, CREDENTIALS);
        assertTrue(phone.waitFor(20000, () -> got.size() == 3));
        assertEquals("ok", got.get(2));
        assertEquals("\"" + CREDENTIALS + "\"", PreferencesH5Util.readString(phone.app, "tempCredentials", ""));

        // expiry wipes the account that login saved
        new LoginPresenter(phone.app, view).doLogin(ACCOUNT, "TC-expired");
        assertTrue(phone.waitFor(20000, () -> got.size() == 4));
        assertFalse(PreferencesH5Util.containKey(phone.app, "tempCredentials"));
        assertFalse(PreferencesH5Util.containKey(phone.app, "userAccount"));
    }

    /** A newer app is noted for the page unless the user skipped that version; a forced one always. */
    @Test
    public void upgradeCheckNotesTheUpdateUnlessSkippedOrForced() throws Exception {
        Backend.setLatestAppVersion("9.0.0", false);
        // The skip flag is keyed by version ("skip_" + versionNo), so it covers 9.0.0 alone.
        PreferencesUtil.saveBoolean(phone.app, "skip_9.0.0", true);
        openMain();
        // A non-forced version that was skipped: nothing is noted.
        assertFalse(PreferencesH5Util.containKey(phone.app, "updateInfo"));

        Backend.setLatestAppVersion("9.0.0", true);
        // The forced 9.0.0 is noted even though the same version is skipped, with
        // isForceUpdateFlag "1".
        splashAgain();
        JSONObject info = new JSONObject(PreferencesH5Util.readString(phone.app, "updateInfo", "{}"));
        assertEquals("1", info.getString("isForceUpdateFlag"));

        Backend.setLatestAppVersion("9.1.0", false);
        // The skip_9.0.0 flag does not cover 9.1.0, so it is noted with its version and apk link.
        splashAgain();
        info = new JSONObject(PreferencesH5Util.readString(phone.app, "updateInfo", "{}"));
        assertEquals("9.1.0", info.getString("versionNo"));
        assertEquals(Backend.baseUrl() + "/files/apk/app-9.1.0.apk", info.getString("releaseUrl"));
    }

    /**
     * The server's web package (23.10.08.01, newer than the bundled 23.09.19.01) is downloaded,
     * unpacked, marked whole and loaded; one whose download fails leaves the bundled page.
     */
    @Test
    public void newerWebPackageIsDownloadedAndLoaded() throws Exception {
        openMain();
        File dir = new File(phone.app.getExternalCacheDir(), ".H5/23.10.08.01");
        // The package is unpacked in the external cache under .H5/<version>, and FolderUtil marks
        // that folder whole.
        assertTrue(FolderUtil.isFolderAuthed(dir.getPath()));
        File index = new File(dir, "VUE-APP/index.html");
        assertTrue(Files.readString(index.toPath()).contains("Web 包版本 23.10.08.01"));
        // The page loads from that file: "file:" followed by the absolute path.
        assertEquals("file:" + index, phone.web().getUrl());

        // the server names a package it does not serve (the tab drops out of the link)
        Backend.setH5Version("23.12.01.01\t");
        splashAgain();
        // The old package's folder is gone and no zip is left for the new version, so the bundled
        // page stays.
        assertFalse(dir.exists()); // cleared for the new download
        assertFalse(new File(phone.app.getExternalCacheDir(), ".H5/23.12.01.01\t.zip").exists());
        assertEquals(BUNDLED, phone.web().getUrl());
    }

    @Test
    public void bundledPageWhenNothingNewerOrTheServerFails() throws Exception {
        // The same as the bundled version, so it is not newer.
        Backend.setH5Version("23.09.19.01");
        openMain();
        assertEquals(BUNDLED, phone.web().getUrl());

        // From here on the upgrade service fails; the page stays bundled and no .H5 folder is
        // created.
        failUpgradeService(tmp);
        splashAgain();
        assertEquals(BUNDLED, phone.web().getUrl());
        assertFalse(new File(phone.app.getExternalCacheDir(), ".H5").exists());
    }

    /** Restarts the backend on data whose upgrade service fails: it knows no android app. */
    static void failUpgradeService(TemporaryFolder tmp) throws Exception {
        File data = tmp.newFolder();
        for (String f : new String[]{"users.json", "ads.json", "stations.json"}) {
            Files.copy(new File(Backend.DEFAULT_DATA_DIR, f).toPath(), new File(data, f).toPath());
        }
        // An empty apps map: the service has no entry for the android app.
        Files.writeString(new File(data, "upgrade.json").toPath(), "{\"apps\":{}}");
        // Restarts the backend on this folder; callers then run the splash or checkUpgrade again.
        Backend.start(data);
    }

    /** The splash again, as the main screen opens it; skipped once it can be. */
    private void splashAgain() {
        // Opened on the running stack, as the main screen opens it.
        phone.open(new Intent(phone.app, LoadingActivity.class));
        // Each poll clicks skip if it shows, and succeeds once MainActivity is in front; it waits
        // 20 s at most.
        assertTrue(phone.waitFor(20000, () -> {
            View skip = phone.front().findViewById(R.id.tv_loading_skip);
            if (skip != null && skip.isShown()) skip.performClick();
            return phone.front() instanceof MainActivity;
        }));
    }

    private String item(String key) throws Exception {
        // Calls the page's getNativeItem with the key as a JSON string, e.g. "\"token\"", and
        // returns the "data" field of the JSON answer with its quotes kept.
        return new JSONObject(js("getNativeItem", "\"" + key + "\"")).getString("data");
    }
}

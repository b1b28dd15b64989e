/*
 * Drives the page's checkUpgrade and jumpToUpgrade calls and checks the dialog, toasts and
 * download request they produce. Each test sets the backend's latest version first. assertDownload
 * then reads the single request held by Robolectric's DownloadManager and checks its url, its apk
 * type and its destination in the app's external downloads folder.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import backend.Backend;

/** App upgrade from the page: check, dialog, download through the system DownloadManager. */
public class UpgradeTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkUpgradeOffersTheNewVersionAndDownloadsIt() {
        // Not forced: the dialog shows the version, a release note and a button to put it off.
        Backend.setLatestAppVersion("9.0.0", false);
        openMain();
        js("checkUpgrade", null);
        assertTrue(phone.waitFor(20000, () -> phone.screen().contains("发现新版本 9.0.0")));
        assertTrue(phone.screen().contains("路线规划可添加途经充电站"));
        // button2 is the dialog's "later" button; button1 starts the download.
        assertTrue(phone.find("android:button2").isShown()); // later
        phone.tap("android:button1");
        assertDownload(Backend.baseUrl() + "/files/apk/app-9.0.0.apk", "app-9.0.0.apk");

        // a forced update can't be put off
        Backend.setLatestAppVersion("9.0.0", true);
        js("checkUpgrade", null);
        assertTrue(phone.waitFor(20000, () -> phone.screen().contains("发现新版本 9.0.0")));
        // With a forced update, the later button is hidden.
        assertFalse(phone.find("android:button2").isShown());
        phone.tap("android:button1"); // the download starts over
        // Still only one request, so the first download was replaced rather than added to.
        assertDownload(Backend.baseUrl() + "/files/apk/app-9.0.0.apk", "app-9.0.0.apk");
    }

    @Test
    public void checkUpgradeSaysLatestOrFailed() throws Exception {
        openMain(); // the server's latest is this app's 2.1.0
        // Drains earlier toasts so that the waits below see only new ones.
        phone.toasts();
        js("checkUpgrade", null);
        assertTrue(phone.waitFor(20000, () -> phone.toasts().contains("当前版本是最新版本")));

        SplashTest.failUpgradeService(tmp);
        js("checkUpgrade", null);
        // Once the service fails, the same call ends in a failure toast.
        assertTrue(phone.waitFor(20000, () -> phone.toasts().contains("检查版本更新失败")));
    }

    @Test
    public void jumpToUpgradeDownloadsTheGivenPackage() {
        openMain();
        String url = Backend.baseUrl() + "/files/apk/app-2.1.0.apk";
        js("jumpToUpgrade", "\"" + url + "\"");
        // The second call replaces the first download, so assertDownload still finds one request.
        js("jumpToUpgrade", "\"" + url + "\""); // asked again: the first download makes way
        assertDownload(url, "app-2.1.0.apk");
    }

    private void assertDownload(String url, String file) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) phone.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one pending request; Phone's constructor resets the counter, so request ids
        // start at 1.
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = null;
        // A replaced download leaves a gap: after two requests with the first removed, id 1 gives
        // null and id 2 is found.
        for (long id = 1; request == null; id++) request = dm.getRequest(id);
        ShadowDownloadManager.ShadowRequest r = shadowOf(request);
        assertEquals(url, r.getUri().toString());
        assertEquals("application/vnd.android.package-archive", r.getMimeType());
        File dest = new File(phone.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file);
        // The request holds a file Uri, so its path is compared with the file's URI path.
        assertEquals(dest.toURI().getPath(), r.getDestination().getPath());
    }
}

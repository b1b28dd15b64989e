/*
 * Drives the page bridge through js(...) and checks two things: the answers collected in pageGot,
 * and the intent that leaves the app in phone.outside.intent. The features covered are taking or
 * picking a picture, dialing, location fixes with their permission prompts, and handing a route to
 * a map app or to the in-app navigation screen. Answers pile up in pageGot in call order, so each
 * check indexes it by how many page calls came before. Permissions are granted or denied on the
 * Robolectric shadow either before or after a page call, and that order decides which dialog or
 * result appears.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.jalrodex.yunkuaichong.activities.AMapNavActivity;
import com.jalrodex.yunkuaichong.utils.Locater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The page's use of the phone: pictures, calls, location and permissions, map apps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceFeaturesTest extends AppTest {
    /**
     * Gives each test a fresh folder for the files handed back as camera or album results; JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The fine and coarse permissions are always granted together, and checkLocationPermission
     * requests them in this order.
     */
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * Puts the timeout back to 10 000 ms because getLocationTimesOutAsSet shortens it through the
     * page's setLocationTimeout.
     */
    @After
    public void defaultTimeout() {
        Locater.getInstance().setTimeout(10000); // the locater outlives the test
    }

    @Test
    public void cameraPictureComesBackAsBase64JpegAndABadPictureFails() throws Exception {
        // Granting up front makes chooseImage skip the notice dialog and go straight to the camera
        // intent.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        openMain();
        js("chooseImage", "\"camera\"");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.outside.intent.getAction());
        // EXTRA_OUTPUT is where the camera app is told to write the photo.
        Uri output = phone.outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // a file: uri may not leave the app
        // A 960x1200 picture halves to exactly 480x600, so both sides reach the bound and the 4:5
        // ratio is kept.
        phone.result(true, picture(960, 1200));
        assertTrue(phone.waitFor(5000, () -> !pageGot.isEmpty()));
        // Each answer is a JSON string whose base64Data field holds the encoded image.
        byte[] jpeg = Base64.decode(new JSONObject((String) pageGot.get(0)).getString("base64Data"), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so the PNG that came in was re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(480, 600), Arrays.asList(got.getWidth(), got.getHeight())); // fit in 480x600

        js("chooseImage", "\"album\"");
        assertEquals(Intent.ACTION_PICK, phone.outside.intent.getAction());
        // Only the file name says .jpg, and its text content fails to decode, so the page gets the
        // failure message below.
        File notAPicture = tmp.newFile("note.jpg");
        java.nio.file.Files.write(notAPicture.toPath(), "text".getBytes());
        phone.result(true, notAPicture);
        assertTrue(phone.waitFor(5000, () -> pageGot.size() == 2));
        assertEquals("{\"code\":\"failed\",\"message\":\"获取图片失败：图片信息错误\"}", pageGot.get(1));
    }

    @Test
    public void pictureWithoutPermissionAsksFirstThenSendsToSettings() throws Exception {
        // No permissions are granted here, so each chooseImage call goes through the
        // notice-then-request path.
        openMain();
        // camera, first time: a notice, then the system asks; refused
        js("chooseImage", "\"camera\"");
        // On the first request the notice has only the positive button; the later request at 87
        // also offers cancel.
        assertEquals(Arrays.asList("上传图片需要使用相机权限", "确定"), dialogTexts());
        phone.tap("android:button1");
        // Refusing the system request answers the page with no-permission instead of opening the
        // camera.
        phone.deny();
        assertEquals("{\"code\":\"failed\",\"message\":\"no-permission\"}", pageGot.get(0));
        // camera again: OK/cancel, OK opens the app's settings
        js("chooseImage", "\"camera\"");
        assertEquals(Arrays.asList("上传图片需要使用相机权限", "确定", "取消"), dialogTexts());
        // After a refusal the positive button opens the app's settings screen instead of asking
        // the system again.
        phone.tap("android:button1");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.intent.getAction());
        phone.back();
        // album, first time: a notice, then the system asks; allowed, the album opens
        js("chooseImage", "\"album\"");
        assertEquals(Arrays.asList("上传图片需要使用相册权限", "确定"), dialogTexts());
        phone.tap("android:button1");
        // Granting the storage permission lets the pending album request continue straight to
        // ACTION_PICK.
        phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_PICK, phone.outside.intent.getAction());
        phone.result(true, picture(40, 30));
        assertTrue(phone.waitFor(5000, () -> pageGot.size() == 2));
        // The base64 of the bytes FF D8 FF begins with /9j/, so this checks the JPEG marker
        // without decoding.
        assertTrue(new JSONObject((String) pageGot.get(1)).getString("base64Data").startsWith("/9j/")); // JPEG
    }

    @Test
    public void callTelAsksForThePermissionThenDials() {
        openMain();
        // Without CALL_PHONE the call fails at once with a message and shows no dialog, unlike
        // chooseImage.
        js("callTel", "\"95598\"");
        assertEquals("{\"code\":\"failed\",\"message\":\"没有拨打电话的权限\"}", pageGot.get(0));
        phone.grant(Manifest.permission.CALL_PHONE);
        js("callTel", "\"95598\"");
        // The answer itself is the assertion message, so a failure shows what the page actually
        // got.
        assertTrue((String) pageGot.get(1), ((String) pageGot.get(1)).startsWith("{\"code\":\"success\""));
        assertEquals(Intent.ACTION_CALL, phone.outside.intent.getAction());
        assertEquals("tel:95598", phone.outside.intent.getDataString());
    }

    @Test
    public void getLocationAsksForPermissionThenAnswersTheFix() {
        openMain();
        // hasLocationPermission answers synchronously through the js return value, with data "0"
        // or "1" as a string.
        assertEquals("{\"code\":0,\"data\":\"0\"}", js("hasLocationPermission", null));
        js("getLocation", "\"bd\"");
        // Only the "gd" type is accepted; "bd" is refused before any permission is asked.
        assertEquals("{\"code\":\"failed\",\"message\":\"不支持的定位类型\"}", pageGot.get(0));
        js("getLocation", "\"gd\"");
        // The grant comes after the call, so the pending request waits for it and then reports the
        // next fix.
        phone.grant(LOCATION, COARSE);
        phone.location(30.5, 114.25);
        assertTrue(phone.waitFor(3000, () -> pageGot.size() == 2));
        // Coordinates reach the page as strings, not numbers.
        assertEquals("{\"latitude\":\"30.5\",\"longitude\":\"114.25\"}", pageGot.get(1));
        assertEquals("{\"code\":0,\"data\":\"1\"}", js("hasLocationPermission", null));
        // Once the call has answered, a later fix is not forwarded to the page.
        phone.location(31.0, 115.0); // one fix per call
        assertEquals(2, pageGot.size());
    }

    @Test
    public void getLocationTimesOutAsSet() {
        shadowOf(phone.app).grantPermissions(LOCATION, COARSE);
        openMain();
        // After 900 ms there is no answer and one arrives within a further 2000 ms, so the timeout
        // fires between those points.
        js("setLocationTimeout", "\"1000,1000\"");
        js("getLocation", "\"gd\"");
        phone.waitMs(900);
        assertEquals(0, pageGot.size());
        assertTrue(phone.waitFor(2000, () -> pageGot.size() == 1));
        assertEquals("{\"code\":\"failed\",\"message\":\"定位超时\"}", pageGot.get(0));
    }

    @Test
    public void checkLocationPermissionAsksAtMostOnceADay() {
        openMain();
        js("checkLocationPermission", null);
        // The request object is kept so that assertSame at 152 can prove that no new request was
        // made.
        ShadowActivity.PermissionsRequest asked = shadowOf(phone.front()).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION, COARSE), Arrays.asList(asked.requestedPermissions));
        phone.deny(); // refused once, not for good
        assertEquals("{\"code\":\"failed\",\"message\":\"no-permission\"}", pageGot.get(0));
        // A refusal is remembered, so a second call on the same day answers no-tip-again instead
        // of prompting.
        js("checkLocationPermission", null); // asked today already: not again
        assertEquals("{\"code\":\"failed\",\"message\":\"no-tip-again\"}", pageGot.get(1));
        assertSame(asked, shadowOf(phone.front()).getLastRequestedPermission());
        js("go2Settings", null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.intent.getAction());
        // The settings intent carries the uri package:<this app's package name>.
        assertEquals("package", phone.outside.intent.getData().getScheme());
        assertEquals(phone.app.getPackageName(), phone.outside.intent.getData().getSchemeSpecificPart());
        phone.back();
        shadowOf(phone.app).grantPermissions(LOCATION, COARSE); // allowed there
        js("checkLocationPermission", null);
        assertEquals("{\"code\":\"success\",\"message\":\"has-location-permission\"}", pageGot.get(2));
    }

    @Test
    public void navigatorOpensTheInstalledMapAppFromHere() {
        shadowOf(phone.app).grantPermissions(LOCATION, COARSE);
        openMain();
        // Before any map app is installed the list is empty, and navigator fails with the
        // not-installed message.
        js("getNavTypes", null);
        assertEquals("{\"navTypes\":[]}", pageGot.get(0));
        js("navigator", "\"gd,30.5,114.25\"");
        assertEquals("{\"code\":\"failed\",\"message\":\"未安装导航软件\"}", pageGot.get(1));
        phone.install("com.autonavi.minimap");
        phone.install("com.tencent.map");
        // Two packages are installed, but only "gd" is listed, so the second package adds no type.
        js("getNavTypes", null);
        assertEquals("{\"navTypes\":[\"gd\"]}", pageGot.get(2));
        js("navigator", "\"bd,30.5,114.25\"");
        assertEquals("{\"code\":\"failed\",\"message\":\"未安装导航软件\"}", pageGot.get(3));
        // A target with only one coordinate is refused as a parameter error.
        js("navigator", "\"gd,30.5\"");
        assertEquals("{\"code\":\"failed\",\"message\":\"参数错误\"}", pageGot.get(4));

        js("navigator", "\"gd,30.5,114.25\"");
        // The page gets success before any fix; the intent is built only once the current location
        // arrives at 182.
        assertEquals("{\"code\":\"success\",\"message\":\"nav success\"}", pageGot.get(5));
        phone.location(30.6, 114.3); // from here
        Intent nav = phone.outside.intent;
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The destination latitude and longitude appear as the lat and lon query parameters.
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://navi?")
                && nav.getDataString().contains("&lat=30.5&lon=114.25&"));
    }

    @Test
    public void navigatorWithBaiduAndInAppNavigation() throws Exception {
        shadowOf(phone.app).grantPermissions(LOCATION, COARSE);
        openMain();
        phone.install("com.baidu.BaiduMap");
        phone.install("com.autonavi.minimap");
        js("getNavTypes", null);
        // With two types installed the list order is not fixed, so it is compared after sorting.
        assertEquals(Arrays.asList("bd", "gd"), sorted(pageGot.get(0)));
        js("navigator", "\"bd,30.5,114.25\"");
        phone.location(30.6, 114.3);
        Intent nav = phone.outside.intent;
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // The prefix 30.50 rather than 30.5 shows that the destination latitude is written with at
        // least two decimals.
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("bdapp://map/direction?destination=latlng:30.50"));
        phone.back();
        js("navigator", "\"app,30.5,114.25\""); // any other type: the app's own navigation
        phone.location(30.6, 114.3);
        AMapNavActivity screen = phone.front(AMapNavActivity.class);
        Intent in = screen.getIntent();
        // The start extras are the fix from 204 and the end extras are the target given to
        // navigator.
        assertEquals(Arrays.asList(30.6, 114.3, 30.5, 114.25), Arrays.asList(in.getDoubleExtra("start_lat", 0),
                in.getDoubleExtra("start_lng", 0), in.getDoubleExtra("end_lat", 0), in.getDoubleExtra("end_lng", 0)));
    }

    /**
     * Reads the navTypes array out of the page's JSON answer and returns it sorted, so the
     * comparison ignores order.
     */
    private static List<String> sorted(Object navTypes) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray a = new JSONObject((String) navTypes).getJSONArray("navTypes");
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        Collections.sort(out);
        return out;
    }

    /**
     * Writes a solid-colour PNG of the given size; the width goes into the file name because
     * newFile throws if the name already exists.
     */
    private File picture(int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        File f = tmp.newFile("photo" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}

/*
 * Checks the scan screen opened by the page's scanCode call. Codes read from camera pictures or
 * typed into the pile field are checked with the backend, and what the page hears is collected in
 * pageGot as JSON strings. Camera permission is either granted up front through the Robolectric
 * shadow or left out, to walk the notice, denial and settings paths. qrPicture draws real QR
 * images that the tests hold up to the camera.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrodex.yunkuaichong.activities.ScanActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import start.Phone;

/** Scanning a pile's code (camera or typed), checked against the backend for its gun number. */
public class ScanTest extends AppTest {
    /**
     * Holds the QR pictures; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static final String UNKNOWN = "终端编号不存在，请核对后重试";

    @Test
    public void codeFromCameraFrameIsCheckedAndItsGunGoesToThePage() throws Exception {
        // Granted before the page asks, so the scan screen opens without the notice dialog.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        openMain();
        js("scanCode", null);
        phone.front(ScanActivity.class); // allowed before: no prompt

        // a code that names no pile: told, and the same code seen again is not checked again
        File unknown = qrPicture("999999999");
        phone.showCamera(unknown);
        assertTrue(phone.waitFor(5000, () -> phone.toasts().contains(UNKNOWN)));
        // Showing the same code again must bring no toast and no message. The earlier read of the
        // toasts already emptied them.
        phone.showCamera(unknown);
        phone.waitMs(500);
        assertEquals(Collections.emptyList(), phone.toasts());
        assertEquals(Collections.emptyList(), pageGot);

        phone.showCamera(qrPicture("100100003"));
        assertTrue(phone.waitFor(5000, () -> !pageGot.isEmpty()));
        // The page gets the number the backend answers for the pile, here the code followed by 01,
        // with type scan for a camera read.
        assertEquals("{\"content\":\"10010000301\",\"type\":\"scan\"}", pageGot.get(0));
        phone.front(MainActivity.class);
    }

    @Test
    public void withoutCameraFirstPromptsAndScansThenSendsToSettings() throws Exception {
        openMain();
        js("scanCode", null);
        // first time: a notice with only OK, then the scan screen asks for the camera
        assertEquals(Arrays.asList("为了使用扫码功能，需要打开相机权限", "确定"), dialogTexts());
        phone.tap("android:button1");
        ScanActivity scan = phone.front(ScanActivity.class);
        // The scan screen itself asks for the camera once the notice is dismissed.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        phone.deny();
        // After the denial no camera is open and the pile field is offered instead.
        assertNull(phone.camera());
        assertEquals(Collections.singletonList("无法打开相机，可输入桩编号"), phone.toasts());
        // the pile number typed instead
        phone.type("et_pile_no", " 100100003 ");
        phone.tap("btn_confirm");
        assertTrue(phone.waitFor(5000, () -> !pageGot.isEmpty()));
        // The spaces around the typed number are dropped, and a typed number is sent with type
        // input.
        assertEquals("{\"content\":\"10010000301\",\"type\":\"input\"}", pageGot.get(0));
        phone.front(MainActivity.class);

        // later, still without it: OK/cancel, OK opens the app's settings; the page hears nothing
        js("scanCode", null);
        assertEquals(Arrays.asList("为了使用扫码功能，需要打开相机权限", "确定", "取消"), dialogTexts());
        phone.tap("android:button1");
        Intent settings = phone.outside.intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalrodex.yunkuaichong", settings.getDataString());
        // Still only the message from the typed number.
        assertEquals(1, pageGot.size());
    }

    @Test
    public void typedNamesAreCheckedAndLeavingAnswersThePage() {
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        openMain();
        js("scanCode", null);
        phone.tap("btn_confirm");
        // An empty field only brings a toast; nothing is checked or sent.
        assertEquals(Collections.singletonList("请输入桩编号"), phone.toasts());
        phone.type("et_pile_no", "100100099");
        phone.tap("btn_confirm");
        assertTrue(phone.waitFor(5000, () -> phone.toasts().contains(UNKNOWN)));
        phone.front(ScanActivity.class); // stays for another try
        assertEquals(Collections.emptyList(), pageGot);

        phone.tap("btn_custom_input"); // the page takes the input itself
        // The custom-input button sends an empty content with type input and leaves the screen.
        assertEquals("{\"content\":\"\",\"type\":\"input\"}", pageGot.get(0));
        js("scanCode", null);
        phone.tap("btn_close");
        js("scanCode", null);
        phone.back();
        String cancelled = "{\"code\":\"failed\",\"message\":\"取消扫码\"}";
        // The close button and the back key each send the same cancel failure.
        assertEquals(Arrays.asList(pageGot.get(0), cancelled, cancelled), pageGot);
        phone.front(MainActivity.class);
    }

    @Test
    public void weChatScanEntryOpensThePagesOwnScan() {
        openMain();
        phone.install(Phone.WECHAT);
        ShowMessageFromWX.Req fromWeChat = new ShowMessageFromWX.Req();
        // WeChat hands the app an extend object whose extInfo is scan.
        fromWeChat.message = new WXMediaMessage(new WXAppExtendObject("scan", (byte[]) null));
        phone.fromWeChat(fromWeChat);
        phone.front(MainActivity.class);
        // The URL is the assertion's message, so a failure shows what was loaded.
        assertTrue(phone.web().getUrl(), phone.web().getUrl().endsWith("/VUE-APP/index.html?shortItemType=scan"));
    }

    /** A picture of a QR code of text, as the user holds it up to the camera. */
    private File qrPicture(String text) throws Exception {
        // Encoded at 300 by 300 pixels. Set bits are painted black (0) and the rest white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        // The file is named after the text, so each code gets its own picture within a test.
        File f = tmp.newFile(text + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }
}

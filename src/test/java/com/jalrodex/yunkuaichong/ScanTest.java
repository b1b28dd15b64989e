package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrodex.yunkuaichong.activities.ScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Scanning a pile's code (camera or typed), checked against the backend for its gun number. */
public class ScanTest extends AppTest {
    private static final String UNKNOWN = "终端编号不存在，请核对后重试";

    @Test
    public void codeFromCameraFrameIsCheckedAndItsGunGoesToThePage() throws Exception {
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        openMain();
        js("scanCode", null);
        ScanActivity scan = phone.front(ScanActivity.class); // allowed before: no prompt
        Camera camera = surfaceReady(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a code that names no pile: told, and the same code seen again is not checked again
        byte[] unknown = qrFrame("999999999", size.width, size.height);
        shadowOf(camera).invokePreviewCallback(unknown);
        assertTrue(phone.waitFor(5000, () -> phone.toasts().contains(UNKNOWN)));
        shadowOf(camera).invokePreviewCallback(unknown);
        phone.waitMs(500);
        assertEquals(Collections.emptyList(), phone.toasts());
        assertEquals(Collections.emptyList(), pageGot);

        shadowOf(camera).invokePreviewCallback(qrFrame("100100003", size.width, size.height));
        assertTrue(phone.waitFor(5000, () -> !pageGot.isEmpty()));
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
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(surfaceReady(scan));
        phone.deny();
        assertEquals(Collections.singletonList("无法打开相机，可输入桩编号"), phone.toasts());
        // the pile number typed instead
        phone.type("et_pile_no", " 100100003 ");
        phone.tap("btn_confirm");
        assertTrue(phone.waitFor(5000, () -> !pageGot.isEmpty()));
        assertEquals("{\"content\":\"10010000301\",\"type\":\"input\"}", pageGot.get(0));
        phone.front(MainActivity.class);

        // later, still without it: OK/cancel, OK opens the app's settings; the page hears nothing
        js("scanCode", null);
        assertEquals(Arrays.asList("为了使用扫码功能，需要打开相机权限", "确定", "取消"), dialogTexts());
        phone.tap("android:button1");
        Intent settings = phone.outside.intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalrodex.yunkuaichong", settings.getDataString());
        assertEquals(1, pageGot.size());
    }

    @Test
    public void typedNamesAreCheckedAndLeavingAnswersThePage() {
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        openMain();
        js("scanCode", null);
        phone.tap("btn_confirm");
        assertEquals(Collections.singletonList("请输入桩编号"), phone.toasts());
        phone.type("et_pile_no", "100100099");
        phone.tap("btn_confirm");
        assertTrue(phone.waitFor(5000, () -> phone.toasts().contains(UNKNOWN)));
        phone.front(ScanActivity.class); // stays for another try
        assertEquals(Collections.emptyList(), pageGot);

        phone.tap("btn_custom_input"); // the page takes the input itself
        assertEquals("{\"content\":\"\",\"type\":\"input\"}", pageGot.get(0));
        js("scanCode", null);
        phone.tap("btn_close");
        js("scanCode", null);
        phone.back();
        String cancelled = "{\"code\":\"failed\",\"message\":\"取消扫码\"}";
        assertEquals(Arrays.asList(pageGot.get(0), cancelled, cancelled), pageGot);
        phone.front(MainActivity.class);
    }

    private java.util.List<String> dialogTexts() {
        android.app.AlertDialog d = (android.app.AlertDialog) phone.dialog();
        assertNotNull("no dialog", d);
        java.util.List<String> texts = new java.util.ArrayList<>();
        texts.add(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        for (int b : new int[]{android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            if (d.getButton(b).isShown()) texts.add(d.getButton(b).getText().toString());
        }
        return texts;
    }

    /** The preview surface is ready, as the system tells the screen; the camera it opened, if any. */
    private Camera surfaceReady(ScanActivity scan) throws Exception {
        SurfaceView sv = scan.findViewById(R.id.sv_preview);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        phone.pump();
        Field f = ScanActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(scan);
    }

    /** An NV21 camera frame showing a QR code of text: the luminance plane, then neutral chroma. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        int side = Math.min(w, h) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mx = x - ox, my = y - oy;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                nv21[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        return nv21;
    }
}

/*
 * Reads a charging pile's name from a code seen by the camera, or from the text field, checks it
 * with CheckSNPresenter and reports the result to the static listener. The camera opens only when
 * the surface exists, the permission is granted and no camera is already open, so openCamera is
 * tried from onResume, surfaceCreated and the permission result; it is released on pause or when
 * the surface is lost. Each preview frame goes to decodeFrame, only one check runs at a time, and
 * the presenter's callbacks end it.
 */
package com.jalrodex.yunkuaichong.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.presenter.CheckSNPresenter;
import com.jalrodex.yunkuaichong.tools.scan.ScanResultListener;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.interfaces.ICheckSNView;

/**
 * Scans the pile's code with the camera, or takes the pile name typed in, checks it for its gun
 * number and hands that to sScanResultListener. Leaving the screen reports a failure; the manual
 * input button hands the input over to the page (onCustomInput).
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, ICheckSNView {
    private static final int REQUEST_CAMERA_PERMISSION = 1301;

    /**
     * Set by whoever opens the screen; told once, then cleared.
     */
    public static ScanResultListener sScanResultListener;

    private SurfaceView svPreview;
    private EditText etPileNo;
    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the camera is not opened before the
     * surface exists.
     */
    private boolean mSurfaceReady = false;
    /**
     * Reused for every frame; decodeFrame resets it after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    private CheckSNPresenter mPresenter;
    /**
     * True from checkPile until the presenter calls back; while it is set, frames are not decoded
     * and no second check starts.
     */
    private boolean mChecking = false;
    /**
     * Whether the running check came from the text field. It is passed on to the listener and
     * decides whether a failure is remembered.
     */
    private boolean mCheckingInput = false;
    private String mCheckingContent;
    /** A scanned pile name whose check failed; scanning it again is ignored. */
    private String mFailedContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mPresenter = new CheckSNPresenter(this, this);

        svPreview = findViewById(R.id.sv_preview);
        etPileNo = findViewById(R.id.et_pile_no);
        svPreview.getHolder().addCallback(this);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pileNo = etPileNo.getText().toString().trim();
                if (pileNo.length() == 0) {
                    Utils.showToast(ScanActivity.this, getString(R.string.scan_input_empty));
                    return;
                }
                checkPile(pileNo, true);
            }
        });

        findViewById(R.id.btn_custom_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual input goes back to the opener without a check; the listener is cleared,
                // so later exits report nothing.
                ScanResultListener listener = takeListener();
                if (listener != null) {
                    listener.onCustomInput();
                }
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportFailed runs before finish so that the opener hears of the cancel.
                reportFailed(getString(R.string.scan_cancel));
                finish();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // If access is denied now, openCamera keeps returning early until
            // onRequestPermissionsResult sees a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        reportFailed(getString(R.string.scan_cancel));
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Utils.showToast(this, getString(R.string.scan_no_camera));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }

    private void openCamera() {
        // Returns early if a camera is already open, the surface is not yet created or the
        // permission is missing; every caller can try it, and whichever call comes after the last
        // condition is met opens the camera.
        if (mCamera != null || !mSurfaceReady
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                Utils.showToast(this, getString(R.string.scan_no_camera));
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous picture focus is set only where the camera lists it; otherwise the
            // default focus mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Turns the shown preview 90 degrees for a portrait screen; the frames given to
            // onPreviewFrame keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(svPreview.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-opened camera is released so that the next openCamera can try again.
            releaseCamera();
            Utils.showToast(this, getString(R.string.scan_no_camera));
        }
    }

    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is removed before stopping, so no frame arrives for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one preview frame (NV21, width x height). A code found is checked as a pile name,
     * unless its check failed before.
     *
     * @return the text of the code, or null when the frame has none or a check is running
     */
    public String decodeFrame(byte[] data, int width, int height) {
        if (mChecking || data == null) {
            return null;
        }
        // The crop is the whole frame; only the first width*height bytes, the luminance plane of
        // NV21, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        Result result;
        try {
            // A frame without a readable code throws ReaderException and gives null; the finally
            // block resets the reader for the next frame either way.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
        String content = result.getText();
        // A scanned text whose check has just failed is skipped, so the same code is not resent on
        // every frame. It stays ignored until another scanned text fails, while a typed name is
        // always checked.
        if (content != null && !content.equals(mFailedContent)) {
            checkPile(content, false);
        }
        return content;
    }

    private void checkPile(String pileName, boolean isInput) {
        if (mChecking) {
            return;
        }
        // Records the source and the text, so the callbacks know which check they answer.
        mChecking = true;
        mCheckingInput = isInput;
        mCheckingContent = pileName;
        mPresenter.checkSn(pileName);
    }

    @Override
    public void onCheckSNSuccess(String gunNo) {
        mChecking = false;
        ScanResultListener listener = takeListener();
        if (listener != null) {
            listener.onScanSuccess(gunNo, mCheckingInput);
        }
        finish();
    }

    @Override
    public void onCheckSNFailed(String msg) {
        mChecking = false;
        // Only scanned texts are remembered as failed; a typed name can be sent again with the
        // button.
        if (!mCheckingInput) {
            mFailedContent = mCheckingContent;
        }
        Utils.showToast(this, msg);
    }

    private void reportFailed(String msg) {
        ScanResultListener listener = takeListener();
        if (listener != null) {
            listener.onScanFailed(msg);
        }
    }

    private static ScanResultListener takeListener() {
        // Reads and clears the static field, so only the first caller gets the listener and later
        // reports go nowhere.
        ScanResultListener listener = sScanResultListener;
        sScanResultListener = null;
        return listener;
    }
}

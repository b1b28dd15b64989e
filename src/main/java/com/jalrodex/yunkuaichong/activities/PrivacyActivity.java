/*
 * Runs the privacy consent screen: two explanatory texts get tappable links to the user agreement
 * and privacy policy pages, and buttons move between a main view and an info view. Confirming on
 * the info view stores a flag in preferences, reports the grant to the Umeng SDK, opens
 * LoadingActivity and then initializes the app's SDKs through YkcApp. Declining asks for
 * confirmation and exits the app. Key handling swallows back, so the screen is not dismissed that
 * way.
 */
package com.jalrodex.yunkuaichong.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.utils.DialogUtil;
import com.jalrodex.yunkuaichong.utils.OnDialogListener;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

public class PrivacyActivity extends BaseActivity {
    /**
     * Preference key written when the user confirms on the info view.
     */
    public static final String PRIVACY_KEY = "20220406";

    @Override
    protected void initVariables() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView mainPrivacyTextView = findViewById(R.id.tv_privacy_content_1);
        String privacyMsg = mainPrivacyTextView.getText().toString();
        SpannableString ss = new SpannableString(privacyMsg);
        // Both bracketed titles must appear verbatim in the layout text: indexOf returns -1 when
        // one is missing, and setSpan then throws for the negative start.
        int start1 = privacyMsg.indexOf("《秦充电用户协议》");
        int start2 = privacyMsg.indexOf("《用户隐私协议》");
        // The same color is set by the ForegroundColorSpan and again inside each ClickableSpan's
        // updateDrawState, which also turns off the default link underline.
        int fc = 0xFF1779FF;
        int fontLen1 = "《秦充电用户协议》".length();
        int fontLen2 = "《用户隐私协议》".length();
        ss.setSpan(new ForegroundColorSpan(fc), start1, start1+fontLen1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each link opens H5WebPageActivity with the page title and address passed as the title
        // and url bundle entries.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("title", "秦充电用户协议");
                bd.putString("url", "https://static.charging-vendor.example/arg/server-agreement.html");
                jumpToPage(H5WebPageActivity.class, bd, false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1779FF"));
            }
        };
        ss.setSpan(clickableSpan1, start1, start1+fontLen1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(fc), start2, start2+fontLen2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("title", "用户隐私协议");
                bd.putString("url", "https://static.charging-vendor.example/arg/privacy-agreement.html");
                jumpToPage(H5WebPageActivity.class, bd, false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1779FF"));
            }
        };
        ss.setSpan(clickableSpan2, start2, start2+fontLen2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        mainPrivacyTextView.setText(ss);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        mainPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The second text is linked the same way with its own indexOf lookups, because the titles
        // can sit at different offsets there. The title lengths and color from the first pass are
        // reused, while new span objects are built for it.
        TextView subPrivacyTextView = findViewById(R.id.tv_privacy_content_3);
        privacyMsg = subPrivacyTextView.getText().toString();
        ss = new SpannableString(privacyMsg);
        start1 = privacyMsg.indexOf("《秦充电用户协议》");
        start2 = privacyMsg.indexOf("《用户隐私协议》");
        ss.setSpan(new ForegroundColorSpan(fc), start1, start1+fontLen1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("title", "秦充电用户协议");
                bd.putString("url", "https://static.charging-vendor.example/arg/server-agreement.html");
                jumpToPage(H5WebPageActivity.class, bd, false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1779FF"));
            }
        };
        ss.setSpan(clickableSpan1, start1, start1+fontLen1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(fc), start2, start2+fontLen2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("title", "用户隐私协议");
                bd.putString("url", "https://static.charging-vendor.example/arg/privacy-agreement.html");
                jumpToPage(H5WebPageActivity.class, bd, false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1779FF"));
            }
        };
        ss.setSpan(clickableSpan2, start2, start2+fontLen2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        subPrivacyTextView.setText(ss);
        subPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnOk = (Button)findViewById(R.id.btn_privacy_agree);
        // Agreeing does not record consent yet; it only swaps the main view for the info view, and
        // privacy_info_back swaps them back.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.privacy_main_view)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rl_privacy_info_view)).setVisibility(View.VISIBLE);
            }
        });

        Button btnInfoBack = (Button)findViewById(R.id.privacy_info_back);
        btnInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.privacy_main_view)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.rl_privacy_info_view)).setVisibility(View.GONE);
            }
        });

        Button btnInfoKnow = (Button)findViewById(R.id.btn_privacy_info_know);
        btnInfoKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is stored in preferences and submitted to the analytics SDK before
                // LoadingActivity opens and before initSdks runs. Within this screen, the SDKs are
                // initialized only after consent has been recorded.
                PreferencesUtil.saveBoolean(getApplicationContext(), PRIVACY_KEY, false);
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                jumpToPage(LoadingActivity.class, null, true);
                YkcApp.getInstance().initSdks();
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btn_privacy_disagree);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining shows a confirmation dialog first; OK exits the app, and the cancel
                // callback does nothing, leaving the user on this screen.
                DialogUtil.showTipDlg(PrivacyActivity.this,
                        "拒绝协议将无法使用秦充电app", new OnDialogListener() {
                    @Override
                    public void onOkClick(View sender) {
                        exitApp();
                    }
                    @Override
                    public void onCancelClick(View sender) {
                    }
                });
            }
        });
    }

    private void adjustUI() {
        final View topView = findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        topView.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void destroy() {

    }
}

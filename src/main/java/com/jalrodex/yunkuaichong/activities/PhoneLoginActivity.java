/*
 * Shows the phone number reported by the one-click login SDK, a line of tappable terms links, and
 * buttons for one-click login or for switching to another login mode. initVariables reads an
 * optional protocol list from the launching intent. initViews wires the buttons and builds the
 * terms text, which appends a carrier-specific entry to that list. Each outcome is handed to the
 * listener held by ThirtyAuth rather than returned to a caller: a token from
 * AuthHelper.oneClickLogin, an SDK error, or a request for another login mode.
 */
package com.jalrodex.yunkuaichong.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.AuthMsg;
import com.jalrodex.yunkuaichong.bean.PhoneLoginProtocol;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.xuanwu.jiyansdk.AuthHelper;
import com.xuanwu.jiyansdk.GlobalAuthInfo;
import com.xuanwu.jiyansdk.utils.CompletionCallback;
import com.xuanwu.jiyansdk.utils.JiYanException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhoneLoginActivity extends BaseActivity {
    private TextView tvPhone;
    private CheckBox chkAgree;
    private TextView tvProtocols;
    /**
     * Set in initViews and cleared in destroy only while it still points to this object, so
     * destroying an earlier screen does not wipe a later screen's reference.
     */
    private static PhoneLoginActivity instance;
    /**
     * Terms to link in the agreement text; it stays null unless the launching intent supplies it,
     * and updateTextStyle then creates an empty list before adding the carrier entry.
     */
    private ArrayList<PhoneLoginProtocol> protocols;

    @Override
    protected void initVariables() {
        // Without this extra the list stays null here and updateTextStyle creates it.
        if (getIntent().hasExtra("protocols")) {
            protocols = (ArrayList<PhoneLoginProtocol>)getIntent().getSerializableExtra("protocols");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    public static PhoneLoginActivity getInstance() {
        return instance;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        instance = this;
        tvPhone = findViewById(R.id.tv_phone);

        // The spacer is sized to the status bar height so the content below starts under the
        // status bar.
        final View topBar = findViewById(R.id.view_top_bar);
        ViewGroup.LayoutParams topBarLayoutParams = topBar.getLayoutParams();
        topBarLayoutParams.height = Utils.getStatusBarHeight(this);
        topBar.setLayoutParams(topBarLayoutParams);

        chkAgree = findViewById(R.id.chk_agree);
        tvProtocols = findViewById(R.id.tv_protocols);

        findViewById(R.id.btn_phone_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-click login only starts once the agreement box is ticked; otherwise a toast
                // asks for it and nothing is sent to the listener.
                if (chkAgree.isChecked()) {
                    getAuthToken();
                } else {
                    Utils.showToast(PhoneLoginActivity.this, "需要先勾选同意协议");
                }
            }
        });

        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherLogin("accountLogin");
            }
        });

        findViewById(R.id.tv_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherLogin("wxLogin");
            }
        });

        findViewById(R.id.tv_alipay_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherLogin("aliPayLogin");
            }
        });

        initPhoneAuth();
    }

    private void initPhoneAuth() {
        String phoneNumber = GlobalAuthInfo.getSecurityPhone();
        tvPhone.setText(phoneNumber);

        tvProtocols.setText(updateTextStyle());
        // LinkMovementMethod is what lets the ClickableSpans built in updateTextStyle receive
        // taps.
        tvProtocols.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the prefix followed by every protocol name. The last two names are joined by 及 and
     * earlier ones by 、, and each name becomes a colored, tappable link to its URL.
     */
    private SpannableStringBuilder updateTextStyle() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("登录注册代表同意");

        String opType = GlobalAuthInfo.getInitOpType();
        String protocolName ;
        String protocolUrl ;
        // Two known op types each pick their own terms name and URL; any other value, including
        // null, falls through to the third pair.
        if ("mobile".equals(opType)) {
            protocolName = "中国移动认证服务条款";
            protocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if ("unicom".equals(opType)) {
            protocolName = "中国联通认证服务条款";
            protocolUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?froms";
        } else {
            protocolName = "中国电信天翼账号服务条款";
            protocolUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }
        if (protocols == null) {
            protocols = new ArrayList<PhoneLoginProtocol>();
        }
        // The carrier entry is appended after any protocols from the intent, so it always ends the
        // sentence.
        protocols.add(new PhoneLoginProtocol(protocolName, protocolUrl));

        // span positions start right after the 8-character prefix text
        int start = 8;
        Map<Integer, ArrayList<Integer>> protocolTextPos = new HashMap<Integer, ArrayList<Integer>>();
        int protocolCount = protocols!=null ? protocols.size():0;
        for (int index = 0; index < protocolCount; index++) {
            PhoneLoginProtocol protocol = protocols.get(index);
            if (protocol == null) { continue; }
            String protocolName2 = protocol.getName();
            spannableStringBuilder.append(protocolName2);
            if (index < protocolCount - 1) {
                if (protocolCount >= 2 && index == protocolCount - 2) {
                    spannableStringBuilder.append("及");
                } else {
                    spannableStringBuilder.append("、");
                }
            }
            // Offsets assume each separator is one character. For names of length 6 and 10, the
            // first range is 8..14, the separator sits at 14, and the second range is 15..25.
            int end = start+ protocolName2.length();
            ArrayList range = new ArrayList();
            range.add(start);
            range.add(end);
            protocolTextPos.put(index, range);
            start = end+1;
        }

        for (Iterator<Map.Entry<Integer, ArrayList<Integer>>> iterator = protocolTextPos.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, ArrayList<Integer>> next = iterator.next();
            int key = next.getKey();
            if (key < 0) { continue; }
            PhoneLoginProtocol protocol = protocols.get(key);
            ArrayList<Integer> range = next.getValue();
            if (protocol != null && range!=null && range.size() > 1) {
                int spanStart = range.get(0);
                int end = range.get(1);
                // Overriding updateDrawState without calling super only sets the text color and
                // leaves out the underline that UnderlineSpan would otherwise set.
                UnderlineSpan underlineSpan = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF4D8CFD);
                    }
                };
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        String url = protocol.getUrl();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                };
                spannableStringBuilder.setSpan(clickableSpan, spanStart, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(underlineSpan, spanStart, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Reports the chosen alternative login mode to the ThirtyAuth listener as a success message
     * with an empty auth code and the action name. Only accountLogin also closes this screen; the
     * other two actions leave it open.
     */
    private void onOtherLogin(String action) {
        AuthMsg msg = new AuthMsg("");
        msg.setAction(action);
        ThirtyAuth.getInstance().getListener().authSuccess(msg);

        if ("accountLogin".equals(action)) {
            finish();
        }
    }

    /**
     * The callback either logs the SDK error detail, reports it through authFailed and closes the
     * screen, or, for a non-empty token, sends authSuccess. That success message carries the SDK
     * auth code, the token, the action auth and the carrier op type.
     */
    private void getAuthToken() {
        AuthHelper.oneClickLogin(new CompletionCallback() {
            @Override
            public <T> void handler(T result, JiYanException jiYanException) {
                if (jiYanException!=null) {
                    Log.i("err", jiYanException.getDetail());
                    ThirtyAuth.getInstance().getListener().authFailed(jiYanException.getDetail());
                    finish();
                } else {
                    Log.i("Demo", "token received");
                    String token = (String)result;
                    // When Utils.isStringEmpty reports the token empty, neither listener method is
                    // called and the screen stays open.
                    if (!Utils.isStringEmpty(token)) {
                        String authCode = GlobalAuthInfo.getAuthCode();
                        AuthMsg msg = new AuthMsg(authCode);
                        msg.setAction("auth");
                        msg.setToken(token);
                        msg.setCarrier(GlobalAuthInfo.getInitOpType());
                        ThirtyAuth.getInstance().getListener().authSuccess(msg);
                    }
                }
            }
        });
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
        if (instance == this) {
            instance = null;
        }
    }
}

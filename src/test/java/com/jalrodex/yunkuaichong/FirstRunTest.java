/*
 * Follows the first launch through the privacy terms screen, its details panel, the decline
 * confirmation and the agreement links, and also a later run that opens the main screen directly.
 * The SDKs start only after the details are acknowledged. At that point the stored consent flag
 * changes from its default true to false.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.activities.H5WebPageActivity;
import com.jalrodex.yunkuaichong.activities.LoadingActivity;
import com.jalrodex.yunkuaichong.activities.PrivacyActivity;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;

import org.junit.Test;

public class FirstRunTest extends AppTest {
    @Test
    public void agreeDetailsAcceptThenSplashThenMain() {
        // With no consent saved, the launch opens PrivacyActivity.
        phone.launch();
        phone.front(PrivacyActivity.class);
        phone.tap("btn_privacy_agree");
        assertTrue(phone.find("rl_privacy_info_view").isShown());
        // Agreeing only shows the details; the SDKs are still not started.
        assertFalse(YkcApp.getInstance().isHasSdksInit());
        phone.tap("btn_privacy_info_know");
        // readBoolean defaults to true here, so reading false means the consent was stored.
        assertFalse(PreferencesUtil.readBoolean(phone.app, PrivacyActivity.PRIVACY_KEY, true));
        assertTrue(YkcApp.getInstance().isHasSdksInit());
        phone.front(LoadingActivity.class);
        // The splash screen may hold the app for a while, so the wait allows up to 30 s.
        assertTrue(phone.waitFor(30000, () -> phone.front() instanceof MainActivity));
    }

    @Test
    public void declineThenConfirmExits() {
        phone.launch();
        phone.tap("btn_privacy_disagree");
        phone.tap("android:button2"); // cancel: the terms stay
        phone.front(PrivacyActivity.class);
        phone.tap("btn_privacy_disagree");
        // The positive button confirms the exit, which stores nothing and starts no SDK.
        phone.tap("android:button1");
        assertTrue(phone.exited);
        assertTrue(PreferencesUtil.readBoolean(phone.app, PrivacyActivity.PRIVACY_KEY, true));
        assertFalse(YkcApp.getInstance().isHasSdksInit());
    }

    /** Each agreement link, on the terms and on their details, opens its page in a native screen, whose back goes back in the page. */
    @Test
    public void agreementLinksOpenTheirPages() {
        phone.launch();
        String[] titles = {"秦充电用户协议", "用户隐私协议"};
        String[] pages = {"https://static.charging-vendor.example/arg/server-agreement.html",
                "https://static.charging-vendor.example/arg/privacy-agreement.html"};
        // Both the terms text and the details text carry the same two links, in the same order as
        // titles and pages.
        for (String id : new String[]{"tv_privacy_content_1", "tv_privacy_content_3"}) {
            TextView text = (TextView) phone.find(id);
            ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            for (int i = 0; i < 2; i++) {
                links[i].onClick(text);
                // Runs the pending main-looper work so that the H5 screen opened by the click is
                // in front.
                phone.pump();
                WebView web = phone.front(H5WebPageActivity.class).findViewById(R.id.web_page);
                assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
                assertTrue(phone.screen().contains(titles[i]));
                // a link followed in the page: the top bar's back goes back in the page first
                phone.follow(pages[1 - i]);
                phone.tap("top_back");
                assertEquals(pages[i], web.getUrl());
                // The system back key leaves the H5 screen and returns to the terms.
                phone.back();
                phone.front(PrivacyActivity.class);
            }
        }
    }

    @Test
    public void laterRunOpensMainAndAnswersThePage() {
        openMain();
        // getAppVersion answers through the js return value, not through pageGot.
        assertEquals("{\"code\":0,\"data\":\"2.1.0\"}", js("getAppVersion", null));
    }
}

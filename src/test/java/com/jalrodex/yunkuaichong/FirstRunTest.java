package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrodex.yunkuaichong.activities.LoadingActivity;
import com.jalrodex.yunkuaichong.activities.PrivacyActivity;
import com.jalrodex.yunkuaichong.common.YkcApp;

import org.junit.Test;

public class FirstRunTest extends AppTest {
    @Test
    public void agreeDetailsAcceptThenSplashThenMain() {
        phone.launch();
        phone.front(PrivacyActivity.class);
        phone.tap("btn_privacy_agree");
        phone.tap("btn_privacy_info_know");
        assertTrue(YkcApp.getInstance().isHasSdksInit());
        phone.front(LoadingActivity.class);
        assertTrue(phone.waitFor(15000, () -> phone.front() instanceof MainActivity));
    }

    @Test
    public void laterRunOpensMainAndAnswersThePage() {
        openMain();
        assertEquals("{\"code\":0,\"data\":\"2.1.0\"}", js("getAppVersion", null));
    }
}

/*
 * Exercises each sign-in call the page can make through js and checks the single JSON answer the
 * page gets back, using the answer, noAnswer and failed helpers of PayAuthTest. WeChat and Alipay
 * are made present with phone.install, and their replies come back through phone.fromWeChat or a
 * return link. The one-key phone login reads its number from the jiyan.phone system property.
 * noCarrier clears that property after each test, because oneKeyLoginNeedsTheCarrierAtStart
 * expects no number at all.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalrodex.yunkuaichong.activities.PhoneLoginActivity;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xuanwu.jiyansdk.GlobalAuthInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import start.Phone;


/** Sign-in from the page, each to the answer the page gets. */
public class SignInTest extends PayAuthTest {

    @After
    public void noCarrier() {
        System.clearProperty("jiyan.phone");
    }

    @Test
    public void weChatAuth() {
        openMain();
        phone.install(Phone.WECHAT);
        js("wxAuth", q("wx5f1"));
        // WeChat is opened as an outside app and asked for the userinfo scope.
        assertEquals("com.tencent.mm", phone.outside.intent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", phone.outside.intent.getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp back = new SendAuth.Resp();
        back.code = "081xYz";
        back.state = "wechat_sdk_ykc";
        phone.fromWeChat(back);
        // The page gets only WeChat's code; the state is not passed on.
        assertEquals("{\"code\":\"081xYz\"}", answer());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void alipayAuth() {
        openMain();
        // no Alipay app: the SDK's own sign-in cannot reach Alipay's servers
        js("aliAuth", q("apiname=com.alipay.account.auth&app_id=2021001&method=alipay.open.auth.sdk.code.get&sign=x"));
        assertEquals(failed("授权失败"), answer());
    }

    @Test
    public void weChatPostPayAuth() {
        openMain();
        phone.install(Phone.WECHAT);
        js("wxPostPayAuth", q("AAQ1tok"));
        assertEquals("com.tencent.mm", phone.outside.intent.getComponent().getPackageName());
        WXOpenBusinessView.Resp back = new WXOpenBusinessView.Resp();
        // A reply with this business type, an extMsg and no error code answers an empty code.
        back.businessType = "wxpayScoreEnable";
        back.extMsg = "{\"appid\":\"wx5f1\",\"openid\":\"o1\"}";
        phone.fromWeChat(back);
        assertEquals("{\"code\":\"\"}", answer());
        assertTrue(phone.front() instanceof MainActivity);

        // an answer after the app restarted: nobody waits for it, the entry just closes
        ReflectionHelpers.setField(ThirtyAuth.getInstance(), "listener", null);
        phone.fromWeChat(back);
        assertTrue(phone.front() instanceof MainActivity);
        // Nothing reaches the page when no listener is set.
        assertTrue(noAnswer());
    }

    @Test
    public void alipayPostPayAuthAndItsReturnLink() {
        openMain();
        phone.install("com.eg.android.AlipayGphone");
        String link = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=abc";
        js("aliPostPayAuth", q(link));
        // The link is opened unchanged as the intent's data, and the page hears nothing until the
        // app is called back.
        assertEquals(link, phone.outside.intent.getDataString());
        assertTrue(noAnswer());
        phone.link("yunkuaichong://postpay?postPaySuccess");
        // postPaySuccess in the return link answers code 0 and brings the main screen back.
        assertEquals("{\"code\":\"0\"}", answer());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void oneKeyPhoneLogin() throws Exception {
        // The number is set before the app starts, which oneKeyLoginNeedsTheCarrierAtStart shows
        // is required.
        System.setProperty("jiyan.phone", "13800138000");
        openMain();
        js("oneKeyAuth", "[{\"用户协议\":\"https://h5.example/agreement.html\"},{\"隐私政策\":\"https://h5.example/privacy.html\"}]");
        phone.front(PhoneLoginActivity.class);
        // The middle four digits are masked: 13800138000 shows as 138****8000.
        assertEquals("138****8000", ((TextView) phone.find("tv_phone")).getText().toString());
        // The page's two agreements are named in the order given, joined with 、, followed by the
        // carrier's terms.
        assertEquals("登录注册代表同意用户协议、隐私政策及中国移动认证服务条款",
                ((TextView) phone.find("tv_protocols")).getText().toString());

        phone.tap("btn_phone_login");
        // Without the box ticked only a toast appears, and the page hears nothing.
        assertTrue(phone.toasts().contains("需要先勾选同意协议"));
        assertTrue(noAnswer());
        phone.tap("chk_agree");
        phone.tap("btn_phone_login");
        JSONObject login = new JSONObject(answer());
        assertEquals("auth", login.getString("action"));
        assertEquals("mobile", login.getString("carrier"));
        assertFalse(login.getString("token").isEmpty());
        // The code is the SDK's auth code, and the token must not be empty.
        assertEquals(GlobalAuthInfo.getAuthCode(), login.getString("code"));

        phone.tap("tv_wx_login");
        // The other login options answer with their action and an empty code, and the login screen
        // stays up.
        assertEquals("{\"code\":\"\",\"action\":\"wxLogin\"}", answer());
        phone.tap("tv_alipay_login");
        assertEquals("{\"code\":\"\",\"action\":\"aliPayLogin\"}", answer());
        phone.front(PhoneLoginActivity.class);
        // the page closes the screen once it has signed in
        js("closeOneKeyLoginView", null);
        assertTrue(phone.front() instanceof MainActivity);

        // With no agreements from the page, only the carrier terms are listed.
        js("oneKeyAuth", "[]");
        phone.tap("tv_account_login");
        assertEquals("{\"code\":\"\",\"action\":\"accountLogin\"}", answer());
        // Account login answers the page and closes the login screen.
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void oneKeyLoginWhenTheCarrierFails() {
        System.setProperty("jiyan.phone", "18912345678");
        openMain();
        js("oneKeyAuth", "[]");
        // With this number and no page agreements, only the telecom terms are listed.
        assertEquals("登录注册代表同意中国电信天翼账号服务条款",
                ((TextView) phone.find("tv_protocols")).getText().toString());
        System.clearProperty("jiyan.phone"); // the phone loses its cellular network
        phone.tap("chk_agree");
        phone.tap("btn_phone_login");
        // The failure answers the page and closes the login screen.
        assertEquals(failed("未检测到蜂窝网络，无法使用本机号码一键登录"), answer());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void oneKeyLoginNeedsTheCarrierAtStart() {
        openMain(); // no cellular number when the SDKs started
        js("oneKeyAuth", "[]");
        // Without a number at start-up the call opens nothing and answers nothing.
        assertTrue(phone.front() instanceof MainActivity);
        assertTrue(noAnswer());
    }

    @Test
    public void authRefusalsAndReturnCodes() {
        openMain();
        // Missing arguments are refused before any app is looked for.
        js("wxAuth", null);
        assertEquals(failed("appId不能为空"), answer());
        js("aliAuth", null);
        assertEquals(failed("授权信息为空"), answer());
        js("wxPostPayAuth", null);
        assertEquals(failed("充值参数错误"), answer());
        js("wxAuth", q("wx5f1"));
        // A valid appId still fails while WeChat is not installed.
        assertEquals(failed("请下载并安装微信客户端"), answer());
        js("aliPostPayAuth", q("alipays://platformapi/startapp?appId=60000157"));
        assertEquals(failed("app not installed"), answer());

        phone.install(Phone.WECHAT);
        js("wxAuth", q("wx5f1"));
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = SendAuth.Resp.ErrCode.ERR_AUTH_DENIED;
        denied.errStr = "用户拒绝授权";
        phone.fromWeChat(denied);
        // WeChat's error text is passed to the page unchanged.
        assertEquals(failed("用户拒绝授权"), answer());
        js("wxPostPayAuth", q("AAQ1tok"));
        WXOpenBusinessView.Resp cancelled = new WXOpenBusinessView.Resp();
        cancelled.extMsg = "{}";
        phone.fromWeChat(cancelled);
        // This reply, with an empty extMsg and no business type, answers 取消授权, while
        // ERR_USER_CANCEL below answers 授权失败.
        assertEquals(failed("取消授权"), answer());
        js("wxPostPayAuth", q("AAQ1tok"));
        WXOpenBusinessView.Resp refused = new WXOpenBusinessView.Resp();
        refused.errCode = WXOpenBusinessView.Resp.ErrCode.ERR_USER_CANCEL;
        phone.fromWeChat(refused);
        assertEquals(failed("授权失败"), answer());
        phone.installWeChat(0x25020400);
        js("wxPostPayAuth", q("AAQ1tok"));
        // With this installed WeChat version the call is refused as too old before anything opens.
        assertEquals(failed("app is old"), answer());

        phone.install("com.eg.android.AlipayGphone");
        js("aliPostPayAuth", q("alipays://platformapi/startapp?appId=60000157"));
        phone.link("yunkuaichong://postpay?postPayCancel");
        // postPayCancel in the return link answers a cancel failure and brings the main screen
        // back.
        assertEquals(failed("cancel"), answer());
        assertTrue(phone.front() instanceof MainActivity);
    }
}

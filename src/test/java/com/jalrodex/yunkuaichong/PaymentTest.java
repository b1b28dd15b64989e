/*
 * Calls each payment entry point of the page bridge and checks the one answer the page gets
 * through PayAuthTest.answer, along with the intent handed to WeChat, Alipay or the bank app.
 * Plain entry points take the order as JSON or a quoted string. Each V2 entry point takes the same
 * content wrapped under a field name and encrypted by v2 with KEY. The installed apps decide the
 * path. Without Alipay, the SDK's own cashier runs and fails offline. Without WeChat or Alipay,
 * the WeChat and Alipay H5 calls ask the user to install the app. Returns from WeChat come in
 * through phone.fromWeChat; each must map its code to the page's message and bring MainActivity
 * back to the front.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrodex.yunkuaichong.pay.zhpay.ZhPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import start.Phone;

/** Payments from the page, each to the answer the page gets. */
public class PaymentTest extends PayAuthTest {
    /**
     * The V2 test swaps the prepayId wx2012 for wx2013 with replace, which tells its request apart
     * from the first.
     */
    static final String ORDER = "{\"appId\":\"wx5f1\",\"mchId\":\"1601\",\"prepayId\":\"wx2012\",\"nonceStr\":\"n0\","
            + "\"timeStamp\":\"1700000000\",\"sign\":\"5A1B\"}";
    /**
     * Both fields are needed: a mini-program order without userName is refused.
     */
    static final String MINI = "{\"userName\":\"gh_8a1\",\"path\":\"pages/pay?orderNo=77\"}";

    @Test
    public void alipayAppAndH5Payments() {
        openMain();
        // no Alipay app: the SDK's own cashier cannot reach Alipay's servers
        seconds(4);
        js("aliPay", q("app_id=2021001&method=alipay.trade.app.pay&biz_content=%7B%7D&sign=x"));
        assertEquals(failed("系统繁忙，请稍后再试"), answer());
        seconds(4);
        // aliPayV2 expects the order string under the aliPay field of the encrypted JSON.
        js("aliPayV2", v2("{\"aliPay\":\"app_id=2021001&method=alipay.trade.app.pay&sign=x\"}"));
        assertEquals(failed("系统繁忙，请稍后再试"), answer());

        phone.install("com.eg.android.AlipayGphone");
        js("aliH5Pay", q("https://qr.alipay.com/fkx01"));
        assertEquals(ok("已打开支付宝"), answer());
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2Ffkx01",
                phone.outside.intent.getDataString());
        phone.back(); // the user comes back from Alipay
        js("aliH5PayV2", v2("{\"qrCode\":\"https://qr.alipay.com/fkx02\"}"));
        assertEquals(ok("已打开支付宝"), answer());
        assertTrue(phone.outside.intent.getDataString().endsWith("fkx02"));
        phone.back();
        // Alipay's H5 cashier link: the SDK takes it over as an app payment
        seconds(4);
        // This cashier link goes through the SDK like an app payment, so it fails offline instead
        // of opening the app.
        js("aliH5Pay", q("https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_9"
                + "&alipay_exterface_invoke_assign_sign=_s"));
        assertEquals(failed("支付失败"), answer());
    }

    @Test
    public void weChatPayAndItsReturn() {
        openMain();
        phone.install(Phone.WECHAT);
        js("wxPay", ORDER);
        Intent req = phone.outside.intent;
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The prepayId and sign of ORDER travel to WeChat as these intent extras.
        assertEquals("wx2012", req.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("5A1B", req.getStringExtra("_wxapi_payreq_sign"));
        // A new PayResp has errCode 0, the success code, so the page is told the top-up succeeded.
        phone.fromWeChat(new PayResp());
        assertEquals(ok("充值成功"), answer());
        assertTrue(phone.front() instanceof MainActivity);

        // wxPayV2 expects the order nested under the wxPay field.
        js("wxPayV2", v2("{\"wxPay\":" + ORDER.replace("wx2012", "wx2013") + "}"));
        assertEquals("wx2013", phone.outside.intent.getStringExtra("_wxapi_payreq_prepayid"));
        phone.fromWeChat(new PayResp());
        assertEquals(ok("充值成功"), answer());
    }

    @Test
    public void weChatMiniProgramPayAndItsReturn() {
        openMain();
        phone.install(Phone.WECHAT);
        js("wxSmallProgramPay", MINI);
        assertEquals("com.tencent.mm", phone.outside.intent.getComponent().getPackageName());
        WXLaunchMiniProgram.Resp back = new WXLaunchMiniProgram.Resp();
        // A success value of "1" in extMsg means the mini program reports the order as paid.
        back.extMsg = "{\"type\":\"pay\",\"result\":{\"success\":\"1\"}}";
        phone.fromWeChat(back);
        assertEquals(ok("支付成功"), answer());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void bankPaymentIsAnsweredUnpaid() {
        openMain();
        // no bank app: the SDK answers MainActivity
        js("zhPay", "{\"orderNo\":\"9001\",\"amount\":\"10.00\"}");
        assertEquals(failed("未安装招商银行App，支付未完成"), answer());
        // the bank app takes the V2 order and comes back through the bank's return link
        phone.install(cmbapi.CMBApi.BANK_APP);
        // The V2 bank order must be under jsonRequestData; at 752 a bare orderNo is refused.
        js("zhPayV2", v2("{\"jsonRequestData\":{\"orderNo\":\"9002\"}}"));
        assertTrue(phone.outside.intent.getDataString().startsWith("cmbmobilebank://CMBLS/FunctionJump"));
        // The page is not answered while the bank app is open; the answer comes only with the
        // return link.
        assertTrue(noAnswer());
        phone.link("yunkuaichong://zhpay?orderNo=9002");
        assertEquals(failed("招商银行App未完成支付"), answer());
        // A short wait lets MainActivity come back to the front after the return link.
        phone.waitMs(40);
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void emptyOrUnreadablePayParametersAreRefused() {
        openMain();
        phone.install(Phone.WECHAT);
        String refused = failed("充值参数错误");
        // Each entry point here gets input it cannot use: null, text that is not an order, a V2
        // string that is not encrypted, or encrypted JSON without the expected field.
        js("aliPay", null);
        assertEquals(refused, answer());
        js("wxPay", null);
        assertEquals(refused, answer());
        js("wxPay", q("not an order"));
        assertEquals(refused, answer());
        js("wxPayV2", q("not encrypted"));
        assertEquals(refused, answer());
        js("wxSmallProgramPay", "{\"path\":\"pages/pay\"}");
        assertEquals(refused, answer());
        js("zhPay", null);
        assertEquals(refused, answer());
        js("zhPayV2", v2("{\"orderNo\":\"1\"}"));
        assertEquals(refused, answer());
        js("aliPayV2", v2("{\"orderNo\":\"1\"}"));
        assertEquals(refused, answer());
        phone.install("com.eg.android.AlipayGphone");
        js("aliH5PayV2", v2("{\"orderNo\":\"1\"}"));
        assertEquals(refused, answer());
        // No refused call opened another app.
        assertEquals(null, phone.outside);
    }

    @Test
    public void payingWithoutWeChatOrAlipayAsksToInstallIt() {
        openMain();
        String noWeChat = failed("请下载并安装微信客户端");
        js("wxPay", ORDER);
        assertEquals(noWeChat, answer());
        js("wxPayV2", v2("{\"wxPay\":" + ORDER + "}"));
        assertEquals(noWeChat, answer());
        js("wxSmallProgramPay", MINI);
        assertEquals(noWeChat, answer());
        js("aliH5Pay", q("https://qr.alipay.com/fkx01"));
        assertEquals(failed("请下载并安装支付宝客户端"), answer());
        js("aliH5PayV2", v2("{\"qrCode\":\"https://qr.alipay.com/fkx02\"}"));
        assertEquals(failed("请下载并安装支付宝客户端"), answer());
        assertEquals(null, phone.outside);
    }

    @Test
    public void weChatReturnCodes() {
        openMain();
        phone.install(Phone.WECHAT);
        int[] codes = {PayResp.ErrCode.ERR_USER_CANCEL, PayResp.ErrCode.ERR_COMM, PayResp.ErrCode.ERR_AUTH_DENIED};
        // Each code maps to its own message; ERR_AUTH_DENIED gives an empty message.
        String[] answers = {failed("您取消了充值操作"), failed("亲，充值失败了"), failed("")};
        for (int i = 0; i < codes.length; i++) {
            js("wxPay", ORDER);
            PayResp back = new PayResp();
            back.errCode = codes[i];
            phone.fromWeChat(back);
            assertEquals(answers[i], answer());
            assertTrue(phone.front() instanceof MainActivity);
        }
        WXLaunchMiniProgram.Resp cancelled = new WXLaunchMiniProgram.Resp();
        cancelled.errCode = WXLaunchMiniProgram.Resp.ErrCode.ERR_USER_CANCEL;
        WXLaunchMiniProgram.Resp denied = new WXLaunchMiniProgram.Resp();
        denied.errCode = WXLaunchMiniProgram.Resp.ErrCode.ERR_AUTH_DENIED;
        WXLaunchMiniProgram.Resp unsent = new WXLaunchMiniProgram.Resp();
        unsent.errCode = WXLaunchMiniProgram.Resp.ErrCode.ERR_SENT_FAILED;
        unsent.errStr = "发送失败";
        WXLaunchMiniProgram.Resp unpaid = new WXLaunchMiniProgram.Resp();
        unpaid.extMsg = "{\"type\":\"pay\",\"result\":{\"success\":\"0\",\"message\":\"余额不足\"}}";
        WXLaunchMiniProgram.Resp[] backs = {cancelled, denied, unsent, unpaid};
        // Mini-program errors get a prefix that names the cause, while an unpaid extMsg passes its
        // own message through unchanged.
        String[] miniAnswers = {failed("支付失败:取消操作"), failed("支付失败:验证失败"), failed("支付失败:发送失败"), failed("余额不足")};
        for (int i = 0; i < backs.length; i++) {
            js("wxSmallProgramPay", MINI);
            phone.fromWeChat(backs[i]);
            assertEquals(miniAnswers[i], answer());
            assertTrue(phone.front() instanceof MainActivity);
        }
    }
}

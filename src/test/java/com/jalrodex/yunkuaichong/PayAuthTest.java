package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Payments and sign-in: the other apps (WeChat, Alipay, the bank) as the phone has them. */
public abstract class PayAuthTest extends AppTest {
    /** The V2 pay key this phone's native library gives (a test key). */
    static final String KEY = "k3y0f7h15+73575!";
    static final int WECHAT_SDK = 0x28000000;
    /** WeChat's signing certificate: the SDK talks only to a WeChat signed with it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    private int answered;

    @Before
    public void offline() {
        System.setProperty("ykc.aesKeyNew", KEY);
        // the phone reaches nothing but the backend on loopback: the SDKs' own servers fail
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", "9");
        }
    }

    @After
    public void clear() {
        for (String p : new String[]{"ykc.aesKeyNew", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(p);
        }
    }

    /** The next value handed to the page's callbacks. */
    String answer() {
        assertTrue("no answer", phone.waitFor(30000, () -> pageGot.size() > answered));
        return String.valueOf(pageGot.get(answered++));
    }

    boolean noAnswer() {
        phone.waitMs(100);
        return pageGot.size() == answered;
    }

    static String ok(String message) {
        return "{\"code\":\"success\",\"message\":\"" + message + "\"}";
    }

    static String failed(String message) {
        return "{\"code\":\"failed\",\"message\":\"" + message + "\"}";
    }

    /** A JSON string: the page's argument. */
    static String q(String text) {
        return JSONObject.quote(text);
    }

    /** The V2 form: the JSON encrypted with the new key, as the page's string argument. */
    static String v2(String json) {
        return q(AESUtils.encryptV2(KEY, json));
    }

    /** Time passes (the Alipay SDK refuses a second payment within 3 s). */
    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** WeChat as the real app: signed with its certificate, with a launcher and its SDK facts. */
    void installWeChat(int openSdkVersion) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        ShadowPackageManager pm = shadowOf(phone.app.getPackageManager());
        pm.installPackage(p);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName(p.packageName, "com.tencent.mm.ui.LauncherUI"), launcher);
    }

    /** Alipay: opens its alipays:// links. */
    void installAlipay() {
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("alipays");
        addActivity(new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity"), links);
    }

    private void addActivity(ComponentName cn, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(phone.app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        try {
            pm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** WeChat returns to the app's entry activity with its answer, as it does through the SDK's channel. */
    void fromWeChat(String entry, BaseResp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = phone.app.getPackageName();
        args.targetClassName = args.targetPkgName + "." + entry;
        args.bundle = answer;
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        MMessageActV2.send(new ContextWrapper(phone.app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                phone.open(intent);
            }
        }, args);
        phone.waitMs(40); // the entry activity closes a moment after
    }
}

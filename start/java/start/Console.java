/*
 * Starts the test backend, passes its url to the app through the ykc.baseUrl system property, and
 * runs Session under JUnit so that Robolectric boots the app with native graphics. Session
 * launches the app on a Phone and then reads commands one per line, mapping each to a Phone call.
 * After every line it prints new toasts, any permission dialog that is showing, and the front
 * activity. A command that fails prints its error and the session goes on; the process exits 0
 * only if Session itself succeeds.
 */
package start;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;

import backend.Backend;
import wendu.dsbridge.DWebView;

/**
 * The start: runs the backend replacement on a loopback port, points the app at it, boots the app
 * under Robolectric with native graphics, opens the launcher activity and then reads commands, one
 * a line, from standard input or from the file given as the first argument:
 * screen | tap ID | touch TEXT | touch X Y | type ID TEXT | back | home | launch [SHORTCUT] |
 * js METHOD [ARG] | follow URL | grant PERMISSION... | location LAT LNG | link URI |
 * result ok|cancel [FILE] | install PACKAGE | wechat KIND [FIELD=VALUE]... | camera FILE |
 * shot FILE.png | wait MS
 * It prints each call the app makes to the page's handlers as it is made.
 */
public class Console {
    public static void main(String[] args) throws Exception {
        System.setProperty("ykc.baseUrl", Backend.start());
        System.out.println("backend: " + Backend.baseUrl());
        // Session's test method takes no arguments, so the script path reaches it through a system
        // property.
        if (args.length > 0) System.setProperty("console.script", args[0]);
        // Running through JUnitCore lets @RunWith set up Robolectric for Session.
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // Exits with 1 when Session failed, for example when the first launch threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // Prints every call the app makes to the page's handlers, with its arguments.
            DWebView.setHandlerListener((name, args) -> System.out.println("  app -> page: " + name + Arrays.toString(args)));
            Phone phone = new Phone();
            phone.launch();
            System.out.print(phone.screen());
            String script = System.getProperty("console.script");
            // Reads the script file when one was given and standard input otherwise; the loop ends
            // at the end of either.
            BufferedReader in = new BufferedReader(script == null
                    ? new InputStreamReader(System.in) : new FileReader(script));
            System.out.println("ready");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so scripts can hold comments.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    run(phone, line);
                } catch (Exception | AssertionError e) {
                    System.out.println("  error: " + e);
                }
                // Prints the toasts shown since the previous command, because Phone.toasts drains
                // its log on each call.
                for (String t : phone.toasts()) System.out.println("  toast: " + t);
                if (phone.permissionDialog) System.out.println("  the system asks for a permission (grant / back)");
                Activity a = phone.front();
                System.out.println("  front: " + (a == null ? "none" : a.getClass().getSimpleName()));
            }
        }

        private void run(Phone phone, String line) throws Exception {
            // Split into at most three words, so the last argument keeps its spaces: "type et_name
            // Xi an Station" gives w[2] = "Xi an Station".
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "screen":
                    System.out.print(phone.screen());
                    break;
                case "tap":
                    phone.tap(w[1]);
                    break;
                case "touch":
                    // Two numeric words are a point, so "touch 120 340" touches (120, 340);
                    // anything else is text, so "touch 100" looks for text starting with "100".
                    if (w.length == 3 && w[1].matches("[0-9.]+") && w[2].matches("[0-9.]+")) {
                        phone.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                    } else {
                        // substring(6) drops "touch " and trim removes any further spaces.
                        phone.touch(line.substring(6).trim());
                    }
                    break;
                case "type":
                    // A type command with no text clears the field.
                    phone.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "back":
                    phone.back();
                    break;
                case "home":
                    phone.home();
                    break;
                case "launch":
                    // With a shortcut id, opens the intent from the app's shortcuts resource
                    // instead of the launcher's.
                    if (w.length > 1) phone.open(phone.shortcut(w[1]));
                    else phone.launch();
                    break;
                case "js":
                    DWebView web = phone.web();
                    if (web == null) throw new IllegalStateException("no page in the app");
                    // Asynchronous answers from the page arrive through this listener; the direct
                    // return value is printed below.
                    web.setBridgeListener((id, value) -> System.out.println("  callback: " + value));
                    System.out.println("  returned: " + web.call(w[1], w.length > 2 ? w[2] : null));
                    // Pumping runs what the call queued on the main looper, so its callbacks print
                    // before the next command.
                    phone.pump();
                    break;
                case "follow":
                    phone.follow(w[1]);
                    break;
                case "grant":
                    // The line is split again with no limit, since any number of permissions may
                    // follow.
                    phone.grant(Arrays.copyOfRange(line.split("\\s+"), 1, line.split("\\s+").length));
                    break;
                case "location":
                    phone.location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    break;
                case "link":
                    phone.link(w[1]);
                    break;
                case "result":
                    // "result ok FILE" answers with the file; "result cancel" answers with
                    // RESULT_CANCELED.
                    phone.result("ok".equals(w[1]), w.length > 2 ? new File(w[2]) : null);
                    break;
                case "install":
                    phone.install(w[1]);
                    break;
                case "wechat":
                    // Split in full again, since any number of FIELD=VALUE pairs may follow.
                    weChat(phone, line.split("\\s+"));
                    break;
                case "camera":
                    phone.showCamera(new File(w[1]));
                    break;
                case "shot":
                    phone.shot(new File(w[1]));
                    System.out.println("  wrote " + w[1]);
                    break;
                case "wait":
                    // Advances the main looper's clock and real time together, in steps of 20 ms.
                    phone.waitMs(Long.parseLong(w[1]));
                    break;
                default:
                    System.out.println("  unknown command");
            }
        }

        /**
         * WeChat answers the app: pay | auth | mini | business | share, or opens it from a message
         * (message); the answer's public fields (errCode, errStr, code, extMsg...) as FIELD=VALUE.
         */
        private void weChat(Phone phone, String[] w) throws Exception {
            Object message;
            // Builds an empty answer of the kind named; only "message" builds a request instead,
            // carrying a WXAppExtendObject made from "scan" and null bytes.
            switch (w[1]) {
                case "pay": message = new PayResp(); break;
                case "auth": message = new SendAuth.Resp(); break;
                case "mini": message = new WXLaunchMiniProgram.Resp(); break;
                case "business": message = new WXOpenBusinessView.Resp(); break;
                case "share": message = new SendMessageToWX.Resp(); break;
                case "message":
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.message = new WXMediaMessage(new WXAppExtendObject("scan", (byte[]) null));
                    message = req;
                    break;
                default: throw new IllegalArgumentException("kind: pay, auth, mini, business, share or message");
            }
            for (int i = 2; i < w.length; i++) {
                // Split at the first '=' only, so a value may itself contain '='.
                String[] kv = w[i].split("=", 2);
                // getField finds public fields only, inherited ones such as errCode included.
                Field f = message.getClass().getField(kv[0]);
                // An int field gets the parsed number and any other field gets the text, so
                // "errCode=-2" sets errCode to -2.
                f.set(message, f.getType() == int.class ? (Object) Integer.parseInt(kv[1]) : kv[1]);
            }
            // A response goes through Phone's answer path, where pay answers go to the pay entry
            // and the rest to the general entry; the message request goes to the general entry.
            if (message instanceof BaseResp) phone.fromWeChat((BaseResp) message);
            else phone.fromWeChat((BaseReq) message);
        }
    }
}

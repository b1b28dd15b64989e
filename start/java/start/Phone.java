package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone around the app under Robolectric: starts the activities the app asks for and
 * keeps them as a back stack, hands results back, answers permission dialogs, gives positions,
 * touches like a finger, installs and plays other apps (camera, album, dialer, WeChat...), shows
 * the camera a picture, opens launcher shortcuts, keeps web views' history and reads the screen. It does none of the app's work.
 * The start (Console) and the tests drive the app through it.
 */
public class Phone {
    public static final String WECHAT = "com.tencent.mm";
    /** The WeChat SDK version of the WeChat on this phone. */
    public static final int WECHAT_SDK = 0x28000000;
    /** WeChat's signing certificate: the SDK talks only to a WeChat signed with it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Entry> stack = new ArrayList<>();
    /** The last request to another app (camera, album, dialer, settings, WeChat...). */
    public ShadowActivity.IntentForResult outside;
    private Activity outsideOwner;
    private int toastsSeen;
    private final List<String> toastLog = new ArrayList<>();
    public boolean exited;
    /** The system's permission dialog is showing. */
    public boolean permissionDialog;

    public static class Entry {
        public final ActivityController<? extends Activity> controller;
        final Activity owner;
        final int requestCode;
        /** created (finished while being created), resumed, paused (started, not in front), stopped */
        String state = "created";

        Entry(ActivityController<? extends Activity> controller, Activity owner, int requestCode) {
            this.controller = controller;
            this.owner = owner;
            this.requestCode = requestCode;
        }
    }

    /** A phone has an ANDROID_ID, and its DownloadManager numbers downloads from 1. */
    public Phone() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4806");
        org.robolectric.util.ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    /** Opens the app from the launcher: its task comes back to the front as it was, or it starts anew. */
    public Activity launch() {
        if (!stack.isEmpty()) {
            outside = null;
            pump();
            return front();
        }
        exited = false;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** The intent of the app's launcher shortcut with that id, as the app's shortcuts resource gives it. */
    public Intent shortcut(String id) throws IOException, org.xmlpull.v1.XmlPullParserException {
        String ns = "http://schemas.android.com/apk/res/android";
        XmlResourceParser x = app.getResources().getXml(app.getResources().getIdentifier("shortcuts", "xml", app.getPackageName()));
        Intent intent = null;
        boolean wanted = false;
        for (int event = x.next(); event != XmlResourceParser.END_DOCUMENT; event = x.next()) {
            if (event != XmlResourceParser.START_TAG) continue;
            if ("shortcut".equals(x.getName())) {
                wanted = id.equals(x.getAttributeValue(ns, "shortcutId"));
            } else if (wanted && "intent".equals(x.getName())) {
                intent = new Intent(x.getAttributeValue(ns, "action")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setClassName(x.getAttributeValue(ns, "targetPackage"), x.getAttributeValue(ns, "targetClass"));
            } else if (wanted && "extra".equals(x.getName())) {
                intent.putExtra(x.getAttributeValue(ns, "name"), x.getAttributeValue(ns, "value"));
            }
        }
        if (intent == null) throw new IllegalArgumentException("no shortcut " + id);
        return intent;
    }

    /** The user presses Home: the home screen comes in front of the app. */
    public void home() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), -1, null);
    }

    /** The user opens an intent into the app (a link, a return from another app). */
    public Activity open(Intent intent) {
        outside = null; // another app in front gives way: ours comes to the front
        start(intent, -1, null);
        pump();
        return front();
    }

    public Activity link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(intent);
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T front(Class<T> cls) {
        Activity a = front();
        if (!cls.isInstance(a)) throw new AssertionError("front is " + (a == null ? "nothing" : a.getClass().getName()));
        return (T) a;
    }

    private void start(Intent intent, int requestCode, Activity from) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (cn != null && app.getPackageName().equals(cn.getPackageName())) {
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // Android 13 and later refuse the storage permissions without asking to an app that targets 33 or more
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (app.getApplicationInfo().targetSdkVersion >= 33 && android.os.Build.VERSION.SDK_INT >= 33
                    && Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).containsAll(Arrays.asList(asked))) {
                int[] refused = new int[asked.length];
                Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
                answerPermissions(from, shadowOf(from).getLastRequestedPermission(), refused);
                return;
            }
            // the system's permission dialog comes over the activity: it pauses until answered
            permissionDialog = true;
            Entry top = top();
            if (top != null && "resumed".equals(top.state)) {
                top.controller.pause();
                top.state = "paused";
            }
            return;
        }
        if (cls == null) {
            outside = new ShadowActivity.IntentForResult(intent, requestCode);
            outsideOwner = from;
            System.out.println("  -> another app: " + describe(intent));
            // the other app comes in front: ours goes to the background
            Entry top = top();
            if (top != null && "resumed".equals(top.state)) {
                top.controller.pause().stop();
                top.state = "stopped";
            }
            return;
        }
        intent.setComponent(new ComponentName(app, cls));
        int mode = launchMode(cls);
        for (Entry e : stack) {
            // the activity's launch mode (singleTask, or singleTop on top) also reuses the running one
            boolean reuse = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
                    || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP && e == top();
            if (e.controller.get().getClass() == cls && reuse) {
                for (Entry above : stack.subList(stack.indexOf(e) + 1, stack.size())) above.controller.get().finish();
                pump();
                e.controller.newIntent(intent);
                return;
            }
        }
        // in the system's order: the old one pauses, the new one shows, then the old one stops
        Entry prev = top();
        if (prev != null && "resumed".equals(prev.state)) {
            prev.controller.pause();
            prev.state = "paused";
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Entry entry = new Entry(c, from, requestCode);
        stack.add(entry);
        // an activity that finishes while it is created is never shown
        c.create();
        if (c.get().isFinishing()) return;
        c.start().postCreate(null).resume().visible();
        entry.state = "resumed";
        createSurfaces(c.get().getWindow().getDecorView());
        if (prev != null && "paused".equals(prev.state)) {
            prev.controller.stop();
            prev.state = "stopped";
        }
    }

    /** The request to another app in full: action, data, package, component, extras. */
    static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder("action=" + intent.getAction());
        if (intent.getDataString() != null) sb.append(" data=").append(intent.getDataString());
        if (intent.getPackage() != null) sb.append(" package=").append(intent.getPackage());
        if (intent.getComponent() != null) sb.append(" component=").append(intent.getComponent().flattenToShortString());
        if (intent.getExtras() != null) {
            for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                sb.append("\n      ").append(key).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
            }
        }
        return sb.toString();
    }

    /** The system creates the surface of each surface view on a screen when it shows. */
    private static void createSurfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private int launchMode(Class<? extends Activity> cls) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Entry entryOf(Activity a) {
        for (Entry e : stack) if (e.controller.get() == a) return e;
        return null;
    }

    /** Brings a stopped activity back to started ("paused"), as before a result is handed to it. */
    private void restart(Entry e) {
        if (e != null && "stopped".equals(e.state)) {
            e.controller.restart();
            e.state = "paused";
        }
    }

    private boolean resumeTop() {
        Entry top = top();
        if (top == null || outside != null || permissionDialog || "resumed".equals(top.state) || "created".equals(top.state)) return false;
        restart(top);
        top.controller.resume();
        top.state = "resumed";
        return true;
    }

    /** Runs what is due on the main looper, and starts / finishes what the app asked for. */
    public void pump() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            noteToasts();
            boolean changed = false;
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode, front());
                changed = true;
            }
            for (int j = stack.size() - 1; j >= 0; j--) {
                Entry e = stack.get(j);
                if (e.controller.get().isFinishing()) {
                    close(e);
                    changed = true;
                }
            }
            changed |= resumeTop();
            if (!changed) break;
        }
        if (stack.isEmpty() && !exited) {
            exited = true;
            System.out.println("  -> the app has closed");
        }
    }

    private void close(Entry e) {
        Activity a = e.controller.get();
        if ("resumed".equals(e.state)) {
            e.controller.pause();
            e.state = "paused";
        }
        stack.remove(e);
        if (e.requestCode >= 0 && e.owner != null) {
            restart(entryOf(e.owner));
            ShadowActivity sa = shadowOf(a);
            shadowOf(e.owner).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
        }
        resumeTop();
        if ("paused".equals(e.state)) e.controller.stop();
        e.controller.destroy();
    }

    /** Time passes: the main looper's clock, and real time for background threads. */
    public void waitMs(long ms) {
        long step = 20;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(Math.min(step, ms - t));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            pump();
        }
    }

    /** Waits (main looper and real time) until the condition holds, at most about ms. */
    public boolean waitFor(long ms, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            waitMs(20);
        }
        return true;
    }

    /** The dialog on top: the last one shown that still shows over the front activity. */
    public Dialog dialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == front())) last = d;
        }
        return last;
    }

    public PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The views the user sees, the top layer first. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        PopupWindow p = popup();
        if (p != null && p.getContentView() != null) roots.add(p.getContentView());
        Activity a = front();
        if (a != null) roots.add(a.getWindow().getDecorView());
        return roots;
    }

    public View find(String idName) {
        String pkg = app.getPackageName();
        String name = idName;
        if (idName.startsWith("android:")) {
            pkg = "android";
            name = idName.substring(8);
        }
        int id = app.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        for (View root : roots()) {
            View v = findShown(root, view -> view.getId() == id);
            if (v != null) return v;
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    /** The first shown view that matches (several views may share an id; the user sees only some). */
    private static View findShown(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user's finger on the middle of the shown view with that id (a disabled one does nothing). */
    public void tap(String idName) {
        View v = find(idName);
        if (!v.isShown()) throw new IllegalArgumentException(idName + " is not on the screen");
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** The user's finger on the shown text that starts so (a list row, a tab). */
    public void touch(String text) {
        for (View root : roots()) {
            View t = findShown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
            if (t != null) {
                int[] at = new int[2], origin = new int[2];
                t.getLocationInWindow(at);
                root.getLocationInWindow(origin);
                touch(root, at[0] - origin[0] + t.getWidth() / 2f, at[1] - origin[1] + t.getHeight() / 2f);
                return;
            }
        }
        throw new IllegalArgumentException("no text " + text + " on the screen");
    }

    /** The user's finger on the point (x, y) of the screen as the shot shows it (a marker on a map). */
    public void touch(float x, float y) {
        touch(front().getWindow().getDecorView(), x, y);
    }

    /** The user touches the view at its pixel (x, y) and lifts the finger there. */
    public void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        pump();
        // a list shows the press a moment before its click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
        pump();
    }

    /** The user follows a link in the front screen's page: its web view asks the app's client, then loads it. */
    public void follow(String url) {
        Activity a = front();
        android.webkit.WebView view = a == null ? null : find(a.getWindow().getDecorView(), android.webkit.WebView.class);
        if (view == null) throw new IllegalStateException("no page on the screen");
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
        pump();
    }

    /** A phone's web view keeps a history entry for each url it loads (the same url again reloads). */
    @Implements(android.webkit.WebView.class)
    public static class WebViewWithHistory extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            String shown = getUrl();
            super.loadUrl(url, headers);
            if (!url.equals(shown)) pushEntryToHistory(url);
        }
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        pump();
    }

    public void back() {
        Dialog d = dialog();
        if (permissionDialog) {
            deny();
            return;
        }
        if (outside != null) {
            try {
                result(false, null); // the user leaves the other app without answering
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return;
        } else if (d != null) {
            d.onBackPressed();
        } else if (popup() != null) {
            popup().dismiss();
        } else if (front() != null) {
            Activity a = front();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump();
    }

    /** The user allows the permissions in the system dialog (and the app hears of it). */
    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        Activity a = front();
        if (a != null && permissionDialog) {
            permissionDialog = false;
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req != null) {
                int[] results = new int[req.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = a.checkSelfPermission(req.requestedPermissions[i]);
                }
                answerPermissions(a, req, results);
            }
        }
        pump();
    }

    /** The user refuses the permissions the app asked for in the system dialog (once: the app may explain and ask again). */
    public void deny() {
        Activity a = front();
        ShadowActivity.PermissionsRequest req = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (req != null && permissionDialog) {
            permissionDialog = false;
            for (String p : req.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
            int[] results = new int[req.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            answerPermissions(a, req, results);
        }
        pump();
    }

    /** The system hands the dialog's answer to the activity (which may then ask again). */
    private static void answerPermissions(Activity a, ShadowActivity.PermissionsRequest req, int[] results) {
        Intent data = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, req.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    public void location(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
        pump();
    }

    /** Another app is installed: WeChat as WeChat's SDK recognises it, Alipay with its links, any other (bank, maps). */
    public void install(String pkg) {
        if (WECHAT.equals(pkg)) {
            installWeChat(WECHAT_SDK);
            return;
        }
        install(packageInfo(pkg));
        if ("com.eg.android.AlipayGphone".equals(pkg)) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme("alipays");
            addActivity(new ComponentName(pkg, "com.alipay.mobile.quinox.SchemeLauncherActivity"), links);
        }
    }

    /** WeChat as the real app: signed with its certificate, with its SDK facts. */
    public void installWeChat(int openSdkVersion) {
        PackageInfo p = packageInfo(WECHAT);
        p.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        install(p);
    }

    private static PackageInfo packageInfo(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        return p;
    }

    /** The package, with an activity in the launcher. */
    private void install(PackageInfo p) {
        shadowOf(app.getPackageManager()).installPackage(p);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName(p.packageName, p.packageName + ".LauncherUI"), launcher);
    }

    private void addActivity(ComponentName cn, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** WeChat answers the app's request (pay to its pay entry, the rest to its entry), through the SDK's channel. */
    public void fromWeChat(BaseResp resp) {
        Bundle message = new Bundle();
        resp.toBundle(message);
        fromWeChat(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity", message);
    }

    /** WeChat opens the app with a request of its own (a message shown from WeChat), through its entry. */
    public void fromWeChat(BaseReq req) {
        Bundle message = new Bundle();
        req.toBundle(message);
        fromWeChat("WXEntryActivity", message);
    }

    private void fromWeChat(String entry, Bundle message) {
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + entry;
        args.bundle = message;
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }

            @Override
            public void startActivity(Intent intent) {
                open(intent);
            }
        }, args);
        waitMs(40); // the entry activity closes a moment after
    }

    /** The camera the front screen has open, if any (the phone knows it; here it is one of the screen's fields). */
    public Camera camera() {
        Activity a = front();
        for (Class<?> c = a == null ? Object.class : a.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    f.setAccessible(true);
                    try {
                        Camera open = (Camera) f.get(a);
                        if (open != null) return open;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    /** The camera sees the picture: one preview frame (NV21), the picture fitted in the middle. */
    public void showCamera(File picture) throws IOException {
        Camera camera = camera();
        if (camera == null) throw new IllegalStateException("no camera is open");
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(picture);
        if (img == null) throw new IOException("not a picture: " + picture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        double scale = Math.min(1, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
        int iw = (int) (img.getWidth() * scale), ih = (int) (img.getHeight() * scale);
        int ox = (w - iw) / 2, oy = (h - ih) / 2;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128); // neutral chroma; white around the picture
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = 235;
                if (x >= ox && y >= oy && x < ox + iw && y < oy + ih) {
                    int rgb = img.getRGB((int) ((x - ox) / scale), (int) ((y - oy) / scale));
                    luma = (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
                }
                nv21[y * w + x] = (byte) luma;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        pump();
    }

    /** Another app (camera, album, dialer) answers the last request. */
    public void result(boolean ok, File file) throws IOException {
        if (outside == null) throw new IllegalStateException("no request to another app");
        Intent req = outside.intent;
        Intent data = null;
        if (ok && file != null) {
            Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null && "file".equals(out.getScheme())) {
                File dest = new File(out.getPath());
                dest.getParentFile().mkdirs();
                Files.copy(file.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } else if (out != null) {
                try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                    os.write(Files.readAllBytes(file.toPath()));
                }
            } else {
                data = new Intent().setData(Uri.fromFile(file));
            }
        }
        int code = outside.requestCode;
        Activity owner = outsideOwner;
        outside = null;
        restart(owner == null ? top() : entryOf(owner));
        if (code >= 0 && owner != null) {
            shadowOf(owner).callOnActivityResult(code, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        pump();
    }

    /** Toasts shown since the last call. */
    public List<String> toasts() {
        List<String> out = new ArrayList<>(toastLog);
        toastLog.clear();
        return out;
    }

    private void noteToasts() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toastLog.add(ShadowToast.getTextOfLatestToast());
        }
    }

    /** What is on the screen: the activity, any dialog or popup, its visible texts and view ids. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = front();
        sb.append("activity: ").append(a == null ? "none" : a.getClass().getName()).append('\n');
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog:\n");
            describe(d.getWindow().getDecorView(), sb);
        }
        PopupWindow p = popup();
        if (p != null && p.getContentView() != null) {
            sb.append("popup:\n");
            describe(p.getContentView(), sb);
        }
        if (a != null) {
            sb.append("views:\n");
            describe(a.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = null;
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
                if ("android".equals(v.getResources().getResourcePackageName(v.getId()))) id = "android:" + id;
            } catch (RuntimeException e) {
                id = null;
            }
        }
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t == null || t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) text = t.toString().replace('\n', ' ');
        } else if (v instanceof com.tencent.smtt.sdk.WebView) {
            text = "page " + ((com.tencent.smtt.sdk.WebView) v).getUrl();
        } else if (v instanceof android.webkit.WebView && !(v.getParent() instanceof com.tencent.smtt.sdk.WebView)) {
            text = "page " + ((android.webkit.WebView) v).getUrl();
        }
        if (text != null || (id != null && !id.startsWith("android:"))) {
            sb.append("  ").append(id == null ? "-" : id);
            sb.append(" (").append(v.getClass().getSimpleName()).append(')');
            if (text != null) sb.append(": ").append(text);
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }

    /** The page's web view: the front screen's, or the one nearest the front in the stack behind it. */
    public DWebView web() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            DWebView web = find(stack.get(i).controller.get().getWindow().getDecorView(), DWebView.class);
            if (web != null) return web;
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A picture of the screen: the activity, with any dialog or popup drawn over it. */
    public void shot(File file) throws IOException {
        Activity a = front();
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0xffffffff);
        root.draw(canvas);
        List<View> layers = new ArrayList<>();
        PopupWindow p = popup();
        if (p != null && p.getContentView() != null) layers.add(p.getContentView().getRootView());
        Dialog d = dialog();
        if (d != null) layers.add(d.getWindow().getDecorView());
        for (View layer : layers) {
            if (layer.getWidth() == 0) {
                layer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                layer.layout(0, 0, layer.getMeasuredWidth(), layer.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate((w - layer.getWidth()) / 2f, (h - layer.getHeight()) / 2f);
            layer.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

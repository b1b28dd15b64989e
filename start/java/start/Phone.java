package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone around the app under Robolectric: starts the activities the app asks for and
 * keeps them as a back stack, hands results back, answers permission dialogs, gives positions,
 * plays other apps (camera, album, dialer) and reads the screen. It does none of the app's work.
 * The start (Console) and the tests drive the app through it.
 */
public class Phone {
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

    /** Opens the launcher activity as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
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
            System.out.println("  -> another app: " + intent);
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
                while (front() != e.controller.get()) front().finish();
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
        if (prev != null && "paused".equals(prev.state)) {
            prev.controller.stop();
            prev.state = "stopped";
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
            View v = findShown(root, id);
            if (v != null) return v;
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    /** The shown view with that id (several views may share an id; the user sees only some). */
    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void tap(String idName) {
        View v = find(idName);
        if (!v.performClick()) v.callOnClick();
        pump();
    }

    /** The user touches the view at its pixel (x, y) and lifts the finger there (a tap on a map). */
    public void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        pump();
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

    /** The user refuses the permissions the app asked for in the system dialog. */
    public void deny() {
        Activity a = front();
        ShadowActivity.PermissionsRequest req = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (req != null && permissionDialog) {
            permissionDialog = false;
            int[] results = new int[req.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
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

    /** The page's web view on the front screen, if it has one. */
    public DWebView web() {
        return front() == null ? null : find(front().getWindow().getDecorView(), DWebView.class);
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

/*
 * The start: stands in for the phone. It boots the app under Robolectric as Android would (the Application from the
 * manifest, then the LAUNCHER activity's intent, optionally with a deep-link URI), runs the main looper and the
 * background work until the screen settles, prints the screen and saves a PNG of it, then reads commands from
 * standard input, one a line: tap <id-name, text or content description>, type <id-name> <text>, back, wait <ms>, screen, shot <file.png>,
 * push <key=value ...>, quit. End of input quits.
 * Like a phone, it has a dialer (ACTION_DIAL tel: goes to it, outside the app) and telephony, hands an activity's result
 * back to the activity or fragment that started it for one, and its media framework reads audio files' durations.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitor.player.library.managers.notifications.MyGcmListenerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
    public static final int PORT = 8089;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    /** The request codes of the started intents, and the intents that started activities for a result. */
    private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
    private final Map<Activity, Intent> forResult = new IdentityHashMap<>();
    /** The intents that went to other apps (browser, dialer, ...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    static {
        // the runtime's own user agent, which Android sets for every app
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("device.uri", args[0]);
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        server.Backend.start(PORT);
        try {
            boot(System.getProperty("device.uri"));
            settle(30000);
            screen();
            shot("target/screen.png");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                try {
                    command(line.trim());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        } finally {
            server.Backend.stop();
        }
    }

    /** Starts the launcher activity as the home screen would, with the deep link when one is given. */
    public Activity boot(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        // a phone has its own id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        // and its clock shows the time of day (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // and a dialer, with telephony
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (uri != null && !uri.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        return launch(intent);
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(line.substring(4).trim()); settle(5000); break;
            case "type": ((EditText) find(w[1], false)).setText(w.length > 2 ? w[2] : ""); settle(1000); break;
            case "back": top().onBackPressed(); settle(5000); break;
            case "wait": settle(Long.parseLong(w[1])); break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "push": push(line.substring(4).trim()); settle(5000); break;
            case "": break;
            default: System.out.println("? tap | type | back | wait | screen | shot | push | quit");
        }
    }

    /** A finger on the view: a row of a list (dialog choices, menus) is an item click of its list, else a click. */
    private void tap(String key) {
        View v = find(key, false);
        while (!(v.getParent() instanceof AdapterView) && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            find(key, true).performClick();
        }
    }

    /** Hands a push message to the app's push listener service, as the push service delivers it; a value runs up to the next " key=". */
    public void push(String pairs) {
        Bundle data = new Bundle();
        for (String kv : pairs.split("\\s+(?=[^\\s=]+=)")) {
            int i = kv.indexOf('=');
            if (i > 0) data.putString(kv.substring(0, i), kv.substring(i + 1));
        }
        ((MyGcmListenerService) service(new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)))
                .onMessageReceived("push", data);
    }

    /** Runs the main looper with the clock, and lets the background work run, for up to ms, or until nothing changes. */
    public void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        String last = null;
        int same = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            follow();
            Thread.sleep(100);
            String now = dump();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            if (same >= 20 && ms > 2000) break;
        }
    }

    /** Draws each window once, as the screen does every frame: scrolls and settling animations (drawer, pager) move on in draw. */
    private static void draw() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0)
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Starts the activities and services that the app asked for, and closes finished activities; the result of one that
     * was started for a result goes back to the activity (or its fragment) below it before that one resumes.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        ShadowActivity.IntentForResult request;
        while (!activities.isEmpty() && (request = shadowOf(top()).getNextStartedActivityForResult()) != null)
            requestCodes.put(request.intent, request.requestCode);
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity started = launch(next);
            Integer code = requestCodes.remove(next);
            if (started != null && code != null && code >= 0) forResult.put(started, next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) service(next);
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                activities.remove(i);
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
                Intent requested = forResult.remove(c.get());
                if (i > 0 && i == activities.size()) {
                    ActivityController<? extends Activity> below = activities.get(i - 1).restart();
                    if (requested != null)
                        shadowOf(below.get()).receiveResult(requested, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    below.resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) {
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("(outside the app) " + intent);
            outside.add(intent);
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent)).setup();
            activities.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service s = services.get(name);
        try {
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                services.put(name, s);
            }
            s.onStartCommand(intent, 0, services.size());
            return s;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The windows on screen, bottom first: the activity and its dialogs. */
    private static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) roots.add(v);
        }
        return roots;
    }

    /** The visible view whose id name or text is the given one; the topmost window, and the topmost view in it, first. */
    public View find(String key, boolean clickable) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(roots.get(i), key, found);
            if (!found.isEmpty()) {
                View v = found.get(0);
                for (View other : found) if (above(other, v)) v = other;
                while (clickable && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private static void find(View v, String key, List<View> found) {
        if (!onScreen(v)) return;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))
                || key.equals(String.valueOf(v.getContentDescription()))) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, found);
        }
    }

    /**
     * Whether a is over b, as a finger finds it: below their common parent, a's branch is drawn after b's and the two
     * overlap (a drawer over the content, a page over the page below). Side by side, the first one stays.
     */
    private static boolean above(View a, View b) {
        List<View> pathA = new ArrayList<>();
        for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) pathA.add(0, v);
        for (View v = b; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int at = pathA.indexOf(parent);
            if (at >= 0 && at + 1 < pathA.size()) {
                Rect ra = new Rect(), rb = new Rect();
                View branch = pathA.get(at + 1);
                return parent.indexOfChild(branch) > parent.indexOfChild(v) && branch.getGlobalVisibleRect(ra)
                        && v.getGlobalVisibleRect(rb) && Rect.intersects(ra, rb);
            }
        }
        return false;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(activities.isEmpty() ? "-" : top().getClass().getSimpleName()).append('\n');
        for (View root : windows()) dump(root, 0, sb);
        return sb.toString();
    }

    /** Shown and not scrolled, slid or pushed off the screen. */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (!onScreen(v)) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
        if (!id.isEmpty() || !text.isEmpty() || !(v instanceof ViewGroup)) {
            sb.append("  ".repeat(Math.min(depth, 20))).append(v.getClass().getSimpleName());
            if (!id.isEmpty()) sb.append(" #").append(id);
            if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
        }
    }

    public void screen() {
        System.out.print(dump());
        System.out.flush();
    }

    /** Draws the windows, bottom first, into a PNG. */
    public void shot(String file) throws Exception {
        List<View> roots = windows();
        if (roots.isEmpty()) return;
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}

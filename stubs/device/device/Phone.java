/*
 * The start: stands in for the phone. It boots the app under Robolectric as Android would (the Application from the
 * manifest, then the LAUNCHER activity's intent, optionally with a deep-link URI), runs the main looper and the
 * background work until the screen settles, prints the screen and saves a PNG of it, then reads commands from
 * standard input, one a line: tap <id-name, text or content description>, taps <n> <key>, hold <key>, scroll <key>,
 * type <id-name> <text>, back, shade, photo <file>, wait <ms>, screen, shot <file.png>, push <key=value ...>, quit.
 * End of input quits.
 * Like a phone, it has a dialer (ACTION_DIAL tel: goes to it, outside the app) and telephony, hands an activity's result
 * back to the activity or fragment that started it for one, follows the launch flags of the intents it starts, asks the
 * user for the permissions the app requests, has a notification shade and a gallery (the media store), and its media
 * framework reads audio files' durations. A finger lands on what is on top, and back goes to the topmost window.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
    /** The system's window over the app (the notification shade or a permission prompt), what back does to it, the last request asked. */
    private View system;
    private Runnable systemBack;
    private ShadowActivity.PermissionsRequest asked;
    private Toast toast;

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
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setNetworkOperator("310260");
        tm.setNetworkOperatorName("Carrier");
        tm.setSimOperator("310260");
        tm.setSimOperatorName("Carrier");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (uri != null && !uri.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        return launch(intent);
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        if (system != null && "shade".equals(system.getTag())) shade(); // the open shade shows the notifications as they are now
        switch (w[0]) {
            case "tap": tap(line.substring(4).trim(), false); settle(5000); break;
            case "taps":
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    tap(w[2], false);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                settle(5000);
                break;
            case "hold": tap(line.substring(5).trim(), true); settle(5000); break;
            case "scroll": scroll(line.substring(7).trim()); break;
            case "type": ((EditText) find(w[1], false)).setText(w.length > 2 ? w[2] : ""); settle(1000); break;
            case "back": back(); settle(5000); break;
            case "shade": shade(); settle(1000); screen(); break;
            case "photo": photo(w[1]); break;
            case "wait": settle(Long.parseLong(w[1]), false); break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "push": push(line.substring(4).trim()); settle(5000); break;
            case "": break;
            default: System.out.println("? tap | taps | hold | scroll | type | back | shade | photo | wait | screen | shot | push | quit");
        }
    }

    /**
     * A finger on the view, or held on it: a row of a list (dialog choices, menus) is an item click of its list, else a
     * click. Where something else is on top of the view, the finger lands there (see reaches).
     */
    private void tap(String key, boolean hold) {
        View v = find(key, false);
        if (!reaches(v, true)) return;
        if (hold) {
            while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performLongClick();
            return;
        }
        while (!(v.getParent() instanceof AdapterView) && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            find(key, true).performClick();
        }
    }

    /**
     * Whether a finger on the middle of v reaches it. A window above v's that takes every touch (a dialog, a menu, the
     * shade) gets it as a touch outside it; in v's window the touch goes where Android sends it: when another view takes
     * it (a drawer's scrim, a panel on top), it lands there when deliver is set.
     */
    private boolean reaches(View v, boolean deliver) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && roots.get(i) != v.getRootView(); i--) {
            if (modal(roots.get(i))) {
                if (deliver) {
                    roots.get(i).dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0, 0));
                    System.out.println("(the finger touched the window on top, outside it)");
                }
                return false;
            }
        }
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        View got = land(v, false);
        if (got == null || within(got, v) || (within(v, got) && within(got, clickable))) return true;
        if (deliver) {
            land(v, true);
            System.out.println("(the finger landed on " + got.getClass().getSimpleName() + " " + idName(got) + ")");
        }
        return false;
    }

    /** Puts a finger down on the middle of v in its window and lifts it (up) or cancels the touch: the view that took it, or null. */
    private static View land(View v, boolean up) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        View root = v.getRootView(), got = null;
        if (root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY()))) {
            got = root;
            try {
                Field target = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
                target.setAccessible(true);
                for (Object t; got instanceof ViewGroup && (t = target.get(got)) != null; ) {
                    Field child = t.getClass().getDeclaredField("child");
                    child.setAccessible(true);
                    got = (View) child.get(t);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        root.dispatchTouchEvent(touch(up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, r.exactCenterX(), r.exactCenterY()));
        return got;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return e;
    }

    /** Whether v is inside (or is) the given view. */
    private static boolean within(View v, View outer) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == outer) return true;
        return false;
    }

    /** A window that takes every touch, also outside it: focusable and touch-modal (a dialog, a menu). */
    private static boolean modal(View root) {
        int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
        return (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /**
     * A finger swipes the largest page or list that it reaches on the screen, half its height at a time, down to its
     * end and then up, until a view with this id name or text is on the screen where the finger reaches it.
     */
    private void scroll(String key) throws InterruptedException {
        for (int direction = 1; direction >= -1; direction -= 2) {
            View list;
            for (int i = 0; i < 200 && (list = scrollable(direction)) != null; i++) {
                if (reachable(key)) return;
                int dy = direction * list.getHeight() / 2;
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(dy);
                else list.scrollBy(0, dy);
                settle(300);
            }
        }
        if (!reachable(key)) throw new IllegalArgumentException("no view " + key);
    }

    private boolean reachable(String key) {
        try {
            return reaches(find(key, false), false);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private View scrollable(int direction) {
        List<View> found = new ArrayList<>(), roots = windows();
        for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) {
            scrollables(roots.get(i), direction, found);
            if (modal(roots.get(i))) break;
        }
        View best = null;
        for (View v : found) {
            if ((best == null || v.getWidth() * v.getHeight() > best.getWidth() * best.getHeight()) && within(land(v, false), v)) best = v;
        }
        return best;
    }

    private static void scrollables(View v, int direction, List<View> found) {
        if (!onScreen(v)) return;
        if (v.canScrollVertically(direction)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollables(((ViewGroup) v).getChildAt(i), direction, found);
        }
    }

    /** The back key goes to the topmost window: the system's window closes, a dialog or menu on top is cancelled, else the activity gets it. */
    private void back() {
        if (system != null) {
            Runnable then = systemBack;
            close();
            then.run();
            return;
        }
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Pulls the notification shade down over the app: the posted notifications, each its own view or its title and text. */
    private void shade() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout shade = new LinearLayout(app);
        shade.setOrientation(LinearLayout.VERTICAL);
        shade.setBackgroundColor(Color.DKGRAY);
        shade.setTag("shade");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
            Notification n = posted.getNotification();
            View v = notificationView(app, n, shade);
            // a tap on the notification sends its content intent, closes the shade and, if so set, the notification; a button of its own view sends its own
            v.setOnClickListener(x -> {
                close();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(posted.getTag(), posted.getId());
                try {
                    if (n.contentIntent != null) n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("! " + e);
                }
            });
            shade.addView(v);
        }
        show(shade, () -> { });
    }

    private static View notificationView(Application app, Notification n, ViewGroup parent) {
        if (n.contentView != null) return n.contentView.apply(app, parent);
        LinearLayout texts = new LinearLayout(app);
        texts.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            CharSequence text = n.extras.getCharSequence(key);
            if (text == null) continue;
            TextView t = new TextView(app);
            t.setText(text);
            t.setTextColor(Color.WHITE);
            texts.addView(t);
        }
        return texts;
    }

    private static void texts(View v, List<String> texts) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The system's prompt over the app for the permissions it asks and has not got: allowed or denied, the activity gets the answer. */
    private void prompt(Activity activity, ShadowActivity.PermissionsRequest request) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> missing = new ArrayList<>();
        for (String p : request.requestedPermissions) if (app.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (missing.isEmpty()) {
            answer(activity, request, false);
            return;
        }
        LinearLayout prompt = new LinearLayout(app);
        prompt.setOrientation(LinearLayout.VERTICAL);
        prompt.setBackgroundColor(Color.DKGRAY);
        TextView text = new TextView(app);
        text.setText("Allow " + app.getApplicationInfo().loadLabel(app.getPackageManager()) + " to use " + String.join(", ", missing).replace("android.permission.", "") + "?");
        prompt.addView(text);
        for (String choice : new String[]{"Allow", "Deny"}) {
            Button button = new Button(app);
            button.setText(choice);
            button.setOnClickListener(x -> {
                close();
                answer(activity, request, choice.equals("Allow"));
            });
            prompt.addView(button);
        }
        show(prompt, () -> answer(activity, request, false));
    }

    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, boolean allow) {
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Shows a window of the system's over the app, on top of its windows. */
    private void show(View view, Runnable back) {
        close();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        system = view;
        systemBack = back;
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void close() {
        if (system != null) ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).removeView(system);
        system = null;
    }

    /** Puts a picture into the phone's media store as its camera app does (DCIM/Camera), so galleries list it. */
    private void photo(String file) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, size);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(file).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, size.outMimeType != null ? size.outMimeType : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.Images.Media.WIDTH, size.outWidth);
        values.put(MediaStore.Images.Media.HEIGHT, size.outHeight);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(new File(file).toPath(), out);
        }
        System.out.println("(saved " + uri + ")");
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
        settle(ms, true);
    }

    /** The time passes: for ms, or (untilStill) until nothing changes on the screen. */
    private void settle(long ms, boolean untilStill) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        String last = null;
        int same = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            follow();
            if (ShadowToast.getLatestToast() != toast && (toast = ShadowToast.getLatestToast()) != null)
                System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(100);
            String now = dump();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            if (untilStill && same >= 20 && ms > 2000) break;
        }
    }

    /** Draws each window once, as the screen does every frame: scrolls and settling animations (drawer, pager) move on in draw. */
    private void draw() {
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
        ShadowActivity.PermissionsRequest permissions;
        if (!activities.isEmpty() && system == null && (permissions = shadowOf(top()).getLastRequestedPermission()) != null && permissions != asked) {
            asked = permissions;
            prompt(top(), permissions);
        }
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
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return null; // the prompt, shown by follow()
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("(outside the app) " + intent);
            outside.add(intent);
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            // the launch flags: a new cleared task, or cleared down to the activity's last instance; on top, it gets the intent
            int flags = intent.getFlags(), at = activities.size() - 1;
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0, cleared = false;
            while (at >= 0 && activities.get(at).get().getClass() != cls) at--;
            if ((flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
                cleared = clearFrom(0);
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && at >= 0) {
                cleared = clearFrom(singleTop ? at + 1 : at);
            }
            if (singleTop && !activities.isEmpty() && top().getClass() == cls) {
                ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
                (cleared ? c.restart() : c.pause()).newIntent(new Intent(intent)).resume();
                return c.get();
            }
            if (!activities.isEmpty() && !cleared) activities.get(activities.size() - 1).pause().stop();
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

    /** Destroys the activities from this index up, the top one paused first; whether there were any. */
    private boolean clearFrom(int index) {
        if (index >= activities.size()) return false;
        if (!top().isDestroyed()) activities.get(activities.size() - 1).pause();
        while (activities.size() > index) {
            ActivityController<? extends Activity> c = activities.remove(activities.size() - 1);
            if (!c.get().isDestroyed()) c.stop().destroy();
        }
        return true;
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The windows on screen, bottom first: the top activity, its dialogs and menus, and the system's windows over them. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown() && onTop(v)) roots.add(v);
        }
        return roots;
    }

    /** Whether a window belongs to the top activity, or to no activity (the system's). */
    private boolean onTop(View root) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getWindow().peekDecorView() == root) return c.get() == top();
        }
        Context context = root.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return !(context instanceof Activity) || context == top();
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

    /** The screen, and the status bar's posted notifications (their texts; the shade shows them). */
    public void screen() {
        System.out.print(dump());
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            List<String> texts = new ArrayList<>();
            texts(notificationView(app, n, new LinearLayout(app)), texts);
            System.out.println("-- notification: " + String.join(" | ", texts));
        }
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

package com.zalratec.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.DownloadManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Starts the app under Robolectric and lets a person drive it, one command a line, from stdin or
 * from the file given as argument (the commands are listed in the README; {@code ./start} runs it).
 * Not a test: surefire does not pick up this class. It holds no app logic: it starts the activity
 * that the manifest marks LAUNCHER, brings up the activities the app starts, sends touches and keys
 * to the app's windows and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the device is set to Russian, as the app's users have it (plurals take Russian rules)
@Config(qualifiers = "ru")
public class Launcher {

    /** App time that passes after each command, and by default in {@code idle}. */
    private static final long STEP_MS = 1000, IDLE_MS = 5000;
    /** Real time to wait for background work before the screen is printed anyway. */
    private static final long BUSY_LIMIT_MS = 30000;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launcher.script", args[0]);
        startStandIns();
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.out.println("(the session stopped) " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The hook for what runs beside the app: stand-ins (such as the backend's stand-in server) start
     * here, before the app, and set the system properties that point the app at them.
     */
    static void startStandIns() {
        try {
            stubserver.StandInServer.start(0).pointAppHere();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    /** A command that cannot be done as given; the session goes on. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private enum State { CREATED, RESUMED, PAUSED, STOPPED }

    /** An activity of the app, with the one its result goes to. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        State state = State.CREATED;
        Screen resultTo;
        Intent requestIntent;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }
    }

    private final PrintStream out = System.out;
    private final List<Screen> stack = new ArrayList<>();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private Application app;
    private int toasts;
    private long lastFrame = -1, lastFrameWall;
    /** The system's permission dialog, open over this activity for this request. */
    private Screen permissionAsker;
    private Intent permissionRequest;
    private Bitmap frameBitmap;
    /** The URL each web view was last told to load, and the page of its history it shows. */
    private final Map<WebView, String[]> pages = new WeakHashMap<>();
    private Canvas frameCanvas;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest marks no activity MAIN/LAUNCHER");
        launch(launch, null, -1);
        settle(STEP_MS);
        printScreen();

        String script = System.getProperty("launcher.script");
        boolean echo = script != null || System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(
                script != null ? new FileInputStream(script) : System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("quit")) break;
            try {
                if (!command(words[0], arg)) continue;
            } catch (Refusal e) {
                out.println("? " + e.getMessage());
                continue;
            }
            settle(STEP_MS);
            printScreen();
        }
    }

    /** Runs one command; false when there is nothing new to print. */
    private boolean command(String name, String arg) throws Exception {
        switch (name) {
            case "screen":
                return true;
            case "tap":
            case "longtap": {
                if (permissionRequest != null) {
                    if (!arg.equals("allow") && !arg.equals("deny")) throw new Refusal("the permission request is open: tap allow or tap deny");
                    answerPermissions(arg.equals("allow"));
                    return true;
                }
                View[] found = find(arg);
                Rect r = new Rect();
                found[1].getGlobalVisibleRect(r);
                Rect frame = frame(found[0]);
                float x = frame.left + r.exactCenterX(), y = frame.top + r.exactCenterY();
                touch(x, y, x, y, name.equals("longtap") ? ViewConfiguration.getLongPressTimeout() + 100 : 0);
                return true;
            }
            case "type": {
                String[] parts = arg.split(" ", 2);
                View view = findById(parts[0]);
                if (!(view instanceof TextView)) throw new Refusal(parts[0] + " takes no text");
                view.requestFocus();
                ((TextView) view).setText(parts.length > 1 ? parts[1] : "");
                if (view instanceof EditText) ((EditText) view).setSelection(((EditText) view).length());
                return true;
            }
            case "menu":
                menu(arg);
                return true;
            case "back":
                if (permissionRequest != null) answerPermissions(false);
                else key(KeyEvent.KEYCODE_BACK);
                return true;
            case "key": {
                String code = arg.trim().toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_");
                int keyCode = KeyEvent.keyCodeFromString(code.startsWith("KEYCODE_") ? code : "KEYCODE_" + code);
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) throw new Refusal("no key " + arg);
                key(keyCode);
                return true;
            }
            case "swipe":
                swipe(arg);
                return true;
            case "tapat":
            case "longtapat": {
                float[] at = numbers(arg, 2, name + " x y");
                touch(at[0], at[1], at[0], at[1], name.equals("longtapat") ? ViewConfiguration.getLongPressTimeout() + 100 : 0);
                return true;
            }
            case "drag": {
                float[] at = numbers(arg, 4, "drag x0 y0 x1 y1");
                touch(at[0], at[1], at[2], at[3], 0);
                return true;
            }
            case "pinch":
                if (!arg.equals("out") && !arg.equals("in")) throw new Refusal("pinch out or pinch in");
                pinch(arg.equals("out"));
                return true;
            case "link":
                link(arg.trim());
                return true;
            case "clip": {
                ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                out.println("clip: " + (clip == null || clip.getItemCount() == 0 ? "(empty)" : clip.getItemAt(0).coerceToText(app)));
                return false;
            }
            case "open": {
                String[] parts = arg.split("\\s+", 2);
                open(parts[0], parts.length > 1 ? parts[1] : null);
                return true;
            }
            case "push": {
                File file = new File(arg).getAbsoluteFile();
                if (!file.isFile()) throw new Refusal("no file " + file);
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                downloads.mkdirs();
                Files.copy(file.toPath(), new File(downloads, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                out.println("(copied to " + new File(downloads, file.getName()) + ")");
                return false;
            }
            case "launch":
                // the icon brings an app's task to the front as it is; one closed with back starts again, its data kept
                if (top() != null) {
                    out.println("(the app is shown already: its task comes to the front as it is)");
                    return false;
                }
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
                return true;
            case "download":
                download(new File(arg).getAbsoluteFile());
                return true;
            case "install": {
                String[] parts = arg.split("\\s+");
                if (parts.length < 2) throw new Refusal("install <package> <MIME types or URI schemes its activity views>");
                install(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                out.println("(installed " + parts[0] + ")");
                return false;
            }
            case "shot":
                shot(new File(arg));
                out.println("(saved " + arg + ")");
                return false;
            case "idle":
                try {
                    settle(arg.isEmpty() ? IDLE_MS : (long) (Double.parseDouble(arg) * 1000));
                } catch (NumberFormatException e) {
                    throw new Refusal("idle takes seconds");
                }
                return true;
            default:
                throw new Refusal("unknown command " + name
                        + " (screen, tap, longtap, tapat, longtapat, drag, pinch, type, menu, back, swipe, key, open, push, launch, download, install, link, clip, shot, idle, quit)");
        }
    }

    // ---- time: the main looper, background work and the activities they start or finish ----

    /** Runs the main looper and waits for background work until quiet, letting at most budgetMs of app time pass. */
    private void settle(long budgetMs) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + budgetMs;
        long giveUp = System.currentTimeMillis() + BUSY_LIMIT_MS;
        while (true) {
            main.idle();
            follow();
            loadPages();
            List<String> busy = main.isIdle() ? busyThreads() : Collections.singletonList("main");
            if (!busy.isEmpty()) {
                if (System.currentTimeMillis() > giveUp) {
                    out.println("(still busy: " + busy + ")");
                    return;
                }
                if (main.isIdle()) Thread.sleep(5);
                continue;
            }
            // frames move the clock on by themselves, and a view that redraws itself keeps them coming
            if (SystemClock.uptimeMillis() >= end) return;
            if (drawFrame()) continue;
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) return;
            main.idleFor(Duration.ofMillis(Math.max(1, next - SystemClock.uptimeMillis())));
        }
    }

    /**
     * Draws the windows that changed, once for each moment of app time, as the screen would (Robolectric draws
     * no frames): what moves while it is drawn (view animations, drawers, pagers, scrollers) goes on. True when
     * that posted more work.
     */
    private boolean drawFrame() throws InterruptedException {
        if (SystemClock.uptimeMillis() == lastFrame) return false;
        // frames come no faster than the wall clock goes, which the app reads too (a page turn is timed by currentTimeMillis)
        long ahead = SystemClock.uptimeMillis() - lastFrame - (System.currentTimeMillis() - lastFrameWall);
        lastFrame = SystemClock.uptimeMillis();
        for (View window : windows()) {
            if (!window.isDirty() || window.getWidth() == 0 || window.getHeight() == 0) continue;
            if (ahead > 0) Thread.sleep(ahead);
            ahead = 0;
            lastFrameWall = System.currentTimeMillis();
            if (frameBitmap == null || frameBitmap.getWidth() < window.getWidth() || frameBitmap.getHeight() < window.getHeight()) {
                frameBitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                frameCanvas = new Canvas(frameBitmap);
            }
            // the frame's time, which view animations read through getDrawingTime(), as the device's Choreographer gives it
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", lastFrame);
            window.draw(frameCanvas);
        }
        return !main.isIdle();
    }

    /** Threads seen doing work in a few samples in a row (threads that only wake now and then to look for work are quiet). */
    private static List<String> busyThreads() throws InterruptedException {
        List<String> busy = sampleBusyThreads();
        for (int i = 0; i < 3 && !busy.isEmpty(); i++) {
            Thread.sleep(3);
            busy.retainAll(sampleBusyThreads());
        }
        return busy;
    }

    /**
     * Threads doing work: running or sleeping ones, not the JVM's own. Threads that wait for work (a looper,
     * a pool, a reference queue, a server waiting for a client, a file watch waiting for changes) are quiet.
     */
    private static List<String> sampleBusyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            StackTraceElement[] stack = e.getValue();
            if (t == Thread.currentThread() || t.getThreadGroup() == null
                    || t.getThreadGroup().getName().matches("system|InnocuousThreadGroup") || stack.length == 0) continue;
            boolean waitingForWork = false;
            for (StackTraceElement frame : stack) {
                String method = frame.getMethodName();
                waitingForWork |= frame.getClassName().equals("android.os.MessageQueue") || method.equals("getTask")
                        || frame.getClassName().equals("java.lang.ref.ReferenceQueue") || method.equals("accept") || method.equals("epollWait")
                        || frame.getClassName().startsWith("sun.nio.fs.") && method.equals("poll");
            }
            String top = stack[0].getMethodName();
            boolean sleeping = stack[0].getClassName().equals(Thread.class.getName()) && top.startsWith("sleep");
            boolean blocked = top.equals("wait") || top.equals("wait0") || top.equals("park");
            if (!waitingForWork && (sleeping || !blocked && t.getState() == Thread.State.RUNNABLE)) busy.add(t.getName());
        }
        return busy;
    }

    /**
     * Loads what the shown web views were told to load, as a device's WebView does with a page that has no content:
     * the URL goes into the view's history and the page starts and finishes loading (its clients are told, from the
     * main looper). Going back or forward in the history loads that page again.
     */
    private void loadPages() {
        for (View window : windows()) loadPages(window);
    }

    private void loadPages(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) loadPages(((ViewGroup) view).getChildAt(i));
        }
        if (!(view instanceof WebView)) return;
        WebView web = (WebView) view;
        ShadowWebView shadow = shadowOf(web);
        String loaded = shadow.getLastLoadedUrl();
        String[] seen = pages.get(web);
        if (seen == null) placeOnLayout(web);
        if (loaded == null || seen != null && loaded.equals(seen[0]) && web.getUrl().equals(seen[1])) {
            pages.put(web, seen != null ? seen : new String[2]);
            return;
        }
        if (!loaded.equals(seen != null ? seen[0] : null)) shadow.pushEntryToHistory(loaded);
        pages.put(web, new String[] {loaded, web.getUrl()});
        ReflectionHelpers.callInstanceMethod(shadow, "performSuccessfulPageLoad", ClassParameter.from(String.class, web.getUrl()));
    }

    /**
     * Gives a web view the part of a device's view delegate that places it: it takes the frame it is laid out in
     * (Robolectric's delegate does nothing, so the view stays empty and is not shown).
     */
    private static void placeOnLayout(WebView web) {
        WebViewProvider provider = ReflectionHelpers.getField(web, "mProvider");
        WebViewProvider.ViewDelegate delegate = provider.getViewDelegate();
        WebView.PrivateAccess access = web.new PrivateAccess();
        Object placing = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(), new Class<?>[] {WebViewProvider.ViewDelegate.class},
                (proxy, method, args) -> method.getName().equals("setFrame")
                        ? access.super_setFrame((int) args[0], (int) args[1], (int) args[2], (int) args[3]) : method.invoke(delegate, args));
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getViewDelegate") ? placing : method.invoke(provider, args)));
        web.requestLayout();
    }

    /** A tap on a link to this URL in the shown page: the page's WebViewClient may take it, else the WebView loads it. */
    private void link(String url) {
        for (View[] found : shownViews()) {
            if (!(found[1] instanceof WebView)) continue;
            WebView web = (WebView) found[1];
            WebViewClient client = shadowOf(web).getWebViewClient();
            Uri uri = Uri.parse(url);
            WebResourceRequest tap = new WebResourceRequest() {
                @Override public Uri getUrl() { return uri; }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return true; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            };
            if (client == null || !client.shouldOverrideUrlLoading(web, tap)) web.loadUrl(url);
            return;
        }
        throw new Refusal("no web page is shown");
    }

    /** Brings up the activities the app started and tears down those that finished. */
    private void follow() {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        List<IntentForResult> started = new ArrayList<>();
        IntentForResult next;
        while ((next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
            started.add(0, next);
        }
        ReflectionHelpers.callInstanceMethod(instrumentation, "clearNextStartedActivities");
        for (IntentForResult s : started) launch(s.intent, top(), s.requestCode);

        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isFinishing() && !s.activity.isDestroyed()) continue;
            stack.remove(i);
            if (s.state == State.RESUMED) s.controller.pause();
            Screen to = s.resultTo;
            boolean deliver = to != null && stack.contains(to) && !to.activity.isFinishing();
            Screen top = top();
            if (top != null && top.state != State.RESUMED && !top.activity.isFinishing()) {
                if (top.state == State.STOPPED) top.controller.restart();
                if (top.state == State.CREATED) top.controller.start();
                if (deliver && to == top) {
                    shadowOf(to.activity).receiveResult(s.requestIntent, shadowOf(s.activity).getResultCode(),
                            shadowOf(s.activity).getResultIntent());
                    deliver = false;
                }
                top.controller.resume().topActivityResumed(true);
                top.state = State.RESUMED;
            }
            if (deliver) {
                shadowOf(to.activity).receiveResult(s.requestIntent, shadowOf(s.activity).getResultCode(),
                        shadowOf(s.activity).getResultIntent());
            }
            if (!s.activity.isDestroyed()) s.controller.close();
            i = Math.min(i, stack.size());
        }
    }

    /** Starts the activity of the app that the intent resolves to, as the system would. */
    private void launch(Intent intent, Screen from, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && from != null) {
            permissionAsker = from;
            permissionRequest = intent;
            return;
        }
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
            Intent shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            boolean own = intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
            out.println(own ? "(not in the manifest: " + intent + ")" : "(outside the app" + (resolved != null
                    ? ", to " + resolved.activityInfo.packageName : "") + ": " + leaving(shown != null ? shown : intent) + ")");
            if (from != null && requestCode >= 0) shadowOf(from.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        int flags = intent.getFlags();
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        Screen same = null;
        for (Screen s : stack) {
            if (s.activity.getClass().getName().equals(info.name) && !s.activity.isFinishing()) same = s;
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Screen s : stack) s.activity.finish();
        } else if (same != null && (clearTop || singleTop && same == top())) {
            for (Screen s : stack.subList(stack.indexOf(same) + 1, stack.size())) s.activity.finish();
            if (singleTop) {
                same.controller.newIntent(intent);
                return;
            }
            same.activity.finish();
        }

        Screen top = top();
        if (top != null && top.state == State.RESUMED) {
            top.controller.pause();
            top.state = State.PAUSED;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names " + info.name + ", which is not built", e);
        }
        Intent target = new Intent(intent).setComponent(new ComponentName(info.packageName, info.name));
        Screen s = new Screen(Robolectric.buildActivity(type, target));
        if ((flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && from != null) {
            s.resultTo = from.resultTo;
            s.requestIntent = from.requestIntent;
            from.resultTo = null;
        } else if (from != null && requestCode >= 0) {
            s.resultTo = from;
            s.requestIntent = intent;
        }
        if (s.resultTo != null) shadowOf(s.activity).setCallingActivity(s.resultTo.activity.getComponentName());
        stack.add(s);
        s.controller.create();
        if (s.activity.isFinishing()) return;
        s.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        s.state = State.RESUMED;
        // An activity under a see-through one (windowIsTranslucent) stays started, as on a device.
        if (top != null && top.state == State.PAUSED && !s.activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)) {
            top.controller.stop();
            top.state = State.STOPPED;
        }
    }

    /** What an intent to another app carries: action, type, text, subject, stream and URL. */
    private static String leaving(Intent intent) {
        StringBuilder line = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) line.append(", type ").append(intent.getType());
        Object text = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_TEXT) : null;
        if (text != null) line.append(", text \"").append(oneLine(text.toString())).append('"');
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null) line.append(", subject \"").append(oneLine(subject)).append('"');
        Object stream = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_STREAM) : null;
        if (stream != null) line.append(", stream ").append(stream);
        if (intent.getData() != null) line.append(", url ").append(intent.getData());
        return line.toString();
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // ---- windows and views ----

    /** The shown windows of the top activity, lowest first: its own, then dialogs and popups. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Screen top = top();
        if (top == null) return windows;
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : all) {
            Activity owner = root == top.activity.getWindow().peekDecorView() ? top.activity : activityOf(root.getContext());
            if (owner == top.activity && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) windows.add(root);
        }
        // dialogs stand over their activity, popups over both, whatever the order they were added in
        Collections.sort(windows, (a, b) -> Integer.compare(type(a), type(b)));
        return windows;
    }

    private static int type(View root) {
        return params(root).type;
    }

    private static WindowManager.LayoutParams params(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
    }

    /** Where the window stands on the screen, which the activity's window fills, placed by its gravity and offsets. */
    private Rect frame(View window) {
        View screen = top().activity.getWindow().getDecorView();
        WindowManager.LayoutParams params = params(window);
        Rect frame = new Rect();
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                params.x, params.y, frame, window.getLayoutDirection());
        return frame;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The topmost window that takes keys. */
    private View focusedWindow() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if ((params(windows.get(i)).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return windows.get(i);
        }
        throw new Refusal("no window is shown");
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    /** Pairs of (window, view) of every shown view, topmost window first. */
    private List<View[]> shownViews() {
        List<View[]> views = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) collect(windows.get(i), windows.get(i), views);
        return views;
    }

    private static void collect(View window, View view, List<View[]> into) {
        if (!shown(view)) return;
        into.add(new View[] {window, view});
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(window, ((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The shown view with this id name, else with this text, hint or description, else whose text holds it. */
    private View[] find(String what) {
        List<View[]> views = shownViews();
        for (int pass = 0; pass < 3; pass++) {
            for (View[] found : views) {
                View v = found[1];
                if (pass == 0 && what.equals(idName(v))) return found;
                TextView t = v instanceof TextView ? (TextView) v : null;
                for (CharSequence s : new CharSequence[] {t != null ? t.getText() : null, t != null ? t.getHint() : null, v.getContentDescription()}) {
                    if (s == null || s.length() == 0) continue;
                    String text = s.toString().trim().toLowerCase(Locale.ROOT);
                    if (pass == 1 && text.equals(what.toLowerCase(Locale.ROOT))) return found;
                    if (pass == 2 && text.contains(what.toLowerCase(Locale.ROOT))) return found;
                }
            }
        }
        throw new Refusal("nothing on the screen matches \"" + what + "\"");
    }

    private View findById(String id) {
        for (View[] found : shownViews()) {
            if (id.equals(idName(found[1]))) return found[1];
        }
        throw new Refusal("no view " + id + " on the screen");
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- input ----

    /**
     * A finger down at (x0, y0) on the screen, moved to (x1, y1), held holdMs in all, then lifted. As on a device,
     * the topmost window under the finger takes it, unless a modal window above it takes every touch (a touch
     * outside a popup or dialog closes it); windows that watch outside touches are told.
     */
    private void touch(float x0, float y0, float x1, float y1, long holdMs) throws InterruptedException {
        long downTime = SystemClock.uptimeMillis();
        View window = touchedWindow(x0, y0, downTime);
        if (window == null) return;
        Rect frame = frame(window);
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_DOWN, x0 - frame.left, y0 - frame.top));
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            main.idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps - frame.left, y0 + (y1 - y0) * i / steps - frame.top));
        }
        if (holdMs > 0) main.idleFor(Duration.ofMillis(holdMs));
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_UP, x1 - frame.left, y1 - frame.top));
    }

    /** The window that a finger put down at (x, y) touches; windows that watch outside touches are told. */
    private View touchedWindow(float x, float y, long downTime) throws InterruptedException {
        drawFrame(); // what is shown has been drawn before a finger can touch it
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int flags = params(windows.get(i)).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            if (frame(windows.get(i)).contains((int) x, (int) y) || (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                return windows.get(i);
            } else if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                windows.get(i).dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_OUTSIDE, 0, 0));
            }
        }
        return null;
    }

    /**
     * Two fingers on the middle of the screen, moved apart (out) or together (in), then lifted: the second goes
     * down and up while the first holds, as a person's pinch does.
     */
    private void pinch(boolean out) throws InterruptedException {
        if (top() == null) throw new Refusal("no activity is shown");
        View screen = top().activity.getWindow().getDecorView();
        float cx = screen.getWidth() / 2f, cy = screen.getHeight() / 2f, near = screen.getWidth() * 0.1f, far = screen.getWidth() * 0.4f;
        long downTime = SystemClock.uptimeMillis();
        View window = touchedWindow(cx, cy, downTime);
        if (window == null) return;
        Rect frame = frame(window);
        float x = cx - frame.left, y = cy - frame.top, from = out ? near : far, to = out ? far : near;
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_DOWN, x - from, y));
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, from));
        for (int i = 1; i <= 10; i++) {
            main.idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 10));
        }
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, to));
        window.dispatchTouchEvent(motion(downTime, MotionEvent.ACTION_UP, x - to, y));
    }

    /** An event of two fingers at (x - d, y) and (x + d, y). */
    private static MotionEvent motion(long downTime, int action, float x, float y, float d) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x - d : x + d;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float[] numbers(String arg, int count, String usage) {
        String[] words = arg.trim().split("\\s+");
        if (words.length != count) throw new Refusal(usage);
        float[] numbers = new float[count];
        try {
            for (int i = 0; i < count; i++) numbers[i] = Float.parseFloat(words[i]);
        } catch (NumberFormatException e) {
            throw new Refusal(usage);
        }
        return numbers;
    }

    private static MotionEvent motion(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    /** A swipe across the middle of the screen. */
    private void swipe(String direction) throws InterruptedException {
        if (top() == null) throw new Refusal("no activity is shown");
        View screen = top().activity.getWindow().getDecorView();
        float w = screen.getWidth(), h = screen.getHeight();
        switch (direction.trim()) {
            case "left": touch(w * 0.8f, h / 2, w * 0.2f, h / 2, 0); break;
            case "right": touch(w * 0.2f, h / 2, w * 0.8f, h / 2, 0); break;
            case "up": touch(w / 2, h * 0.7f, w / 2, h * 0.3f, 0); break;
            case "down": touch(w / 2, h * 0.3f, w / 2, h * 0.7f, 0); break;
            default: throw new Refusal("swipe left, right, up or down");
        }
    }

    private void key(int keyCode) {
        View window = focusedWindow();
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
    }

    /** Menus of the shown windows: the action bar's (options and overflow), the navigation drawer's, ... */
    private List<Object[]> menus() {
        List<Object[]> menus = new ArrayList<>();
        Map<Menu, Boolean> seen = new IdentityHashMap<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) collectMenus(windows.get(i), menus, seen);
        return menus;
    }

    private static void collectMenus(View view, List<Object[]> into, Map<Menu, Boolean> seen) {
        try {
            Method getMenu = view.getClass().getMethod("getMenu");
            if (Menu.class.isAssignableFrom(getMenu.getReturnType())) {
                Menu menu = (Menu) getMenu.invoke(view);
                if (menu != null && menu.size() > 0 && seen.put(menu, true) == null) into.add(new Object[] {view, menu});
            }
        } catch (ReflectiveOperationException e) {
            // not a view that holds a menu
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectMenus(((ViewGroup) view).getChildAt(i), into, seen);
        }
    }

    private void menu(String what) throws Exception {
        for (Object[] holder : menus()) {
            Menu menu = (Menu) holder[1];
            MenuItem item = findItem(menu, what, ((View) holder[0]).getContext());
            if (item != null) {
                if (!item.isEnabled()) throw new Refusal("menu item " + what + " is disabled");
                try {
                    menu.getClass().getMethod("performItemAction", MenuItem.class, int.class).invoke(menu, item, 0);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
                return;
            }
        }
        throw new Refusal("no menu item " + what);
    }

    private static MenuItem findItem(Menu menu, String what, Context context) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            if (what.equals(itemId(item, context)) || item.getTitle() != null && what.equalsIgnoreCase(item.getTitle().toString())) return item;
            MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), what, context) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    private static String itemId(MenuItem item, Context context) {
        try {
            return item.getItemId() == 0 ? null : context.getResources().getResourceEntryName(item.getItemId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Answers the system's permission dialog as the person chose. */
    private void answerPermissions(boolean allow) {
        String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) shadowOf(app).grantPermissions(names);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent request = permissionRequest;
        permissionRequest = null;
        shadowOf(permissionAsker.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * A file, a content URI (as a file manager or a browser's download hands it over: typed by its extension,
     * application/octet-stream when the platform does not know it) or a link (untyped, as a browser hands it over);
     * the sending app's package, when given, is the referrer that the app reads.
     */
    private void open(String what, String referrer) {
        Uri uri = Uri.parse(what);
        if (uri.getScheme() == null) {
            File file = new File(what).getAbsoluteFile();
            if (!file.isFile()) throw new Refusal("no file " + file);
            uri = Uri.fromFile(file);
        }
        String type = null;
        if (!uri.getScheme().startsWith("http")) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT));
            if (type == null) type = "application/octet-stream";
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (referrer != null) view.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + referrer));
        PackageManager pm = app.getPackageManager();
        if (type != null && pm.resolveActivity(view, 0) == null) view.setDataAndType(uri, null);
        if (pm.resolveActivity(view, 0) == null) throw new Refusal("no activity of the app views " + what);
        launch(view, null, -1);
    }

    /**
     * The system's DownloadManager finishes the app's oldest pending download with the file's bytes at the
     * request's destination, and tells the app.
     */
    private void download(File file) throws Exception {
        if (!file.isFile()) throw new Refusal("no file " + file);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = -1;
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long row = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED && (id < 0 || row < id)) id = row;
            }
        }
        if (id < 0) throw new Refusal("the app has no pending download");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        request.setTotalSize(target.length());
        request.setBytesSoFar(target.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        out.println("(downloaded " + request.getUri() + " to " + target + ")");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /**
     * Another app on the device, with one activity that views what the words name: MIME types (with a slash) or
     * URI schemes. Its activities are outside the app: one started for a result answers RESULT_CANCELED, as when
     * the person leaves it with back.
     */
    private void install(String packageName, String[] views) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName viewer = new ComponentName(packageName, packageName + ".ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String view : views) {
            if (view.contains("/")) filter.addDataType(view);
            else filter.addDataScheme(view);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    // ---- output ----

    private void printScreen() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Screen top = top();
        if (top == null) {
            out.println("(no activity: the app has closed)");
            return;
        }
        for (View window : windows()) {
            out.println(window == top.activity.getWindow().peekDecorView()
                    ? "== " + top.activity.getClass().getSimpleName() + " ==" + windowState(window) : "-- " + windowName(window) + " --");
            print(window, 0);
        }
        if (permissionRequest != null) {
            out.println("-- permission request: " + TextUtils.join(", ",
                    permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " --");
            out.println("allow | deny");
        }
        for (Object[] holder : menus()) {
            StringBuilder line = new StringBuilder("menu of " + describe((View) holder[0]) + ":");
            Menu menu = (Menu) holder[1];
            String separator = " ";
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (!item.isVisible()) continue;
                line.append(separator).append(item.getTitle());
                separator = ", ";
                String id = itemId(item, ((View) holder[0]).getContext());
                if (id != null) line.append(" [").append(id).append(']');
                if (item.isCheckable()) line.append(item.isChecked() ? " checked" : " unchecked");
                if (!item.isEnabled()) line.append(" disabled");
            }
            out.println(line);
        }
    }

    /** The window's flags a person sees: the screen kept on, the status bar hidden. */
    private static String windowState(View window) {
        int flags = params(window).flags;
        String state = (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? " keep-screen-on" : "";
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || (window.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) state += " fullscreen";
        return state;
    }

    private static String windowName(View window) {
        int type = type(window);
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                ? "popup" : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog" : "window " + type;
    }

    /** Prints the shown views that carry an id, text or an action, indented under those printed above them. */
    private void print(View view, int depth) {
        if (!shown(view)) return;
        String line = describe(view);
        boolean printed = line != null;
        if (printed) out.println(TextUtils.join("", Collections.nCopies(depth, "  ")) + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), printed ? depth + 1 : depth);
        }
    }

    private static String describe(View view) {
        String id = idName(view);
        if (id != null && view.getResources().getResourcePackageName(view.getId()).equals("android")
                && !view.isClickable() && !(view instanceof TextView)) {
            id = null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence description = view.getContentDescription();
        if (id == null && TextUtils.isEmpty(text) && TextUtils.isEmpty(description) && !view.isClickable()
                && !(view instanceof Checkable) && !(view instanceof EditText)) {
            return null;
        }
        String name = view.getClass().getSimpleName();
        StringBuilder line = new StringBuilder(id != null ? id + " " : "").append(name.isEmpty() ? view.getClass().getName() : name);
        if (!TextUtils.isEmpty(text)) line.append(" \"").append(oneLine(text)).append('"');
        else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line.append(" hint \"").append(oneLine(((TextView) view).getHint())).append('"');
        }
        if (!TextUtils.isEmpty(description)) line.append(" (").append(oneLine(description)).append(')');
        if (view instanceof WebView) line.append(" url \"").append(((WebView) view).getUrl()).append('"');
        if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        if (view.isSelected()) line.append(" selected");
        if (!view.isEnabled()) line.append(" disabled");
        return line.toString();
    }

    private static String oneLine(CharSequence text) {
        String s = text.toString().replace('\n', ' ').trim();
        return s.length() > 100 ? s.substring(0, 100) + "..." : s;
    }

    /** Draws the shown windows of the top activity, dialogs and popups over it, into a PNG file. */
    private void shot(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) throw new Refusal("no window is shown");
        View screen = top().activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams params = params(window);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = frame(window);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}

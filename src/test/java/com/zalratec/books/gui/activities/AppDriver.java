package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpFacade;
import com.arellomobile.mvp.PresenterStore;
import com.arellomobile.mvp.PresentersCounter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalratec.books.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app in a test the way the launcher does (the launcher activity, then the activity it
 * opens) and acts on it as a person does: taps shown views, dialogs and popups by their text.
 * Storage permissions are granted, as a person grants them when asked.
 */
final class AppDriver {
    final Application app = RuntimeEnvironment.getApplication();
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
    /** The library screen that start() brought up. */
    ActivityController<MainActivity> main;

    AppDriver() {
        // Moxy keeps its presenters in a process-wide store; each test starts with an empty one.
        MvpFacade.getInstance().setPresenterStore(new PresenterStore());
        MvpFacade.getInstance().setPresentersCounter(new PresentersCounter());
        // ORMLite keeps the open database process-wide; each test opens its own app's database.
        OpenHelperManager.setHelper(null);
        // The shared storage outlives a test here; each test starts with it empty.
        deleteContents(Environment.getExternalStorageDirectory());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            deleteContents(file);
            file.delete();
        }
    }

    static File downloads() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }

    /** Writes an FB2 book with this title and author into the folder. */
    static File writeBook(File folder, String fileName, String title, String author) throws IOException {
        String[] names = author.split(" ");
        String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
                + "<author><first-name>" + names[0] + "</first-name><last-name>" + names[1] + "</last-name></author>"
                + "<book-title>" + title + "</book-title><lang>en</lang></title-info></description>"
                + "<body><section><p>The text of " + title + ".</p></section></body></FictionBook>\n";
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The launcher activity with this intent (the launch intent when null), then the screen it opens. */
    MainActivity start(Intent intent) {
        if (main != null) {
            // The launcher activity is started with a fresh task, which ends the one shown before.
            main.pause().stop().destroy();
        }
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main.get();
    }

    /** Closes the app as the system does when it ends the process, and starts it again. */
    MainActivity restart() {
        main.pause().stop().destroy();
        main = null;
        MvpFacade.getInstance().setPresenterStore(new PresenterStore());
        MvpFacade.getInstance().setPresentersCounter(new PresentersCounter());
        return start(null);
    }

    /** Hands the app a file as another app does ("open with"): the system picks the app's activity for it. */
    MainActivity open(Intent view) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity of the app opens " + view, resolved);
        view.setComponent(new ComponentName(app, resolved.activityInfo.name));
        Activity entry = Robolectric.buildActivity(InputFileIntentActivity.class, view).create().get();
        assertTrue(entry.isFinishing());
        return start(shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Waits for the library screen to open the file picker, ticks the files with these names in it,
     * confirms, and brings the library back with the picker's answer.
     */
    void pick(String... names) {
        Intent request = covered();
        assertEquals(BookFilePickerActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<BookFilePickerActivity> picker = Robolectric.buildActivity(BookFilePickerActivity.class, request).setup();
        for (String name : names) {
            tap(name);
        }
        tap(app.getString(com.nononsenseapps.filepicker.R.string.nnf_list_ok));
        assertTrue(picker.get().isFinishing());
        int resultCode = shadowOf(picker.get()).getResultCode();
        Intent data = shadowOf(picker.get()).getResultIntent();
        picker.pause().stop().destroy();
        uncover(request, resultCode, data);
    }

    /** Waits for the library screen to start another screen and puts that screen over it. */
    Intent covered() {
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        main.pause().stop();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Brings the library screen back with the result of the screen that covered it. */
    void uncover(Intent request, int resultCode, Intent data) {
        main.restart();
        shadowOf(main.get()).receiveResult(request, resultCode, data);
        main.resume();
        idle();
    }

    /** Runs the main looper while background work goes on, until the condition holds (20 s at most). */
    void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", settle(condition));
    }

    /** Waits until the library lists this many books; on a timeout, fails showing what it lists. */
    void waitForBookCount(Activity activity, int count) {
        settle(() -> titles(activity).size() == count);
        assertEquals(String.valueOf(titles(activity)), count, titles(activity).size());
    }

    /**
     * Lets app time pass with the real time and draws the shown windows (which drives their
     * animations), until the condition holds; false after 20 s.
     */
    private boolean settle(BooleanSupplier condition) {
        long giveUp = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View root : new ArrayList<>(roots)) {
                if (root.isAttachedToWindow()) {
                    layOut(root);
                    root.draw(canvas);
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > giveUp) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's posted and background work run for a short while. */
    void idle() {
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The titles that the book list of the library shows, top to bottom. */
    List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        collect(activity.findViewById(R.id.rvBookList), R.id.tvTitle, titles, new ArrayList<>());
        return titles;
    }

    /** Waits until the library lists exactly these titles, in this order. */
    void waitForTitles(Activity activity, List<String> expected) {
        settle(() -> titles(activity).equals(expected));
        assertEquals(expected, titles(activity));
    }

    /**
     * Taps the shown view (topmost window first) whose text, or description, is this, once it shows;
     * a list item by its row.
     */
    void tap(String text) {
        settle(() -> find(text) != null);
        View view = find(text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (child.isClickable() || child.isLongClickable()) {
                view = child;
                break;
            }
        }
        view.performClick();
        idle();
    }

    /** The shown view whose text or description is this, in the topmost window that has one. */
    View find(String text) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (!root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            layOut(root);
            List<View> found = new ArrayList<>();
            collect(root, 0, new ArrayList<>(), found);
            for (View view : found) {
                CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
                if (text.contentEquals(shown != null && shown.length() > 0 ? shown
                        : String.valueOf(view.getContentDescription()))) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Measures and lays out a window's views as the screen (1080 x 1920) does for its size. */
    private static void layOut(View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        root.measure(spec(params == null ? -1 : params.width, 1080), spec(params == null ? -1 : params.height, 1920));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static int spec(int size, int screen) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static void collect(View view, int id, List<String> texts, List<View> shown) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView && id != 0) {
            layOut(view);
        }
        shown.add(view);
        if (view instanceof TextView && view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts, shown);
            }
        }
    }
}

package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.views.reader.PageSwitchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reader as the library opens it: an FB2 book made here (two chapters, a footnote, an internal
 * and an external link, an image) is tapped in the library, the opening animation runs and the
 * reader activity shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    private static final String TITLE = "Испытание";

    private App app;
    private BookManager bookManager;
    private MainActivity main;
    private IntentForResult readerRequest;
    private ActivityController<ReaderActivity> readerController;
    private ReaderActivity reader;
    private Book book;

    @Before
    public void startLibrary() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        bookManager = app.getBookManager();
        File file = new File(app.getFilesDir(), TITLE + ".fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fb2().getBytes(StandardCharsets.UTF_8));
        }
        Thread adding = new Thread(() -> bookManager.addFileToLibrary(app, file.getPath()));
        adding.start();
        adding.join();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(splash::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    // J22, J36 and the rule they rest on: the position is saved on closing and the book opens there again.
    @Test
    public void opensFromLibraryAtSavedPositionAndClosesBackSavingIt() throws Exception {
        openFromLibrary(TITLE);
        assertEquals(TITLE, ((TextView) reader.findViewById(R.id.tvActionBarTitle)).getText().toString());
        assertEquals(0, book.getReadPosition());
        assertTrue("the page shows text", textPixels(draw()) > 500);
        tapAt(0.95f, 0.5f);
        tapAt(0.95f, 0.5f);
        int position = book.getReadPosition();
        assertTrue(position > 0);

        closeReader();
        BookInfo saved = bookManager.getBookById(app, book.getBookInfo().getId());
        assertEquals(position, saved.getReadPosition());

        openFromLibrary("Маяк на краю косы");
        assertEquals(0, book.getReadPosition());
        closeReader();
        openFromLibrary(TITLE);
        draw();
        assertEquals(position, book.getReadPosition());
    }

    // J23: taps on the side zones, swipes and the volume keys turn pages in each page switch type.
    @Test
    public void turnsPagesByTapZonesSwipesAndVolumeKeysInEachSwitchType() throws Exception {
        app.getUserSettings().saveSwitchPageWithVolumeButtons(true);
        openFromLibrary(TITLE);
        for (PageSwitchType type : PageSwitchType.values()) {
            app.getUserSettings().savePageSwitchType(type);
            reader.onReaderParametersChanged();
            draw();
            boolean vertical = type == PageSwitchType.VERTICAL_TEXT_SCROLL;
            int start = book.getReadPosition();
            swipe(vertical ? 0 : -1, vertical ? -1 : 0);
            int next = book.getReadPosition();
            assertTrue(type + " swipe forward", next > start);
            swipe(vertical ? 0 : 1, vertical ? 1 : 0);
            assertEquals(type + " swipe back", start, book.getReadPosition());
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
            assertEquals(type + " volume down", next, book.getReadPosition());
            key(KeyEvent.KEYCODE_VOLUME_UP);
            assertEquals(type + " volume up", start, book.getReadPosition());
            // the vertical scroll has no tap zones: taps there show the controls
            if (!vertical) {
                tapAt(0.95f, 0.5f);
                assertEquals(type + " tap right", next, book.getReadPosition());
                tapAt(0.05f, 0.5f);
                assertEquals(type + " tap left", start, book.getReadPosition());
            }
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
    }

    // --- the harness ---

    /** Taps the book in the library and brings up the reader it starts once the book is open. */
    private void openFromLibrary(String title) throws Exception {
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(main.getWindow().getDecorView(), title)) != null);
        assertNotNull(title + " is listed", item[0]);
        View clickable = item[0];
        while (!clickable.isClickable()) clickable = (View) clickable.getParent();
        clickable.performClick();
        readerRequest = null;
        waitFor(() -> {
            IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 114) readerRequest = next;
            return readerRequest != null;
        });
        assertNotNull("the library starts the reader", readerRequest);
        assertEquals(ReaderActivity.class.getName(), readerRequest.intent.getComponent().getClassName());
        book = bookManager.getCurrentBook();
        System.out.println("BOOK " + book + " " + (book != null && book.isOpened()));
        readerController = Robolectric.buildActivity(ReaderActivity.class, readerRequest.intent).setup();
        reader = readerController.get();
        System.out.println("READER finishing " + reader.isFinishing());
        settle(500);
        draw();
    }

    /** Back in the reader: it finishes and its result goes to the library. */
    private void closeReader() {
        reader.onBackPressed();
        settle(300);
        assertTrue(reader.isFinishing());
        returnToLibrary();
    }

    private void returnToLibrary() {
        readerController.pause().stop().destroy();
        shadowOf(main).receiveResult(readerRequest.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        settle(1000);
    }

    /** A tap at the given fractions of the page's width and height. */
    private void tapAt(float fx, float fy) {
        View v = reader.findViewById(R.id.bookViewer);
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1200);
    }

    private void longPressAt(float fx, float fy) {
        View v = reader.findViewById(R.id.bookViewer);
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(1200);
    }

    /** A swipe across the page, dx and dy in -1, 0, 1. */
    private void swipe(int dx, int dy) {
        View v = reader.findViewById(R.id.bookViewer);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        float x0 = cx - dx * v.getWidth() * 0.35f, y0 = cy - dy * v.getHeight() * 0.35f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + dx * v.getWidth() * 0.07f * i, y0 + dy * v.getHeight() * 0.07f * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP,
                x0 + dx * v.getWidth() * 0.7f, y0 + dy * v.getHeight() * 0.7f, 0));
        settle(1200);
    }

    private void key(int keyCode) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(1200);
    }

    /** Lets time pass while the main looper runs and the reader's window is drawn, as a screen would. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (reader != null && !reader.isDestroyed()) draw();
            sleep(10);
        }
    }

    private Bitmap draw() {
        View decor = reader.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the picture that differ from its first pixel (the page's background). */
    private static int textPixels(Bitmap page) {
        int background = page.getPixel(0, page.getHeight() / 2), count = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (page.getPixel(x, y) != background) count++;
            }
        }
        return count;
    }

    /** The first shown view with that id name or text in the app's windows, the latest window first. */
    private View view(String idOrText) {
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View root, String idOrText) {
        if (!root.isShown()) return null;
        if (root instanceof RecyclerView && root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        if (root.getId() > 0 && root.getResources() != null) {
            try {
                if (root.getResources().getResourceEntryName(root.getId()).equals(idOrText)) return root;
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(idOrText)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String fb2() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
                + "<description><title-info><author><first-name>Иван</first-name><last-name>Тестов</last-name></author>"
                + "<book-title>" + TITLE + "</book-title></title-info></description><body>"
                + "<section><title><p>Chapter One</p></title>"
                + "<p>Note<a l:href=\"#n1\" type=\"note\">[1]</a> then <a l:href=\"http://example.com/page\">web link</a></p>"
                + "<p><a l:href=\"#ch2\">Go to chapter two</a></p>"
                + "<image l:href=\"#pic.png\"/>");
        for (int i = 0; i < 40; i++) b.append("<p>Paragraph ").append(i).append(" of the first chapter, plain words to fill the pages.</p>");
        b.append("</section><section id=\"ch2\"><title><p>Chapter Two</p></title>");
        for (int i = 0; i < 40; i++) b.append("<p>Line ").append(i).append(" of the second chapter about a lighthouse.</p>");
        return b.append("</section></body><body name=\"notes\"><section id=\"n1\"><title><p>1</p></title><p>The note text.</p></section></body>"
                + "<binary id=\"pic.png\" content-type=\"image/png\">"
                + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg=="
                + "</binary></FictionBook>").toString();
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

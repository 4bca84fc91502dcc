/*
 * Robolectric tests that drive the reader end to end with synthetic touches, keys and window
 * drawing. Before each test a generated FB2 file is added to the library and the library activity
 * starts. openFromLibrary then taps the title, builds ReaderActivity from the intent the library
 * started, and stores the controller, the activity and the manager's current book in fields every
 * helper shares. Places on the page are found by asking the engine what lies under a grid of
 * points, and views in other windows by walking all root views. Closing goes through
 * returnToLibrary, which destroys the reader and hands its result back.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.gui.views.PageInfoView;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.PageSwitchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
import java.util.function.Predicate;

/**
 * The reader as the library opens it: an FB2 book made here (two chapters, a footnote, an internal
 * and an external link, an image) is tapped in the library, the opening animation runs and the
 * reader activity shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderTest {
    /**
     * Written into the FB2 title and used as the file name; tests tap this text in the library to
     * open the book.
     */
    private static final String TITLE = "Испытание";

    private final AppDriver driver = new AppDriver();
    /**
     * The cast fails when the test object is built if the driver's application is not App; it
     * gives access to the book manager and user settings.
     */
    private final App app = (App) driver.app;
    private final BookManager bookManager = app.getBookManager();
    private MainActivity main;
    /**
     * The intent the library started for the reader, kept so returnToLibrary can deliver the
     * reader's result against the same request.
     */
    private Intent readerRequest;
    /**
     * Tests drive this controller's lifecycle directly, for example stopping the reader while the
     * search screen runs and restarting it afterwards.
     */
    private ActivityController<ReaderActivity> readerController;
    private ReaderActivity reader;
    /**
     * The manager's current book when the reader was opened; every position check and engine call
     * goes through it, and each openFromLibrary replaces it.
     */
    private Book book;

    @Before
    public void startLibrary() throws Exception {
        File file = new File(app.getFilesDir(), TITLE + ".fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fb2().getBytes(StandardCharsets.UTF_8));
        }
        // The add runs on a separate thread that is joined before the library starts, so the book
        // is already in the library when the main activity comes up.
        Thread adding = new Thread(() -> bookManager.addFileToLibrary(app, file.getPath()));
        adding.start();
        adding.join();
        main = driver.start(null);
    }

    // J22, J36 and the rule they rest on: the position is saved on closing and the book opens there again.
    @Test
    public void opensFromLibraryAtSavedPositionAndClosesBackSavingIt() throws Exception {
        openFromLibrary(TITLE);
        assertEquals(TITLE, ((TextView) reader.findViewById(R.id.tvActionBarTitle)).getText().toString());
        assertEquals(0, book.getReadPosition());
        // textPixels counts sampled pixels that differ from the background; more than 500 means
        // the page was drawn with content rather than left blank.
        assertTrue("the page shows text", textPixels(draw()) > 500);
        // Two taps near the right edge turn forward twice; the nonzero position reached is the one
        // closing must save.
        tapAt(0.95f, 0.5f);
        tapAt(0.95f, 0.5f);
        int position = book.getReadPosition();
        assertTrue(position > 0);

        closeReader();
        // Reads the record back through the manager by id, so the check is on what was stored, not
        // on the in-memory Book.
        BookInfo saved = bookManager.getBookById(app, book.getBookInfo().getId());
        assertEquals(position, saved.getReadPosition());

        // The library must also list a book with this title, which opens at zero; switching books
        // in between shows the first book's position comes back from storage.
        openFromLibrary("Маяк на краю косы");
        assertEquals(0, book.getReadPosition());
        closeReader();
        openFromLibrary(TITLE);
        // Renders the window once before reading the restored position.
        draw();
        assertEquals(position, book.getReadPosition());
    }

    // J23: taps on the side zones, swipes and the volume keys turn pages in each page switch type.
    @Test
    public void turnsPagesByTapZonesSwipesAndVolumeKeysInEachSwitchType() throws Exception {
        // Volume-key turning is switched on before the reader opens, since every switch type is
        // checked with the volume keys.
        app.getUserSettings().saveSwitchPageWithVolumeButtons(true);
        openFromLibrary(TITLE);
        for (PageSwitchType type : PageSwitchType.values()) {
            app.getUserSettings().savePageSwitchType(type);
            // The reader is told the setting changed and the window is redrawn before each type is
            // exercised.
            reader.onReaderParametersChanged();
            draw();
            // Only the vertical scroll swipes along y. A forward swipe uses -1: swipe(-1, 0) drags
            // from right to left, swipe(0, -1) from bottom to top.
            boolean vertical = type == PageSwitchType.VERTICAL_TEXT_SCROLL;
            int start = book.getReadPosition();
            swipe(vertical ? 0 : -1, vertical ? -1 : 0);
            int next = book.getReadPosition();
            assertTrue(type + " swipe forward", next > start);
            swipe(vertical ? 0 : 1, vertical ? 1 : 0);
            // Each backward step must land exactly on the start position, so forward and back
            // turns move by the same page.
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
            // Ends each round one page further on, so the next switch type starts from a different
            // position.
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
    }

    // J24: a tap in the middle shows the controls; the seek bar jumps; the page info cycles its modes.
    @Test
    public void controlsShowSeekBarJumpsAndPageInfoCyclesItsModes() {
        openFromLibrary(TITLE);
        PageInfoView pageInfo = reader.findViewById(R.id.tvPageInfo);
        // On the first page the bottom page info shows the percentage, 0 %.
        assertEquals("0 %", pageInfo.getText().toString());
        // A click moves the page info to its next mode, which hides it and saves NONE; the next
        // tap on the bottom strip then switches to current and total pages.
        pageInfo.performClick();
        settle(300);
        assertEquals(View.GONE, pageInfo.getVisibility());
        assertEquals(PageInfoView.PageInfoDisplayMode.NONE, app.getUserSettings().loadPageInfoMode());
        // a tap on the bottom strip brings the hidden page info back
        tapAt(0.5f, 0.995f);
        assertEquals(View.VISIBLE, pageInfo.getVisibility());
        assertEquals("1 / " + book.getDocumentPagesCount(), pageInfo.getText().toString());
        assertEquals(PageInfoView.PageInfoDisplayMode.CURRENT_AND_TOTAL_PAGES, app.getUserSettings().loadPageInfoMode());
        assertTrue(reader.isReadingMode());

        tapAt(0.5f, 0.5f);
        assertTrue(reader.findViewById(R.id.layoutReaderInterfaceControls).isShown());
        assertTrue(reader.getSupportActionBar().isShowing());
        SeekBar seekBar = reader.findViewById(R.id.seekBar);
        // Drags the seek bar from 20 % to 50 % of its width; the read position must then fall
        // between 40 % and 60 % of the book's size.
        touch(seekBar, seekBar.getWidth() * 0.2f, seekBar.getWidth() * 0.5f, seekBar.getHeight() / 2f);
        assertTrue(book.getReadPosition() > book.getSize() * 0.4 && book.getReadPosition() < book.getSize() * 0.6);
        // the controls' page info shows the saved mode; a tap on it goes on to the percent
        PageInfoView progress = reader.findViewById(R.id.tvReadProgress);
        assertEquals(book.getDocumentPageNumber() + " / " + book.getDocumentPagesCount(), progress.getText().toString());
        // The progress view is tapped by its own text; this moves the saved mode on to percent,
        // and the reading-mode page info follows with the rounded percentage.
        driver.tap(progress.getText().toString());
        assertEquals(PageInfoView.PageInfoDisplayMode.PERCENT_OF_READ_POSITION, app.getUserSettings().loadPageInfoMode());
        assertEquals(Math.round(book.getReadPercentage()) + " %", pageInfo.getText().toString());

        // A tap on the page while the controls show returns to reading mode and hides them.
        tapAt(0.5f, 0.3f);
        assertTrue(reader.isReadingMode());
        assertTrue(!reader.findViewById(R.id.layoutReaderInterfaceControls).isShown());
    }

    // The seek bar reaches its end once the last page shows.
    @Test
    public void seekBarIsAtItsEndOnTheLastPage() {
        openFromLibrary(TITLE);
        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvContents));
        driver.tap("Chapter Two");
        settle(500);
        // Turns at most 20 pages from the start of chapter two; the bound stops a reader that
        // never reaches the end, and the assertion below reports that case.
        for (int i = 0; i < 20 && !book.isOnTheLastPage(); i++) {
            tapAt(0.95f, 0.5f);
        }
        assertTrue(book.isOnTheLastPage());
        SeekBar seekBar = reader.findViewById(R.id.seekBar);
        // At the last page progress must equal max exactly, not a value just short of it.
        assertEquals(seekBar.getMax(), seekBar.getProgress());
    }

    // J25, J26: the contents jump to a chapter; a bookmark is set, listed, jumped to and deleted.
    @Test
    public void contentsJumpToChaptersAndBookmarksAreSetListedJumpedToAndDeleted() {
        openFromLibrary(TITLE);
        tapAt(0.95f, 0.5f);
        // The second page's start, the position the bookmark must hold.
        int marked = book.getReadPosition();
        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvBookmark));
        settle(500);
        assertEquals(1, book.getBookmarks().size());
        assertEquals(marked, (int) book.getBookmarks().get(0).getPosition());
        // stored() reloads from the database, so this checks the bookmark was persisted and not
        // only added to the Book.
        assertEquals(1, stored().getBookmarksCount());
        // The page's bookmark mark shows on the bookmarked page and must be gone after the jump to
        // chapter two.
        assertTrue(reader.findViewById(R.id.imgPageBookmark).isShown());

        driver.tap(app.getString(R.string.tvContents));
        driver.tap("Chapter Two");
        settle(500);
        assertTrue(pageText(), pageText().startsWith("Chapter Two"));
        assertTrue(!reader.findViewById(R.id.imgPageBookmark).isShown());

        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvContents));
        // Tabs and entries are tapped by their visible Russian labels; "Стр. 2" is the entry for
        // the bookmark set on the second page.
        driver.tap("Закладки (1)");
        driver.tap("Стр. 2");
        settle(500);
        assertEquals(marked, book.getReadPosition());

        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvContents));
        driver.tap("Закладки (1)");
        // Delete is clicked by view id and then confirmed in the dialog; the stored count must
        // drop only after confirming.
        reader.findViewById(R.id.layoutDeleteBookmark).performClick();
        driver.tap(app.getString(R.string.btnDelete));
        settle(500);
        assertEquals(0, stored().getBookmarksCount());
        // view() searches every window, so the empty-list text is found wherever it is shown.
        assertTrue(view(app.getString(R.string.tvNoBookmarks)) != null);
    }

    // J35: the reader is fullscreen and keeps the screen on until five minutes without a touch.
    @Test
    public void fullscreenKeepsScreenOnUntilInactivityTimeout() {
        openFromLibrary(TITLE);
        assertTrue(!reader.getSupportActionBar().isShowing());
        // Masks the window flags so only the keep-screen-on bit is compared.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, reader.getWindow().getAttributes().flags & keepOn);
        // Advances the main looper's clock by five minutes with no input; the flag must then be
        // cleared, and onUserInteraction sets it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, reader.getWindow().getAttributes().flags & keepOn);
        reader.onUserInteraction();
        assertEquals(keepOn, reader.getWindow().getAttributes().flags & keepOn);
    }

    // J27: a long press selects a word; copy puts it on the clipboard, share hands it to a chooser.
    @Test
    public void selectedTextIsCopiedAndShared() {
        openFromLibrary(TITLE);
        // word() finds a spot where the page text starts with "Paragraph"; a long press there must
        // select exactly that word.
        float[] word = word("Paragraph");
        longPressAt(word);
        driver.tap(app.getString(R.string.tvCopy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Paragraph", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends the selection, so the engine reports no selection range afterwards.
        assertNull(book.getBookEngine().getSelectionRange());

        // The same point is long-pressed again because the copy cleared the selection.
        longPressAt(word);
        driver.tap(app.getString(R.string.tvShare));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Paragraph", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J29, J30: a footnote shows in its panel; an internal link jumps and "back" returns; a web link opens the browser.
    @Test
    public void footnotesInternalLinksWithBackAndWebLinks() {
        openFromLibrary(TITLE);
        // where() scans the page for a spot the engine marks as a footnote; the panel must then
        // show the note's body.
        tapAt(where(info -> info.isFootNote));
        TextView footnote = reader.findViewById(R.id.tvFootNote);
        assertTrue(reader.findViewById(R.id.scrFootNote).isShown());
        assertEquals("The note text.", footnote.getText().toString());
        // Clicks the note before moving on, and settle lets the reader catch up before the next
        // tap.
        footnote.performClick();
        settle(800);

        // A local link that is not a footnote is the book's link to chapter two.
        tapAt(where(info -> info.isLocalLink && !info.isFootNote));
        assertTrue(pageText(), pageText().startsWith("Chapter Two"));
        TextView back = reader.findViewById(R.id.tvBackToLink);
        // The back button's text is the same string resource formatted with a count of 1.
        assertEquals(app.getString(R.string.tvBackToLink, 1), back.getText().toString());
        back.performClick();
        settle(800);
        // Back returns to the page the link was on, the first page, at position 0.
        assertEquals(0, book.getReadPosition());

        tapAt(where(info -> info.isExtLink));
        IntentForResult browser = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(WebBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
        // The external link opens the in-app browser activity for result; request code 1017 is
        // pinned, and the URL only has to appear somewhere in the extras, whatever the key.
        assertEquals(1017, browser.requestCode);
        assertTrue(browser.intent.getExtras().toString(), browser.intent.getExtras().toString().contains("http://example.com/page"));
    }

    // J31, J52: a long press on a picture opens it in the image viewer, which zooms and shares it.
    @Test
    public void imageOpensInViewerThatZoomsAndShares() {
        openFromLibrary(TITLE);
        // A long press on an image spot starts ImageViewerActivity; the test builds that activity
        // itself from the captured intent.
        longPressAt(where(info -> info.isImage));
        Intent viewerIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, viewerIntent).setup();
        settle(500);
        ImageView image = viewer.get().findViewById(R.id.imgBookImage);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The viewer must show the book's picture: the test expects a width of 4 and opaque red at
        // pixel (1, 1).
        assertEquals(4, shown.getWidth());
        assertEquals(0xffff0000, shown.getPixel(1, 1));
        // The image matrix's X scale before the pinch, compared with the value after it.
        float before = scaleOf(image);
        long t = SystemClock.uptimeMillis();
        // Two finger pointers with ids 0 and 1. They move apart from (500,900) and (580,980) to
        // (400,800) and (700,1100), so their distance grows from about 113 to about 424 pixels,
        // which should raise the scale.
        MotionEvent.PointerProperties[] ids = {pointer(0), pointer(1)};
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, coords(500, 900, 500, 900), 0, 0, 1, 1, 0, 0, 0, 0));
        // ACTION_POINTER_DOWN with index 1 shifted into the action's pointer-index bits marks the
        // second finger going down.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, coords(500, 900, 580, 980), 0, 0, 1, 1, 0, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 2, ids, coords(400, 800, 700, 1100), 0, 0, 1, 1, 0, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, coords(400, 800, 700, 1100), 0, 0, 1, 1, 0, 0, 0, 0));
        // The final ACTION_UP has a pointer count of 1, so only the first of the two coordinates
        // is used.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1, ids, coords(400, 800, 400, 800), 0, 0, 1, 1, 0, 0, 0, 0));
        settle(300);
        assertTrue(scaleOf(image) > before);

        viewer.get().findViewById(R.id.imgShare).performClick();
        settle(300);
        Intent chooser = shadowOf(viewer.get()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The picture is shared as a stream extra, not as text.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.get().findViewById(R.id.imgClose).performClick();
        assertTrue(viewer.get().isFinishing());
    }

    // J28: a selection becomes a quote with a comment; the Quotes tab lists and shares them; ticking the quote off
    // in its menu deletes it after asking.
    @Test
    public void quotesAreAddedWithCommentsListedSharedAndDeleted() {
        openFromLibrary(TITLE);
        // Selects "first" from "of the first chapter" and opens the comment dialog for a new
        // quote.
        longPressAt(word("first"));
        driver.tap(app.getString(R.string.tvAddCommentForQuote));
        ((EditText) view("edQuoteComment")).setText("Мой комментарий");
        driver.tap(app.getString(R.string.tvSaveQuoteComment));
        settle(500);
        assertEquals(1, stored().getQuotesCount());
        Quote quote = book.getQuotes().get(0);
        assertEquals("first", quote.getSelectedText());
        assertEquals("Мой комментарий", quote.getUserComment());

        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvContents));
        driver.tap("Цитаты (1)");
        assertNotNull(view("Мой комментарий"));
        driver.tap(app.getString(R.string.tvExportQuotesList));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("first"));
        driver.tap("first");
        settle(500);
        // Tapping the quote jumps to its page; the tolerance of 500 allows for the page starting
        // before the quote itself.
        assertEquals(quote.getPosition(), book.getReadPosition(), 500);

        // Taps a spot inside the quote's stored range on the shown page to bring up its menu.
        tapAt(where(info -> info.pos >= quote.getPosition() && info.pos < quote.getEndPosition()));
        driver.tap(app.getString(R.string.tvQuote));
        driver.tap(app.getString(R.string.btnDelete));
        settle(500);
        assertEquals(0, stored().getQuotesCount());
        assertTrue(book.getQuotes().isEmpty());
    }

    // J32: the menu's search lists the hits with their pages; a tapped hit shows its page with the match marked.
    @Test
    public void searchListsHitsAndOpensTheTappedOne() {
        openFromLibrary(TITLE);
        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.menu_item_search_text));
        // The search screen is started for result; the request is captured and the reader is
        // paused and stopped while another activity covers it.
        IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        readerController.pause().stop();
        ActivityController<SearchTextActivity> search = Robolectric.buildActivity(SearchTextActivity.class, request.intent).setup();
        EditText field = search.get().findViewById(R.id.edSearchText);
        field.setText("lighthouse");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.get().findViewById(R.id.rvSearchResults);
        // 40 hits are expected because "lighthouse" appears once in each of the 40 lines of
        // chapter two.
        driver.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 40);
        ((RecyclerView) view("rvSearchResults")).getChildAt(0).performClick();
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
        // Restarts the reader, hands it the search activity's result code for the same request,
        // then resumes it, in the order the system would.
        readerController.restart();
        shadowOf(reader).receiveResult(request.intent, shadowOf(search.get()).getResultCode(), null);
        readerController.resume();
        settle(800);
        // The first hit's line is in chapter two, and the shown page must keep the matches marked.
        assertTrue(pageText(), pageText().contains("of the second chapter about a lighthouse"));
        assertTrue(book.isSearchResultsMarked());
    }

    // J33, J34: the settings' first tab sets the theme, font, size and interline of the page, the second the page
    // switch type and the volume keys; all stay after reopening the book.
    @Test
    public void appearanceAndControlSettingsApplyAndStayAfterReopening() {
        openFromLibrary(TITLE);
        // Page end before the changes; a larger font and interline must make it smaller after
        // reopening.
        int shown = book.getPageEndPosition();
        tapAt(0.5f, 0.5f);
        driver.tap(app.getString(R.string.tvSettings));
        // Options are tapped by visible text or clicked by id name; "Без засечек" is expected to
        // store DejaVuSans as the font name.
        driver.tap(app.getString(R.string.rbThemeDark));
        driver.tap("Без засечек");
        view("imgIncreaseFontSize").performClick();
        view("rbInterlineLarge").performClick();
        // "Управление" is the settings' second tab, with the page switch type and volume keys.
        driver.tap("Управление");
        view("rbPageSwitchVerticalScroll").performClick();
        view("chkSwitchPageWithVolumeButtons").performClick();
        // Back leaves the settings; the reader is then closed and reopened so the checks read
        // values from storage.
        reader.onBackPressed();
        settle(500);
        closeReader();

        openFromLibrary(TITLE);
        assertEquals("DejaVuSans", app.getUserSettings().loadFontName());
        assertTrue("less text on the page", book.getPageEndPosition() < shown);
        // Samples the left edge at mid-height; red and blue both below 0x60 counts as the dark
        // theme's background.
        int background = draw().getPixel(5, reader.getWindow().getDecorView().getHeight() / 2);
        assertTrue(Integer.toHexString(background), Color.red(background) < 0x60 && Color.blue(background) < 0x60);
        int start = book.getReadPosition();
        // With vertical scroll saved, swipe(0, -1) drags upward and must move forward.
        swipe(0, -1);
        assertTrue("a vertical swipe scrolls", book.getReadPosition() > start);
        // Volume up returning to the start shows the volume-key option stayed on.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(start, book.getReadPosition());
    }

    // J37: the engine fails to draw the page: the reader closes and the library offers to mail the log.
    @Test
    public void engineErrorClosesReaderAndMailsTheReport() {
        openFromLibrary(TITLE);
        // Closes the book inside the engine and then calls the viewer's render callback by hand,
        // so the reader meets the engine failure.
        book.getBookEngine().closeBook();
        ((BookViewer) reader.findViewById(R.id.bookViewer)).onPagesRendered();
        settle(500);
        assertTrue(reader.isFinishing());
        // The finished reader's result goes back to the library, which then offers to mail the
        // log.
        returnToLibrary();
        driver.tap(app.getString(R.string.logmail_dlg_btn_send));
        driver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is read from the data URI's scheme-specific part and must match the string
        // resource; the attached log file must exist.
        assertEquals(app.getString(R.string.logmail_bookengine_mail), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("errorCode: 300"));
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }


    // --- the harness ---

    /** Taps the book in the library and brings up the reader it starts once the book is open. */
    private void openFromLibrary(String title) {
        driver.tap(title);
        // driver.covered() gives the intent the library started; setup() then takes the reader
        // built from it through create, start and resume.
        readerRequest = driver.covered();
        assertEquals(ReaderActivity.class.getName(), readerRequest.getComponent().getClassName());
        // Taken from the manager after the tap, since the library opens the book before starting
        // the reader.
        book = bookManager.getCurrentBook();
        readerController = Robolectric.buildActivity(ReaderActivity.class, readerRequest).setup();
        reader = readerController.get();
        settle(500);
    }

    /** Back in the reader: it finishes and its result goes to the library. */
    private void closeReader() {
        // onBackPressed must finish the reader; the result code and intent it set are then passed
        // back to the library.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        returnToLibrary();
    }

    private void returnToLibrary() {
        // The reader is destroyed first, then its result is delivered to the library as the answer
        // to readerRequest, and half a second passes.
        readerController.pause().stop().destroy();
        driver.uncover(readerRequest, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        settle(500);
    }

    /** Where the page first shows this word. */
    private float[] word(String word) {
        // Only text spots count: a non-negative position, no link and no image. info.pos minus the
        // read position turns a book position into an offset into pageText(), where startsWith
        // checks that the word begins.
        return where(info -> info.pos >= 0 && info.link == null && !info.isImage
                && pageText().startsWith(word, info.pos - book.getReadPosition()));
    }

    /** Where on the page (pixels of the viewer) the engine finds what the test looks for. */
    private float[] where(Predicate<AlTapInfo> wanted) {
        View v = reader.findViewById(R.id.bookViewer);
        // Scans a 10-pixel grid starting 5 pixels in and returns the first match in row order; a
        // 1080-pixel-wide viewer gets 108 probes per row.
        for (int y = 5; y < v.getHeight(); y += 10) {
            for (int x = 5; x < v.getWidth(); x += 10) {
                AlTapInfo info = book.getBookEngine().getInfoByTap(x, y, EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE);
                if (info != null && wanted.test(info)) {
                    return new float[] {x, y};
                }
            }
        }
        throw new AssertionError("the page shows no such place");
    }


    /**
     * Index MSCALE_X of the image matrix's nine values is its horizontal scale, which a pinch zoom
     * raises.
     */
    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        p.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return p;
    }

    /**
     * Pressure and size of 1 give both pointers the values of a firm finger contact.
     */
    private static MotionEvent.PointerCoords[] coords(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = y0;
        a.pressure = 1;
        a.size = 1;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = x1;
        b.y = y1;
        b.pressure = 1;
        b.size = 1;
        return new MotionEvent.PointerCoords[] {a, b};
    }

    /** A tap at the given fractions of the page's width and height. */
    private void tapAt(float fx, float fy) {
        // Fractions are of the viewer's size: tapAt(0.95f, 0.5f) on a 1080-pixel-wide viewer lands
        // at x 1026, half way down.
        View v = reader.findViewById(R.id.bookViewer);
        tapAt(new float[] {v.getWidth() * fx, v.getHeight() * fy});
    }

    private void tapAt(float[] point) {
        // A tap is a press held for 50 ms of looper time.
        touchPage(point, 50);
    }

    private void longPressAt(float[] point) {
        // Holds 100 ms past the system long-press timeout so the press counts as long.
        touchPage(point, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void touchPage(float[] point, long ms) {
        View v = reader.findViewById(R.id.bookViewer);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // The main looper's clock advances while the finger is down, so long-press callbacks
        // posted on ACTION_DOWN run before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Gives 1.2 s afterwards for page turns, panels and menus to finish.
        settle(1200);
    }

    /** A drag across the view from x0 to x1 at y. */
    private void touch(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // One move at the midpoint between down and up, 50 ms apart each.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        settle(800);
    }

    /** The book's bookmarks and quotes as the database holds them. */
    private BookInfoWithUserData stored() {
        // A fresh object filled from the database, independent of the lists the in-memory Book
        // holds.
        BookInfoWithUserData stored = new BookInfoWithUserData(book.getBookInfo());
        bookManager.loadUserDataForBook(stored);
        return stored;
    }

    /** The text of the page on screen. */
    private String pageText() {
        // Text from the read position to the page end, so only what is on screen.
        return book.getBookEngine().getTextByPosition(book.getReadPosition(), book.getPageEndPosition(), true);
    }

    /** A swipe across the page, dx and dy in -1, 0, 1. */
    private void swipe(int dx, int dy) {
        View v = reader.findViewById(R.id.bookViewer);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Starts 35 % of the size before the centre, opposite the swipe, moves 7 % per step for 10
        // steps and lifts 70 % away; for dx = -1 on a 1080-wide view, from x 918 to 162.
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
        // Sends down and then up, as one full key press.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(1200);
    }

    /** Lets time pass while the main looper runs and the windows are drawn, as a screen would. */
    private void settle(long ms) {
        // The deadline is wall-clock time, not the looper's clock, so each call costs real test
        // time.
        long end = System.currentTimeMillis() + ms;
        driver.waitFor(() -> System.currentTimeMillis() >= end);
    }

    private Bitmap draw() {
        View decor = reader.getWindow().getDecorView();
        // Math.max(1, ...) avoids the exception createBitmap throws for a zero size when the
        // window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the picture that differ from its first pixel (the page's background). */
    private static int textPixels(Bitmap page) {
        // The background is read at the left edge half way down; sampling every second row and
        // column, a 1080 by 1920 picture has 540 × 960 = 518,400 sampled pixels at most.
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
        // Copies the window manager's private list of root views, read by reflection; searching
        // from the last root looks at the newest window, such as a dialog, first.
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View root, String idOrText) {
        if (!root.isShown()) return null;
        // A RecyclerView not yet laid out has no child views to search, so it is measured and laid
        // out at 1080 by 1920 first.
        if (root instanceof RecyclerView && root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        // Compares the id's resource entry name; ids with no resource name throw and are passed
        // over.
        if (root.getId() > 0 && root.getResources() != null) {
            try {
                if (root.getResources().getResourceEntryName(root.getId()).equals(idOrText)) return root;
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        // Otherwise compares a text view's exact text, then searches children depth-first,
        // stopping at the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(idOrText)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds the book the tests read. Chapter one has a footnote link, a web link, a link to ch2
     * and an inline image; chapter two follows; a notes body holds n1, and the picture is stored
     * as base64.
     */
    private static String fb2() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
                + "<description><title-info><author><first-name>Иван</first-name><last-name>Тестов</last-name></author>"
                + "<book-title>" + TITLE + "</book-title></title-info></description><body>"
                + "<section><title><p>Chapter One</p></title>"
                + "<p>Note<a l:href=\"#n1\" type=\"note\">[1]</a> then <a l:href=\"http://example.com/page\">web link</a></p>"
                + "<p><a l:href=\"#ch2\">Go to chapter two</a></p>"
                + "<image l:href=\"#pic.png\"/>");
        // 40 lines per chapter spread the book over several pages, giving page turns and the seek
        // bar room; in chapter two each line holds "lighthouse" once.
        for (int i = 0; i < 40; i++) b.append("<p>Paragraph ").append(i).append(" of the first chapter, plain words to fill the pages.</p>");
        b.append("</section><section id=\"ch2\"><title><p>Chapter Two</p></title>");
        for (int i = 0; i < 40; i++) b.append("<p>Line ").append(i).append(" of the second chapter about a lighthouse.</p>");
        return b.append("</section></body><body name=\"notes\"><section id=\"n1\"><title><p>1</p></title><p>The note text.</p></section></body>"
                + "<binary id=\"pic.png\" content-type=\"image/png\">"
                + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg=="
                + "</binary></FictionBook>").toString();
    }
}

/*
 * Drives the book details screen through the app's own library, using AppDriver to start it, tap
 * shown text and pass each screen's request and result by hand. openAbout climbs from a book's
 * title to its row, chooses the context-menu item and builds the screen from the intent the
 * library started, keeping that intent in aboutRequest so a test can later return the library to
 * the foreground. Books come from two sources: the preloaded ones when the scan prompt is
 * cancelled, and FB2 files written into Downloads when it is accepted. Each test reads BookManager
 * directly to compare what the screen shows with what is stored.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.books.App;
import com.zalratec.books.AppCommon;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * The About-book screen, reached from a book's context menu in the library: the details, reading
 * the book, editing its title and authors (not those of a server book), its cover full screen, its
 * file path, and the actions that the screen answers with a placeholder toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutBookTest {
    /**
     * The title of a book the app preloads, listed when the scan prompt is cancelled.
     */
    private static final String MAYAK = "Маяк на краю косы";
    /**
     * The title that writeBookWithCover puts in its file.
     */
    private static final String COVERED = "Книга с обложкой";

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh driver, whose
     * constructor resets the shared presenter store, database helper and storage.
     */
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    /**
     * debugMode is a static field, so it outlives a test unless it is set back here.
     */
    @After
    public void leaveDebugMode() {
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", false);
    }

    /**
     * getBookManager is on App, so the Application is cast to reach it.
     */
    private BookManager bookManager() {
        return ((App) driver.app).getBookManager();
    }

    /**
     * Linear search by exact title; the first match in list order wins, and null means no such
     * book, which tests use to check a title is gone.
     */
    private BookInfo book(String title) {
        for (BookInfo book : bookManager().getBookList(driver.app)) {
            if (book.getTitle().equals(title)) {
                return book;
            }
        }
        return null;
    }

    /** Writes an FB2 book with a cover picture into Downloads; the first-run scan imports it. */
    private static void writeBookWithCover() throws IOException {
        // The cover picture's data, placed in the binary element that the coverpage image refers
        // to by its id.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAGCAIAAABrW6giAAAAEElEQVR4nGPQiFoARwyUcgAZmhsx2Z6P+QAAAABJRU5ErkJggg==";
        String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
                + "<description><title-info><author><first-name>Вера</first-name><last-name>Облако</last-name></author>"
                + "<book-title>" + COVERED + "</book-title><coverpage><image l:href=\"#cover.png\"/></coverpage>"
                + "<lang>ru</lang></title-info></description><body><section><p>Текст книги.</p></section></body>"
                + "<binary id=\"cover.png\" content-type=\"image/png\">" + png + "</binary></FictionBook>\n";
        // Writing into Downloads before the library starts lets the scan the prompt offers find
        // and import it.
        try (FileOutputStream out = new FileOutputStream(new File(AppDriver.downloads(), "covered.fb2"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The library, with the prompt to scan Downloads answered with this button. */
    private void startLibrary(int answer) {
        // A null intent makes the driver use the package's launch intent, as the launcher would.
        main = driver.start(null);
        // btnYesPlease scans Downloads; btnCancel leaves only the preloaded books.
        driver.tap(main.getString(answer));
    }

    /** Chooses "About book" in the context menu of the book and brings up the screen it opens. */
    private ActivityController<AboutBookActivity> openAbout(String title) {
        // The found view holds the title text, which can sit deep inside the row, so the loop
        // climbs parents until it reaches the view that contains the row's context-menu button.
        View row = driver.find(title);
        while (row.findViewById(R.id.imgBookContextMenu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.imgBookContextMenu).performClick();
        driver.idle();
        driver.tap(main.getString(R.string.menu_item_about_book));
        // Kept in a field so a test can hand it back to the library through driver.uncover when
        // the screen closes.
        aboutRequest = driver.covered();
        ActivityController<AboutBookActivity> about = Robolectric.buildActivity(AboutBookActivity.class, aboutRequest).setup();
        // The title fills in after setup, so the tests read the other fields only once it is
        // non-empty.
        driver.waitFor(() -> text(about.get(), R.id.tvBookTitle).length() > 0);
        return about;
    }

    private Intent aboutRequest;

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheDetailsOfTheBookAndItsCoverFullScreenAndCopiesThePath() throws Exception {
        writeBookWithCover();
        startLibrary(R.string.btnYesPlease);
        // The import runs while the main looper is driven, so the title shows only after a while.
        driver.waitFor(() -> driver.titles(main).contains(COVERED));
        BookInfo book = book(COVERED);

        AboutBookActivity about = openAbout(COVERED).get();
        assertEquals(COVERED, text(about, R.id.tvBookTitle));
        assertEquals("Вера Облако", text(about, R.id.tvAuthors));
        CharSequence path = ((TextView) about.findViewById(R.id.tvBookFilePath)).getText();
        assertEquals(book.getFilePath(), path.toString());
        // The path is shown with exactly one underline span covering it, which marks it as
        // tappable.
        assertEquals(1, ((Spanned) path).getSpans(0, path.length(), UnderlineSpan.class).length);
        long size = new File(book.getFilePath()).length();
        // Locale.US forces a dot as the decimal separator; for example, a 1536-byte file gives
        // 1536 / 1024.0 = 1.5 and shows "1.5 КБ".
        assertEquals(String.format(Locale.US, "Размер файла: %.1f КБ", size / 1024.0), text(about, R.id.tvBookFileSize));
        assertEquals("Прочитано 0%", text(about, R.id.tvProgressPercent));
        assertEquals("0", text(about, R.id.tvShowBookmarks));
        // The cover is loaded after the screen is set up, so the test waits for the drawable.
        driver.waitFor(() -> ((ImageView) about.findViewById(R.id.imgBookCover)).getDrawable() != null);

        // Tapping the path text copies it; the confirmation is then found as shown text in the
        // topmost window.
        driver.tap(book.getFilePath());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(book.getFilePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(driver.find(main.getString(R.string.msg_file_path_copied_to_clipboard)));

        driver.tap(main.getString(R.string.tvFullscreenCover));
        // The full-screen view passes the stored cover image path in the "image_path" extra, and
        // the viewer built from that intent must load it.
        Intent shown = shadowOf(about).getNextStartedActivity();
        assertEquals(book.getCoverPageImagePath(), shown.getStringExtra("image_path"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shown).setup().get();
        driver.waitFor(() -> ((ImageView) viewer.findViewById(R.id.imgBookImage)).getDrawable() != null);
    }

    @Test
    public void aFileJustUnderTwoKilobytesShowsTwoKilobytes() throws Exception {
        // 2047 bytes are 1.999 KB, which rounds up to a whole kilobyte.
        File file = AppDriver.writeBook(AppDriver.downloads(), "sized.fb2", "Sized", "Ian Size");
        // Pads the written book to exactly 2047 bytes; a 400-byte file, say, gets 1647 spaces,
        // appended because the stream opens with append set to true.
        byte[] padding = new byte[2047 - (int) file.length()];
        Arrays.fill(padding, (byte) ' ');
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(padding);
        }
        startLibrary(R.string.btnYesPlease);
        driver.waitFor(() -> driver.titles(main).contains("Sized"));
        // Confirms the file the library keeps has exactly 2047 bytes, so the expected text depends
        // only on the rounding.
        assertEquals(2047, new File(book("Sized").getFilePath()).length());

        AboutBookActivity about = openAbout("Sized").get();
        assertEquals("Размер файла: 2.0 КБ", text(about, R.id.tvBookFileSize));
    }

    @Test
    public void readOpensTheReaderAndBackTheScreenShowsTheProgressBookmarksAndQuotes() {
        startLibrary(R.string.btnCancel);
        ActivityController<AboutBookActivity> about = openAbout(MAYAK);

        driver.tap(main.getString(R.string.tvOpenBook));
        driver.waitFor(() -> shadowOf(about.get()).peekNextStartedActivity() != null);
        // getNextStartedActivityForResult shows the reader was started for a result, which lets
        // the test hand the result back to this screen at 191.
        Intent reader = shadowOf(about.get()).getNextStartedActivityForResult().intent;
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Opening the book makes it the manager's current book, which the test then reads as the
        // reader would.
        Book book = bookManager().getCurrentBook();
        assertEquals(MAYAK, book.getBookInfo().getTitle());

        // What the reader does as a person reads: turns to the middle, adds a bookmark and two quotes.
        about.pause().stop();
        // A one-element array, because the callbacks below can only change a field or array
        // element, not a local variable; each of the three saves adds one.
        int[] stored = {0};
        book.navigateToPosition(book.getBookInfo().getMaxReadPosition() / 2, false);
        bookManager().saveCurrentBookReadPositionAsync(driver.app);
        bookManager().addBookmark(book, b -> stored[0]++);
        bookManager().addQuote(book, 10, 5, "маяк", null, q -> stored[0]++);
        bookManager().addQuote(book, 20, 5, "коса", "", q -> stored[0]++);
        driver.waitFor(() -> stored[0] == 3);
        // For example, a page ending at 450 of a maximum 1000 gives round(45.0) = 45; the
        // assertion below ensures the middle position gives neither 0 nor 100.
        int percent = Math.round(book.getPageEndPosition() * 100f / book.getBookInfo().getMaxReadPosition());
        assertTrue(percent > 0 && percent < 100);

        // Restart, then the result, then resume: the order in which an activity comes back from a
        // screen started for a result.
        about.restart();
        shadowOf(about.get()).receiveResult(reader, Activity.RESULT_CANCELED, null);
        about.resume();
        // The screen refreshes its figures after it resumes, so the test waits for the new
        // percentage.
        driver.waitFor(() -> text(about.get(), R.id.tvProgressPercent).equals("Прочитано " + percent + "%"));
        assertEquals(percent, ((ProgressBar) about.get().findViewById(R.id.prgReadProgress)).getProgress());
        assertEquals("1", text(about.get(), R.id.tvShowBookmarks));
        assertEquals("2", text(about.get(), R.id.tvShowQuotes));
        assertEquals("Анна Светлова", text(about.get(), R.id.tvAuthors));
        // The opening-book screen that covered it while the book opened is gone.
        assertNull(about.get().getSupportFragmentManager().findFragmentByTag("OpeningBookFragment"));
    }

    @Test
    public void editedTitleAndAuthorsShowHereAndInTheLibraryAndStayWhenTheBookIsRead() {
        startLibrary(R.string.btnCancel);
        ActivityController<AboutBookActivity> about = openAbout(MAYAK);

        // The edit fields are found by the text they start with, the current title and author.
        driver.tap(main.getString(R.string.tvEdit));
        EditText title = (EditText) driver.find(MAYAK);
        title.setText("Маяк");
        ((EditText) driver.find("Анна Светлова")).setText("Анна Светлова, Пётр Ветров");
        driver.tap(main.getString(R.string.btnSave));
        driver.waitFor(() -> text(about.get(), R.id.tvBookTitle).equals("Маяк"));
        assertEquals("Анна Светлова, Пётр Ветров", text(about.get(), R.id.tvAuthors));

        about.get().onBackPressed();
        // The screen is torn down and its result handed back, so the library resumes and lists the
        // new title.
        about.pause().stop().destroy();
        driver.uncover(aboutRequest, Activity.RESULT_CANCELED, null);
        driver.waitFor(() -> driver.titles(main).contains("Маяк"));
        assertEquals(Arrays.asList("Анна Светлова", "Пётр Ветров"), book("Маяк").getAuthors());

        // Read from the About screen: the book keeps the new details, not those in its file.
        ActivityController<AboutBookActivity> again = openAbout("Маяк");
        driver.tap(main.getString(R.string.tvOpenBook));
        driver.waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        again.pause().stop();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(again.get()).getNextStartedActivity()).setup();
        // The book's properties are set once opening has read the file, the point at which its own
        // details could replace the edited ones.
        driver.waitFor(() -> bookManager().getCurrentBook().getBookProperties() != null);
        reader.pause().stop().destroy();
        // Clearing the cache makes book() read the stored list again rather than the one taken
        // before the book was read.
        bookManager().clearBookListCache();
        BookInfo read = book("Маяк");
        assertNotNull("the title in the file came back", read);
        assertEquals(Arrays.asList("Анна Светлова", "Пётр Ветров"), read.getAuthors());
    }

    @Test
    public void theFirstCommitsPlaceholderActionsAnswerWithAToast() {
        // Set before the library starts; leaveDebugMode sets the field back after the test.
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", true);
        startLibrary(R.string.btnCancel);
        AboutBookActivity about = openAbout(MAYAK).get();
        for (int id : new int[]{R.id.imgShare, R.id.tvAddToShelf, R.id.tvDeleteBook, R.id.tvShowQuotes,
                R.id.tvShowBookmarks}) {
            // Clears the latest toast so each id's click is checked by its own toast, not one left
            // by the previous id.
            ShadowToast.reset();
            about.findViewById(id).performClick();
            assertEquals("TODO", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theDetailsOfAServerBookCannotBeEdited() throws Exception {
        // A book downloaded from the catalog keeps the id the server gave it.
        File file = AppDriver.writeBook(driver.app.getFilesDir(), "server.fb2", "С сервера", "Лев Сервер");
        // The book enters the library as a server book, with the server's id 42 rather than
        // through the Downloads scan.
        bookManager().addServerBookToLibrary(driver.app, file.getPath(), 42, "С сервера",
                Collections.singletonList("Лев Сервер"), "fb2", file.length());
        startLibrary(R.string.btnCancel);
        driver.waitFor(() -> driver.titles(main).contains("С сервера"));
        openAbout("С сервера");

        driver.tap(main.getString(R.string.tvEdit));
        // With a server book, tapping Edit gives no Save button, so its details cannot be stored.
        assertNull(driver.find(main.getString(R.string.btnSave)));
    }
}

/*
 * Checks the library screen of MainActivity by driving it through AppDriver taps and reading
 * results from the view hierarchy and from the App's BookManager. Most tests decline the first-run
 * scan and keep the two books already in the library. startWithImportedBooks instead writes Alpha
 * by Zed Young and Omega by Ann Best into Downloads and accepts the scan, for four books in all.
 * Row controls are reached with inRow by climbing from a title. Debug-menu tests set AppCommon's
 * static debugMode flag by reflection before starting, and the @After hook clears it after every
 * test.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalratec.books.App;
import com.zalratec.books.AppCommon;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The library screen as a person uses it: sorting, searching, opening a book, continuing reading,
 * the book context menu, multi-select and the debug menu items of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Titles of the two books present before any import; the sort and search expectations place
     * them by these titles.
     */
    private static final String GUIDE = "Как пользоваться приложением";
    private static final String MAYAK = "Маяк на краю косы";

    private final AppDriver driver = new AppDriver();

    @After
    public void leaveDebugMode() {
        // Runs after every test, including those that never set the flag, so none leaves debug
        // mode on.
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", false);
    }

    /** Starts the app with two more books in Downloads, which the first-run scan imports. */
    private MainActivity startWithImportedBooks() throws Exception {
        AppDriver.writeBook(AppDriver.downloads(), "alpha.fb2", "Alpha", "Zed Young");
        AppDriver.writeBook(AppDriver.downloads(), "omega.fb2", "Omega", "Ann Best");
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnYesPlease));
        // Four: the two imported books plus the two already present.
        driver.waitForBookCount(main, 4);
        return main;
    }

    private BookManager bookManager() {
        return ((App) driver.app).getBookManager();
    }

    /**
     * Searches the library afresh; returns null if no book has this title, and the first match in
     * getBookList's order if several do.
     */
    private BookInfo book(String title) {
        for (BookInfo book : bookManager().getBookList(driver.app)) {
            if (book.getTitle().equals(title)) {
                return book;
            }
        }
        return null;
    }

    /** The view with this id in the list row of the book with this title. */
    private View inRow(String title, int id) {
        View view = driver.find(title);
        // Each step goes up one parent until an ancestor holds the id; that ancestor stands for
        // the row.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private void chooseSortMode(MainActivity main, String mode) {
        // Opens the sort spinner and chooses the entry by its visible text.
        driver.tap(main.getString(R.string.tvSortMode));
        driver.tap(mode);
    }

    /** Opens the sidebar menu, chooses the item and waits for the menu to close. */
    private void chooseInSidebar(MainActivity main, int title) {
        driver.tap(main.getString(R.string.nav_bar_open));
        driver.tap(main.getString(title));
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        driver.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START));
    }

    /**
     * True when four titles are shown and the positions from and from + 1 hold Alpha and Omega in
     * either order; from 0 means both imported books lead the list.
     */
    private boolean importedBooksAt(MainActivity main, int from) {
        List<String> titles = driver.titles(main);
        return titles.size() == 4 && titles.subList(from, from + 2).containsAll(Arrays.asList("Alpha", "Omega"));
    }

    @Test
    public void everySortModeOrdersTheListAndTheChoiceOutlivesARestart() throws Exception {
        MainActivity main = startWithImportedBooks();
        String[] modes = main.getResources().getStringArray(R.array.book_list_sort_modes);

        // Newest first: the books just imported come before the preloaded ones.
        assertTrue(driver.titles(main).toString(), importedBooksAt(main, 0));
        // Mode 1 moves the imported pair to positions 2 and 3, after the two earlier books.
        chooseSortMode(main, modes[1]);
        driver.waitFor(() -> importedBooksAt(main, 2));
        chooseSortMode(main, modes[2]);
        // Modes 2 and 3 must give exactly opposite orders of the same four titles.
        driver.waitForTitles(main, Arrays.asList("Alpha", "Omega", GUIDE, MAYAK));
        chooseSortMode(main, modes[3]);
        driver.waitForTitles(main, Arrays.asList(MAYAK, GUIDE, "Omega", "Alpha"));
        // By the first author: Ann Best, Zed Young, Анна Светлова, Книги Справка.
        chooseSortMode(main, modes[4]);
        driver.waitForTitles(main, Arrays.asList("Omega", "Alpha", MAYAK, GUIDE));

        // Mode 4 survives the restart both in the list order and as the spinner's selected
        // position.
        MainActivity again = driver.restart();
        driver.waitForTitles(again, Arrays.asList("Omega", "Alpha", MAYAK, GUIDE));
        assertEquals(4, ((Spinner) again.findViewById(R.id.spnSortMode)).getSelectedItemPosition());
    }

    /** Waits until the books of the library that the list shows are these (catalog results may follow them). */
    private void waitForLocalTitles(MainActivity main, List<String> expected) {
        List<String> library = Arrays.asList("Alpha", "Omega", GUIDE, MAYAK);
        driver.waitFor(() -> {
            List<String> shown = driver.titles(main);
            // retainAll drops catalog results and keeps library titles in the order shown; that
            // list is then compared with the expected one, order included.
            shown.retainAll(library);
            return shown.equals(expected);
        });
    }

    @Test
    public void searchFindsBooksByTitleAndByAuthor() throws Exception {
        MainActivity main = startWithImportedBooks();
        driver.tap(main.getString(R.string.tvSearch));
        EditText field = main.findViewById(R.id.edSearch);

        // A partial, lower-case title still matches Omega.
        field.setText("omeg");
        waitForLocalTitles(main, Arrays.asList("Omega"));
        // A search by an author's name finds MAYAK, whose title does not contain it.
        field.setText("Светлова");
        waitForLocalTitles(main, Arrays.asList(MAYAK));

        // Back closes the search, and the full list of four returns.
        main.onBackPressed();
        driver.waitForBookCount(main, 4);
    }

    @Test
    public void tappingABookOpensTheReaderForIt() {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(MAYAK);

        Intent reader = driver.covered();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(MAYAK, bookManager().getCurrentBook().getBookInfo().getTitle());
    }

    @Test
    public void theLastReadBookReopensOnStartAndIsOfferedToContinueAfterTheReader() {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        // What the reader records when a book is read.
        ((App) driver.app).getOpenedBooksHistory().addLastReadBook(book(MAYAK).getId());

        // On restart the recorded book is opened in the reader straight away.
        main = driver.restart();
        Intent reader = driver.covered();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(MAYAK, bookManager().getCurrentBook().getBookInfo().getTitle());

        // Returning from the reader with RESULT_CANCELED must show the continue-reading block for
        // that book.
        driver.uncover(reader, Activity.RESULT_CANCELED, null);
        View block = main.findViewById(R.id.lastReadBookBlock);
        driver.waitFor(block::isShown);
        assertEquals(MAYAK, ((TextView) block.findViewById(R.id.tvTitle)).getText().toString());
        block.performClick();
        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
    }

    @Test
    public void aboutBookInTheContextMenuOpensTheAboutScreenForTheBook() {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        // The context-menu button of MAYAK's own row, reached by climbing from its title.
        inRow(MAYAK, R.id.imgBookContextMenu).performClick();
        driver.idle();
        driver.tap(main.getString(R.string.menu_item_about_book));

        Intent about = driver.covered();
        assertEquals(AboutBookActivity.class.getName(), about.getComponent().getClassName());
        // The id travels as the long extra book_id; the default of -1 makes a missing extra fail
        // the check.
        assertEquals(book(MAYAK).getId(), about.getLongExtra("book_id", -1));
    }

    @Test
    public void deletingABookAfterConfirmationRemovesItsRecordAndTheFileTheAppKeeps() throws Exception {
        MainActivity main = startWithImportedBooks();
        BookInfo mayak = book(MAYAK);
        // MAYAK's file is one the app keeps itself; Alpha's stays in Downloads, where the scan
        // found it.
        File ownCopy = new File(mayak.getFilePath());
        File downloaded = new File(book("Alpha").getFilePath());
        assertTrue(ownCopy.exists());

        for (String title : new String[]{MAYAK, "Alpha"}) {
            inRow(title, R.id.imgBookContextMenu).performClick();
            driver.idle();
            driver.tap(main.getString(R.string.menu_item_delete));
            // The second Delete tap confirms the dialog.
            driver.tap(main.getString(R.string.btnDelete));
        }

        driver.waitForTitles(main, Arrays.asList("Omega", GUIDE));
        // The app's own copy has to disappear; this is waited for instead of checked at once.
        driver.waitFor(() -> !ownCopy.exists());
        // The record is gone from the BookManager too, not only from the list.
        assertNull(bookManager().getBookById(main, mayak.getId()));
        // A book imported from the person's own folder leaves their file where it is.
        assertTrue(downloaded.exists());
    }

    @Test
    public void selectingAllBooksAndDeletingThemEmptiesTheLibrary() {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.menu_item_books_multi_select));
        driver.tap(main.getString(R.string.tvSelectAll));
        // The first Delete acts on the selection and the second confirms it.
        driver.tap(main.getString(R.string.btnDelete));
        driver.tap(main.getString(R.string.btnDelete));

        driver.waitForBookCount(main, 0);
        // An empty library shows its own placeholder layout.
        driver.waitFor(() -> main.findViewById(R.id.layoutNoBooksInLibrary).isShown());
        assertTrue(bookManager().getBookList(main).isEmpty());
    }

    @Test
    public void theDebugMenuSwitchesTheListToAGridAndBack() {
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", true);
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        RecyclerView list = main.findViewById(R.id.rvBookList);
        // Span count in list mode, kept to compare with after two toggles.
        int listColumns = ((GridLayoutManager) list.getLayoutManager()).getSpanCount();

        chooseInSidebar(main, R.string.menu_item_toggle_books_display_mode);
        // Grid mode takes its column count from the grid_books_collection_view_columns_count
        // resource.
        assertEquals(main.getResources().getInteger(R.integer.grid_books_collection_view_columns_count),
                ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        chooseInSidebar(main, R.string.menu_item_toggle_books_display_mode);
        assertEquals(listColumns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void restoringThePreloadedBooksBringsThemBack() {
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", true);
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.menu_item_books_multi_select));
        driver.tap(main.getString(R.string.tvSelectAll));
        driver.tap(main.getString(R.string.btnDelete));
        driver.tap(main.getString(R.string.btnDelete));
        driver.waitForBookCount(main, 0);

        // The restore item exists only in the debug menu, hence the flag set above.
        chooseInSidebar(main, R.string.menu_item_restore_preloaded_books);
        driver.waitForBookCount(main, 2);
        assertEquals("Books restored", ShadowToast.getTextOfLatestToast());
        // The restored books are the two that were there before the deletion.
        assertTrue(driver.titles(main).containsAll(Arrays.asList(GUIDE, MAYAK)));
    }
}

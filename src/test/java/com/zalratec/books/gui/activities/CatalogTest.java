/*
 * Runs the app against an HTTP server started once for the whole class and checks the catalog
 * screens and a server book's path from sign-in through download to read statistics. startServer
 * points the app at the server, and the shelves-failure test points the app at a path the server
 * does not serve, then points it back in a finally block. Screens are reached with AppDriver taps.
 * Views in dialogs and other windows are found through shown, which searches every window root.
 * signIn runs the AuthActivity flow in-process and hands its result back to MainActivity.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.melnerel.authintlib.AuthActivity;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;
import stubserver.StandInTestAccess;

/**
 * The catalog from the app's start, against the stand-in server: bestsellers, the catalog part of
 * the search, best shelves, and a server book got by a signed-in user (download, cancel, reading).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * A catalog title the bestseller list must show; both download tests tap it to bring up the
     * trial dialog.
     */
    private static final String SALT = "Salt and Cinders";
    /**
     * Static, because the class hooks start it once for every test and stop it at the end.
     */
    private static StandInServer server;

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // Sets the address the app calls; the shelves-failure test overrides books.api.baseUrl and
        // calls this again to restore it.
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app, declines the first-run scan and chooses the sidebar item. */
    private MainActivity startAt(int sidebarItem) {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.nav_bar_open));
        driver.tap(main.getString(sidebarItem));
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Returns only after the drawer has closed, so callers act on the chosen screen and not on
        // the menu.
        driver.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START));
        return main;
    }

    /** The shown view with this id, in the topmost window that has one. */
    private static View shown(int id) {
        // WindowManagerGlobal keeps the attached root views in its private mViews list, read here
        // by reflection; later entries are windows added later.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Searching from the end finds a view in a dialog before a view with the same id in the
        // activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private void enter(String value) {
        // Java binds > before ==, so this waits until the button's enabled state equals whether
        // the value is longer than four characters; for the ten-digit number 9001112233 that means
        // enabled.
        driver.waitFor(() -> shown(R.id.input_field) != null && shown(R.id.enter_btn).isEnabled() == value.length() > 4);
        ((EditText) shown(R.id.input_field)).setText(value);
        shown(R.id.enter_btn).performClick();
        driver.idle();
    }

    /** Signs in from the trial dialog as a person does: agreement, phone number, the code the stand-in sent. */
    private void signIn(String msisdn) {
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        driver.tap(driver.app.getString(R.string.tvActivate_authorize));
        Intent request = driver.covered();
        // Robolectric does not launch started activities, so AuthActivity is built from the
        // captured intent and brought up to resumed by hand.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, request).setup();
        driver.waitFor(() -> shown(R.id.checkbox) != null);
        shown(R.id.checkbox).performClick();
        driver.tap(driver.app.getString(R.string.auth_accept));
        // The number is typed without its first digit: 79001112233 becomes 9001112233.
        enter(msisdn.substring(1));
        // The code is taken from the server's record of what it sent to the full number.
        enter(StandInTestAccess.codeSentTo(server, msisdn));
        // AuthActivity finishing ends the flow; its result code and intent are then delivered to
        // MainActivity as the answer to the captured request.
        driver.waitFor(auth.get()::isFinishing);
        driver.uncover(request, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        // Takes AuthActivity through the rest of its lifecycle, since a built activity stays alive
        // until destroyed.
        auth.pause().stop().destroy();
    }

    /**
     * Searches the library afresh on each call, so waits see records added or removed meanwhile;
     * returns null when no book has the title.
     */
    private BookInfo libraryBook(String title) {
        for (BookInfo book : ((App) driver.app).getBookManager().getBookList(driver.app)) {
            if (book.getTitle().equals(title)) {
                return book;
            }
        }
        return null;
    }

    @Test
    public void bestsellersListTheCatalog() {
        MainActivity main = startAt(R.string.menu_item_bestsellers);
        driver.waitForTitles(main, Arrays.asList("The Lighthouse Keeper's Ledger", SALT, "A Short Atlas of Rivers",
                "The Clockmaker's Apprentice", "Winter Orchard"));
    }

    @Test
    public void searchingTheLibraryListsMatchingCatalogBooksAfterTheLibrarysOwn() {
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.tvSearch));
        ((EditText) main.findViewById(R.id.edSearch)).setText("ellison");
        driver.waitForTitles(main, Arrays.asList("The Lighthouse Keeper's Ledger", "The Clockmaker's Apprentice"));
    }

    @Test
    public void aBestShelfListsItsBooks() {
        MainActivity main = startAt(R.string.menu_item_best_shelves);
        driver.tap("Quiet Afternoons");
        driver.waitForTitles(main, Arrays.asList("The Clockmaker's Apprentice", "Winter Orchard", "A Short Atlas of Rivers"));
    }

    @Test
    public void shelvesTheServerDoesNotGiveShowTheFailureMessage() {
        // A path the server does not serve, set before the app starts, so the shelves request
        // fails.
        System.setProperty("books.api.baseUrl", server.getUrl() + "gone/");
        try {
            MainActivity main = startAt(R.string.menu_item_best_shelves);
            driver.waitFor(() -> driver.find(main.getString(R.string.err_failed_to_get_data)) != null);
        } finally {
            server.pointAppHere();
        }
    }

    @Test
    public void aSignedInUserGetsABookThatOpensInTheReaderAndItsReadingReachesTheServer() throws Exception {
        MainActivity main = startAt(R.string.menu_item_bestsellers);
        // Before sign-in, tapping a server book brings up the trial dialog that signIn starts
        // from.
        driver.tap(SALT);
        signIn("79001112233");
        // the postponed tap: the book is downloaded into the library
        driver.waitFor(() -> libraryBook(SALT) != null && libraryBook(SALT).getFileSize() > 0
                && new File(libraryBook(SALT).getFilePath()).length() == libraryBook(SALT).getFileSize());
        // its row in the list no longer offers the download
        driver.waitFor(() -> !inRow(SALT, R.id.imgDownload).isShown());

        // The book is now local, so the tap opens the reader; its intent is captured so
        // ReaderActivity can be built twice from it.
        driver.tap(SALT);
        Intent reader = driver.covered();
        // read offline: the reading is kept; read again online: what was kept is sent
        ConnectivityManager network = driver.app.getSystemService(ConnectivityManager.class);
        // The active network is saved so it can be put back after the offline session.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look disconnected.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ReaderActivity.class, reader).setup().pause().stop().destroy();
        driver.idle();
        // The offline session sent nothing to the server.
        assertTrue(StandInTestAccess.readStats(server).isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        Robolectric.buildActivity(ReaderActivity.class, reader).setup().pause().stop().destroy();
        // The second session, online, must deliver what was kept; the wait allows for the send
        // finishing after the activity is destroyed.
        driver.waitFor(() -> !StandInTestAccess.readStats(server).isEmpty());
        JSONObject stats = new JSONObject(StandInTestAccess.readStats(server).get(0));
        assertEquals(2, stats.optLong("BOOK_ID"));
        // sent for the user id that the backend gave for the signed-in number
        assertTrue(stats.optLong("USER_ID") > 0);
    }

    /** The view with this id in the list row of the book with this title. */
    private View inRow(String title, int id) {
        View view = driver.find(title);
        // Climbs from the title's view until an ancestor contains the id; that ancestor is taken
        // as the row, so the id has to appear in it once.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    @Test
    public void cancellingADownloadLeavesTheBookOutOfTheLibrary() throws Exception {
        startAt(R.string.menu_item_bestsellers);
        driver.tap(SALT);
        signIn("79004445566");

        String rivers = "A Short Atlas of Rivers";
        View row = driver.find(rivers);
        // Climbs to the nearest clickable ancestor, the row itself, and clicks that instead of the
        // title text.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // the record is added as the file begins to come; the cancel control shows meanwhile
        for (int i = 0; i < 500 && libraryBook(rivers) == null; i++) {
            Thread.sleep(10);
        }
        // The path is read before cancelling, because the record is gone afterwards.
        String file = libraryBook(rivers).getFilePath();
        inRow(rivers, R.id.imgCancelDownload).performClick();
        driver.waitFor(() -> libraryBook(rivers) == null && inRow(rivers, R.id.imgDownload).isShown());
        // Cancelling removes the partly written file as well as the record.
        assertFalse(new File(file).exists());
        assertFalse(inRow(rivers, R.id.layoutDownloadingProcess).isShown());
    }
}

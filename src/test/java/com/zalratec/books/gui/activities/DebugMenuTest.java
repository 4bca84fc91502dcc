/*
 * Puts the app into debug mode before each test by setting AppCommon's static debugMode flag by
 * reflection, then starts MainActivity, declines the first-run scan and opens the sidebar. After
 * each test the flag is cleared, so a static value set here does not leave later tests in debug
 * mode. Tests act on the open sidebar and check the menu, toasts, the exported file and the
 * fragment shown.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.zalratec.books.App;
import com.zalratec.books.AppCommon;
import com.zalratec.books.R;
import com.zalratec.books.gui.fragments.LibraryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * The debug group of the side menu, shown while the app is in debug mode: exporting the database
 * and leaving debug mode (the list/grid toggle and restoring the preloaded books are the library's).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @Before
    public void startInDebugMode() {
        // Set before the activity starts, so the menu is built with the debug group in it.
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", true);
        main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.nav_bar_open));
    }

    @After
    public void leaveDebugMode() {
        ReflectionHelpers.setStaticField(AppCommon.class, "debugMode", false);
    }

    @Test
    public void exportCopiesTheDatabaseToSharedStorage() throws Exception {
        Menu debug = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.menu_item_debug_group).getSubMenu();
        // The debug group holds four items; this count has to change if an item is added or
        // removed.
        assertEquals(4, debug.size());

        driver.tap(main.getString(R.string.menu_item_export_db));
        String toast = ShadowToast.getTextOfLatestToast();
        // The copy's path follows a fixed prefix in the toast; the message is printed if the
        // prefix is missing.
        assertTrue(toast, toast.startsWith("Exported to: "));
        File copy = new File(toast.substring("Exported to: ".length()));
        // Byte-for-byte equality with books.db shows the copy is complete.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("books.db").toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void leavingDebugModeHidesTheGroupAndShowsTheLibrary() {
        // About is chosen first so the library is not the current screen; leaving debug mode must
        // bring the library back.
        driver.tap(main.getString(R.string.menu_item_about));
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        driver.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START));
        driver.tap(main.getString(R.string.nav_bar_open));
        driver.tap(main.getString(R.string.menu_item_prod_mode));
        driver.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START));

        assertFalse(App.isDebug());
        driver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.viewContents) instanceof LibraryFragment);
        driver.tap(main.getString(R.string.nav_bar_open));
        // With the drawer open again, the export item is gone from the menu.
        assertNull(driver.find(main.getString(R.string.menu_item_export_db)));
        assertTrue(((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.menu_item_library).isChecked());
    }
}

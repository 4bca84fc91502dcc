package com.zalratec.books.data.book.enginemigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.zalratec.books.App;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.db.Quote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * A book whose record the old engine wrote (metadata version below 2), opened through the app's
 * book manager and migrated as the open interactor migrates it: the old engine reads the book, its
 * positions are mapped to the new engine's, and the record is saved as migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class OldEngineMetadataUpdaterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void oldEngineRecordIsMigratedWithItsPositionsMapped() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        BookManager manager = app.getBookManager();
        String text = "Утро было тихим, и река блестела.\nМы шли к лесу.\n";
        File file = folder.newFile("day.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        BookInfo info = manager.addFileToLibrary(app, file.getPath());
        int position = text.indexOf("шли") - 1;
        info.setMetadataVersion(1);
        info.setReadPosition(position);
        // A quote saved by the old engine: its stored length falls short of its text.
        Quote[] quote = {null};
        manager.getLocalStorage().addQuoteAsync(app, info.getId(), text.indexOf("тихим"), 3, "тихим", "", q -> quote[0] = q);
        waitFor(() -> quote[0] != null);

        AlEngineNotifyForUI owner = new AlEngineNotifyForUI();
        owner.hWND = manager;
        manager.getBookEngine().initializeOwner(owner);
        Book book = manager.openBook(info);
        waitFor(book::isOpened);
        book.getQuotes().add(quote[0]);

        OldEngineMetadataUpdater updater = new MigrationObjectsFactory(app, manager).createOldEngineMetadataUpdater(book);
        assertTrue(updater.shouldUpdateMetadata());
        boolean[] done = {false};
        updater.update(() -> done[0] = true);
        waitFor(() -> done[0]);

        assertEquals(2, info.getMetadataVersion());
        // Both engines read the text alike, so the read position stays; the quote's end is found again.
        assertEquals(position, info.getReadPosition());
        assertEquals(text.indexOf("тихим"), quote[0].getPosition());
        assertEquals(5, quote[0].getLength());
        manager.clearBookListCache();
        assertEquals(2, manager.getBookById(app, info.getId()).getMetadataVersion());
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long giveUp = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < giveUp);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

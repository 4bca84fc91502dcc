/*
 * Checks each way a book file enters the library by driving MainActivity through AppDriver and
 * then reading the App's BookManager. It checks the BookInfo list for what was added and the
 * current book for what the reader opened. Tests put FB2 files on disk with AppDriver.writeBook,
 * then start or open MainActivity with an intent and act through taps, picker choices and activity
 * results handed back. They assert on toasts, on the activity that covers MainActivity and on the
 * file paths in the library. SharedFiles serves files as content URIs for the content-URI case.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Books coming into the library: the first-run scan of Downloads, the file picker, files handed
 * over by other apps (a file, a content URI, a browser download) and downloads through Android's
 * DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BookImportTest {
    /**
     * Titles of the two books the library holds on a fresh start; they are why every expected
     * count below is two more than the books imported.
     */
    private static final String GUIDE = "Как пользоваться приложением";
    private static final String MAYAK = "Маяк на краю косы";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    private BookManager bookManager() {
        return ((App) driver.app).getBookManager();
    }

    /**
     * Compares bare file names, so a book is found whichever folder it was imported from or copied
     * into; two records with the same name both appear, which the duplicate count at the end of
     * the open test relies on.
     */
    private List<String> fileNamesInLibrary() {
        List<String> names = new ArrayList<>();
        for (BookInfo book : bookManager().getBookList(driver.app)) {
            names.add(new File(book.getFilePath()).getName());
        }
        return names;
    }

    /**
     * If getCurrentBook() returns null, the chained call throws and the test fails there instead
     * of comparing a null path.
     */
    private String openedBookPath() {
        return bookManager().getCurrentBook().getBookInfo().getFilePath();
    }

    /**
     * A VIEW intent as another app sends it; the link test passes a null type, so only the URI
     * says what the data is.
     */
    private static Intent view(Uri uri, String type) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
    }

    @Test
    public void theFirstRunQuestionScansDownloadsForTheFormatsOfTheSearchFilter() throws Exception {
        File downloads = AppDriver.downloads();
        AppDriver.writeBook(downloads, "alpha.fb2", "Alpha", "Zed Young");
        // An upper-case extension inside a subfolder: the scan has to go into subfolders and match
        // the extension without regard to case to find Omega.
        AppDriver.writeBook(new File(downloads, "saved"), "omega.FB2", "Omega", "Ann Best");
        // The expected count of four leaves room only for Alpha, Omega and the two books already
        // there, so neither notes.txt nor picture.jpg may be imported by the scan.
        AppDriver.writeBook(downloads, "notes.txt", "Notes", "Some One");
        AppDriver.writeBook(downloads, "picture.jpg", "Picture", "Some One");

        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnYesPlease));
        driver.waitForBookCount(main, 4);
        assertTrue(driver.titles(main).containsAll(Arrays.asList("Alpha", "Omega", GUIDE, MAYAK)));
        // The plural is chosen for 2, the number of books the scan added; the two books already
        // present are not counted.
        assertEquals(main.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added_from_downloads, 2, 2),
                ShadowToast.getTextOfLatestToast());
        // Waits for the background-process bar to hide, so the scan is over before the restart.
        driver.waitFor(() -> !main.findViewById(R.id.layoutBackgroundProcess).isShown());

        // Asked once: the next start goes straight to the library.
        MainActivity again = driver.restart();
        driver.waitForBookCount(again, 4);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFilePickerAddsTheChosenBooksOnce() throws Exception {
        File downloads = AppDriver.downloads();
        AppDriver.writeBook(downloads, "alpha.fb2", "Alpha", "Zed Young");
        AppDriver.writeBook(downloads, "notes.txt", "Notes", "Some One");
        AppDriver.writeBook(downloads, "picture.jpg", "Picture", "Some One");
        MainActivity main = driver.start(null);
        // Declines the first-run scan, so only the picker adds books in this test.
        driver.tap(main.getString(R.string.btnCancel));

        driver.tap(main.getString(R.string.tvAddBooks));
        driver.idle();
        assertNull("the picker offers only book files", driver.find("picture.jpg"));
        // Unlike the scan, the picker accepts notes.txt, so four here means the two earlier books
        // plus alpha.fb2 and notes.txt.
        driver.pick("alpha.fb2", "notes.txt");
        driver.waitForBookCount(main, 4);
        assertEquals(main.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added, 2, 2),
                ShadowToast.getTextOfLatestToast());

        // A file already in the library is not added again.
        driver.tap(main.getString(R.string.tvAddBooks));
        driver.pick("alpha.fb2");
        // A repeat pick changes no count, so the wait is on the toast text instead.
        driver.waitFor(() -> main.getString(R.string.msg_no_books_have_been_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, bookManager().getBookList(main).size());
    }

    @Test
    public void aBookOpenedFromAnotherAppIsAddedAndReadAndAKnownOneIsOfferedFromTheLibrary() throws Exception {
        File file = AppDriver.writeBook(AppDriver.downloads(), "zebra.fb2", "Zebra", "Ann Best");
        // Storage access is asked for first, with a word on why; the person allows it.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both storage permissions denied, opening the file has to go through the explanation
        // dialog and the system permission request.
        shadowOf(driver.app).denyPermissions(storage);
        MainActivity first = driver.open(view(Uri.fromFile(file), "application/x-fictionbook"));
        driver.tap(first.getString(R.string.btnOk));
        // The request is the intent of the activity MainActivity started; its action shows it is
        // the system permission screen.
        Intent ask = driver.covered();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        shadowOf(driver.app).grantPermissions(storage);
        // new int[2] holds two zeros, which is PackageManager.PERMISSION_GRANTED for each of the
        // two requested names, matching the grant made on the shadow just before.
        driver.uncover(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[2]));
        // Only after the granted result does the reader open, and it is given the file's own path,
        // not a copy.
        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
        assertEquals(file.getPath(), openedBookPath());
        assertTrue(fileNamesInLibrary().contains("zebra.fb2"));

        // A file manager shares a book as a content URI: it is copied into the app's folder.
        File shared = AppDriver.writeBook(driver.app.getCacheDir(), "yak.fb2", "Yak", "Ann Best");
        // Registers SharedFiles under the authority used in the URI, so the resolver sends the
        // app's query and openFile calls to it.
        Robolectric.setupContentProvider(SharedFiles.class, "files.example");
        driver.open(view(Uri.parse("content://files.example" + shared.getPath()), "application/x-fictionbook"));
        driver.covered();
        // Expected copy: the public folder named by downloads_default_destination_folder, with the
        // name yak.fb2 that SharedFiles.query reports as the display name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(
                driver.app.getString(R.string.downloads_default_destination_folder)), "yak.fb2");
        assertEquals(copy.getPath(), openedBookPath());
        assertTrue(fileNamesInLibrary().contains("yak.fb2"));

        // The same book from another folder: the one in the library is offered instead.
        File again = AppDriver.writeBook(new File(AppDriver.downloads(), "other"), "zebra.fb2", "Zebra", "Ann Best");
        MainActivity main = driver.open(view(Uri.fromFile(again), "application/x-fictionbook"));
        // The offer comes as a dialog, so the test waits for it to show before tapping Yes.
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        driver.tap(main.getString(R.string.btnYes));
        driver.covered();
        // Yes opens the first zebra.fb2, not the file just handed over.
        assertEquals(file.getPath(), openedBookPath());
        // Exactly one zebra.fb2 record, so the second file was not imported.
        assertEquals(1, fileNamesInLibrary().stream().filter("zebra.fb2"::equals).count());
    }

    @Test
    public void aFileFromABrowserDownloadNotificationIsPickedFromDownloads() throws Exception {
        File file = AppDriver.writeBook(AppDriver.downloads(), "zebra.fb2", "Zebra", "Ann Best");
        // No provider is registered for this authority and the referrer names the browser's
        // package; the expected answer is a toast asking the person to choose the file, followed
        // by the picker.
        Intent fromChrome = view(Uri.parse("content://com.android.chrome.DownloadFileProvider/zebra.fb2"),
                "application/x-fictionbook")
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.android.chrome"));
        MainActivity main = driver.open(fromChrome);

        driver.waitFor(() -> main.getString(R.string.msg_choose_downloaded_file_manually)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The picked file then opens like any other local file.
        driver.pick("zebra.fb2");
        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
        assertEquals(file.getPath(), openedBookPath());
    }

    @Test
    public void aBookLinkIsDownloadedThroughTheDownloadManagerAndOpened() throws Exception {
        // A web link with no MIME type; the app is expected to enqueue it with DownloadManager
        // instead of reading it.
        driver.open(view(Uri.parse("http://books.example/shelf/zebra.fb2"), null));
        DownloadManager downloads = (DownloadManager) driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Waits until exactly one request has been enqueued.
        driver.waitFor(() -> shadow.getRequestCount() == 1);

        // The system downloads the file, then tells the app.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        cursor.close();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals("http://books.example/shelf/zebra.fb2", request.getUri().toString());
        // The destination is the one the app set on the request; the book is written there in
        // place of a real transfer.
        File target = new File(request.getDestination().getPath());
        File written = AppDriver.writeBook(target.getParentFile(), target.getName(), "Zebra", "Ann Best");
        // Size, progress and status are set on the shadow request, so a query by the app sees a
        // finished download of the written length.
        request.setTotalSize(written.length());
        request.setBytesSoFar(written.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries only the id; the app has to match it to its own request
        // to find the file.
        driver.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
        // The reader gets the destination file itself.
        assertEquals(target.getPath(), openedBookPath());
        assertTrue(fileNamesInLibrary().contains("zebra.fb2"));
    }

    /** Another app's provider that shares files by their path. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Returning true reports that the provider loaded; it keeps no state to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one row with the two OpenableColumns a client reads to name and size an incoming
         * file, whatever projection is asked for; for a missing file File.length() gives 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only whatever mode is asked for; a missing file makes
            // ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the FictionBook type, the same type the VIEW intent carries.
            return "application/x-fictionbook";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalratec.books.App;
import com.zalratec.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The embedded browser, which the app opens for its links when no browser app is installed (here
 * the terms of service on the About-app screen): its buttons, and a link to a book file, which
 * closes it and has the library download the book and open it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private static final String PAGE = "https://example.com/books.html";
    private static final String BOOK = "https://example.com/get/New%20Book.FB2";

    private final AppDriver driver = new AppDriver();
    private MainActivity main;
    private Intent request;
    private WebView webView;

    /** The About-app screen from the side menu, then its terms-of-service link. */
    private ActivityController<WebBrowserActivity> openBrowser() {
        main = driver.start(null);
        driver.tap(main.getString(R.string.btnCancel));
        driver.tap(main.getString(R.string.nav_bar_open));
        driver.tap(main.getString(R.string.menu_item_about));
        return openTerms();
    }

    /** The terms-of-service link of the shown About-app screen, in the browser. */
    private ActivityController<WebBrowserActivity> openTerms() {
        driver.tap(main.getString(R.string.tvTermsAndConditions));
        request = driver.covered();
        ActivityController<WebBrowserActivity> browser = Robolectric.buildActivity(WebBrowserActivity.class, request).setup();
        webView = browser.get().findViewById(R.id.webView);
        assertEquals(main.getString(R.string.url_service_terms_and_conditions), webView.getUrl());
        // No page comes from the network here: each page the web view goes to stands in its history.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        return browser;
    }

    /** A tapped link, as the web view hands it to the browser's client: true when the browser took it. */
    private boolean follow(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        shadowOf(webView).pushEntryToHistory(url);
        return false;
    }

    @Test
    public void theBrowserGoesBackAndForwardAndOpensThePageInAnotherBrowser() {
        ActivityController<WebBrowserActivity> browser = openBrowser();
        String terms = webView.getUrl();
        assertFalse(follow(PAGE));

        driver.tap(main.getString(R.string.tvBack));
        assertEquals(terms, webView.getUrl());
        driver.tap(main.getString(R.string.tvForward));
        assertEquals(PAGE, webView.getUrl());

        ResolveInfo otherBrowser = new ResolveInfo();
        otherBrowser.activityInfo = new ActivityInfo();
        otherBrowser.activityInfo.packageName = "org.example.browser";
        otherBrowser.activityInfo.name = "Browser";
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), otherBrowser);
        driver.tap(main.getString(R.string.tvOpenExternalBrowser));
        driver.tap(main.getString(R.string.btnYes));
        Intent external = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(PAGE, external.getDataString());
    }

    @Test
    public void onlyLinksAndDownloadsOfBookFilesCloseTheBrowser() {
        WebBrowserActivity browser = openBrowser().get();
        DownloadListener downloads = shadowOf(webView).getDownloadListener();

        assertFalse(follow(PAGE));
        assertFalse(follow("https://example.com/setup.exe"));
        downloads.onDownloadStart("https://example.com/file?id=7", "", "attachment; filename=\"setup.zip\"",
                "application/zip", 10);
        assertEquals(main.getString(R.string.msg_unsupported_file_type), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());

        // A download is taken by the name it comes under, else by its type.
        downloads.onDownloadStart("https://example.com/file?id=8", "", "attachment; filename=\"Книга.epub\"",
                "application/octet-stream", 10);
        assertTrue(browser.isFinishing());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals("https://example.com/file?id=8", result.getStringExtra("download_book_url"));
        assertEquals("Книга.epub", result.getStringExtra("downloaded_file_name"));
        downloads.onDownloadStart("https://example.com/text?id=9", "", "inline", "text/plain", 10);
        result = shadowOf(browser).getResultIntent();
        assertEquals("https://example.com/text?id=9", result.getStringExtra("download_book_url"));
        assertEquals("text?id=9", result.getStringExtra("downloaded_file_name"));
    }

    @Test
    public void aBookLinkClosesTheBrowserAndTheBookIsDownloadedIntoTheLibraryAndOpened() throws Exception {
        ActivityController<WebBrowserActivity> browser = openBrowser();

        assertTrue(follow(BOOK));
        assertTrue(browser.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser.get()).getResultCode());
        Intent result = shadowOf(browser.get()).getResultIntent();
        assertEquals(BOOK, result.getStringExtra("download_book_url"));
        browser.pause().stop().destroy();
        driver.uncover(request, Activity.RESULT_OK, result);

        // The system downloads the file into the place asked for, then tells the app.
        DownloadManager system = (DownloadManager) driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
        driver.waitFor(() -> shadowOf(system).getRequestCount() == 1);
        Cursor cursor = system.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        cursor.close();
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(system).getRequest(id));
        assertEquals(BOOK, download.getUri().toString());
        File target = completeDownload(download, id);
        assertEquals("New Book.FB2", target.getName());

        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
        assertEquals("New Book", ((App) driver.app).getBookManager().getCurrentBook().getBookInfo().getTitle());
        assertEquals(target.getPath(), ((App) driver.app).getBookManager().getCurrentBook().getBookInfo().getFilePath());
    }

    /** The system writes the book into the place asked for, then tells the app; the book's file. */
    private File completeDownload(ShadowDownloadManager.ShadowRequest download, long id) throws IOException {
        File target = new File(download.getDestination().getPath());
        File written = AppDriver.writeBook(target.getParentFile(), target.getName(), "New Book", "Ann Best");
        download.setTotalSize(written.length());
        download.setBytesSoFar(written.length());
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        driver.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return target;
    }

    /** Follows the book link in the browser and brings the library back with it. */
    private void downloadBookFromBrowser(ActivityController<WebBrowserActivity> browser) {
        assertTrue(follow(BOOK));
        Intent result = shadowOf(browser.get()).getResultIntent();
        browser.pause().stop().destroy();
        driver.uncover(request, Activity.RESULT_OK, result);
    }

    @Test
    public void aFailedDownloadIsReportedAndTheBookLinkFollowedAgainIsDownloadedAndOpened() throws Exception {
        downloadBookFromBrowser(openBrowser());
        DownloadManager system = (DownloadManager) driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
        driver.waitFor(() -> shadowOf(system).getRequestCount() == 1);
        shadowOf(shadowOf(system).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        driver.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        driver.waitFor(() -> main.getString(R.string.err_failed_to_download_file).equals(ShadowToast.getTextOfLatestToast()));

        // The terms link of the About-app screen again, and the same book link in the browser.
        downloadBookFromBrowser(openTerms());
        driver.waitFor(() -> shadowOf(system).getRequestCount() == 2);
        completeDownload(shadowOf(shadowOf(system).getRequest(1)), 1L);

        assertEquals(ReaderActivity.class.getName(), driver.covered().getComponent().getClassName());
        assertEquals("New Book", ((App) driver.app).getBookManager().getCurrentBook().getBookInfo().getTitle());
    }
}

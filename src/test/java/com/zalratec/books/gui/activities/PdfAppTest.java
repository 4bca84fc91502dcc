package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalratec.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A PDF that another app opens with this one: the app offers its partner PDF app, hands the file
 * to it when it is installed and opens its store page when it is not. A PDF in the library opens
 * in that app too.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAppTest {
    /**
     * Package name expected both in the store link and as the explicit package of the hand-off
     * intent; installPdfApp registers exactly this name.
     */
    private static final String PDF_APP = "com.zalratec.pdfreader";

    private final AppDriver driver = new AppDriver();

    /**
     * Writes only a PDF header line and end marker under a fixed name, so a second call overwrites
     * the first file; later checks compare intent paths against this location.
     */
    private static File writePdf() throws Exception {
        File pdf = new File(AppDriver.downloads(), "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        return pdf;
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so lookups by this name
     * succeed; it has to run before the activity opens, because the offer chosen on opening
     * depends on it.
     */
    private void installPdfApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = PDF_APP;
        shadowOf(driver.app.getPackageManager()).installPackage(app);
    }

    /** Another app opens a PDF file with this one ("Open with"); the library comes up with the offer. */
    private MainActivity openPdfFromAnotherApp(int offer) throws Exception {
        File pdf = writePdf();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        MainActivity main = driver.open(view);
        // The caller passes either the install or the open title, so this wait is where each test
        // checks that the right offer was chosen.
        driver.waitFor(() -> driver.find(main.getString(offer)) != null);
        return main;
    }

    @Test
    public void withoutThePdfAppTheOfferOpensItsStorePage() throws Exception {
        MainActivity main = openPdfFromAnotherApp(R.string.tvPdfPromoTitle_install);

        driver.tap(main.getString(R.string.tvYes_install));
        // With no package registered, the tap starts a plain activity, not one for result, whose
        // data is the store's details link for the package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PDF_APP, store.getDataString());
    }

    @Test
    public void theInstalledPdfAppGetsTheFile() throws Exception {
        installPdfApp();
        MainActivity main = openPdfFromAnotherApp(R.string.tvPdfPromoTitle_open);

        driver.tap(main.getString(R.string.tvYes_open));
        // With the package registered, the file goes out through startActivityForResult; the test
        // pins request code 115 as it stands.
        IntentForResult handed = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(115, handed.requestCode);
        assertEquals(PDF_APP, handed.intent.getPackage());
        assertEquals(Intent.ACTION_VIEW, handed.intent.getAction());
        assertEquals("application/pdf", handed.intent.getType());
        // Compares only the data URI's path, so the app must pass a URI whose path is the written
        // file's own path.
        assertEquals(new File(AppDriver.downloads(), "paper.pdf").getPath(), handed.intent.getData().getPath());
    }

    @Test
    public void aPdfInTheLibraryOpensInTheInstalledPdfApp() throws Exception {
        installPdfApp();
        File pdf = writePdf();
        // Starts the library with no intent and taps its yes button; the file is then expected to
        // appear as the title "paper", without its extension.
        MainActivity main = driver.start(null);
        driver.tap(main.getString(R.string.btnYesPlease));
        driver.waitFor(() -> driver.titles(main).contains("paper"));

        driver.tap("paper");
        // The hand-off may start some time after the tap, so the test peeks without consuming
        // until an intent is there and only then takes it.
        driver.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult handed = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(115, handed.requestCode);
        assertEquals(PDF_APP, handed.intent.getPackage());
        assertEquals("application/pdf", handed.intent.getType());
        assertEquals(pdf.getPath(), handed.intent.getData().getPath());
    }
}

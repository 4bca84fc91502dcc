/*
 * Sends a document to an external PDF reader app identified by a package name from resources.
 * openInPdfApp works out a MIME type from the argument or the file extension, then shares the file
 * directly when the app is installed, or shows the app's dialog with a VIEW intent when it is not.
 * passFileIntentToPDFReader forwards an existing intent instead. Failures show one generic toast
 * and log a title and details through StatisticsHelper, while debug builds also show toasts with
 * the reader's returned page data.
 */
package com.zalratec.books.gui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.PdfAppParams;
import com.zalratec.books.gui.activities.ScreenManager;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.StatisticsHelper;

/**
 * Component to delegate pdf file opening to a PDF reader app, with a proposal to install it
 */
public class PdfReaderAppController {
    public static final String TAG = "PdfReaderAppController";

    private final PdfAppParams pdfAppParams;

    public PdfReaderAppController(@NonNull Context context) {
        // The MIME lookup table lives in PdfAppParams and is built once per controller.
        pdfAppParams = new PdfAppParams(context);
    }

    /**
     * @param fileExtension {@code null} if it is to be determined from the extension in {@code filePath}
     * @return true if the file was passed to the installed app
     */
    public boolean openInPdfApp(@NonNull final FragmentActivity activity,
                                        final int requestCode, @NonNull final String filePath,
                                        @Nullable String fileExtension,
                                        @Nullable String mimetype,
                                        final long documentId) {
        final String appName = activity.getString(R.string.pdf_reader_package_name);
        final InterAppUtils interAppUtils = new InterAppUtils();
        final boolean appInstalled = interAppUtils.isAppInstalled(activity, appName);
        String errorTitle;
        String errorDetails;
        int dotIndex;
        Exception e;
        boolean success = true;

        new StringBuilder("Pdf reader is to be ").append(appInstalled ? "OPENED" : "INSTALLED").append(" for ")
                .append(filePath);

        // An explicit MIME type wins; otherwise the extension argument, or the text after the last
        // dot, is looked up. For "/books/a.pdf" with no extension given, dotIndex is 9 and "pdf"
        // is looked up. A path whose only dot is at index 0, or that has no dot, yields no
        // extension.
        if (mimetype == null) {
            if (fileExtension == null &&
                    (dotIndex = filePath.lastIndexOf('.')) > 0) {
                fileExtension = filePath.substring(dotIndex + 1);
            }

            if (fileExtension != null) {
                mimetype = pdfAppParams.getMimetype(fileExtension);
            }
        }

        // Returns true only when the installed app was given the file; showing the dialog for a
        // missing app still returns false.
        if (mimetype != null) {
            if (appInstalled) {
                new StringBuilder("Opening pdf reader for file ").append(filePath).append("; mimetype = ")
                        .append(mimetype);
                String debugStr = null;
                e = null;
                try {
                    // The extra key is the package name plus ".id"; debug builds send a fixed
                    // value and remember a message for a toast, and release builds send -1.
                    String intentExtraId = appName + ".id";

                    Bundle bundle = new Bundle();
                    if (App.isDebug()) {
                        int debugId = 77;

                        debugStr = "openBookInPdfApp: " + intentExtraId + " = " + debugId;
                        bundle.putInt(intentExtraId, debugId);
                    } else {
                        bundle.putInt(intentExtraId, -1);
                    }

                    interAppUtils.shareFileWithAnotherApp(activity, filePath, appName, mimetype,
                            requestCode,
                            bundle);
                } catch (Exception e1) {
                    e = e1;
                    success = false;
                }

                // A failure of the debug toast is reported, but the file has already been passed
                if (success) {
                    try {
                        if (App.isDebug() && debugStr != null) {
                            showDebugToast(activity.getApplicationContext(), debugStr);
                        }
                    } catch (Exception e1) {
                        e = e1;
                    }
                }

                // e holds either the sharing failure or, when sharing worked, a failure of the
                // debug toast; both end in the same error toast.
                if (e != null) {
                    errorTitle = "Не удалось открыть PDF Reader";
                    errorDetails = filePath + "; " + e.getMessage();
                    showPdfErrorToast(activity, errorTitle, errorDetails);
                }
            } else {
                success = false;
                Intent nonAppIntent = null;

                // Only a NullPointerException from building the intent is caught; the dialog is
                // skipped when no intent was made.
                try {
                    nonAppIntent = interAppUtils.createFileViewActionIntent(filePath, mimetype);
                } catch (NullPointerException exc) {
                    errorTitle = "Не удалось открыть PDF Reader";
                    errorDetails = "Failed to create intent for file: " + filePath + "; fileExtension = " + fileExtension;
                    showPdfErrorToast(activity, errorTitle, errorDetails);
                }

                if (nonAppIntent != null) {
                    launchPdfReaderDialog(activity, requestCode, nonAppIntent, documentId);
                }
            }
        } else {
            success = false;

            errorTitle = "Не удалось распознать mimetype файла для открытия PDF Reader";
            errorDetails = filePath + "; fileExtension = " + fileExtension;
            showPdfErrorToast(activity, errorTitle, errorDetails);
        }

        return success;
    }

    /**
     * Forwards the original intent unchanged to the reader package; any exception yields the error
     * toast, a logged error and false.
     */
    public boolean passFileIntentToPDFReader(@NonNull FragmentActivity activity, int requestCodeStart,
                                             @NonNull Intent intent) {
        String appName = activity.getString(R.string.pdf_reader_package_name);
        InterAppUtils interAppUtils = new InterAppUtils();
        boolean success;

        try {
            interAppUtils.passIntentToAnotherApp(activity,  appName, intent,
                    requestCodeStart);

            success = true;
        } catch (Exception e) {
            String errorTitle = "Не удалось открыть PDF Reader";
            String errorDetails = intent + "; " + e.getMessage();

            success = false;

            showPdfErrorToast(activity, errorTitle, errorDetails);
        }

        return success;
    }

    public void showPdfReaderDialog(@NonNull final FragmentActivity activity, Intent passedIntent, int requestCodeStart) {
        // No document id is known for a passed intent, so -1 is used.
        launchPdfReaderDialog(activity, requestCodeStart, passedIntent, -1);
    }

    /**
     * Debug builds show the returned document_id, current_page_number and max_page_number; -2
     * marks an extra the reader did not send. A non-OK result produces a toast as well, in debug
     * builds only.
     */
    public void onActivityResult(@NonNull Context context, int resultCode, @Nullable Intent data) {
        String msgOnActivityResult;
        if (resultCode == Activity.RESULT_OK) {
            msgOnActivityResult = (data == null ? "data == null" :
                "onActivityResult: id = " + data.getLongExtra("document_id", -2) +
                    "; [" + data.getIntExtra("current_page_number",
                        -2) + " / " + data.getIntExtra("max_page_number", -2) +
                    "]");
        } else {
            msgOnActivityResult = "onActivityResult: not Activity.RESULT_OK! (result = " + resultCode;
        }

        showDebugToast(context, msgOnActivityResult);
    }

    private static void showDebugToast(@NonNull Context context, String msgOnActivityResult) {
        if (App.isDebug()) {
            Toast.makeText(context, msgOnActivityResult, Toast.LENGTH_LONG).show();
        }
    }

    private static void launchPdfReaderDialog(@NonNull FragmentActivity activity, int requestCodeStart, Intent passedIntent, long bookId) {
        // A null intent shows the error toast instead of a dialog.
        if (passedIntent != null) {
            new ScreenManager(activity).showPdfReaderDialog(passedIntent, requestCodeStart,
                    bookId);
        } else {
            // Failed to create Intent
            String errorTitle = "Не удалось открыть PDF Reader";
            String errorDetails = "showPdfReaderDialog: intent is null";
            showPdfErrorToast(activity, errorTitle, errorDetails);
        }
    }

    private static void showPdfErrorToast(@NonNull Context context, @NonNull String errorTitle, @NonNull String errorDetails) {
        // The user sees only the generic resource message; the title and details are sent to the
        // statistics error log alone.
        Toast.makeText(context, R.string.err_failed_to_open_pdf_file, Toast.LENGTH_LONG).show();

        StatisticsHelper statistics = new StatisticsHelper();
        statistics.logError(errorTitle, errorDetails);

        new StringBuilder().append(errorTitle).append(": ").append(errorDetails);
    }
}

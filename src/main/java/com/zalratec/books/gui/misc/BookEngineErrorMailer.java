/*
 * Asks the user whether to mail a book engine error log. On consent, it copies the log into the
 * app cache on a background thread and hands the copy to a caller's listener. showDialog remembers
 * the last error code and attachment path so the same error is not offered twice, and
 * onSaveInstanceState and onViewStateRestored carry that memory across recreation. sendDatas
 * separately opens a mail app with the error code, optional metadata and an attachment.
 */
package com.zalratec.books.gui.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.files.FileUtils;

import java.io.File;

public class BookEngineErrorMailer {
    public static final int CODE_NA = -1;

    public static final int CODE_ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR
            = 100;
    public static final int CODE_ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION
            = 200;
    public static final int CODE_ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE = 300;

    private static final String TAG = "BookEngineErrorMailer";

    private String lastAttachment;
    private int lastErrorCode;

    public void showDialog(@NonNull Context context, int errorCode, @NonNull String attachmentPath,
                           @NonNull ICompletionResultListener<File> onComplete) {
        // For example, if code 100 with the same path was already offered, no dialog appears. A
        // different code or path shows the dialog and replaces the remembered pair.
        boolean isSameError = !TextUtils.isEmpty(lastAttachment)
                && lastErrorCode == errorCode
                && lastAttachment.equals(attachmentPath);

        if (!isSameError) {
            lastErrorCode = errorCode;
            lastAttachment = attachmentPath;
            // The background task keeps the application context, so it does not hold on to the
            // activity.
            final Context appContext = context.getApplicationContext();

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.logmail_dlg_text)
                    .setPositiveButton(R.string.logmail_dlg_btn_send, (dialog1, which) ->
                            BookEngineErrorMailer.sendErrorMail(appContext,
                                    attachmentPath, onComplete, dialog1, which))
                    .setNegativeButton(R.string.logmail_dlg_btn_cancel, null)
                    .create();

            dialog.show();
        }
    }

    private static void sendErrorMail(Context context, String attachmentPath,
                                      ICompletionResultListener onComplete,
                                      DialogInterface dialog, int which) {
        // The dialog and button index are not used. The listener receives the copied file, or null
        // if the copy failed.
        SendLogMailTask task = new SendLogMailTask(context, attachmentPath,
                onComplete);
        //noinspection unchecked
        task.execute(new Void[0]);
    }

    public void sendDatas(@NonNull Activity activity, int errorCode,
                          @Nullable String metaDatas, @NonNull File attachmentPath) {
        // For example, code 200 with metadata "x" gives "errorCode: 200\n\nx", and null metadata
        // gives just "errorCode: 200".
        String text = "errorCode: " + errorCode + (metaDatas != null ? "\n\n" + metaDatas : "");

        InterAppUtils interAppUtils = new InterAppUtils();
        interAppUtils.openMailApp(activity, "",
                activity.getResources().getString(R.string.logmail_bookengine_mail),
                activity.getResources().getString(R.string.logmail_subject), text,
                attachmentPath);
    }

    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // Saved only when both values are set; an error code of 0 counts as unset, while CODE_NA
        // (-1) is saved.
        if (lastAttachment != null && lastErrorCode != 0) {
            bundle.putInt("last_error_code", lastErrorCode);
            bundle.putString("last_attachment", lastAttachment);
        }
    }

    public void onViewStateRestored(@NonNull Bundle bundle) {
        // Missing keys restore null and 0, which clears the memory, so the next error is offered
        // again.
        lastAttachment = bundle.getString("last_attachment");
        lastErrorCode = bundle.getInt("last_error_code");
    }

    @Nullable
    @WorkerThread
    private static File copyAttachmentToCache(@NonNull Context context,
                                              @Nullable String attachmentPath) {
        if (!TextUtils.isEmpty(attachmentPath)) {
            try {
                // For example, "/a/b/log.txt" gives the filename "log.txt" and the source folder
                // "/a/b". A path with no separator makes the second substring throw, and the catch
                // below returns null.
                String filename = attachmentPath.substring(
                        attachmentPath.lastIndexOf(File.separator) + 1);

                String sourceFolderPath = attachmentPath
                        .substring(0, attachmentPath.lastIndexOf(File.separator));

                String targetFolderPath;

                // Prefers external cache storage and falls back to internal cache when none is
                // available.
                if (context.getExternalCacheDir() != null) {
                    targetFolderPath = context.getExternalCacheDir()
                            .getAbsolutePath();
                } else {
                    targetFolderPath = context.getCacheDir().getAbsolutePath();
                }

                boolean success = new FileUtils().copyFile(sourceFolderPath, targetFolderPath, filename);

                if (success) {
                    // The copy's path is returned only when copyFile reports success.
                    return new File(targetFolderPath + File.separator + filename);
                }
            } catch (Exception exception) {
                return null;
            }
        }

        return null;
    }


    /**
     * doInBackground runs the copy on a worker thread, and onPostExecute delivers the result on
     * the main thread.
     */
    static final class SendLogMailTask extends AsyncTask {
        private final Context context;
        private ICompletionResultListener<File> onComplete;
        private String attachmentPath;

        SendLogMailTask(@NonNull Context context, @NonNull String attachmentPath,
                        @NonNull ICompletionResultListener<File> onComplete) {
            this.context = context;
            this.onComplete = onComplete;
            this.attachmentPath = attachmentPath;
        }

        @Nullable
        @Override
        protected final Object doInBackground(Object[] voids) {
            return copyAttachmentToCache(context, attachmentPath);
        }

        @Override
        protected final void onPostExecute(@Nullable Object processRunResult) {
            onComplete.onComplete((File) processRunResult);
            // The listener is released after its single call.
            onComplete = null;
        }
    }
}

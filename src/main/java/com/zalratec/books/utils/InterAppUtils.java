/*
 * Wraps common Android intents that hand work to other apps: opening store pages, URLs and files,
 * composing e-mail with attachments, forwarding intents to a named package, sharing text or a
 * JPEG, and copying text to the clipboard. Most methods build an Intent and start it directly or
 * through a chooser. File-based methods first turn a path into a file Uri with toFileUri, which
 * gives null for anything that is not a readable regular file. openUrlInBrowser uses
 * hasAppToProcessIntent, which uses queryIntentSupportingActivities, to avoid starting an intent
 * that nothing handles. The class keeps no state.
 */
package com.zalratec.books.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.zalratec.books.R;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InterAppUtils {
    private static final String LOG_TAG = InterAppUtils.class.getSimpleName();

    public void openPlayStore(@NonNull Context context, @NonNull String packageName){
        try{
            // Tries the store app's market scheme first. If no activity handles it, it falls back
            // to the web page, and if that also fails it shows a toast instead of throwing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch(ActivityNotFoundException anfe){
            try{
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch(ActivityNotFoundException ignored){
                Toast.makeText(context, R.string.err_failed_to_open_app_page_in_play_store, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openMailApp(@NonNull Context context, @NonNull String chooseDialogCaption, @NonNull String to, @Nullable String subject, @Nullable String text) {
        openMailApp(context, chooseDialogCaption, to, subject, text, null);
    }

    public void openMailApp(@NonNull Context context, @NonNull String chooseDialogCaption, @NonNull String to, @Nullable String subject, @Nullable String text, @Nullable File attachedFile) {
        // SENDTO with a mailto Uri limits the chooser to apps that handle mailto. A null subject
        // or text becomes an empty string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject==null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, text==null ? "" : text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(attachedFile != null){
            // The file is attached as a plain file Uri without checking that it exists.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachedFile));
        }

        context.startActivity(Intent.createChooser(intent, chooseDialogCaption));
    }

    public void openMailAppWithMultiAttachments(@NonNull Context context, @NonNull String chooseDialogCaption, @NonNull String to, @Nullable String subject, @Nullable String text, @Nullable File... attachedFiles) throws ActivityNotFoundException {
        /* Compile Attachment */
        boolean hasAttachedFiles = attachedFiles != null && attachedFiles.length > 0;
        // Example: one file gives hasAttachedFiles true and hasMultipleFiles false, so a SENDTO
        // intent with a single stream. Three files give SEND_MULTIPLE.
        boolean hasMultipleFiles = hasAttachedFiles && attachedFiles.length > 1;

        Intent intent;
        if(hasMultipleFiles){
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.fromParts("mailto", to, null));
        } else{
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        }
        
        intent.setData(Uri.fromParts("mailto", to, null));
        if (hasMultipleFiles) {
            // Intent.setType clears the data set just above. A multi-file intent therefore carries
            // the type and the EXTRA_EMAIL address but no mailto Uri.
            intent.setType("message/rfc822");
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject==null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, text==null ? "" : text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (hasAttachedFiles) {

            if (hasMultipleFiles) {
                ArrayList<Uri> attachments = new ArrayList<Uri>();

                for (File file : attachedFiles) {
                    // Null, missing or unreadable files are skipped. For example, three files with
                    // one missing produce two streams, and if none remain no stream extra is
                    // added.
                    if (file == null || !file.exists() || !file.canRead()) {
                        continue;
                    }

                    attachments.add(Uri.fromFile(file));
                }

                if (attachments.size() > 0) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
                }
            } else {
                // A single attachment is checked only for null, not for existence or readability.
                if (attachedFiles[0] != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachedFiles[0]));
                }
            }
        }

        /* Send it off to the Activity-Chooser */
        context.startActivity(Intent.createChooser(intent, chooseDialogCaption));
    }

    public boolean openUrlInBrowser(@NonNull Context context, @NonNull String urlStr) {
        boolean success = true;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(urlStr));
        // Starts the browser only when at least one activity resolves the URL. Otherwise it
        // returns false rather than throwing.
        if (new InterAppUtils().hasAppToProcessIntent(context, browserIntent)) {
            context.startActivity(browserIntent);
        } else {
            success = false;
        }

        return success;
    }

    public boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        boolean installed = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup throws NameNotFoundException for an unknown package, which maps to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public boolean hasAppToProcessIntent(@NonNull Context context, @NonNull Intent intent) {
        boolean packageIsAvailable = false;

        List<ResolveInfo> resolveInfoList = queryIntentSupportingActivities(context, intent);
        // A null list (no package manager) and an empty list both mean no handler.
        packageIsAvailable = (resolveInfoList != null) && (resolveInfoList.size()>0);

        return packageIsAvailable;
    }

    @Nullable
    public List<ResolveInfo> queryIntentSupportingActivities(@NonNull Context context, @NonNull Intent intent){
        List<ResolveInfo> resolveInfoList = null;

        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null){
            // With flags 0 the query is not restricted to activities that accept CATEGORY_DEFAULT.
            resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        }

        return resolveInfoList;
    }
    public void shareFileWithAnotherApp(@NonNull Activity activity, @NonNull String filePath, @NonNull String packageName, @NonNull String mimeType, int requestCode, @Nullable Bundle extras) {
        final Uri fileUri = toFileUri(filePath);
        // A path that is not a readable regular file makes the method return without starting
        // anything or reporting it.
        if (fileUri != null) {
            // Bound to one package with VIEW. setDataAndType sets the same Uri again together with
            // the MIME type, and setFlags replaces any earlier flags with the read grant. Start
            // failures propagate to the caller.
            final Intent intent = new Intent(Intent.ACTION_VIEW, fileUri)
                .setPackage(packageName)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(fileUri, mimeType);
            if(extras != null){
                intent.putExtras(extras);
            }

            try {
                activity.startActivityForResult(intent, requestCode);
            } catch(Exception e){
                throw e;
            }
        }
    }

    @NonNull
    public Intent createFileViewActionIntent(@NonNull String filePath, @Nullable String mimeType) throws NullPointerException{
        final Uri fileUri = toFileUri(filePath);
        if(fileUri == null){
            // Unlike shareFileWithAnotherApp, an unusable path is reported by throwing rather than
            // by returning silently.
            throw new NullPointerException("Generated fileUri is null for filePath = " + filePath);
        }

        // Open the file in another app
        final Intent intent = new Intent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(fileUri, mimeType)
            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            ;

        // The last setFlags replaces the earlier flags with the same single read grant. mimeType
        // may be null, leaving the type unset.
        return intent;
    }

    public void passIntentToAnotherApp(@NonNull Activity activity, @NonNull String packageName, @NonNull Intent intent, int requestCode) {
        try{
            // The copy keeps the source's extras and other fields. Clearing the component lets the
            // package name pick the target. The forward-result flag is removed because this call
            // asks for its own result, and the read grant is added.
            final Intent newIntent = new Intent(intent)
                    .setComponent(null)
                    .setPackage(packageName)
                    .setDataAndType(intent.getData(), intent.getType())
                    .setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT) | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivityForResult(newIntent, requestCode);
        } catch(Exception e){
            throw e;
        }
    }

    public void passIntentToAnotherApp(@NonNull Context context, @NonNull String packageName, @NonNull String className, @NonNull Intent intent) {
        try{
            // Uses an explicit component. Only the action, data, type and flags are carried over,
            // so the source intent's extras are not passed on.
            final Intent newIntent = new Intent()
                    .setComponent(new ComponentName(packageName, className))
                    .setAction(intent.getAction())
                    .setDataAndType(intent.getData(), intent.getType())
                    .setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            context.startActivity(newIntent);
        } catch(Exception e){
            throw e;
        }
    }

    public boolean copyTextToClipboard(@NonNull Context context, @NonNull String clip){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label includes the app's ApplicationInfo.name. The method returns false, and
        // copies nothing, when no clipboard service is available.
        ClipData myClip = ClipData.newPlainText("Text from " + context.getApplicationInfo().name + " app", clip);
        if(clipboard != null){
            clipboard.setPrimaryClip(myClip);
        }

        return clipboard != null;
    }

    public void shareText(@NonNull Context context, @NonNull String text, @Nullable String chooseShareVia){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser title may be null.
        context.startActivity(Intent.createChooser(shareIntent, chooseShareVia));
    }

    /**
     * Shares an image
     */
    public boolean shareImage(@NonNull Context context, @NonNull Bitmap bitmap){
        boolean success = false;
        // Uses DynamicPermissionsHelper's check, which reports granted on devices before Lollipop.
        // Without the permission the method returns false and shares nothing.
        boolean permissionsAreGranted = DynamicPermissionsHelper.checkPermissionIsGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionsAreGranted){

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            //Write file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // Inserts an empty MediaStore image row first. Its Uri is where the JPEG is written
            // below, at quality 100.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outstream = null;
            try{
                //Get Content Resolver Stream
                if(uri != null){
                    outstream = context.getContentResolver().openOutputStream(uri);

                    //Write Bitmap
                    if(outstream != null){
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        outstream.close();

                        success = true;
                    }
                }
            }catch(Exception e){
                // Sharing is skipped when the image can't be written
                Log.w(LOG_TAG, "Failed to write image for sharing", e);
                if(outstream != null){
                    try{
                        outstream.close();
                    } catch(Exception ignored){
                    }
                }
            }

            // A row left by a failed write, for example a null stream or a compress that throws,
            // is deleted so no empty image remains.
            if(!success && uri != null){
                context.getContentResolver().delete(uri, null, null);
            }

            // The chooser opens only after a successful write, so the return value tells whether
            // it was opened.
            if(success){
                //Set Share Intent Data
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                //Start Share Activity

                context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }

        return success;
    }

    private static Uri toFileUri(String filePath) {
        final File file = new File(filePath);
        // Example: a directory path or a missing file gives null.
        return file.isFile() && file.exists() && file.canRead() ? Uri.fromFile(file) : null;
    }
}

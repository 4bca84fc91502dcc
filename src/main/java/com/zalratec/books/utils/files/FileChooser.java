/*
 * Launches the book file picker and turns its result intent into a list of file paths. The pending
 * request code is the only state. A launch stores it and blocks further launches until a result
 * for that code is read or clear is called.
 */
package com.zalratec.books.utils.files;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.nononsenseapps.filepicker.Utils;
import com.zalratec.books.gui.activities.BookFilePickerActivity;

import java.util.ArrayList;

public class FileChooser {

    private static final String logTag = FileChooser.class.getSimpleName();

    /**
     * Request code of the launch awaiting its result; null when none is pending.
     */
    private Integer requestCode;

    public void selectSingleFile(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String[] extensions, int requestCode) {
        launchPicker(activity, fragment, extensions, requestCode, true);
    }

    public void selectFiles(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String[] extensions, int requestCode) {
        launchPicker(activity, fragment, extensions, requestCode, false);
    }

    @Nullable
    public ArrayList<String> getFilesListFromActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ArrayList<String> paths = null;

        // A null pending code accepts any result. With code 5 pending, a result for code 7 returns
        // null and leaves 5 pending.
        if (this.requestCode == null || this.requestCode == requestCode) {

            this.requestCode = null;

            // A result other than RESULT_OK, or a null intent, returns null. RESULT_OK with
            // nothing selected returns an empty list.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    paths = new ArrayList<>();
                    // The multiple-selection flag is read from the returned intent, not from how
                    // the picker was launched.
                    boolean allowMultipleSelection = data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                    if (allowMultipleSelection) {
                        // From Jelly Bean on, multiple picks are read from ClipData URIs; older
                        // versions read a string list extra instead. Utils.getFileForUri turns
                        // each URI into a File whose path is collected.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clip = data.getClipData();
                            if (clip != null) {
                                for (int i = 0; i < clip.getItemCount(); i++) {
                                    ClipData.Item item = clip.getItemAt(i);
                                    paths.add(Utils.getFileForUri(item.getUri()).getPath());
                                }
                            }
                        } else {
                            ArrayList<String> selectedDataList = data.getStringArrayListExtra("nononsense.intent.PATHS");
                            if (selectedDataList != null) {
                                for (String path : selectedDataList) {
                                    paths.add(Utils.getFileForUri(Uri.parse(path)).getPath());
                                }
                            }
                        }
                    } else if (data.getData() != null) {
                        paths.add(Utils.getFileForUri(Uri.parse(data.getData().toString())).getPath());
                    }
                }
            }
        }

        return paths;
    }

    /**
     * Drops the pending request so a new picker can be launched without a result having arrived.
     */
    public void clear() {
        requestCode = null;
    }

    private void launchPicker(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String [] extensions, int requestCode, boolean allowOnlySingleFile) {
        // While a request is pending, further launches are ignored without notice.
        if (this.requestCode == null) {
            this.requestCode = requestCode;
            BookFilePickerActivity.openPickerActivityForResult(activity, fragment, extensions, requestCode, allowOnlySingleFile, allowOnlySingleFile);
        }
    }

}

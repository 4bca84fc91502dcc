package com.zalratec.books.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.gui.activities.base.BaseAbstractFilePickerActivity;
import com.zalratec.books.gui.fragments.BookFilePickerFragment;
import com.zalratec.books.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File picker limited to book files. The extension list and sort flag arrive as extras and are
 * passed on to BookFilePickerFragment.
 */
public class BookFilePickerActivity extends BaseAbstractFilePickerActivity<File> {

    /**
     * Opens {@link BookFilePickerActivity} with given parameter values.
     *
     * @param activity activity context from which this method is called
     * @param fragment activity fragment from which this method is called
     * @param sourceFileExtensions only file extensions there files can be opened by ourself
     * @param requestCode custom request code for further processing when user selects file(s) from
     *                    file picker activity
     * @param singleFileType this parameter will distinguish a possibility
     *                          to allow user to select a single file only
     *                          or allow to select several files and paths
     * @param isSingleSourceFileToAddFile whether files should be sorted by date descending
     */
    public static void openPickerActivityForResult(@NonNull Activity activity, @Nullable Fragment fragment,
                                            @NonNull String[] sourceFileExtensions,
                                            int requestCode, boolean singleFileType,
                                            boolean isSingleSourceFileToAddFile) {
        // Keys prefixed "nononsense.intent." are read by the file picker library.
        // "only_file_with_extensions" and "sort_by_date_desc" are copied into the fragment
        // arguments in getFragment.
        Intent selectDirectoryIntent = new Intent(activity, BookFilePickerActivity.class);

        // Allow multiple selection unless a single file is requested
        selectDirectoryIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", !singleFileType);
        // Disable creating of new directories
        selectDirectoryIntent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        // Files and directories, or files only for a single file selection
        int fileChooserMode = !singleFileType ? 2
                : 0;
        selectDirectoryIntent.putExtra("nononsense.intent.MODE", fileChooserMode);
        selectDirectoryIntent.putExtra("only_file_with_extensions", sourceFileExtensions);
        selectDirectoryIntent.putExtra("sort_by_date_desc", isSingleSourceFileToAddFile);
        // Browsing starts in the public Downloads directory.
        selectDirectoryIntent.putExtra("nononsense.intent.START_PATH",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());

        // Starting through the fragment delivers the result to that fragment's onActivityResult
        // instead of the activity's.
        if (fragment == null) {
            activity.startActivityForResult(selectDirectoryIntent, requestCode);
        } else {
            fragment.startActivityForResult(selectDirectoryIntent, requestCode);
        }

        // Must come after startActivityForResult to apply to the transition just started. finish
        // applies the mirrored pair.
        activity.overridePendingTransition(R.anim.slide_in_right_to_left, android.R.anim.fade_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the brightness value stored in user settings to this window.
        ViewUtils.setCustomBrightness(getWindow(), ((App) getApplication()).getUserSettings().loadBrightnessValue());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition mirrors the one set in
        // openPickerActivityForResult.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left_to_right);
    }

    @Override
    public AbstractFilePickerFragment<File> getFragment(@Nullable final String startPath, final int mode,
                                                           final boolean allowMultiple,
                                                           final boolean allowDirCreate,
                                                           final boolean allowExistingFile,
                                                           final boolean singleClick) {
        AbstractFilePickerFragment<File> fragment = new BookFilePickerFragment();
        // Falls back to the external storage root when the library passes no start path.
        final String path = startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath();
        fragment.setArgs(path, mode, allowMultiple, allowDirCreate, allowExistingFile, singleClick);

        // The extras are added only when setArgs produced an arguments bundle. Otherwise the
        // fragment runs without the extension filter and sort flag.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            // Requires the "only_file_with_extensions" extra, which openPickerActivityForResult
            // always supplies. Arrays.asList fails on a null array.
            ArrayList<String> alreadySelectedFilesList = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("only_file_with_extensions")));
            bundle.putStringArrayList("only_file_with_extensions", alreadySelectedFilesList);

            boolean isSingleSourceFileToAddFile = getIntent().getBooleanExtra("sort_by_date_desc", false);
            bundle.putBoolean("sort_by_date_desc", isSingleSourceFileToAddFile);
        }

        return fragment;
    }
}

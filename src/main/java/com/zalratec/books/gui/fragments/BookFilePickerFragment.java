/*
 * Customizes the third-party file picker for choosing book files: it shows directories and only
 * those files whose extension is in a caller-supplied set, and it can order files newest first.
 * onCreateView reads the fragment arguments into allowedExtensions and sortByDateDesc, and
 * isItemVisible and compareFiles consult those fields when the base class filters and sorts a
 * listing. The checked selection survives recreation as a list of path strings, saved in
 * onSaveInstanceState and turned back into File objects in onViewStateRestored. The remaining
 * overrides restyle the list, the toolbar, the current-directory label and the row text.
 */
package com.zalratec.books.gui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerFragment;
import com.nononsenseapps.filepicker.LogicHandler;
import com.zalratec.books.R;
import com.zalratec.books.utils.files.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BookFilePickerFragment extends FilePickerFragment
{
    private static final String TAG =
            BookFilePickerFragment.class.getSimpleName();

    /**
     * Argument key whose value is read with getStringArrayList; every entry joins the set that
     * FileUtils.checkFileExtension matches files against.
     */
    public static final String EXTRA_STRING_ARRAY_FILE_EXTENSIONS =
            "only_file_with_extensions";

    /**
     * Argument key for a boolean; when it is true, compareFiles orders two plain files by
     * last-modified time, newest first.
     */
    public static final String EXTRA_BOOLEAN_SORT_BY_DATE_DESC =
            "sort_by_date_desc";


    private final FileUtils fileUtils = new FileUtils();

    /**
     * Filled from the arguments; while it stays empty, isItemVisible hides every plain file and
     * shows only directories.
     */
    private Set<String> allowedExtensions = new HashSet<>();
    private boolean sortByDateDesc = false;


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // The base view is created first so the views it inflated can be found and restyled below;
        // it may be null, hence the check further down.
        View fragmentView =
                super.onCreateView(inflater, container, savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            final ArrayList<String> extensions = arguments.getStringArrayList(
                    EXTRA_STRING_ARRAY_FILE_EXTENSIONS);
            if (extensions != null) {
                // Adding into a set means a repeated onCreateView with the same arguments does not
                // duplicate extensions; entries are never removed here.
                allowedExtensions.addAll(extensions);
            }

            // A missing key defaults to false, which keeps the base class ordering.
            sortByDateDesc = arguments.getBoolean(EXTRA_BOOLEAN_SORT_BY_DATE_DESC, false);
        }

        if (fragmentView != null) {
            final View contentView = fragmentView.findViewById(
                    android.R.id.list);
            // Restyling applies only when the list view is a RecyclerView; the padding is set on
            // three sides and the bottom is left at zero.
            if (contentView instanceof RecyclerView) {
                contentView.setBackgroundColor(Color.WHITE);
                contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                final int itemPadding = getResources().getDimensionPixelSize(
                        R.dimen.padding_file_picker_item);
                contentView.setPadding(itemPadding, itemPadding, itemPadding,
                                       0);
            }

            final View toolbarView = fragmentView.findViewById(
                    R.id.nnf_picker_toolbar);
            if (toolbarView != null) {
                toolbarView.setBackgroundResource(
                        R.drawable.shape_background_action_bar);
            }

            final View currentDirView = fragmentView.findViewById(
                    R.id.nnf_current_dir);
            if (currentDirView instanceof TextView) {
                final TextView currentDirTextView = (TextView) currentDirView;
                // The current-directory label is set to 16sp, whatever size the base layout gives
                // it.
                currentDirTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Files are saved as their path strings in an ArrayList, which is Serializable, under the
        // "checked_files" key that onViewStateRestored reads back.
        final ArrayList<String> checkedPathsList =
                new ArrayList<String>(mCheckedItems.size());
        for (final File checkedFile : mCheckedItems) {
            checkedPathsList.add(checkedFile.getPath());
        }

        outState.putSerializable("checked_files", checkedPathsList);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Clearing first makes the saved paths replace any selection the base class restored.
            // If the key is absent or holds another type, the selection stays empty.
            mCheckedItems.clear();
            final Serializable checkedItemsObject =
                    savedInstanceState.getSerializable("checked_files");
            if (checkedItemsObject instanceof ArrayList) {
                @SuppressWarnings("unchecked") final ArrayList<String> checkedPaths =
                        (ArrayList<String>) checkedItemsObject;

                for (final String checkedPath : checkedPaths) {
                    final File checkedFile = new File(checkedPath);
                    mCheckedItems.add(checkedFile);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(
            Loader<SortedList<File>> loader,
            SortedList<File> files)
    {
        isLoading = false;
        // Cached holders of checked rows belong to the previous listing, so they are dropped
        // before the new list is stored in mFiles and given to the adapter.
        mCheckedVisibleViewHolders.clear();
        mFiles = files;
        mAdapter.setList(files);
        if (mCurrentDirView != null) {
            // The full path is shortened in the middle, so both its start and its end stay visible
            // when it is too long.
            mCurrentDirView.setText(getFullPath(mCurrentPath));
            mCurrentDirView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    @Override
    public boolean isItemVisible(final File file)
    {
        boolean isVisible = false;

        if (file != null) {
            if (file.isDirectory()) {
                isVisible = true;
            } else {
                // With a non-empty set, a file is visible only if FileUtils.checkFileExtension
                // accepts it; a null file is never visible.
                if (allowedExtensions != null && allowedExtensions.size() > 0) {
                    isVisible = fileUtils.checkFileExtension(
                            file, allowedExtensions);
                }
            }
        }

        return isVisible;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            final int viewType)
    {
        final RecyclerView.ViewHolder holder =
                super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            // For directory and checkable items the holder is cast to DirViewHolder. If the cast
            // fails, the exception is swallowed and the holder is returned unchanged.
            case LogicHandler.VIEWTYPE_DIR:
            case LogicHandler.VIEWTYPE_CHECKABLE:
                try {
                    DirViewHolder dirHolder = ((DirViewHolder) holder);
                    // Long names in directory and checkable rows are shortened in the middle, like
                    // the current-directory label.
                    dirHolder.text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } catch (Exception ignored) {
                    // ignore
                }

        }

        return holder;
    }

    @Override
    public int compareFiles(@NonNull final File lhs, @NonNull final File rhs)
    {
        // if either directories, let them be sorted normally by name and type
        if (!lhs.isDirectory() && !rhs.isDirectory() && sortByDateDesc) {
            final long lastModified1 = lhs.lastModified();
            final long laseModified2 = rhs.lastModified();

            // The arguments are swapped to get descending order: if lhs was modified at 100 and
            // rhs at 200, Long.compare(200, 100) is positive, so the newer rhs sorts first. A
            // directory on either side falls through to the base comparison.
            return Long.compare(laseModified2, lastModified1);
        } else {
            return super.compareFiles(lhs, rhs);
        }
    }
}

/*
 * Lists the current book's chapters in the book navigation screen. Tapping a chapter jumps to its
 * start position. The current chapter index is read when the adapter is built and passed to it.
 * After the list is filled, onListPopulated scrolls so that chapter is in view, offset by a
 * dimension resource.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrovex.engbook.forpublic.AlOneContent;
import com.zalratec.books.R;
import com.zalratec.books.gui.adapters.ChaptersAdapter;
import com.zalratec.books.gui.adapters.OnItemClickListener;

import java.util.ArrayList;

public class ChapterListFragment extends BookNavigationSectionFragment {
    private static final String LOG_TAG = "ChapterListFragment";

    /**
     * Set in getItemsAdapter and never below 0; onListPopulated reads it later.
     */
    private int currentChapterIndex = 0;
    /**
     * Read lazily from resources; 0 means it has not been read yet.
     */
    private int autoScrollOffset = 0;

    public ChapterListFragment() {
        super();
        sectionType = SectionType.ST_CHAPTERS;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Empty text, so an empty chapter list shows no message.
        tvNoNavigationItems.setText("");
    }

    @Override
    protected RecyclerView.Adapter<?> getItemsAdapter() {
        Context context = getContext();
        RecyclerView.Adapter<?> adapter = null;
        if (currentBook != null && context != null) {
            ArrayList<AlOneContent> chapters = currentBook.getChapters();
            currentChapterIndex = currentBook.getCurrentChapterIndex();
            // A negative index, e.g. -1, becomes 0, so the first chapter is treated as current and
            // no auto-scroll happens.
            currentChapterIndex = currentChapterIndex < 0 ? 0 : currentChapterIndex;

            OnItemClickListener<String> onItemClickListener = (chapterTitle, position) ->
                    navigateToChapter(chapters, chapterTitle, position);

            adapter = new ChaptersAdapter(context.getApplicationContext(),
                    chapters, onItemClickListener, currentChapterIndex);
        }

        return adapter;
    }

    private void navigateToChapter(ArrayList<AlOneContent> chapters, String chapterTitle, int position) {
        // Empty or null titles are ignored; position indexes the same chapter list the adapter
        // shows.
        if (chapterTitle != null && chapterTitle.length() > 0) {
            AlOneContent chapter = chapters.get(position);
            navigateToPosition(chapter.positionS);
        }
    }

    @Override
    protected void onListPopulated() {
        super.onListPopulated();

        RecyclerView.LayoutManager layoutManager = rvNavigationItems.getLayoutManager();
        // Index 0 is already at the top, so scrolling runs only for later chapters; the
        // LinearLayoutManager check is needed for scrollToPositionWithOffset.
        if (currentBook != null && currentChapterIndex > 0 && layoutManager != null &&
                layoutManager instanceof LinearLayoutManager) {
            // The resource is read only on the first scroll and cached in autoScrollOffset.
            if (autoScrollOffset == 0 && getContext() != null) {
                autoScrollOffset = getContext().getResources().
                        getDimensionPixelSize(R.dimen.offset_current_chapter_auto_scroll_contents_list);
            }

            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentChapterIndex,
                    autoScrollOffset);
        }
    }
}

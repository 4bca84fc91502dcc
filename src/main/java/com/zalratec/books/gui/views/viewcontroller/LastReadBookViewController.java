package com.zalratec.books.gui.views.viewcontroller;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.LastReadBookBlock;

/**
 * Shows or removes the continue-reading block in the collapsing app bar. The enabled field is true
 * after the bar has been shown and false once the collapse-and-remove step has been queued.
 */
public class LastReadBookViewController {

    private static final String TAG = LastReadBookViewController.class.getSimpleName();

    private static final String KEY_VERTICAL_APP_BAR_OFFSET = "vertical_offset";
    private static final String KEY_LAST_READ_BLOCK_ENABLED = "is_enabled";

    private AppBarLayout appBarLayout;
    private LastReadBookBlock block;
    private View collapsingContent;
    private View blockContainer;

    /**
     * Last offset reported by the app bar. It is 0 when fully expanded and negative while
     * collapsing.
     */
    private int verticalOffset = 0;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    private CoordinatorLayout.LayoutParams blockContainerParams;
    private AppBarLayout.LayoutParams collapsingParams;

    private boolean enabled = false;
    private boolean forceHeaderExpand = false;

    public LastReadBookViewController(@NonNull AppBarLayout appBarLayout,
                                      @NonNull LastReadBookBlock block,
                                      @NonNull View blockContainer,
                                      @NonNull View collapsingContent) {
        this.blockContainer = blockContainer;
        this.block = block;
        this.appBarLayout = appBarLayout;
        this.collapsingContent = collapsingContent;

        blockContainerParams = (CoordinatorLayout.LayoutParams)
                blockContainer.getLayoutParams();
        collapsingParams = (AppBarLayout.LayoutParams)
                collapsingContent.getLayoutParams();
    }

    public void restoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            verticalOffset = savedInstanceState
                    .getInt(KEY_VERTICAL_APP_BAR_OFFSET, 0);
            enabled = savedInstanceState.getBoolean(KEY_LAST_READ_BLOCK_ENABLED, false);
        }
    }

    public void saveInstanceState(@Nullable Bundle outState) {
        if (outState != null) {
            // The offset is saved only when the block shows a book. Otherwise a restore falls back
            // to 0, which counts as expanded.
            if (block != null
                    && block.hasBookDetails()) {
                outState.putInt(KEY_VERTICAL_APP_BAR_OFFSET, verticalOffset);
            }
            outState.putBoolean(KEY_LAST_READ_BLOCK_ENABLED, enabled);
        }
    }

    //Removes the offset listener to prevent memory leaks.
    public void onDestroy() {
        if (offsetListener != null && appBarLayout != null) {
            // The removal is deferred, but the field is cleared now so later code cannot reuse or
            // remove this listener again.
            final AppBarLayout.OnOffsetChangedListener listener = offsetListener;
            appBarLayout.post(() -> removeOffsetListener(listener));
            offsetListener = null;
        }
    }

    private void removeOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.removeOnOffsetChangedListener(listener);
    }

    /**
     * @param book determines whether the continue reading panel is visible
     * @param blockClickListener listener for the view
     * @param updateOnly if true, the block is updated and then disabled
     * @param recreate if true, the book is set again even if it is the same one
     */
    public void refreshContinueReadingBlock(@Nullable BookInfo book,
                                            @Nullable View.OnClickListener blockClickListener,
                                            boolean updateOnly,
                                            boolean recreate) {
        BookInfo block_book = block.getBook();
        boolean hasPreviousBook = block_book != null;

        if (book != null) {
            // Same book and no recreate: progress and texts are updated in place instead of
            // setting the book again.
            if (hasPreviousBook && book.getId() == block_book.getId() && !recreate) {
                block.setProgress(book.getReadProgressInPercent());
                block.updateBookTitleAndAuthors(book);
            } else {
                block.setBook(book);
            }
        } else {
            block.setBook(null);
        }

        block.setOnClickListener(blockClickListener);

        // A null book, a missing context or updateOnly leads to disable, which collapses the bar
        // and removes it.
        boolean enable = book != null && block.getContext() != null && !updateOnly;

        if (enable) {

            /*
              Expand the appbar if the expanding is forced
              or if no one has collapsed it: only then vertical offset remains equal to 0
             */
            boolean expand = forceHeaderExpand || verticalOffset == 0;
            // Only a forced expansion animates. Restoring the previous state is applied without
            // animation.
            boolean animate = forceHeaderExpand;
            // A forced expansion resets the offset to 0, so isExpanded returns true before the
            // listener reports.
            verticalOffset = forceHeaderExpand ? 0 : verticalOffset;

            // A one-shot flag, consumed by both branches.
            forceHeaderExpand = false;

            postExpansion(expand, animate);
        } else {
            forceHeaderExpand = false;
            disable();
        }
    }

    public void setOnLongClickListener(@Nullable View.OnLongClickListener onLongClickListener) {
        block.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Forces the app bar to expand on the next refresh of the block.
     */
    public void setForceHeaderExpand(boolean headerExpand) {
        this.forceHeaderExpand = headerExpand;
    }

    public void afterPopupWindowShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reapplies the expanded state from the last known offset, and only on API 21 and
            // above.
            appBarLayout.setExpanded(verticalOffset == 0);
        }
    }

    public boolean hasBookDetails() {
        return block.hasBookDetails();
    }

    public boolean isExpanded() {
        return block.hasBookDetails() && verticalOffset == 0;
    }

    //call it only upon the block is enabled
    public void collapse() {
        if (isExpanded()) {
            appBarLayout.setExpanded(false, true);
        }
    }

    /**
     * Call it whenever you need to enable the block.
     *
     * @param animate whether the app bar change is animated
     */
    public void enable(boolean animate) {
        postExpansion(null, animate);
    }

    /**
     * A null expand leaves the current expanded state unchanged and only re-enables the block.
     */
    private void postExpansion(@Nullable Boolean expand, boolean animate) {
        if (appBarLayout != null)
            appBarLayout.post(() -> applyExpansion(expand, animate));
    }

    public void disable() {
        if (appBarLayout != null)
            appBarLayout.post(this::lockHeaderCollapsed);
    }

    @MainThread
    private void lockHeaderCollapsed() {
        //Collapse the app bar, animated only if it is expanded and the block is enabled
        boolean shallWeAnimate = isExpanded() && enabled;
        appBarLayout.setExpanded(false, shallWeAnimate);

        //If AppBarLayout has OnOffsetChangedListener which is OnVerticalOffsetChangedListener,
        // we have to remove it, to prevent setting
        // verticalOffset's field to a value !=0 potentially
        if(offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        applyScrollFlags();

        //Those listener will be removed when the calculated offset value will be >= appBar Height
        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets are negative while collapsing. A height of 300 is reached at an offset
                // of -300; the bar is then hidden.
                if (Math.abs(verticalOffset) >= appBarLayout.getHeight()) {
                    removeBar();

                    // The removal is posted rather than done during this dispatch. The field is
                    // cleared now so applyExpansion will not try to remove this listener.
                    appBarLayout.post(this::removeSelf);
                    LastReadBookViewController.this.offsetListener = null;
                }
            }

            private void removeSelf() {
                LastReadBookViewController.this.appBarLayout
                        .removeOnOffsetChangedListener(this);
                if (LastReadBookViewController.this.offsetListener == this) {
                    LastReadBookViewController.this.offsetListener = null;
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        enabled = false;
    }

    private void removeBar() {
        // Without the scrolling behaviour the container is no longer laid out relative to the app
        // bar, which is about to be hidden.
        blockContainerParams.setBehavior(null);
        applyScrollFlags();
        requestLayouts();
        setContentVisible(false);
    }

    private void onVerticalOffsetChanged(AppBarLayout layout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    private void setContentVisible(boolean visibility) {
        block.setVisibility(visibility ? View.VISIBLE : View.GONE);
        appBarLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void requestLayouts() {
        blockContainer.requestLayout();
        collapsingContent.requestLayout();
    }

    private void applyScrollFlags() {
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
    }

    /**
     * applies collapsing effect to the app bar header
     *
     * @param expand    if expand is true, expand header, otherwise collapse header;
     *                  if expand is null, app bar expanded state will be kept the same
     * @param recreated whether the change of the app bar expanded state is animated
     */
    private void applyExpansion(@Nullable Boolean expand, boolean recreated) {
        // A visible bar only needs its expansion state changed. A hidden bar is rebuilt first: the
        // behaviour is attached again and the content is shown. Offset tracking then starts in both cases.
        if (appBarLayout.getVisibility() == View.VISIBLE) {
            if (expand != null) {
                appBarLayout.setExpanded(expand, recreated);
            }
        } else {
            blockContainerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            applyScrollFlags();
            setContentVisible(true);
            requestLayouts();

            if (expand != null) {
                appBarLayout.setExpanded(expand, recreated);
            }
        }

        // Replaces a pending collapse listener so that it cannot remove the bar after it has
        // been re-enabled.
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        offsetListener = this::onVerticalOffsetChanged;
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // Set in both branches, including when the bar was already visible.
        enabled = true;
    }
}

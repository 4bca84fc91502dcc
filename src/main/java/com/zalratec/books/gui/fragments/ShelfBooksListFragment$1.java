package com.zalratec.books.gui.fragments;

import android.support.design.widget.AppBarLayout;

import com.zalratec.books.R;

/**
 * Changes the action bar title when the app bar fully collapses or leaves that state.
 */
final class ShelfBooksListFragment$1 implements AppBarLayout.OnOffsetChangedListener {

   final ShelfBooksListFragment fragment;

   boolean isCollapsed = false;

   // Helper variable, needed to decide whether appBarLayout is collapsed completely
   // or not yet
   int scrollRange = -1;

   ShelfBooksListFragment$1(ShelfBooksListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
      if (fragment.customActionBar != null
            && fragment.getContext() != null) {
         // The total scroll range is read on the first callback and cached. Later layout changes
         // do not update it.
         if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
         }

         // The offset runs from 0 down to minus the range. With a range of 300, an offset of -300
         // means fully collapsed. isCollapsed restores the screen title only once on leaving
         // collapse.
         if (scrollRange + verticalOffset == 0) {
            fragment.customActionBar.setTitle(

                  fragment.shelfNameView.getText().toString()
            );
            isCollapsed = true;
         } else if (isCollapsed) {
            fragment.customActionBar
                  .setTitle(fragment.getString(R.string.title_shelf_screen));
            isCollapsed = false;
         }
      }
   }
}

/*
 * Supplies the library pager with a single tab, creating a new BookListFragment whenever
 * FragmentStatePagerAdapter asks for that page.
 */
package com.zalratec.books.gui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalratec.books.gui.fragments.BookListFragment;

public class LibraryTabsAdapter extends FragmentStatePagerAdapter {

    public LibraryTabsAdapter(Context context, @NonNull final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when it holds no fragment for the position,
        // and it restores any saved state into the new instance.
        return new BookListFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}

/*
 * Pages a book's navigation sections, with one fragment per section type, and forwards a single
 * item-count observer to every page that can report item counts. Instantiated pages are remembered
 * by position and given the current observer, and destroyed pages are forgotten. Setting a new
 * observer stores it and pushes it to every remembered page, so pages created later also pick it
 * up.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.fragments.BookNavigationSectionFactory;
import com.zalratec.books.gui.fragments.BookNavigationSectionFragment;
import com.zalratec.books.gui.fragments.IItemCountChangeObservable;
import com.zalratec.books.gui.fragments.IItemCountChangeObserver;

import java.util.ArrayList;

public class BookNavigationTabsAdapter extends FragmentStatePagerAdapter implements IItemCountChangeObservable {
	@NonNull
	private final ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes;
	@NonNull
	private final String[] pageTitles;
	@NonNull
	private final BookInfo bookInfo;
	/**
	 * Holds only the pages currently instantiated, keyed by position.
	 */
	@NonNull
	private final SparseArrayCompat<IItemCountChangeObservable> observables = new SparseArrayCompat<>();
	private final BookNavigationSectionFactory sectionFactory = new BookNavigationSectionFactory();
	@Nullable
	private IItemCountChangeObserver itemsCountChangeObserver;

	public BookNavigationTabsAdapter(@NonNull final FragmentManager fm, @NonNull final ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes,
	                                 @NonNull final String[] pageTitles, @NonNull final BookInfo book) {
		super(fm);
		this.sectionTypes = sectionTypes;
		this.pageTitles = pageTitles;
		this.bookInfo = book;
	}

	@Override
	public Fragment getItem(int position) {
		final BookNavigationSectionFragment.SectionType sectionType = sectionTypes.get(position);
		// A null section type yields no fragment.
		return (sectionType != null) ? sectionFactory.createFragment(sectionType, bookInfo) : null;
	}

	@Override
	@NonNull
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager may return a restored fragment without calling getItem, so the observer is
		// attached here rather than in getItem.
		final Object item = super.instantiateItem(container, position);
		if (item instanceof IItemCountChangeObservable) {
			final IItemCountChangeObservable itemCountChangeObservable = (IItemCountChangeObservable) item;
			observables.put(position, itemCountChangeObservable);
			itemCountChangeObservable.setItemsCountChangeObserver(itemsCountChangeObserver);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		observables.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final BookNavigationSectionFragment.SectionType sectionType = sectionTypes.get(position);
		// Titles are indexed by the section type's ordinal, not by tab position. A tab at position
		// 0 whose type has ordinal 2 shows pageTitles[2], and an ordinal past the array end gives
		// null.
		return ((sectionType != null) && (sectionType.ordinal() < pageTitles.length)) ? pageTitles[sectionType.ordinal()] : null;
	}

	@Override
	public int getCount() {
		return sectionTypes.size();
	}

	@Override
	public void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver itemsCountChangeObserver) {
		this.itemsCountChangeObserver = itemsCountChangeObserver;

		// Passing null detaches the observer from every live page.
		for (int i = 0; i < getCount(); ++i) {
			final IItemCountChangeObservable observable = observables.get(i);
			if (observable != null)
				observable.setItemsCountChangeObserver(itemsCountChangeObserver);
		}
	}
}

/*
 * Backs a two-tab settings pager, with a view-settings fragment at position 0 and a
 * control-settings fragment at position 1. instantiateItem records each fragment that implements
 * ISettingsChildFragment under its position, whether it was newly made or restored by
 * FragmentStatePagerAdapter. onSettingsPanelClosed and onSettingsPanelRevealed then forward these
 * panel events to each recorded tab.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.zalratec.books.gui.fragments.ISettingsChildFragment;
import com.zalratec.books.gui.fragments.ReaderControlSettingsFragment;
import com.zalratec.books.gui.fragments.ReaderViewSettingsFragment;

public class SettingsTabsAdapter extends FragmentStatePagerAdapter {
	@NonNull
	private final String[] tabTitles;
	/**
	 * Sets both getCount and the initial capacity of the fragment map.
	 */
	private final static int childFragmentsCount = 2;
	@NonNull
	private final SparseArrayCompat<ISettingsChildFragment> fragments;

	public SettingsTabsAdapter(@NonNull final FragmentManager fm, @NonNull String[] tabTitles) {
		super(fm);

		fragments = new SparseArrayCompat<>(childFragmentsCount);
		this.tabTitles = tabTitles;
	}

	@Override
	public Fragment getItem(int position) {
		// getCount limits positions to 0 and 1, so the pager never reaches the null branch.
		switch (position) {
			case 0:
				return new ReaderViewSettingsFragment();
			case 1:
				return new ReaderControlSettingsFragment();
			default:
				return null;
		}
	}

	@Override
	@NonNull
	public Object instantiateItem(ViewGroup container, int position) {
		// The parent may return a fragment it already holds instead of calling getItem.
		// Registering here rather than in getItem also records those fragments.
		final Object fragment = super.instantiateItem(container, position);

		if (fragment instanceof ISettingsChildFragment) {
			// put replaces any earlier entry for the same position.
			fragments.put(position, (ISettingsChildFragment) fragment);
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Returns null for a position that has no title, for example when fewer titles than tabs
		// are passed in.
		return tabTitles.length > position ? tabTitles[position] : null;
	}

	public void onSettingsPanelClosed() {
		// Positions with no recorded fragment are skipped.
		for (int i = 0; i < getCount(); i++) {
			@Nullable final ISettingsChildFragment item = fragments.get(i);
			if (item != null) {
				item.onSettingsPanelClosed();
			}
		}
	}

	public void onSettingsPanelRevealed() {
		for (int i = 0; i < getCount(); i++) {
			@Nullable final ISettingsChildFragment item = fragments.get(i);
			if (item != null) {
				item.onSettingsPanelRevealed();
			}
		}
	}

	@Override
	public int getCount() {
		return childFragmentsCount;
	}
}

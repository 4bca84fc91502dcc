/*
 * Book list adapter that tracks downloads and rows by server id. Rows with a server id get the
 * shop view type and the rest get the plain book type, and both types are built by identically
 * configured factories. updateBookDownloadsProgress reconciles the tracked downloads with a new
 * report and returns the positions whose progress changed. Each full bind pushes the stored
 * percentage into book holders.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;
import com.zalratec.books.gui.adapters.viewholders.BookViewHolder;
import com.zalratec.books.gui.adapters.viewholders.viewholderfactory.BookViewHolderFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookListAdapter extends BookListAdapterCommon {
	private final static String logTag = BookListAdapter.class.getSimpleName();

	BookListAdapter(@NonNull final List<BookInfo> books, @NonNull final OnItemViewClickListener<BookInfo> itemClickListener, @NonNull final OnItemViewClickListener<BookInfo> itemLongClickListener) {
		super(books, itemClickListener, itemLongClickListener);
	}

	public BookListAdapter(@NonNull final List<BookInfo> books, @NonNull final OnItemViewClickListener<BookInfo> itemClickListener, @Nullable final OnItemViewClickListener<BookInfo> itemCheckListener,
	                       @Nullable final OnItemViewClickListener<BookInfo> itemSelectListener, @NonNull final OnItemViewClickListener<BookInfo> itemLongClickListener,
	                       final boolean isCompactMode, final boolean showDetails) {
		super(books, itemClickListener, itemCheckListener, itemSelectListener, itemLongClickListener, isCompactMode, showDetails);
	}

	@Override
	protected void updateDownloadProgressIfNeed(@NonNull BaseViewHolder holder, @Nullable final BookInfo bookInfo) {
		// Non-book holders and empty rows get no download info. A stored value counts as
		// downloading only inside 0..100, so 55 is downloading while null or -1 is not. The raw
		// value, null included, still goes to the holder.
		if ((holder instanceof BookViewHolder) && ((bookInfo != null))) {
			final long serverId = bookInfo.getServerId();
			final Integer downloadProgress = bookDownloadsProgress.get(serverId);
			final boolean isBeingDownloaded = (downloadProgress != null) ? (downloadProgress >= 0 && downloadProgress <= 100) : false;

			BookViewHolder bookViewHolder = (BookViewHolder) holder;
			bookViewHolder.updateDownloadInfo(downloadProgress, isBeingDownloaded);
		}
	}

	@Override
	protected void initViewHolderFactory() {
		// Runs from the parent constructor, before any field of this subclass is initialised, so
		// it may only use the parent's fields; BOOK is the fallback type.
		viewHolderFactory.putFactory(ViewHolderType.BOOK.ordinal(), new BookViewHolderFactory(compactMode, itemClickListener, itemCheckListener, itemSelectListener, itemLongClickListener));
		viewHolderFactory.putFactory(ViewHolderType.SHOP_BOOK.ordinal(), new BookViewHolderFactory(compactMode, itemClickListener, itemCheckListener, itemSelectListener, itemLongClickListener));
		viewHolderFactory.setDefaultFactoryType(ViewHolderType.BOOK.ordinal());
	}

	@Override
	@NonNull
	public Set<Integer> updateBookDownloadsProgress(@Nullable final List<BookInfo> downloadingBookInfos) {
		// Locking on the adapter stops two calls of this method from interleaving their edits. A
		// null report changes nothing and returns an empty set.
		synchronized (this) {
			StringBuilder sb = new StringBuilder();
			sb.append("downloading: ");
			sb.append(downloadingBookInfos);
			sb.append((downloadingBookInfos != null) && (downloadingBookInfos.size() > 0) ? (" 1: " + downloadingBookInfos.get(0).getDownloadProgress()) : "");

			final HashSet<Integer> changedItemPositions = new HashSet<>();

			// Updating existing downloads:
			if (downloadingBookInfos != null) {
				// First pass: each tracked download whose server id is missing from the report
				// loses its progress. The recorded position is -1 when that book is no longer in
				// the list.
				for (Iterator<BookInfo> iter = downloadingBooks.iterator(); iter.hasNext(); ) {
					BookInfo bookInfo = iter.next();
					boolean found = false;
					for (BookInfo newBookInfo : downloadingBookInfos) {
						if (newBookInfo.getServerId() == bookInfo.getServerId()) {
							found = true;
							break;
						}
					}
					if (!found) {
						// The download is no longer reported, so its progress is dropped
						changedItemPositions.add(getPositionByServerId(bookInfo.getServerId()));
						bookDownloadsProgress.remove(bookInfo.getServerId());
						iter.remove();
					}
				}

				// Second pass: only reported books already in the list count. An entry is updated
				// when it carries a progress that differs from the stored one, so stored 40 and
				// reported 40 is skipped, while reported 45 is stored and its row is marked
				// changed.
				for (BookInfo newBookInfo : downloadingBookInfos) {
					BookInfo oldBookInfo = findBookByServerId(newBookInfo.getServerId());
					final Integer oldBookProgress = bookDownloadsProgress.get(newBookInfo.getServerId());

					if (oldBookInfo != null) {
						if ((newBookInfo.getDownloadProgress() != null) && ((oldBookProgress == null) || (newBookInfo.getDownloadProgress().intValue() != oldBookProgress.intValue()))) {
							// Removing first keeps the book in downloadingBooks only once and
							// moves it to the end; a book not yet tracked is simply added.
							downloadingBooks.remove(oldBookInfo);
							downloadingBooks.add(oldBookInfo);
							// The cast drops any fraction, so 42.7 would be stored as 42.
							bookDownloadsProgress.put(oldBookInfo.getServerId(), (int) newBookInfo.getDownloadProgress().doubleValue());
							changedItemPositions.add(getPositionByServerId(oldBookInfo.getServerId()));
						}
					}
				}
			}

			return changedItemPositions;
		}
	}

	@Override
	public int getPositionByServerId(long serverId) {
		if (getItemCount() > 0) {
			for (int i = 0; i < getItemCount(); ++i) {
				final BookInfo bookInfo = books.get(i);
				if (bookInfo.getServerId() == serverId)
					return i;
			}
		}

		return -1;
	}

	@Override
	public long getItemId(int position) {
		BookInfo bookInfo = books.get(position);
		// The id is the hash of the two ids joined as text with a separator. For example, id 7 and
		// server id 30 give "7:30".hashCode(), which is stable across calls.
		String itemIdString = String.valueOf(bookInfo.getId()) + ":" + String.valueOf(bookInfo.getServerId());
		return itemIdString.hashCode();
	}

	@Override
	public int getPositionByDownloadId(long downloadId) {
		return getPositionByServerId(downloadId);
	}

	@Nullable
	private BookInfo findBookByServerId(long serverId) {
		for (BookInfo bookInfo : books) {
			if (bookInfo.getServerId() == serverId)
				return bookInfo;
		}

		return null;
	}

	@Override
	public void setBookDownloadProgress(long bookId, int progress) {
		super.setBookDownloadProgress(bookId, progress);
	}

	@Override
	protected boolean isBookBeingDownloaded(long bookId) {
		return super.isBookBeingDownloaded(bookId);
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on whether the row has a server id; compact mode is not consulted
		// here.
		if (books.get(position).hasServerId())
			return ViewHolderType.SHOP_BOOK.ordinal();
		else
			return ViewHolderType.BOOK.ordinal();
	}
}

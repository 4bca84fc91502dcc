/*
 * Shared RecyclerView adapter state for book lists: the books, a selection set, edit mode and
 * per-book download percentages. View holders come from a factory that subclasses fill in during
 * construction. A full bind hands each holder its book, position, detail flag, edit mode and
 * selection state, then lets the subclass apply download progress. A bind with payloads adds only
 * a checked-state refresh.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;
import com.zalratec.books.gui.adapters.viewholders.BookViewHolder;
import com.zalratec.books.gui.adapters.viewholders.viewholderfactory.AbstractViewHolderFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BookListAdapterCommon extends RecyclerView.Adapter<BaseViewHolder> {
	private final static String logTag = BookListAdapterCommon.class.getSimpleName();
	/**
	 * Held by reference, not copied, so the caller and this adapter see the same list.
	 */
	protected final List<BookInfo> books;
	protected final List<BookInfo> downloadingBooks = new ArrayList<>();
	/**
	 * Percentages keyed by id; isBookBeingDownloaded treats only values within 0..100 as active.
	 */
	final LongSparseArray<Integer> bookDownloadsProgress = new LongSparseArray<>();
	final OnItemViewClickListener<BookInfo> itemClickListener;
	@Nullable
	final OnItemViewClickListener<BookInfo> itemLongClickListener;
	@Nullable
	final OnItemViewClickListener<BookInfo> itemCheckListener;
	@Nullable
	final OnItemViewClickListener<BookInfo> itemSelectListener;
	protected boolean compactMode;
	boolean editModeEnabled = false;
	/**
	 * Holds persistent book ids, so a book without one is never shown as selected.
	 */
	private final HashSet<Long> selectedBookIds = new HashSet<>();
	private final boolean showDetails;

	/**
	 * The field initialiser runs before either constructor body, so the factory exists when
	 * initViewHolderFactory is called.
	 */
	protected AbstractViewHolderFactory viewHolderFactory = new AbstractViewHolderFactory();

	BookListAdapterCommon(@NonNull final List<BookInfo> books, @NonNull final OnItemViewClickListener<BookInfo> itemClickListener,
	                      @Nullable final OnItemViewClickListener<BookInfo> itemLongClickListener) {
		this.books = books;
		this.itemLongClickListener = itemLongClickListener;
		this.showDetails = false;
		this.itemClickListener = itemClickListener;
		this.itemCheckListener = null;
		this.itemSelectListener = null;
		// The short form always uses compact mode, with no details and no check or select
		// listeners.
		this.compactMode = true;
		// Called last so the factories see every listener and the compact flag; subclass fields
		// are still unset at this point.
		initViewHolderFactory();
	}

	BookListAdapterCommon(@NonNull final List<BookInfo> books, @NonNull final OnItemViewClickListener<BookInfo> itemClickListener,
	                      @Nullable final OnItemViewClickListener<BookInfo> itemCheckListener, @Nullable final OnItemViewClickListener<BookInfo> itemSelectListener,
	                      @Nullable final OnItemViewClickListener<BookInfo> itemLongClickListener, final boolean isCompactMode, final boolean showDetails) {
		this.books = books;
		this.itemLongClickListener = itemLongClickListener;
		this.showDetails = showDetails;
		this.itemClickListener = itemClickListener;
		this.itemCheckListener = itemCheckListener;
		this.itemSelectListener = itemSelectListener;
		this.compactMode = isCompactMode;
		initViewHolderFactory();
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final BaseViewHolder result = viewHolderFactory.createViewHolder(parent, viewType);
		return result;
	}

	@Override
	public void onBindViewHolder(final @NonNull BaseViewHolder holder, int position, final @NonNull List<Object> payloads) {
		// The library's default routes this to the two-argument bind, so a full bind always runs
		// before the payload step.
		super.onBindViewHolder(holder, position, payloads);
		bindingViewHolder(holder, position, payloads);
	}

	protected void bindingViewHolder(final @NonNull BaseViewHolder holder, final int position, final @NonNull List<Object> payloads) {
		// An empty payload list means the full bind alone; a non-empty one also refreshes the
		// checked state on book holders.
		if ((holder instanceof BookViewHolder) && (!payloads.isEmpty())) {
			final BookInfo book = books.get(position);

			final boolean isSelected = isBookSelected(book);
			BookViewHolder bookViewHolder = (BookViewHolder) holder;
			bookViewHolder.refreshItemCheckedState(isSelected);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
		BookInfo book = null;
		boolean selected = false;

		// An out-of-range position binds a null, unselected book, so holders must accept null.
		if ((position >= 0) && (position < books.size())) {
			book = books.get(position);
			selected = isBookSelected(book);
		}

		holder.bindTo(book, position, showDetails, editModeEnabled, selected);
		updateDownloadProgressIfNeed(holder, book);
	}

	protected abstract void updateDownloadProgressIfNeed(@NonNull BaseViewHolder holder, @Nullable final BookInfo bookInfo);

	protected abstract void initViewHolderFactory();

	@Override
	public int getItemCount() {
		return books.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (compactMode)
			return -2;
		else
			return -1;
	}

	@Override
	public long getItemId(int position) {
		BookInfo bookInfo = books.get(position);
		// For example, id 7 gives "7-1".hashCode(), so the local id alone decides the result.
		String itemIdString = String.valueOf(bookInfo.getId()) + "-1";
		return itemIdString.hashCode();
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	@NonNull
	public abstract Set<Integer> updateBookDownloadsProgress(@NonNull final List<BookInfo> downloadingBookInfos);

	public abstract int getPositionByDownloadId(long bookId);

	@NonNull
	public LongSparseArray<Integer> getBookDownloadsProgressInfo() {
		// Returns the live array, so callers read and change the adapter's own progress map.
		return bookDownloadsProgress;
	}

	public void setBookDownloadProgress(long serverId, int progress) {
		new StringBuilder("setBookDownloadProgress: id = ").append(serverId).append("; progress = ").append(progress).toString();
		// Only 0..100 is stored. For example, 100 is kept, while -1 or 101 removes the entry and
		// ends the downloading state.
		if (progress >= 0 && progress <= 100)
			bookDownloadsProgress.put(serverId, progress);
		else
			bookDownloadsProgress.remove(serverId);
	}

	public void setEditModeEnabled(boolean editModeEnabled) {
		this.editModeEnabled = editModeEnabled;
	}

	protected boolean isBookBeingDownloaded(long bookId) {
		final Integer bookDownloadProgress = getBookDownloadsProgressInfo().get(bookId);
		// An absent entry means not downloading.
		return (bookDownloadProgress != null) ? (bookDownloadProgress >= 0 && bookDownloadProgress <= 100) : false;
	}

	private boolean isBookSelected(@NonNull final BookInfo bookInfo) {
		return bookInfo.hasPersistentId() && selectedBookIds.contains(bookInfo.getId());
	}

	public void setBooksSelected(@Nullable final Set<Long> selectedBookIds) {
		// Replaces the whole selection with the given ids, and null leaves nothing selected. No
		// rebind is requested.
		this.selectedBookIds.clear();
		if (selectedBookIds != null)
			this.selectedBookIds.addAll(selectedBookIds);
	}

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

	public void addAll(@NonNull final List<BookInfo> newBooks) {
		// No notify call is made here, so the RecyclerView shows the new rows only once one is
		// sent elsewhere.
		books.addAll(newBooks);
		for (BookInfo bookInfo : books)
			new StringBuilder("bookInfo: ").append(bookInfo.toString());
	}

	public int getPositionByBookId(long bookId) {
		// First row whose local id matches, or -1.
		if (getItemCount() > 0) {
			for (int i = 0; i < getItemCount(); ++i) {
				final BookInfo bookInfo = books.get(i);
				if (bookInfo.getId() == bookId)
					return i;
			}
		}

		return -1;
	}
}

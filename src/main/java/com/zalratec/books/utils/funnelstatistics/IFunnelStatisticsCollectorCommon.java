package com.zalratec.books.utils.funnelstatistics;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;

/**
 * Collects the steps of the reading funnel: first run, book opened, read position reached,
 * return to the library.
 */
public interface IFunnelStatisticsCollectorCommon
{
	void enableAndLogAppFirstRunEvent();

	void onBookOpen(@NonNull BookInfo bookInfo);

	void onBookReadPositionChanged(@NonNull BookInfo bookInfo, long readPosition);

	void onReturnToLibrary();
}

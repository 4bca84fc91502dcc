package com.zalratec.books.utils.funnelstatistics;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;
import com.melnerel.statisticslib.IStatistics;

/**
 * Implementation of the IFunnelStatisticsCollector interface.
 * Allows to collect and automatically send statistics for 'Reading by subscription' funnel
 */

public class FunnelStatisticsCollector extends FunnelStatisticsCollectorCommon implements IFunnelStatisticsCollector
{
	/**
	 * createEvent calls getFunnelName() while these fields initialize, so that override must
	 * return a value that doesn't depend on fields set later.
	 */
	private final FunnelStatisticsEvent openFirstBookEvent = createEvent("Первое открытие платной книги", "funnel_first_book_open");
	private final FunnelStatisticsEvent completeFirstBookEvent = createEvent("Первое завершение платной книги", "funnel_first_book_complete");
	private final FunnelStatisticsEvent openNextBookEvent = createEvent("Открытие новой платной книги", "funnel_next_book_open_after_complete");

	public FunnelStatisticsCollector(@NonNull FunnelPrefsWrapper prefsWrapper, @NonNull IStatistics statistics)
	{
		super(prefsWrapper, statistics);
	}

	@NonNull
	@Override
	final FunnelStatisticsEvent getFirstBookOpenEvent()
	{
		return openFirstBookEvent;
	}

	@NonNull
	@Override
	final FunnelStatisticsEvent getFirstBookCompleteEvent()
	{
		return completeFirstBookEvent;
	}

	@NonNull
	@Override
	final FunnelStatisticsEvent getNextBookOpenEvent()
	{
		return openNextBookEvent;
	}

	@NonNull
	@Override
	final String getFunnelName()
	{
		return "Чтение по подписке";
	}

	/**
	 * Authorization logs nothing for this funnel.
	 */
	@Override
	public void onAuthorizedSuccessfully()
	{
		// do nothing
	}

	// BOTH BOOK OPEN AND READ POSITION CHANGED are collected for books
	// with server id only

	@Override
	public void onBookOpen(@NonNull BookInfo bookInfo)
	{
		// Collect only for books with server id
		if (bookInfo.hasServerId())
			super.onBookOpen(bookInfo);
	}

	/**
	 * The base method is marked CallSuper. Calling it only for books with a server id keeps other
	 * books' read positions out of the funnel data.
	 */
	@Override
	public void onBookReadPositionChanged(@NonNull BookInfo bookInfo, long readPosition)
	{
		// Collect only for books with server id
		if (bookInfo.hasServerId())
			super.onBookReadPositionChanged(bookInfo, readPosition);
	}
}

package com.zalratec.books.utils.funnelstatistics;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.melnerel.statisticslib.IStatistics;

/**
 * Base implementation of the IFunnelStatisticsCollectorCommon.
 * Subclasses provide the funnel name and the funnel's book events.
 */

public abstract class FunnelStatisticsCollectorCommon implements IFunnelStatisticsCollectorCommon
{
	private static final String TAG = FunnelStatisticsCollectorCommon.class.getSimpleName();

	private final IStatistics statistics;
	private final FunnelPrefsWrapper prefsWrapper;

	@Nullable
	private Boolean enabledCache = null;

	/**
	 * Constructor
	 */
	FunnelStatisticsCollectorCommon(@NonNull FunnelPrefsWrapper prefsWrapper, @NonNull IStatistics statistics)
	{
		this.statistics = statistics;
		this.prefsWrapper = prefsWrapper;
	}

	/**
	 * Checks if our statistics source enabled, or disabled
	 */
	private boolean isEnabled()
	{
		// The flag is read from preferences once. After that, only enableAndLogAppFirstRunEvent
		// changes the cached value.
		if (enabledCache == null)
			enabledCache = prefsWrapper.prefs.getIntValue("funnel_is_enabled", 0) == 1;

		return enabledCache;
	}

	/**
	 * Logs event's string parameters (like event:action:label) encapsulated
	 * in the event object
	 */
	private void logEvent(@NonNull FunnelStatisticsEvent event)
	{
		// Each event is sent at most once. Its pref tag is stored with the current time, and the
		// tag's presence alone blocks later logs.
		if (isEnabled() && isNotYetLogged(event))
		{
			statistics.log(event.event, event.action, event.label);

			final String prefTag = event.prefTag;

			prefsWrapper.prefs.setLongValue(prefTag, System.currentTimeMillis());
		}
	}

	/**
	 * Determined if event wasn't collected earlier by processing shared preference
	 * associated with it
	 */
	private boolean isNotYetLogged(@NonNull FunnelStatisticsEvent event)
	{
		return !isLogged(event);
	}

	/**
	 * Checks if the event was logged already
	 */
	private boolean isLogged(@NonNull FunnelStatisticsEvent event)
	{
		final String prefTag = event.prefTag;

		return prefsWrapper.hasParameter(prefTag);
	}

	@NonNull
	final FunnelStatisticsEvent createEvent(@NonNull String eventName, @NonNull String prefTag)
	{
		return FunnelStatisticsEvent.createWithEventActionLabelAndPrefTags(
				"Воронки", getFunnelName(), eventName, prefTag);
	}

	abstract @NonNull String getFunnelName();

	abstract @NonNull FunnelStatisticsEvent getFirstBookOpenEvent();
	abstract @NonNull FunnelStatisticsEvent getFirstBookCompleteEvent();
	abstract @NonNull FunnelStatisticsEvent getNextBookOpenEvent();

	/**
	 * Enables funnel statistics collection and logs the first app run event
	 */
	@Override
	public final void enableAndLogAppFirstRunEvent()
	{
		// The cache is set before logging so the first-run event passes the enabled check.
		enabledCache = true;

		prefsWrapper.prefs.setIntValue("funnel_is_enabled", enabledCache ? 1 : 0);

		logEvent(createEvent("Первый сеанс", "funnel_app_first_run"));
	}

	private void checkBookFinished()
	{
		final FunnelStatisticsEvent completeFirstBookEvent = getFirstBookCompleteEvent();

		if (isNotYetLogged(completeFirstBookEvent))
		{
			// Positions are reloaded from preferences rather than taken from the cached fields.
			prefsWrapper.lastReadPosition = prefsWrapper.prefs.getLongValue("funnel_last_read_pos", 0);
			prefsWrapper.maxReadPosition = prefsWrapper.prefs.getLongValue("funnel_book_max_read_pos", 0);

			// Finished means within the last 5% of the furthest position. With a max of 1000, a
			// last position of 960 counts but 950 doesn't, and a position above the max never
			// counts.
			boolean bookFinished =
					prefsWrapper.hasParameter("funnel_last_book_id") &&
					prefsWrapper.lastReadPosition > 0 &&
					prefsWrapper.maxReadPosition > 0 &&
					prefsWrapper.lastReadPosition <= prefsWrapper.maxReadPosition &&
					prefsWrapper.lastReadPosition > prefsWrapper.maxReadPosition * 0.95;

			if (bookFinished)
				logEvent(completeFirstBookEvent);
		}
	}

	@Override
	public void onBookOpen(@NonNull BookInfo bookInfo)
	{
		if (isEnabled())
		{
			if (prefsWrapper.hasParameter("funnel_last_book_id"))
			{
				final boolean isNewBook = prefsWrapper.getLastBookId() != bookInfo.getId();

				if (isNewBook)
				{
					// Runs before the new book id and positions are stored, so it judges the
					// previous book.
					checkBookFinished();

					final FunnelStatisticsEvent openNextBookEvent = getNextBookOpenEvent();
					final FunnelStatisticsEvent completeFirstBookEvent = getFirstBookCompleteEvent();

					// The next-book event needs the first-book completion to be logged already,
					// and it fires only once.
					final boolean sequence = isNotYetLogged(openNextBookEvent) && isLogged(completeFirstBookEvent);

					if (sequence)
					{
						final long prevBookId = prefsWrapper.getLastBookId();

						// getLastBookId gives -1 when no id is stored, so this check excludes that
						// case.
						if (prevBookId != bookInfo.getId() && prevBookId >= 0)
							// Previous book recorded already, it was not current book,
							// so this is second (+1) book read in a row by user
							logEvent(openNextBookEvent);
					}
				}
			}
			else
				// Previous book was not recorded. The current book, that just has
				// been opened, is the first book he opens
				logEvent(getFirstBookOpenEvent());

			// Remember new current book
			final long bookId = bookInfo.getId();

			// Preferences are written only when the value differs from the cache.
			if (prefsWrapper.lastBookId != bookId)
			{
				prefsWrapper.lastBookId = bookId;
				prefsWrapper.prefs.setLongValue("funnel_last_book_id", bookId);
			}

			prefsWrapper.setLastReadPosition(bookInfo.getReadPosition());

			final long maxReadPosition = bookInfo.getMaxReadPosition();

			if (prefsWrapper.maxReadPosition != maxReadPosition)
			{
				prefsWrapper.maxReadPosition = maxReadPosition;
				prefsWrapper.prefs.setLongValue("funnel_book_max_read_pos", maxReadPosition);
			}
		}
	}

	/**
	 * Subclasses filter the book first and then call this.
	 */
	@Override
	public @CallSuper void onBookReadPositionChanged(@NonNull BookInfo bookInfo, long readPosition)
	{
		if (isEnabled())
			prefsWrapper.setLastReadPosition(readPosition);
	}

	@Override
	public void onReturnToLibrary()
	{
		if (isEnabled())
			checkBookFinished();
	}
}

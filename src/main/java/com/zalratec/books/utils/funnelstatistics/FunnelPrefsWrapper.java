package com.zalratec.books.utils.funnelstatistics;

import android.support.annotation.NonNull;

import com.zalratec.books.utils.Prefs;

/**
 * Service wrapper over shared preferences and values cache
 */
public class FunnelPrefsWrapper
{
	@NonNull
	final Prefs prefs;

	/**
	 * These are cached copies of stored values; FunnelStatisticsCollectorCommon reads and writes
	 * them directly.
	 */
	long lastBookId;
	long lastReadPosition;
	long maxReadPosition;

	public FunnelPrefsWrapper(@NonNull Prefs prefs)
	{
		this.prefs = prefs;
	}

	/* BEGIN service "getters and setters" methods for cached shared preferences */

	final boolean hasParameter(@NonNull String key)
	{
		return prefs.hasParameter(key);
	}

	final long getLastBookId()
	{
		// Always re-reads the stored value and refreshes the cache. Gives -1 when nothing is
		// stored.
		lastBookId = prefs.getLongValue("funnel_last_book_id", -1);

		return lastBookId;
	}

	final void setLastReadPosition(long lastReadPosition)
	{
		// Writes only when the value differs from the cache, so repeated equal positions cause no
		// preference write.
		if (this.lastReadPosition != lastReadPosition)
		{
			this.lastReadPosition = lastReadPosition;

			prefs.setLongValue("funnel_last_read_pos", lastReadPosition);
		}
	}

	/* END service "getters and setters" methods for cached shared preferences */
}

package com.zalratec.books.utils.funnelstatistics;

import android.support.annotation.NonNull;

/**
 * Data holder class for event, action, and label strings associated with collected funnel
 * statistics event, and a preferences tag. (Example of typical construction:
 *  'event:Воронки;action:Чтение по подписке;label:Первое завершение платной книги')
 *  The preferences tag is the name of the shared preference value that is written
 *  when the event is logged, and that marks the event as logged previously
 */

public class FunnelStatisticsEvent
{
	final String event;
	final String action;
	final String label;
	/**
	 * The pref tag must differ between events. Logging writes it, and its presence alone marks the
	 * event as done, so events sharing a tag would block each other.
	 */
	final String prefTag;

	public static FunnelStatisticsEvent createWithEventActionLabelAndPrefTags(@NonNull String event, @NonNull String action,
                                                                              @NonNull String label, @NonNull String prefTag)
	{
		return new FunnelStatisticsEvent(event, action, label, prefTag);
	}

	private FunnelStatisticsEvent(@NonNull String event, @NonNull String action, @NonNull String label, @NonNull String prefTag)
	{
		this.event = event;
		this.action = action;
		this.label = label;
		this.prefTag = prefTag;
	}
}

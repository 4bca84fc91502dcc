package com.zalratec.books.utils.funnelstatistics;

/**
 * Funnel statistics collector that is also notified about authorization
 */

public interface IFunnelStatisticsCollector extends IFunnelStatisticsCollectorCommon
{
	/**
	 * Method is called upon successful authorization.
	 */
	public void onAuthorizedSuccessfully();
}

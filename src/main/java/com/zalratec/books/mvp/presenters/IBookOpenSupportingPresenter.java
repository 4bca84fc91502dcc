package com.zalratec.books.mvp.presenters;

/**
 * Adds subscription-check handling to the common book-opening presenter contract.
 */
public interface IBookOpenSupportingPresenter extends IBookOpenSupportingPresenterCommon
{
	/** Устанавливает режим ожидания результата проверки подписки. */
	void setShouldWaitForSubscriptionCheckResult(boolean shouldWait);

	/** Обрабатывает результат проверки подписки. */
	void onGotSubscriptionResult(boolean hasSubscription);
}

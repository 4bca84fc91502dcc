package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.ViewLocation;

/**
 * Contract shared by presenters that can open a book. Opening goes through a permission check.
 * Engine errors, engine events, the return from either reader and permission results are all
 * reported back here. The statistics tag for where the book was opened from is stored here. So are
 * the clicked cover image and its screen location, and either of those two may be null.
 */
public interface IBookOpenSupportingPresenterCommon
{
	/**
	 * Открывает книгу, предварительно проверив необходимые разрешения.
	 *
	 * @param bookInfo параметры книги
	 */
	void openBookWithPermissionCheck (@NonNull BookInfo bookInfo);

	/** Вызывается при ошибке движка открытия книг. */
	void reportEngineError (@NonNull Activity activity, int engineErrorCode,
			@Nullable String errorDescription, @NonNull String retryAction);

	/** Обрабатывает событие движка открытия книг. */
	void processBookEngineEvent (EngBookMyType.TAL_NOTIFY_ID idCommand,
	         EngBookMyType.TAL_NOTIFY_RESULT idResult);

	/** Вызывается при возвращении из ридера. */
	void onReturnFromReader (boolean error);

	/** Выполняет открытие pdf-файла. */
	void openPdfReader (@NonNull FragmentActivity activity, int currentPage, BookInfo bookInfo);

	/** Вызывается при возвращении из PDF-ридера. */
	void onReturnFromPdfReader (@NonNull Context appContext, int resultCode, @Nullable Intent data);

	/** Обрабатывает результат запроса разрешения. */
	void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

	/** Запоминает тэг источника открытия книги для статистики. */
	void setOpenBookFromStatsTag(@NonNull String openBookFromStatsTag);

	/**
	 * Запоминает рисунок обложки нажатой книги и его позицию на экране.
	 *
	 * @param drawable             кэшируемый рисунок
	 * @param coverImageLocation позиция рисунка на экране
	 */
	void cacheClickedCoverImageParameters(@Nullable Drawable drawable,
			@Nullable ViewLocation coverImageLocation);
}

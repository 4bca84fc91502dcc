/*
 * Collects the app's analytics reporting behind one helper: the public log methods check their
 * arguments against fixed category, action and label strings and pass matching triples to
 * logToAnalytics. That method sends each triple to the shared Statistics instance first and then
 * to YandexMetrica, with the category as the event name and a one-entry action-to-label map.
 * Screen views go a separate way: logCurrentScreen filters the name and setScreenNameOnce, using
 * the static currentScreenName, skips a name equal to the one last sent. Several methods combine
 * others, such as reading transitions, which log location, book and file format as three events.
 */
package com.zalratec.books.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookListSortMode;
import com.yandex.metrica.YandexMetrica;
import com.melnerel.statisticslib.IStatistics;
import com.melnerel.statisticslib.Statistics;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StatisticsHelperCommon {
	private static final String TAG = "StatisticsHelperCommon";

	/**
	 * Screen names passed to logCurrentScreen; only those listed in its check are sent, so
	 * ABOUT_BOOK, LOOKUP_IN_SHOP and LOOKUP_IN_LIBRARY are dropped there.
	 */
	public static final String SCREEN_NAME_BOOK_LIST = "Книги";
	public static final String SCREEN_NAME_ABOUT_BOOK = "О книге";
	public static final String SCREEN_NAME_LOOKUP_IN_SHOP = "Поиск по магазину";
	public static final String SCREEN_NAME_SIDEBAR_MENU = "Меню";
	public static final String SCREEN_NAME_SEARCH_RESULTS = "Результаты поиска";
	public static final String SCREEN_NAME_READER = "Чтение книги";
	public static final String SCREEN_NAME_READER_SETTINGS = "Настройки чтения";
	public static final String SCREEN_NAME_FOOTNOTE = "Сноска";
	public static final String SCREEN_NAME_TABLE_OF_CONTENTS = "Оглавление";
	public static final String SCREEN_NAME_BOOKMARKS = "Закладки";
	public static final String SCREEN_NAME_QUOTES = "Цитаты";
	public static final String SCREEN_NAME_BROWSER = "Встроенный браузер";
	public static final String SCREEN_NAME_PICTURE_VIEWER = "Просмотр изображения";
	public static final String SCREEN_NAME_FILE_PICKER = "Встроенный файловый менеджер";
	public static final String SCREEN_NAME_LOOKUP_IN_LIBRARY = "Поиск по библиотеке";

	/**
	 * Event categories, used as the category argument of logToAnalytics and so as the
	 * YandexMetrica event name.
	 */
	public static final String EVENT_BOOK_NAVIGATION = "Навигация по книге";
	public static final String EVENT_ERRORS = "Отказы и ошибки";
	public static final String EVENT_DELETE_BOOK = "Удаление книг";
	public static final String EVENT_IMPORT_BOOK = "Загрузка книг";
	public static final String EVENT_OPEN_BOOK_IN_READER = "Переход к чтению";
	public static final String EVENT_SETTINGS_CHANGE = "Изменение настроек";
	public static final String EVENT_BOOKMARKS = "Закладки";
	public static final String EVENT_QUOTES = "Цитаты";
	public static final String EVENT_TEXT_SELECTION = "Выделение текста";
	public static final String EVENT_APP_NAVIGATION = "Переход";
	public static final String EVENT_SEARCH_IN_LIBRARY = "Поиск по библиотеке";
	public static final String EVENT_SEARCH_QUERY = "Поисковый запрос";
	public static final String EVENT_PURCHASE_FROM_LITRES_IN_EMBEDDED_BROWSER = "Покупки Литрес";

	/**
	 * Actions, the middle value of each triple; under Yandex each becomes the single attribute
	 * key, with the label as its value.
	 */
	public static final String ACTION_QUOTE_SHARE = "Нажатие на кнопку Поделиться";
	public static final String ACTION_QUOTE_SHARE_ALL = "Экспорт всех цитат";
	public static final String ACTION_QUOTE_USER_COMMENT = "Комментарии";
	public static final String ACTION_QUOTE_TEXT = "Текст цитаты";
	public static final String ACTION_TEXT_SELECTION_SHARE = "Нажатие на кнопку Поделиться";

	public static final String ACTION_APP_NAVIGATION_EMBEDDED_BROWSER = "Открытие страниц во встроенном браузере";
	public static final String ACTION_APP_NAVIGATION_PDF_READER_DIALOG = "Баннер pdf-ридера";

	public static final String ACTION_APP_NAVIGATION_PICTURE_VIEWER = "Просмотр изображения";
	public static final String ACTION_APP_NAVIGATION_PICTURE_VIEWER_TOOL = "Действия по изображению";

	/**
	 * Action keys under which book description, file format, opening location and source app are
	 * logged for import, delete and open events.
	 */
	public static final String ACTION_BOOK = "Книга";
	public static final String ACTION_FILE_FORMAT = "Формат";
	public static final String ACTION_LOCATION = "Место";
	public static final String ACTION_SOURCE_APP_ID = "Из приложения";

	public static final String ACTION_BOOKMARK_ADD = "Установка закладки";
	public static final String ACTION_BOOKMARK_REMOVE = "Снятие закладки";
	public static final String ACTION_QUOTE_ADD = "Сохранение цитаты";
	public static final String ACTION_QUOTE_REMOVE = "Удаление цитаты";

	public static final String ACTION_TEXT_SELECTION_COPY = "Копирование текста";
	public static final String ACTION_TEXT_SELECTION_CANCEL = "Снятие выделения";

	public static final String ACTION_SETTINGS_FONT = "Шрифт";
	public static final String ACTION_SETTINGS_FONT_SIZE = "Размер шрифта";
	public static final String ACTION_SETTINGS_INTERLINE = "Межстрочные интервалы";
	public static final String ACTION_SETTINGS_TWO_COLUMN = "Текст в две колонки";
	public static final String ACTION_SETTINGS_BRIGHTNESS = "Яркость";
	public static final String ACTION_SETTINGS_BACKGROUND_COLOR = "Цвет бэкграунда";
	public static final String ACTION_SETTINGS_PAGE_MARGIN = "Поля";
	public static final String ACTION_SETTINGS_SCREEN_ROTATE = "Режим поворота экрана";
	public static final String ACTION_SETTINGS_THUMB_PAGE_ANIMATION = "Анимация перелистывания";
	public static final String ACTION_SETTINGS_WORD_WRAP = "Перенос слов";
	public static final String ACTION_SETTINGS_USE_VOLUME_BUTTONS = "Листание кнопками громкости";

	public static final String ACTION_BOOKS_MULTI_DELETION = "Мультиудаление";

	public static final String ACTION_ERROR_INVALID_EXTERNAL_LINK = "Нерабочие ссылки";
	public static final String ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION = "Ошибка при извлечении свойств книги";
	public static final String ACTION_ERROR_BOOK_SCAN_META_DATA_EXCEPTION = "Ошибка при сканировании добавляемой книги";
	public static final String ACTION_ERROR_READER_OPENED_FOR_NOT_OPENED_BOOK = "Ошибка: ридер открыт для неоткрытой книги";
	public static final String ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR = "Ошибка отрисовки страницы (внутри движка)";
	public static final String ACTION_ERROR_PAGE_RENDER_VIEWER_EXCEPTION = "Ошибка отрисовки страницы (снаружи движка)";
	public static final String ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE = "Ошибка отрисовки страницы (пустая текущая страница)";
	public static final String ACTION_ERROR_PDF_READER_FAILED_TO_OPEN = "Не удалось открыть PDF Reader";
	public static final String ACTION_ERROR_PDF_READER_FAILED_TO_GET_MIMETYPE = "Не удалось распознать mimetype файла для открытия PDF Reader";
	public static final String ACTION_ERROR_DATABASE_UPGRADE_FAILED = "Ошибка обновления структуры базы данных";
	public static final String ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY = "Ничего не найдено (библиотека)";

	public static final String ACTION_NAVIGATE_USING_SEEK_BAR = "Перетаскивание ползунка";
	public static final String ACTION_NAVIGATE_FROM_TABLE_OF_CONTENTS = "Переход из оглавления";
	public static final String ACTION_NAVIGATE_TO_BOOKMARK = "Переход по закладкам";
	public static final String ACTION_NAVIGATE_TO_QUOTE = "Переход по цитатам";
	public static final String ACTION_NAVIGATE_TO_FOOTNOTE = "Переход по сноскам";
	public static final String ACTION_NAVIGATE_OPEN_EXTERNAL_LINK = "Внешние ссылки";

	public static final String ACTION_SEARCH_QUERY = "Поисковый запрос";
	public static final String ACTION_SEARCH_RESULT_USER_ACTIONS = "Действие после поиска";

	// Локации
	public static final String LABEL_LOCATION_LOCAL_STORAGE_AUTO_SEARCH = "Автозагрузка с устройства";
	public static final String LABEL_LOCATION_OPEN_FROM_ANOTHER_APP = "Открыто из приложений";
	public static final String LABEL_LOCATION_IMPORT_FROM_ANOTHER_APP = "Через приложение";
	/**
	 * Ends in a space because a sort-mode label is appended to it in logBookOpenFromLibraryEvent,
	 * and logBookOpenReadEvent matches this prefix with startsWith rather than equals.
	 */
	public static final String LABEL_LOCATION_LIBRARY_WITH_SORTING = "Каталог с сортировкой ";
	public static final String LABEL_LOCATION_SEARCH_RESULTS = "Поиск";
	public static final String LABEL_LOCATION_FROM_EMBEDDED_BROWSER = "Встроенный браузер";
	public static final String LABEL_LOCATION_FROM_EMBEDDED_FILE_MANAGER = "Встроенный файловый менеджер";
	public static final String LABEL_LOCATION_FROM_LINK = "По ссылке";

	/**
	 * Values for settings events; callers put them into the map given to logSettingsChanges.
	 */
	public static final String LABEL_SETTINGS_THEME_WHITE = "Белый";
	public static final String LABEL_SETTINGS_THEME_SEPIA = "Сепия";
	public static final String LABEL_SETTINGS_THEME_DARK = "Темный";
	public static final String LABEL_SETTINGS_THEME_BLACK = "Черный";
	public static final String LABEL_SETTINGS_SIZE_SMALL = "Малые";
	public static final String LABEL_SETTINGS_SIZE_MEDIUM = "Средние";
	public static final String LABEL_SETTINGS_SIZE_LARGE = "Большие";
	public static final String LABEL_SETTINGS_TURNED_ON = "Включено";
	public static final String LABEL_SETTINGS_TURNED_OFF = "Выключено";
	public static final String LABEL_SETTINGS_AUTO = "Авто";
	public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NEXT_BELOW_CURRENT = "Снятие";
	public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NEXT_ABOVE_CURRENT = "Наложение";
	public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_SLIDE = "Сдвиг";
	public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NO_ANIMATION = "Без анимации";
	public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_VERTICAL_SCROLL = "Прокрутка";
	public static final String LABEL_SETTINGS_SCREEN_MODE_PORTRAIT = "Вертикальный";
	public static final String LABEL_SETTINGS_SCREEN_MODE_LANDSCAPE = "Горизонтальный";
	public static final String LABEL_SETTINGS_SCREEN_MODE_AUTOROTATE = "Автоповорот";

	/**
	 * Labels accepted by logActionInSearchResults, sent as the label under the search-result
	 * action.
	 */
	public static final String LABEL_DOWNLOAD_BOOK_FROM_SEARCH_RESULT = "Загрузка с сервера Z+";
	public static final String LABEL_OPEN_BOOK_FROM_SEARCH_RESULT = "Чтение книги";
	public static final String LABEL_DELETE_BOOK_FROM_SEARCH_RESULT = "Удаление";

	public static final String LABEL_APP_NAVIGATION_OPEN_EXTERNAL_BROWSER = "Переход во внешний браузер";
	public static final String LABEL_APP_NAVIGATION_PDF_READER_OPEN = "Переход в pdf-ридер";
	public static final String LABEL_APP_NAVIGATION_PDF_READER_PLAY_STORE = "Переход в Google Play";
	public static final String LABEL_APP_NAVIGATION_PDF_READER_CANCEL = "Отмена";
	public static final String LABEL_APP_NAVIGATION_PICTURE_TOOL_SHARE = "Нажатие на кнопку Поделиться";

	// Подписи режимов сортировки, по порядку BookListSortMode
	private static String[] sortModeLabels = {
			"по дате (Новые)",
			"по дате (Старые)",
			"по названию (А-Я)",
			"по названию (Я-А)",
			"по автору",
	};

	/**
	 * Last screen name sent; static, so the duplicate check spans every instance of the helper.
	 */
	private static String currentScreenName;

	// =============================================================================================

	@Deprecated
	public interface IScreenNameChangeListener {
		/**
		 * Takes the name of the screen now shown; nothing in this class calls or implements it.
		 */
		void setCurrentScreenName(@NonNull String screenName);
	}

	// =============================================================================================

	public void logJustImportedBookDetails(@NonNull BookInfo book) {
		// Two events: the description under the book action, then the file extension through
		// logBookFileFormat.
		logToAnalytics(EVENT_IMPORT_BOOK, ACTION_BOOK, book.getDescription());
		logBookFileFormat(EVENT_IMPORT_BOOK, book);
	}

	public void logBookImportEvent(@NonNull String label) {
		// Проверяем, чтобы не залогировать лишнего
		if (label.equals(LABEL_LOCATION_IMPORT_FROM_ANOTHER_APP)
				|| label.equals(LABEL_LOCATION_LOCAL_STORAGE_AUTO_SEARCH)
				|| label.equals(LABEL_LOCATION_FROM_EMBEDDED_BROWSER)
				|| label.equals(LABEL_LOCATION_FROM_EMBEDDED_FILE_MANAGER)
				) {
			logToAnalytics(EVENT_IMPORT_BOOK, ACTION_LOCATION, label);
		}
	}

	/**
	 * Logged without checking, so any source id string passes through as the label.
	 */
	public void logBookImportSourceAppId(@NonNull String label) {
		logToAnalytics(EVENT_IMPORT_BOOK, ACTION_SOURCE_APP_ID, label);
	}

	public void logBookOpenReadEvent(@NonNull BookInfo book, @NonNull String location) {

		// Сперва проверяем, чтобы залогировать только ожидаемые значения
		if (location.startsWith(LABEL_LOCATION_LIBRARY_WITH_SORTING)
				|| location.equals(LABEL_LOCATION_SEARCH_RESULTS)
				|| location.equals(LABEL_LOCATION_OPEN_FROM_ANOTHER_APP)
				|| location.equals(LABEL_LOCATION_FROM_EMBEDDED_BROWSER)
				) {
			logReadingTransition(book, location);
		}
	}

	public void logBookOpenFromLibraryEvent(
			@NonNull BookInfo book,
			@NonNull BookListSortMode sortMode
	) {

		// Guards the array lookup: an ordinal with no label, 5 or more with the five shown labels,
		// logs nothing. Example: ordinal 2 gives the catalog prefix plus "по названию (А-Я)",
		// which then passes the prefix check in logBookOpenReadEvent.
		if (sortMode.ordinal() < sortModeLabels.length) {
			String sortModeLabel = sortModeLabels[sortMode.ordinal()];
			logBookOpenReadEvent(book, LABEL_LOCATION_LIBRARY_WITH_SORTING + sortModeLabel);
		}
	}

	public void logBookNavigateEvent(@NonNull BookInfo book, @NonNull String action) {

		// Проверяем, чтобы не записать лишнего
		if (action.equals(ACTION_NAVIGATE_USING_SEEK_BAR)
				|| action.equals(ACTION_NAVIGATE_FROM_TABLE_OF_CONTENTS)
				|| action.equals(ACTION_NAVIGATE_TO_BOOKMARK)
				|| action.equals(ACTION_NAVIGATE_TO_QUOTE)
				|| action.equals(ACTION_NAVIGATE_TO_FOOTNOTE)
				) {
			logToAnalytics(EVENT_BOOK_NAVIGATION, action, book.getDescription());
		}
	}

	public void logRemoveBookEvent(@NonNull Collection<BookInfo> books) {
		// Null elements are skipped, and an empty collection logs nothing; each book gives two
		// events via the single-book overload.
		for (BookInfo book : books) {
			if (book != null) {
				logRemoveBookEvent(book);
			}
		}
	}

	public void logRemoveBookEvent(@NonNull BookInfo book) {
		logToAnalytics(EVENT_DELETE_BOOK, ACTION_BOOK, book.getDescription());
		logBookFileFormat(EVENT_DELETE_BOOK, book);
	}

	public void logMultiDeleteEvent(int bookCount) {
		// Only the count is sent, as a decimal string; individual books are logged separately
		// through logRemoveBookEvent.
		logToAnalytics(EVENT_DELETE_BOOK, ACTION_BOOKS_MULTI_DELETION, String.valueOf(bookCount));
	}

	public void logSettingsChanges(@NonNull HashMap<String, String> settingsChanges) {
		// One event per entry, key as action and value as label; HashMap gives no fixed order for
		// these events.
		for (Map.Entry<String, String> entry : settingsChanges.entrySet()) {
			logToAnalytics(EVENT_SETTINGS_CHANGE, entry.getKey(), entry.getValue());
		}
	}

	public void logExternalLinkOpen(@NonNull BookInfo book) {
		logToAnalytics(EVENT_BOOK_NAVIGATION, ACTION_NAVIGATE_OPEN_EXTERNAL_LINK, book.getDescription());
	}

	public void logBookmarkAction(@NonNull String action, @NonNull BookInfo book) {

		// Any other action string is ignored.
		if (action.equals(ACTION_BOOKMARK_ADD) || action.equals(ACTION_BOOKMARK_REMOVE)) {
			logToAnalytics(EVENT_BOOKMARKS, action, book.getDescription());
		}
	}

	public void logQuoteAction(@NonNull String action, @NonNull BookInfo book, @Nullable String quoteText) {

		// Add and remove both log the book description; only an add with non-empty text also logs
		// the quote as "description | text".
		if (action.equals(ACTION_QUOTE_ADD) || action.equals(ACTION_QUOTE_REMOVE)) {
			logToAnalytics(EVENT_QUOTES, action, book.getDescription());

			if (quoteText != null && quoteText.length() > 0 && action.equals(ACTION_QUOTE_ADD)) {
				logToAnalytics(EVENT_QUOTES, ACTION_QUOTE_TEXT, formatBookDescription(book, quoteText));
			}
		}
	}

	public void logError(@NonNull String action, @NonNull BookInfo book, @Nullable Throwable throwable) {
		// A null throwable, or one with a null message, leaves out the bracketed error part of the
		// label.
		logError(action, getDescriptionForErrorReport(book, throwable == null ? null : throwable.getMessage()));
	}

	public void logError(@NonNull String action, @NonNull String label) {

		// Only these ten error actions are sent; the nothing-found action is logged directly by
		// logBookListSearchQuery instead.
		if (action.equals(ACTION_ERROR_INVALID_EXTERNAL_LINK)
				|| action.equals(ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE)
				|| action.equals(ACTION_ERROR_PAGE_RENDER_VIEWER_EXCEPTION)
				|| action.equals(ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR)
				|| action.equals(ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION)
				|| action.equals(ACTION_ERROR_PDF_READER_FAILED_TO_OPEN)
				|| action.equals(ACTION_ERROR_PDF_READER_FAILED_TO_GET_MIMETYPE)
				|| action.equals(ACTION_ERROR_BOOK_SCAN_META_DATA_EXCEPTION)
				|| action.equals(ACTION_ERROR_DATABASE_UPGRADE_FAILED)
				|| action.equals(ACTION_ERROR_READER_OPENED_FOR_NOT_OPENED_BOOK)
				) {
			logToAnalytics(EVENT_ERRORS, action, label);
		}
	}

	public void logActionInSearchResults(@NonNull String action) {

		// Пишем только ожидаемые варианты
		if (action.equals(LABEL_OPEN_BOOK_FROM_SEARCH_RESULT)
				|| action.equals(LABEL_DELETE_BOOK_FROM_SEARCH_RESULT)
				|| action.equals(LABEL_DOWNLOAD_BOOK_FROM_SEARCH_RESULT)
				) {
			logToAnalytics(EVENT_SEARCH_IN_LIBRARY, ACTION_SEARCH_RESULT_USER_ACTIONS, action);
		}
	}

	public void logSearchQueryWithBookInfo(@NonNull BookInfo book, @NonNull String searchQuery) {
		logToAnalytics(EVENT_SEARCH_QUERY, searchQuery, book.getDescription());
	}

	public void logBookListSearchQuery(@NonNull String searchQuery, boolean hasResults) {

		// A query with results counts as a library search, while one without results goes to the
		// error category with the query as its label.
		if (hasResults) {
			logToAnalytics(EVENT_SEARCH_IN_LIBRARY, ACTION_SEARCH_QUERY, searchQuery);
		} else {
			logToAnalytics(EVENT_ERRORS, ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY, searchQuery);
		}
	}

	public void logEmbeddedBrowserViewedPages(int pagesCount) {
		logToAnalytics(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_EMBEDDED_BROWSER, String.valueOf(pagesCount));
	}

	public void logOpenLinkInExternalBrowser() {
		// Shares category and action with the viewed-pages count, so the two differ only in the
		// label.
		logToAnalytics(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_EMBEDDED_BROWSER, LABEL_APP_NAVIGATION_OPEN_EXTERNAL_BROWSER);
	}

	// Пытаемся извлечь источник загруженного файла из структуры ссылки
	public void logEmbeddedBrowserDownloadSource(@NonNull String url, @NonNull BookInfo book) {

		// Only URLs containing this host substring are reported; others log nothing.
		if (url.contains("litres.ru/")) {
			Uri uri = Uri.parse(url);
			// The encoded path leaves out the query and fragment, and a URL that yields no path
			// logs nothing.
			String urlPath = uri.getEncodedPath();
			if (urlPath != null) {
				// Извлекаем расширение из последнего сегмента пути (например, 'fb2.zip')
				String fileFormat = null;
				int path_last_slash_pos = urlPath.lastIndexOf('/');
				// Requires a slash after the first character and at least one character after it.
				// Example: path "/dl/book.fb2.zip" has its last slash at 3, giving segment
				// "book.fb2.zip"; a path "/book.epub" (slash at 0) or one ending in "/" falls back
				// to the book's own extension.
				if (path_last_slash_pos > 0 && (path_last_slash_pos + 1) < urlPath.length()) {
					String fileFormatTmp = urlPath.substring(path_last_slash_pos + 1);
					// Searches for the first dot, so multi-part extensions stay whole: in
					// "book.fb2.zip" the dot at 4 yields "fb2.zip"; a segment starting with a dot
					// or lacking one leaves fileFormat null.
					int path_tmp_last_dot_pos = fileFormatTmp.indexOf('.');
					if (path_tmp_last_dot_pos > 0) {
						fileFormat = fileFormatTmp.substring(path_tmp_last_dot_pos + 1);
					}
					// Нет ли к этому моменту GET-параметров?
					if (fileFormat != null) {
						int get_parameter_pos = fileFormat.indexOf('?');
						if (get_parameter_pos > 0) {
							fileFormat = fileFormat.substring(get_parameter_pos + 1);
						}
					}
				}

				// Fallback so an event is still sent when the URL gives no extension.
				if (fileFormat == null) {
					// Расширение в ссылке не найдено - берём расширение файла книги
					fileFormat = book.getFileExtension();
				}
				// The book description is sent as the action and the format as the label, so under
				// Yandex the attribute key is the book description.
				logToAnalytics(EVENT_PURCHASE_FROM_LITRES_IN_EMBEDDED_BROWSER, book.getDescription(), fileFormat);
			}
		}
	}

	public void logPdfBannerEvent(@NonNull String action) {

		// Unknown banner actions are ignored.
		if (action.equals(LABEL_APP_NAVIGATION_PDF_READER_OPEN)
				|| action.equals(LABEL_APP_NAVIGATION_PDF_READER_PLAY_STORE)
				|| action.equals(LABEL_APP_NAVIGATION_PDF_READER_CANCEL)
				) {
			logToAnalytics(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PDF_READER_DIALOG, action);
		}
	}

	public void logOpenBookPictureViewer(@NonNull BookInfo book) {
		logToAnalytics(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PICTURE_VIEWER, book.getDescription());
	}

	public void logBookPictureShareAction() {
		logToAnalytics(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PICTURE_VIEWER_TOOL, LABEL_APP_NAVIGATION_PICTURE_TOOL_SHARE);
	}

	public void logTextShareAction(@NonNull BookInfo book, @NonNull String text, boolean isQuote) {
		// Both branches send "description | text" as the label; only the category and action
		// differ.
		if (isQuote) {
			logToAnalytics(EVENT_QUOTES, ACTION_QUOTE_SHARE, formatBookDescription(book, text));
		} else {
			logToAnalytics(EVENT_TEXT_SELECTION, ACTION_TEXT_SELECTION_SHARE, formatBookDescription(book, text));
		}
	}

	public void logShareAllQuotesAction(@NonNull BookInfo book) {
		logToAnalytics(EVENT_QUOTES, ACTION_QUOTE_SHARE_ALL, book.getDescription());
	}

	public void logSelectedTextActions(@NonNull String action, @NonNull String description) {

		if (action.equals(ACTION_TEXT_SELECTION_COPY) || action.equals(ACTION_TEXT_SELECTION_CANCEL)) {
			logToAnalytics(EVENT_TEXT_SELECTION, action, description);
		}
	}

	public void logUserCommentForQuote(@Nullable String userComment, @Nullable BookInfo book) {

		// A null or empty comment or a null book logs nothing; otherwise the label is comment, a
		// bar, then the book description with no spaces.
		if (userComment != null && !userComment.isEmpty() && book != null) {
			String label = userComment + '|' + book.getDescription();
			logToAnalytics(EVENT_QUOTES, ACTION_QUOTE_USER_COMMENT, label);
		}
	}

	// =============================================================================================

	@NonNull
	public String getDescriptionForErrorReport(@NonNull BookInfo book, @Nullable String errorDescription) {
		// Builds "file [error]; description", dropping the description when it equals the file
		// name. Example: file "a.fb2", error "boom", description "Title" gives "a.fb2 [boom];
		// Title"; with no error and description "a.fb2" it is just "a.fb2".
		String fileName = book.getFileName();
		String dbName = book.getDescription();

		String reportFileName = fileName;
		if (errorDescription != null) {
			reportFileName += " [" + errorDescription + "]";
		}

		// fileName is dereferenced here, so a null file name throws.
		String ret = reportFileName + (fileName.equals(dbName) ? "" : ("; " + dbName));
		return ret;
	}

	/**
	 * Logs the screen name if it is one of the known screens.
	 */
	public void logCurrentScreen(@NonNull String screenName) {

		// List of available screen views
		if (SCREEN_NAME_BOOK_LIST.equals(screenName)
				|| SCREEN_NAME_SIDEBAR_MENU.equals(screenName)
				|| SCREEN_NAME_SEARCH_RESULTS.equals(screenName)
				|| SCREEN_NAME_READER.equals(screenName)
				|| SCREEN_NAME_READER_SETTINGS.equals(screenName)
				|| SCREEN_NAME_FOOTNOTE.equals(screenName)
				|| SCREEN_NAME_TABLE_OF_CONTENTS.equals(screenName)
				|| SCREEN_NAME_BOOKMARKS.equals(screenName)
				|| SCREEN_NAME_QUOTES.equals(screenName)
				|| SCREEN_NAME_BROWSER.equals(screenName)
				|| SCREEN_NAME_PICTURE_VIEWER.equals(screenName)
				|| SCREEN_NAME_FILE_PICKER.equals(screenName)
				) {
			// Repeated reports of the same screen send it once, through setScreenNameOnce.
			setScreenNameOnce(screenName);
		}
	}

	/**
	 * Sends the screen name only if it differs from the last one sent.
	 */
	static void setScreenNameOnce(@NonNull String screenName) {
		// Only consecutive repeats are suppressed: the sequence A, A, B, A sends A, B, A. The name
		// is stored only after sendScreenName returns, so if sending throws, the next call retries
		// it.
		if (currentScreenName == null || !currentScreenName.equals(screenName)) {
			sendScreenName(screenName);
			currentScreenName = screenName;
		}
	}

	final void logReadingTransition(@NonNull BookInfo book, @NonNull String location) {
		String bookDescription = book.getDescription();
		// Three events per opening: location, book description, then file format, all under the
		// reader-opening category.
		logToAnalytics(EVENT_OPEN_BOOK_IN_READER, ACTION_LOCATION, location);
		logToAnalytics(EVENT_OPEN_BOOK_IN_READER, ACTION_BOOK, bookDescription);
		logBookFileFormat(EVENT_OPEN_BOOK_IN_READER, book);
	}

	private void logBookFileFormat(@NonNull String action, @NonNull BookInfo book) {

		String fileFormat = book.getFileExtension();

		boolean isLoggableAction;

		// String switch by value; only the open, import and delete categories log a format, and
		// any other category makes this a no-op.
		switch (action) {
			case EVENT_OPEN_BOOK_IN_READER:
			case EVENT_IMPORT_BOOK:
			case EVENT_DELETE_BOOK:
				isLoggableAction = true;
				break;

			default:
				isLoggableAction = false;
		}

		if (isLoggableAction) {
			// The category passed in as action is reused as the category here, and the format is
			// the label.
			logToAnalytics(action, ACTION_FILE_FORMAT, fileFormat);
		}
	}

	@NonNull
	private static String formatBookDescription(@NonNull BookInfo book, @NonNull String text) {
		// Shared label format for quote and text-share events, the description and text separated
		// by " | ".
		return book.getDescription() + " | " + text;
	}

	private void logToAnalytics(@NonNull String category, @NonNull String action, @NonNull String label) {
		// Sent to Statistics before Yandex; an exception here propagates and skips the Yandex
		// report, while Yandex failures are caught below.
		IStatistics statistics = Statistics.getInstance();
		statistics.log(category, action, label);

		logYandexMetrica(category, action, label);
	}

	protected void logYandexMetrica(@NonNull String category, @NonNull String action, @NonNull String label) {
		try {
			String event = category;
			// The map holds one entry, action to label, so each triple becomes one Yandex event
			// with a single attribute.
			Map<String, Object> eventAttributes = Collections.singletonMap(action, (Object) label);

			// Any exception from reporting is swallowed so analytics never disturbs the caller.
			YandexMetrica.reportEvent(event, eventAttributes);
		} catch (Exception ignore) {

		}
	}

	protected void logYandexMetrica(@NonNull String eventName, @NonNull Map<String, Object> eventAttributes) {
		try {
			// Same swallowing as the triple form, for callers that send several attributes in one
			// event.
			YandexMetrica.reportEvent(eventName, eventAttributes);
		} catch (Exception ignore) {

		}
	}

	// =============================================================================================

	private static void sendScreenName(@NonNull String screenName) {
		// Goes directly to Statistics only; screen names are never sent to YandexMetrica.
		IStatistics statistics = Statistics.getInstance();
		statistics.logScreenName(screenName);
	}
}

package com.zalratec.books.utils;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;
import com.melnerel.statisticslib.Statistics;

import java.util.HashMap;

/**
 * Класс для удобной отправки в Statistics наборов данных, настроенных под предустановленные
 * в приложении категории.
 */
public class StatisticsHelper extends StatisticsHelperCommon
{
    /**
     * Used only for the error message about rejected parameters, which stays silent while Log is
     * disabled.
     */
    private static final String STATISTICS_HELPER_TAG = "StatisticsHelper";

    ///////////////////////////////////////////////////////////////////////////
    // Описание событий, категорий и экранов
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Событие: «Загрузка с сервера Z+».
     * <p>
     * Var-параметр: «Книга»
     * Var-параметр: «Формат»
     * Var-параметр: «Место»
     */
    public static final String EVENT_IMPORT_FROM_ZED_SERVER = "Загрузка с сервера Z+";
    /**
     * These strings are sent as the event, action and label names themselves, so changing the text
     * changes what is recorded.
     */
    public static final String EVENT_BEST_SHELVES = "Лучшие полки";
    public static final String EVENT_AUTH_AND_SUBSCRIBE = "Авторизация и подписка";
    public static final String EVENT_READING_SERVER_BOOKS_STATISTICS = "Прочтения ОбразецРидер";

    /**
     * Действие: «Выход из аккаунта».
     */
    public static final String ACTION_AUTH_QUIT_ACCOUNT = "Выход из аккаунта";
    /**
     * Действие: "Авторизация".
     * Var-параметр: «Место»
     */
    public static final String ACTION_AUTH_AUTHORIZE = "Авторизация";
    /**
     * Действие: "Подписка".
     * Var-параметр: «Место»
     */
    public static final String ACTION_AUTH_SUBSCRIBE = "Подписка";

    /**
     * Must stay equal to the literal compared in logError, because the two are matched by text
     * only.
     */
    public static final String ACTION_ERROR_BOOK_DECRYPT = "Некорректно расшифрованная книга";
    /**
     * Действие: «Открытие».
     * Var-параметр: «Место»
     */
    public static final String ACTION_SHELF_OPEN = "Открытие";

    /**
     * Действие: «Целевой поисковый запрос».
     */
    public static final String ACTION_SERVER_SEARCH_QUERY = "Целевой поисковый запрос";

    /**
     * Категория: «Бестселлеры».
     */
    public static final String SCREEN_NAME_BESTSELLERS = "Бестселлеры";
    /**
     * Same text as EVENT_BEST_SHELVES. The screen names must stay distinct from each other because
     * logCurrentScreen uses them as switch cases.
     */
    public static final String SCREEN_NAME_BEST_BOOKSHELVES = "Лучшие полки";


    /**
     * Категория: "О приложении"
     */
    public static final String SCREEN_NAME_ABOUT = "О приложении";
    public static final String SCREEN_NAME_BOOKSHELF = "Полка";

    /**
     * Место события: Полка
     */
    public static final String LABEL_LOCATION_SHELF = "Полка";

    /**
     *  Место при чтении книги
     */
    public static final String LABEL_AUTH_LOCATION_BEFORE_READ_BOOK = "При чтении книги";

    /**
     *  Место при загрузке книги
     */
    public static final String LABEL_AUTH_LOCATION_BEFORE_LOAD_BOOK = "При загрузке книги";

    /**
     *  Место в профиле
     */
    public static final String LABEL_AUTH_LOCATION_PROFILE = "В профиле";

    public static final String LABEL_LOCATION_BESTSELLERS = "Бестселлеры";

    ///////////////////////////////////////////////////////////////////////////


    /**
     * Фиксация целевого поискового запроса в событии «Загрузка с сервера Z+».
     */
    public void logServerSearchQuery(@NonNull final String searchStr)
    {
        // Each method reports the same data twice: to Statistics and through logYandexMetrica from
        // the base class. Here the search text itself is the label.
        Statistics.getInstance().log(EVENT_IMPORT_FROM_ZED_SERVER,
                                     ACTION_SERVER_SEARCH_QUERY,
                                     searchStr);

        logYandexMetrica(EVENT_IMPORT_FROM_ZED_SERVER,
                         ACTION_SERVER_SEARCH_QUERY,
                         searchStr);
    }


    /**
     * Фиксация события: «Открытие».
     */
    public void logShelfOpenEvent(@NonNull final String str)
    {
        Statistics.getInstance().log(EVENT_BEST_SHELVES, ACTION_SHELF_OPEN, str);
        logYandexMetrica(EVENT_BEST_SHELVES, ACTION_SHELF_OPEN, str);
    }

    /**
     * Фиксация события: «Авторизация и подписка» с действием "Выход из аккаунта" и с меткой "В профиле",
     *                   с действием "Авторизация" и с меткой "При загрузке книги/При чтении книги/В профиле"
     *                   либо "Подписка" и с меткой "При чтении книги/В профиле"
     */
    public void logSubscriptionAction(@NonNull final String action, @NonNull final String location)
    {
        // Only these action and location pairs are reported. Any other combination, including a
        // different case or spelling, is dropped with only an error log.
        if(action.equals(ACTION_AUTH_QUIT_ACCOUNT) && location.equals(LABEL_AUTH_LOCATION_PROFILE))
        {
            Statistics.getInstance().log(EVENT_AUTH_AND_SUBSCRIBE, action, location);
            logYandexMetrica(EVENT_AUTH_AND_SUBSCRIBE, action, location);
        }
        else if(action.equals(ACTION_AUTH_AUTHORIZE) && (location.equals(LABEL_AUTH_LOCATION_BEFORE_LOAD_BOOK) || location.equals(LABEL_AUTH_LOCATION_BEFORE_READ_BOOK) || location.equals(LABEL_AUTH_LOCATION_PROFILE)))
        {
            Statistics.getInstance().log(EVENT_AUTH_AND_SUBSCRIBE, action, location);
            logYandexMetrica(EVENT_AUTH_AND_SUBSCRIBE, action, location);
        }
        else if(action.equals(ACTION_AUTH_SUBSCRIBE) && (location.equals(LABEL_AUTH_LOCATION_BEFORE_READ_BOOK) || location.equals(LABEL_AUTH_LOCATION_PROFILE)))
        {
            Statistics.getInstance().log(EVENT_AUTH_AND_SUBSCRIBE, action, location);
            logYandexMetrica(EVENT_AUTH_AND_SUBSCRIBE, action, location);
        }
        else // если прислали какое-то непонятное значение
        {
            Log.e(STATISTICS_HELPER_TAG, "logSubscriptionAction: Unexpected parameter value! actionType = "
                    + action + "; location = " + location);
        }
    }

    /**
     * Фиксация события «Загрузка с сервера Z+».
     *
     * @param book   Имя автора.название , id или само название
     * @param format формат книги
     * @param place  место загрузки (Бестселлеры // Поиск // Полка), иначе событие не фиксируется
     */
    public void logServerBookImportEvent(@NonNull final String book,
                                         @NonNull final String format,
                                         @NonNull final String place)
    {
        // place must match one of these three texts exactly; "Поиск" has no constant. Otherwise
        // nothing is reported and nothing is logged.
        if(place.equals(LABEL_LOCATION_BESTSELLERS) || place.equals("Поиск") || place.equals(LABEL_LOCATION_SHELF)) {
            // Statistics receives three separate records, one per parameter. The metrica call
            // below gets all three as one event with a map.
            Statistics.getInstance().log(EVENT_IMPORT_FROM_ZED_SERVER, "Книга", book);
            Statistics.getInstance().log(EVENT_IMPORT_FROM_ZED_SERVER, "Формат", format);
            Statistics.getInstance().log(EVENT_IMPORT_FROM_ZED_SERVER, "Место", place);

            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("Книга", book);
                put("Формат", format);
                put("Место", place);
            }};
            logYandexMetrica(EVENT_IMPORT_FROM_ZED_SERVER, map);
        }
    }


    /***********************************************
     *  Фиксация события прочтения книги с сервера
     *
     *  @param book Имя автора.название , id или само название
     **********************************************/
    public void logServerBookReadingEvent(@NonNull String book)
    {
        Statistics.getInstance().log(EVENT_READING_SERVER_BOOKS_STATISTICS, "Книга", book);
        logYandexMetrica(EVENT_READING_SERVER_BOOKS_STATISTICS, "Книга", book);
    }



    /***********************************************
     *  Просмотр книги
     *
     *  @param bookInfo Информация о книге
     **********************************************/
    @Override
    public void logBookOpenReadEvent(@NonNull final BookInfo bookInfo,
                                     @NonNull final String place)
    {
        // Only bestsellers and shelf openings go to logReadingTransition. Every other place is
        // left to the base class.
        if(place.equals(LABEL_LOCATION_BESTSELLERS) || place.equals(LABEL_LOCATION_SHELF))
        {
            logReadingTransition(bookInfo, place);
        }
        else
        {
            super.logBookOpenReadEvent(bookInfo, place);
        }
    }


    /***********************************************
     * Логирование возникновения каких-то ошибок в приложении
     * (иногда они будут связаны с файлами книг).
     ************************************************/
    @Override
    public void logError(@NonNull String event, @NonNull String action)
    {
        // Compared with a literal equal to ACTION_ERROR_BOOK_DECRYPT. Only this event is filed
        // here under "Отказы и ошибки"; all others go to the base class.
        if (event.equals("Некорректно расшифрованная книга"))
        {
            Statistics.getInstance().log("Отказы и ошибки", event, action);
            logYandexMetrica("Отказы и ошибки", event, action);
        }
        else
        {
            super.logError(event, action);
        }
    }

    /**
     * Отправка статистики о текущем экране
     */
    @Override
    public void logCurrentScreen(@NonNull final String currentScreen)
    {
        // Экраны, определённые в этом классе константами вида SCREEN_NAME_*
        switch (currentScreen)
        {
            // Only screens named by these constants are set here through setScreenNameOnce. A null
            // name throws before any case is reached, since a switch on a String calls hashCode.
            case SCREEN_NAME_BESTSELLERS:
            case SCREEN_NAME_BEST_BOOKSHELVES:
            case SCREEN_NAME_ABOUT:
            case SCREEN_NAME_BOOKSHELF:
            {
                setScreenNameOnce(currentScreen);
                break;
            }
            default:
            {
                // Остальные экраны обрабатываются базовым классом
                super.logCurrentScreen(currentScreen);
            }
        }
    }

}

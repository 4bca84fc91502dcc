package com.zalratec.books.data.preloadedbooks;

/** Реализация менеджера автоматизированного обновления книг
 */
public class PreloadedBookAutoUpdateManager extends PreloadedBookAutoUpdateManagerCommon {
}

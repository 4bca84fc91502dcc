package com.zalratec.books.data.preloadedbooks;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.zalratec.books.R;

/** Объект, обновляющий название книг, идущих вместе с апком.
 */
abstract public class PreloadedBookAutoUpdateManagerCommon {

    private static final String logTag = PreloadedBookAutoUpdateManagerCommon.class.getSimpleName();

    /**
     * Выполнить обновление деталей книг, идущих вместе с апком
     */
    public boolean updateBookDetails(
            @NonNull Context context,
            @NonNull IPreloadedBookUpdateDetailsDelegate updateDetailsDelegate) {
        // Stays false on a length mismatch or any exception. After an exception, books handled
        // before the error keep their new titles.
        boolean isUpdateSuccess = false;
        try {
            Resources resources = context.getResources();
            String[] fileNamesForUpdate =
                    resources.getStringArray(R.array.preloaded_book_file_name_for_auto_update);
            String[] newTitlesList = getNewTitlesList();
            // File names and titles pair by index, so both arrays must list the books in the same
            // order. With the empty list from the base getNewTitlesList, only an empty resource
            // array passes, and then true is returned with nothing updated.
            if (fileNamesForUpdate.length == newTitlesList.length) {
                for (int count = 0; count < fileNamesForUpdate.length; count++) {
                    String fileName = fileNamesForUpdate[count];
                    String newTitle = newTitlesList[count];
                    updateDetailsDelegate.updateDetails(
                            context,
                            fileName,
                            newTitle);
                }
                isUpdateSuccess = true;
            }
        } catch (Exception e) {
            // при ошибке обновление считается неуспешным
        }
        return isUpdateSuccess;
    }

    /**
     * Получить новые названия для книг, идущих вместе с апком
     *
     * @return Список строк с новыми названиями
     */
    @NonNull
    protected String[] getNewTitlesList() {
        // Override point. The returned titles must follow the order of the resource array.
        return new String[] {};
    }

    /** Интерфейс делегата обновления названия книги
     */
    public interface IPreloadedBookUpdateDetailsDelegate {
        /**
         * Обновить детали книги
         *
         * @param context - экземпляр {@link Context}
         * @param fileName - имя файла книги
         * @param title - имя книги
         */
        void updateDetails(
                @NonNull Context context,
                @NonNull String fileName,
                @NonNull String title);
    }
}

package com.zalratec.books.data.db;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts users of the shared ORMLiteHelper so that OpenHelperManager.releaseHelper is called when
 * the last user releases it.
 */
public class OrmLiteHelperHolder {
    private final AtomicInteger referenceCount = new AtomicInteger(0);

    @Nullable
    private ORMLiteHelper helper;

    /**
     * Метод используется для обращения к {@link ORMLiteHelper}.
     *
     * Если это первое обращение или {@link ORMLiteHelper} не создан, будет получен новый экземпляр хелпера.
     *
     * В противном случае будет возвращен ранее созданный экземпляр хелпера.
     *
     * Не забывайте вызывать метод {@link #releaseOrmLiteHelper()} когда больше не используете хелпер!
     */
    @Nullable
    public ORMLiteHelper openAndReturnOrmLiteHelper(@Nullable Context context) {
        // Увеличить количество пользователей базы данных
        int referenceCounter = referenceCount.incrementAndGet();
        // The stored count is raised to 1, but the local value is not, so a new helper is then
        // obtained only if helper is null.
        if (referenceCounter <= 0) {
            referenceCount.set(1);
        }

        // Without a context no helper is obtained, so the result is null if none exists yet. The
        // count is raised either way.
        if ((referenceCounter == 1 || helper == null) && context != null) {
            // Если метод был вызван впервые или хэлпер был уничтожен ранее, то создать новый экземпляр
            helper = OpenHelperManager.getHelper(context, ORMLiteHelper.class);
        }
        return helper;
    }

    /**
     * Метод используется чтобы освободить ссылку на {@link ORMLiteHelper}. Вызывайте его когда завершите
     * работу с БД; когда ссылок не останется, будет вызван {@link OpenHelperManager#releaseHelper()}.
     */
    public void releaseOrmLiteHelper() {
        int referenceCounter = referenceCount.decrementAndGet();
        // Extra releases clamp the count to 0 and do not release the helper a second time.
        if (referenceCounter < 0) {
            referenceCount.set(0);
        }

        if (referenceCounter == 0) {
            helper = null;
            OpenHelperManager.releaseHelper();
        }
    }

    @Nullable
    public ORMLiteHelper getOrmLiteHelper() {
        return helper;
    }
}

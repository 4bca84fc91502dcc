package com.zalratec.books.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Вспомогательный класс с утилитными функциями, зависящими от системы.
 */
public class SystemUtils
{
    /**
     * Created lazily and always bound to the main looper, so the thread that first creates it does
     * not matter.
     */
    private Handler mainThreadHandler;

    public SystemUtils()
    {

    }

    /**
     * @return true, если имеется активное сетевое подключение, false в противном случае
     */
    public boolean isNetworkConnected(@NonNull Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null && cm.getActiveNetworkInfo() != null);
    }

    public static boolean isMainThread()
    {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * Запускает данную задачу в главном потоке: сразу, если вызов уже в главном потоке,
     * иначе - через Handler главного потока.
     */
    public void executeInMainThread(@NonNull Runnable task)
    {
        // On the main thread the task runs synchronously before this returns. On any other thread
        // it only runs later.
        if(isMainThread())
        {
            task.run();
        }
        else
        {
            if(mainThreadHandler == null)
                mainThreadHandler = new Handler(Looper.getMainLooper());

            mainThreadHandler.post(task);
        }
    }

    public void executeInMainThreadDelayed(@NonNull Runnable task, long delay)
    {
        if(mainThreadHandler == null)
            mainThreadHandler = new Handler(Looper.getMainLooper());

        // Always posts, even from the main thread. The delay is in milliseconds.
        mainThreadHandler.postDelayed(task, delay);
    }

}

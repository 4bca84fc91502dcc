package com.zalratec.books.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * Вспомогательный класс для отслеживания неактивности пользователя в течение определённого
 * задаваемого времени.
 */
public class UserInactivityTimer
{
    private static final String USER_INACTIVITY_TIMER_TAG = "UserInactivityTimer";

    public interface IUserInactivityTimeoutListener
    {
        /**
         * Вызывается, когда от пользователя не поступало никаких действий/ввода в течение
         * всего периода ожидания
         */
        void onNoInteractionTimeout();

        /**
         * Вызывается по окончании периода проверки, если взаимодействие было - определяет,
         * запускать ли таймер снова
         * @return  true, если таймер продолжает работу, false, если таймер остановлен
         */
        boolean shouldContinueListening();
    }

    private CountDownTimer countDownTimer;
    private final long listenPeriod;    // период, в течение которого проверяется активность
    private boolean listening = false;
    /**
     * 0 means no interaction has been recorded. The elapsed time is then the whole clock value, so
     * the next pass runs the full period.
     */
    private long lastInteractionTime;
    @NonNull
    private final IUserInactivityTimeoutListener listener;

    /**
     * Создаёт таймер с периодом отсчёта listenPeriod (миллисекунды), из которого вычитается
     * время таймаута выключения экрана, если listenPeriod больше него.
     * По окончании периода проверяется, были ли действия ввода, если нет - onNoInteractionTimeout()
     * @param listenPeriod  период, за который проходит проверка (в мс)
     * @param listener  обязательный слушатель таймаута
     */
    public UserInactivityTimer(@NonNull Context context,
                               long listenPeriod,
                               @NonNull IUserInactivityTimeoutListener listener)
    {
        // Stays 0 when the setting is missing, which leaves listenPeriod unchanged.
        int systemScreenTimeout = 0;
        try
        {
            systemScreenTimeout = Settings.System.getInt(context.getContentResolver(),
                                                         Settings.System.SCREEN_OFF_TIMEOUT);
        }
        catch (Settings.SettingNotFoundException e)
        {
            // продолжаем без учёта таймаута экрана
        }

        // Уменьшаем listenPeriod на таймаут выключения экрана:
        listenPeriod = (listenPeriod > systemScreenTimeout) ? (listenPeriod - systemScreenTimeout) : listenPeriod;
        // For example, 300000 ms with a 60000 ms screen timeout gives 240000. A period not above
        // the timeout is kept as is.
        this.listenPeriod = listenPeriod;


        Log.d(USER_INACTIVITY_TIMER_TAG, "UserInactivityTimer() listen period = " + listenPeriod + "; systemScreenTimeout = " + systemScreenTimeout);

        this.listener = listener;
    }

    public void startTimer()
    {
        listening = true;

        // считаем время, прошедшее от предыдущего взаимодействия c пользователем, и укорачиваем на него первую проверку
        long elapsedTime = System.currentTimeMillis() - lastInteractionTime;
        // For example, with a period of 240000 and the last interaction 90000 ms ago, the first
        // pass lasts 150000 ms.
        long lengthOfFirstPass = (elapsedTime < listenPeriod) ? (listenPeriod - elapsedTime) : listenPeriod;

        if(countDownTimer != null)
            countDownTimer.cancel();

        // The interval equals the length, so only onFinish matters. CountDownTimer posts through a
        // Handler, so callbacks run on the thread calling startTimer, which needs a Looper.
        countDownTimer = new CountDownTimer(lengthOfFirstPass, lengthOfFirstPass)
        {
            @Override
            public final void onTick(long millisUntilFinished)
            {
                // не используется
            }

            @Override
            public final void onFinish()
            {
                // The comparison is strict: an interaction exactly listenPeriod ago still counts
                // as activity. lastInteractionTime is cleared so that a later start runs a full
                // period.
                if(System.currentTimeMillis() - lastInteractionTime > listenPeriod)
                {
                    // таймаут прошёл - нет взаимодействия, вызываем коллбек
                    lastInteractionTime = 0;
                    listening = false;
                    listener.onNoInteractionTimeout();
                }
                else
                {
                    // если слушатель просит продолжать, снова ожидаем действий пользователя
                    if(listener.shouldContinueListening())
                    {
                        // Restarting recomputes the pass from the last interaction, so the timeout
                        // fires listenPeriod after the latest input, not after this pass.
                        startTimer();
                    }
                    else
                    {
                        listening = false;
                        Log.d(USER_INACTIVITY_TIMER_TAG, "shouldContinueListening: " + false);
                    }
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Должен быть вызван, когда пользователь как-то взаимодействует с приложением
     */
    public void onUserInteraction()
    {
        Log.d(USER_INACTIVITY_TIMER_TAG, "onUserInteraction: after previous interaction: " + (lastInteractionTime > 0 ? (System.currentTimeMillis() - lastInteractionTime) : 0) + " (ms)");
        // Only records the time; it neither starts nor restarts the countdown.
        lastInteractionTime = System.currentTimeMillis();
    }

    /**
     * Должен быть вызван в методе жизненного цикла onStop() слушаемого Activity
     */
    public void onActivityStop()
    {
        // останавливаем таймер
        if(countDownTimer != null)
            countDownTimer.cancel();
        listening = false;
    }

    public boolean isListening()
    {
        return listening;
    }

    public void reset()
    {
        lastInteractionTime = 0;

        if(countDownTimer != null)
            countDownTimer.cancel();

        startTimer();
    }

    public void stop()
    {
        listening = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

}

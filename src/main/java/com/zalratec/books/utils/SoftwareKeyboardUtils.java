package com.zalratec.books.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Holds no state; the methods act only on the views and windows passed in.
 */
public class SoftwareKeyboardUtils
{
    /**
     * Открывает программную клавиатуру для данного EditText и устанавливает на Activity режим,
     * при котором программная клавиатура всегда видна.
     * @param et    EditText, для которого необходимо открыть клавиатуру
     * @param activity  активность, на которой открыта клавиатура
     */
    public void openKeyboard(@Nullable EditText et, @Nullable Activity activity)
    {
        // Nothing is done without an EditText and its context. A null activity only skips the
        // window mode change.
        if(et == null || et.getContext() == null)
            return;

        // Получаем системный сервис по работе с клавиатурой
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is shown for the field after it has requested focus.
        // The window is set to keep the keyboard visible only if the field actually took focus.
        boolean focused = et.requestFocus();

        // Показываем софт-клавиатуру
        if (imm != null)
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);

        if(focused && activity != null)
        {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Скрывает программную клавиатуру и устанавливает на Activity настройку, при которой программная клавиатура будет скрыта.
     * @param et    EditText, в котором установлен фокус
     * @param activity  активность, на которой открыта клавиатура
     */
    public void closeKeyboard(@Nullable EditText et, @Nullable Activity activity)
    {
        if(et == null || et.getContext() == null)
            return;

        // Получаем системный сервис по работе с клавиатурой
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Скрываем софт-клавиатуру
        if (imm != null)
            imm.hideSoftInputFromWindow( et.getApplicationWindowToken(), 0);

        // Unlike closeKeyboardForDialog, the activity gets SOFT_INPUT_STATE_HIDDEN rather than the
        // always-hidden mode.
        if(activity != null)
        {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Устанавливает для окна диалога режим, при котором программная клавиатура всегда видна.
     * @param dialog    диалог, для которого открывается клавиатура
     */
    public void openKeyboardForDialog(Dialog dialog)
    {
        // Разрешаем использовать клавиатуру в диалоге
        if(dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Устанавливает для окна диалога режим, при котором программная клавиатура всегда скрыта.
     * @param dialog    диалог, для которого скрывается клавиатура
     */
    public void closeKeyboardForDialog(Dialog dialog)
    {
        // Скрываем клавиатуру в диалоге
        if(dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}

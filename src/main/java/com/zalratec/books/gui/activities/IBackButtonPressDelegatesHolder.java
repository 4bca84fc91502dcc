package com.zalratec.books.gui.activities;

import android.support.annotation.Nullable;

/**
 * This interface is to allow passing of back press handling to delegates.
 */
public interface IBackButtonPressDelegatesHolder {

    /**
     * Delegates see back press first. Returning true stops the holder's own handling.
     */
    interface IBackButtonPressDelegate {

        /**
         * @return <code>true</code> in case if back press handling
         * was handled internally by delegate otherwise <code>false</code>
         * if the activity should process back press by itself.
         */
        boolean onBackPressed();
    }

    /**
     * Both add and remove accept null, as their annotations allow.
     */
    void addBackPressDelegate(@Nullable IBackButtonPressDelegate backButtonPressDelegate);

    void removeBackPressDelegate(@Nullable IBackButtonPressDelegate backButtonPressDelegate);

}

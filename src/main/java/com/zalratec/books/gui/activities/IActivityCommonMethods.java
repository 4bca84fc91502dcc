/*
 * Declares opening a URL in a browser and setting or clearing the engine event listener.
 */
package com.zalratec.books.gui.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.EngBookListener;

public interface IActivityCommonMethods {

    void openBrowser(@NonNull String url);

    void setEngineEventListener(@Nullable EngBookListener eventListener);
}

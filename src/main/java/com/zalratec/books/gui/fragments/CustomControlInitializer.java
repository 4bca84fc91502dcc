/*
 * Makes a TextView look and act like a link: its whole text, taken from a string resource, is
 * underlined. A click opens a URL from a second resource, first in an outside browser through
 * InterAppUtils and, if that reports failure, in the app's own WebBrowserActivity.
 */
package com.zalratec.books.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.zalratec.books.gui.activities.WebBrowserActivity;
import com.zalratec.books.utils.InterAppUtils;

public class CustomControlInitializer  {
    public void initTextViewWithClickableUrl(Activity parentActivity, @NonNull TextView tv, @StringRes int textResId, @StringRes int linkResId) {
        Context context = tv.getContext();

        SpannableString spannableString = new SpannableString(context.getString(textResId));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tv.setText(spannableString);

        // The URL is resolved once here and captured by the click listener.
        final String url = context.getString(linkResId);
        tv.setOnClickListener(view -> openLink(url, parentActivity, view));
    }

    private void openLink(String url, Activity parentActivity, View view) {
        // With no activity there is nothing to open either browser from, so the click is ignored.
        if (parentActivity != null) {
            boolean isUrlOpened = new InterAppUtils().openUrlInBrowser(parentActivity, url);
            if (!isUrlOpened) {
                WebBrowserActivity.openWebBrowserForResult(parentActivity, url, false);
            }
        }
    }
}

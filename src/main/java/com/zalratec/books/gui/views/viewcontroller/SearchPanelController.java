/*
 * Drives a search bar and forwards its events. Typing, the clear button and the keyboard's search
 * action go to a delegate and to a delayed search controller, while showing and hiding the panel
 * goes through the visibility animator. One delegate, set through setDelegate, is shared by this
 * class and the search controller. While it is null, text edits neither refresh the clear button
 * nor start a search. The search-mode flag is the only state saved to a Bundle; on restore the
 * panel is reopened without animation. onDestroy detaches the delegate, then cancels the search
 * controller and all animations.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.utils.SoftwareKeyboardUtils;

public class SearchPanelController {
    private static final String TAG = "SearchPanelController";

    /**
     * Bundle key that is written only while in search mode, so a missing key reads back as false
     * on restore.
     */
    private static final String KEY_IS_IN_SEARCH_MODE = "is_in_search_mode";

    private final EditText searchField;
    private final View clearButton;
    private final View cancelButton;
    private final View searchLayout;

    private final SoftwareKeyboardUtils keyboardUtils = new SoftwareKeyboardUtils();

    private final SearchPanelVisibilityToggleAnimator visibilityAnimator;

    /**
     * True from openSearchMode until cancelSearchMode; this is the only value that
     * saveInstanceState persists.
     */
    private boolean searchModeActive = false;

    @Nullable
    private ISearchPanelDelegate delegate;

    /**
     * Используется для того чтобы отличать программную очистку поля ввода от пользовательской.
     */
    private boolean textClearPending = false;

    @NonNull
    private final DelayedSearchController searchController;

    /**
     * Every view is looked up by id in viewRoot, so the layout must contain all six ids. The
     * animator receives the application context instead of the activity.
     */
    public SearchPanelController(@NonNull final Activity activity, @NonNull final View viewRoot) {
        searchController = new DelayedSearchController();
        searchField = (EditText) viewRoot.findViewById(R.id.edSearch);
        clearButton = viewRoot.findViewById(R.id.imgClearText);
        cancelButton = viewRoot.findViewById(R.id.imgCancelSearchMode);
        searchLayout = viewRoot.findViewById(R.id.layoutSearch);

        final View panelBackground = viewRoot.findViewById(R.id.vPanelBackground);
        final View textInputBackground = viewRoot.findViewById(R.id.vTextInputBackground);

        visibilityAnimator = new SearchPanelVisibilityToggleAnimator(activity.getApplicationContext(), searchLayout,
                searchField, cancelButton, panelBackground, textInputBackground);

        searchField.setOnEditorActionListener(this::onEditorAction);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null delegate returns early, so the clear button keeps its old state until the
                // text changes again after a delegate is attached.
                if (s == null) {
                    return;
                }

                if (delegate == null) {
                    return;
                }

                // Typing "a" gives length 1, which makes the button VISIBLE and enabled; emptying
                // the field makes it INVISIBLE, which keeps its layout space, and disabled.
                final boolean enabled = s.length() > 0;
                int clearButtonVisibility = enabled ? View.VISIBLE : View.INVISIBLE;
                clearButton.setVisibility(clearButtonVisibility);
                clearButton.setEnabled(enabled);
                // The flag is true only when the change came from clearSearchText. It is reset
                // right after, so the next user edit passes false.
                searchController.onSearchTextChanged(s.toString(), textClearPending);
                textClearPending = false;
            }
        });

        clearButton.setOnClickListener(this::onClearClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * Only IME_ACTION_SEARCH is consumed. It passes the current text with the flag set to true and
     * closes the keyboard. Other actions return false so default handling applies.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (delegate != null) {
                searchController.onSearchTextChanged(v.getText().toString(), true);
            }
            closeKeyboard(null);
            return true;
        }
        return false;
    }

    /**
     * The delegate receives the text before it is erased. Clearing runs only for non-empty text,
     * so an already empty field causes no watcher round.
     */
    private void onClearClicked(View view) {
        final String searchText = searchField.getText().toString();
        if (delegate != null) {
            delegate.onClearSearchQueryClicked(searchText);
        }
        if (!searchText.isEmpty()) {
            clearSearchText();
        }
    }

    /**
     * Only notifies the delegate; the text, panel and keyboard stay as they are until
     * cancelSearchMode is called.
     */
    private void onCancelClicked(View view) {
        if (delegate != null) {
            delegate.onCancelSearchTextInputModeClicked();
        }
    }

    public void setSearchFieldHint(@NonNull final String hint) {
        searchField.setHint(hint);
    }

    public void startSearchMode(@Nullable final Activity activity) {
        openSearchMode(activity, false);
    }

    /**
     * The restored path just makes the layout visible, skipping the reveal animation and the
     * focusable setup. Both paths open the keyboard and set the flag.
     */
    private void openSearchMode(@Nullable final Activity activity, final boolean isInstanceStateRestored) {
        if (isInstanceStateRestored) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            revealSearchPanel();
        }

        keyboardUtils.openKeyboard(searchField, activity);
        searchModeActive = true;
    }

    /**
     * The delegate gets the text before clearSearchText erases it. The clear is marked as
     * programmatic, then the hide animation starts and the keyboard closes.
     */
    public void cancelSearchMode(Activity activity) {
        if (delegate != null) {
            delegate.onSearchTextInputModeCancelled(searchField.getText().toString());
        }
        clearSearchText();
        visibilityAnimator.startHideSearchPanelAnimation();
        closeKeyboard(activity);
        searchModeActive = false;
    }

    private void revealSearchPanel() {
        // The field is made focusable before the reveal so the keyboard opened afterwards can
        // attach to it.
        searchField.setFocusable(true);
        searchField.setFocusableInTouchMode(true);
        visibilityAnimator.startSearchPanelRevealAnimation();
    }

    public boolean isInSearchMode() {
        return searchModeActive;
    }

    /**
     * The flag must be set before setText, because the TextWatcher runs synchronously inside
     * setText and reads it there.
     */
    private void clearSearchText() {
        textClearPending = true;
        searchField.setText("");
    }

    public void closeKeyboard(@Nullable Activity activity) {
        keyboardUtils.closeKeyboard(searchField, activity);
    }

    /**
     * The same delegate is passed to the search controller, so both always report to one receiver.
     */
    public void setDelegate(@Nullable ISearchPanelDelegate delegate) {
        this.delegate = delegate;
        searchController.setDelegate(delegate);
    }

    public void onDestroy() {
        setDelegate(null);
        searchController.cancel();
        visibilityAnimator.onDestroy();
    }

    /**
     * Only true is stored; leaving the key out is how "not in search mode" is saved.
     */
    public void saveInstanceState(@Nullable final Bundle bundle) {
        if (bundle != null && isInSearchMode()) {
            bundle.putBoolean(KEY_IS_IN_SEARCH_MODE, true);
        }
    }

    /**
     * Reopens with isInstanceStateRestored set to true, so the panel appears instantly instead of
     * animating.
     */
    public void restoreInstanceState(@Nullable Activity activity, @Nullable final Bundle bundle) {
        if (bundle != null && bundle.getBoolean(KEY_IS_IN_SEARCH_MODE, false)) {
            openSearchMode(activity, true);
        }
    }

    /**
     * Adds the panel's button callbacks to the search callbacks of the delayed search controller.
     */
    public interface ISearchPanelDelegate extends DelayedSearchController.ISearchDelegate {
        void onClearSearchQueryClicked(@NonNull final String searchText);

        /**
         * Вызывается когда пользователь нажал на кнопку отмены режима поиска.
         */
        void onCancelSearchTextInputModeClicked();

        void onSearchTextInputModeCancelled(@NonNull final String searchText);
    }
}

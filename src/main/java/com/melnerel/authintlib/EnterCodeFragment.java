/*
 * Dialog for entering a verification code. Its enter button is enabled only while the trimmed
 * input is 4 to 6 characters that parse as an int. Tapping the button hides the keyboard, passes
 * the code to AuthActivity.setCode and dismisses the dialog. The agreement label opens the
 * agreement dialog, and the host must be an AuthActivity because every listener casts to it.
 */
package com.melnerel.authintlib;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnerel.authlib.log.Log;

public class EnterCodeFragment extends EnterValueDialogFragment {

    @Override
    protected void initDialog(@NonNull final Dialog dialog) {

        dialog.setContentView(R.layout.fragment_enter_code);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens. That changes the scroll
        // view's height and fires the layout listener below.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap of more than 100 px between the root view and the scroll view is taken as
                // the keyboard being open. Scrolling to the bottom then keeps the enter button in
                // view.
                if (scrollView.getRootView().getHeight() - scrollView.getHeight() > 100) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
        final Button enterButton = (Button) dialog.findViewById(R.id.enter_btn);
        final EditText text = (EditText) dialog.findViewById(R.id.input_field);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The button state is recomputed on every edit from the same rule used at submit
                // time, so the button and the click check always agree.
                final String code = extractCode(text.getText());
                enterButton.setEnabled(code != null);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        enterButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String code = extractCode(text.getText());
                if (code != null) {
                    hideKeyboard();
                    ((AuthActivity) getActivity()).setCode(code);
                    // Disabling the button before dismissing stops a quick second tap from
                    // submitting the code again.
                    enterButton.setEnabled(false);
                    dismiss();
                }
            }
        });

        TextView agreement = (TextView) dialog.findViewById(R.id.agreement);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthActivity) getActivity()).showUserAgreementDialog();
            }
        });
    }

    /**
     * Returns the trimmed text only if it is 4 to 6 characters long and Integer.parseInt accepts
     * it, and null otherwise. For example, " 12345 " gives "12345", "123" gives null, and "12a4"
     * logs the NumberFormatException and gives null. Since parseInt accepts a leading sign, "-123"
     * is also returned.
     */
    private static String extractCode(final Editable text) {
        String code = null;
        if (text != null && !text.toString().equals("")) {

            final String result = text.toString().trim();
            // Both bounds are exclusive, so the valid lengths are 4, 5 and 6.
            if (result.length() > 3 && result.length() < 7) {
                try {
                    Integer.parseInt(result);
                    code = result;
                } catch (NumberFormatException e) {
                    Log.e("EnterCodeFragment", e);
                }
            }
        }

        return code;
    }

}

/*
 * Dialog for entering a phone number that regroups the input as the user types. Ten digits such as
 * 9161234567 are shown as "916 123-45-67". On submit it requires exactly that 13-character form,
 * strips the separators, prefixes "7" and passes the result to AuthActivity.setMsisdn. The back
 * key and keyboard handling come from EnterValueDialogFragment, and the host must be an
 * AuthActivity.
 */
package com.melnerel.authintlib;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class EnterMsisdnFragment extends EnterValueDialogFragment {

    @Override
    protected void initDialog(@NonNull final Dialog dialog) {

        dialog.setContentView(R.layout.fragment_enter_msisdn);
        final Button enterButton = (Button) dialog.findViewById(R.id.enter_btn);
        final ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollView.getRootView().getHeight() - scrollView.getHeight() > 100) { // if more than 100 pixels, its probably a keyboard...
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        final EditText text = (EditText) dialog.findViewById(R.id.input_field);
        text.addTextChangedListener(new TextWatcher() {

            // Holds the last formatted string written into the field, so the watcher can recognise
            // its own setText.
            private String previousText = "";

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Empty or blank input is left alone and does not reset previousText.
                if (s == null || s.toString().trim().equals("")) {
                    return;
                }

                // setText below fires onTextChanged again with the formatted text. This equality
                // check stops that nested call, so formatting does not recurse.
                if (previousText.equals(s.toString().trim())) {
                    return;
                }

                // Removing existing spaces and dashes first lets each edit be regrouped from plain
                // characters.
                String number = s.toString().trim().replace(" ", "").replace("-", "");
                StringBuilder sb = new StringBuilder();
                // Grouping is 3, 3, 2, then the rest. For example, 4 characters "9161" become "916
                // 1", 8 become "916 123-45" and 9 become "916 123-45-6". Three or fewer characters
                // are kept as they are.
                if (number.length() > 3) {

                    sb.append(number.substring(0, 3));
                    sb.append(" ");
                    if (number.length() > 6) {
                        sb.append(number.substring(3, 6));
                        sb.append("-");
                        if (number.length() > 8) {
                            sb.append(number.substring(6, 8));
                            sb.append("-");
                            sb.append(number.substring(8, number.length()));
                        } else {
                            sb.append(number.substring(6, number.length()));
                        }
                    } else {
                        sb.append(number.substring(3, number.length()));
                    }

                } else {
                    sb.append(number);
                }

                previousText = sb.toString();
                // Replacing the text moves the cursor, so the selection is set to the end of the
                // formatted string afterwards.
                text.setText(sb.toString());
                //update last position
                text.setSelection(previousText.length());
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        enterButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Exactly 13 characters matches the full formatted form of 10 characters plus one
                // space and two dashes. Any other length is ignored silently.
                if (text.getText() == null || text.getText().toString().equals("") || text.getText().toString().length() != 13) {
                    return;
                }
                hideKeyboard();
                // For example, "916 123-45-67" becomes "79161234567".
                String msisdn = "7" + text.getText().toString().replace(" ", "").replace("-", "");
                enterButton.setEnabled(false);
                ((AuthActivity) getActivity()).setMsisdn(msisdn);
                // The host can receive setMsisdn and move on immediately, so dismissal must not
                // throw if state has already been saved.
                dismissAllowingStateLoss();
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

}

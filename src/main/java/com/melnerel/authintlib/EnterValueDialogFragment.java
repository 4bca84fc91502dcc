/*
 * Base for the input dialogs. It builds a custom-styled dialog with no title, lets the subclass
 * fill it in initDialog, and intercepts the back key so that releasing it cancels authentication.
 * The dialog is kept in a field so that hideKeyboard can find the focused view, which means
 * hideKeyboard works only after onCreateDialog has run.
 */
package com.melnerel.authintlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.melnerel.authlib.AAuthActivity;

public abstract class EnterValueDialogFragment extends DialogFragment {

    private Dialog dialog;

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initDialog runs after requestWindowFeature because the no-title feature must be
        // requested before a subclass calls setContentView.
        initDialog(dialog);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Both the down and up back events are consumed, so the default handling never
                // dismisses the dialog, and cancelAuth runs once on release.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        cancelAuth();
                    }
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    protected abstract void initDialog(@NonNull Dialog dialog);

    protected void cancelAuth() {
        // If the host is not an AAuthActivity, nothing happens and the dialog stays open.
        if (getActivity() instanceof AAuthActivity) {
            ((AAuthActivity) getActivity()).close("auth_result", false, "ERROR_CODE", 99998);
        }
    }

    protected void hideKeyboard() {
        // With nothing focused there is no window token to hide from, so the call is skipped.
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

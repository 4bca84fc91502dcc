/*
 * A dialog with no title that shows the "text" argument. Its OK button dismisses the dialog and
 * then closes the host AuthActivity. It closes with the "error_code" argument under ERROR_CODE
 * when that value is zero or more. It closes with auth_result false when the value is negative or
 * missing, in which case it defaults to -1.
 */
package com.melnerel.authintlib;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InfoFragmentDialog extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_info_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dismissAllowingStateLoss();
            	int errorCode = getArguments().getInt("error_code", -1);
            	// For example, error_code 200 closes with ERROR_CODE 200, while -1 takes the
            	// auth_result false branch.
            	if (errorCode >= 0) {
	            	((AuthActivity)getActivity()).close("ERROR_CODE", errorCode);
            	} else {
	            	((AuthActivity)getActivity()).close("auth_result", false);
            	}
            }
        });

        ((TextView)dialog.findViewById(R.id.txt)).setText(getArguments().getString("text"));

        return dialog;
    }
}

/*
 * Consent dialog built from an inflated layout inside an AlertDialog. It shows a version label, an
 * underlined caption that opens the agreement dialog, a checkbox, and decline and accept buttons.
 * Decline calls setPermissionGranted(false) on the host AuthActivity. Accept calls
 * setPermissionGranted(true) only when the checkbox is ticked; otherwise it shows a toast and the
 * dialog stays open.
 */
package com.melnerel.authintlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class PermissionDialog extends DialogFragment {


	@Override
	@NonNull
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Passing a null parent is the usual way to inflate a view for AlertDialog.setView,
		// because the dialog supplies the container itself.
		final View view = inflater.inflate(R.layout.fragment_permission, null);
		
		final TextView checkbox_txt = (TextView) view.findViewById(R.id.checkbox_txt);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		final Button decline = (Button) view.findViewById(R.id.button1);
		final Button accept = (Button) view.findViewById(R.id.button2);

		TextView version = (TextView) view.findViewById(R.id.tvLibVersion);
		// The version label is a literal passed as the format argument of R.string.tvLibVersion.
		version.setText(getString(R.string.tvLibVersion, "1.7.6"));

		String text = getResources().getString(R.string.i_do_accept_agreement);
		SpannableString content = new SpannableString(text);
		// The underline spans the whole caption (0 to its length) and uses no span flags.
		content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
	    checkbox_txt.setText(content);

	    checkbox_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AuthActivity) getActivity()).showUserAgreementDialog();
			}
		});
		
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AuthActivity) getActivity()).setPermissionGranted(false);
				dismiss();
			}
		});

		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the checkbox ticked, accept does not report consent and does not
				// dismiss.
				if (checkbox.isChecked()) {
					((AuthActivity) getActivity()).setPermissionGranted(true);
					dismiss();
				} else {
					Toast.makeText(getActivity(), R.string.attention_toast_text, Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// This is called after create() but before the dialog is shown, which is when AlertDialog
		// sets up its window content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}

/*
 * Shows the agreement passed in the "agreement" argument inside a custom-styled dialog with no
 * title and a close button. If the string is a valid URL, the WebView loads it. Any other non-null
 * string is wrapped in a bare HTML body and loaded as inline data, and a null string leaves the
 * WebView blank.
 */
package com.melnerel.authintlib;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

public class AgreementFragment extends DialogFragment {

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_agreement);

        final TextView close = (TextView) dialog.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss, this still closes the dialog when the host's state has already
                // been saved, instead of throwing.
                dismissAllowingStateLoss();
            }
        });

        WebView wvAgreement = (WebView) dialog.findViewById(R.id.wvAgreementText);
        // getArguments() must be non-null here; AuthActivity.showUserAgreementDialog always sets a
        // bundle, though its "agreement" value may be null.
        String agreementText = getArguments().getString("agreement");
        if (agreementText != null) {
            if (URLUtil.isValidUrl(agreementText)) {
                wvAgreement.loadUrl(agreementText);
            } else {
                String mime = "text/html";
                String unencodedHtml = "<html><body>" + agreementText + "</body></html>";
                // With a null base URL the markup has no origin for relative links, and the
                // explicit UTF-8 encoding keeps non-ASCII agreement text intact.
                wvAgreement.loadDataWithBaseURL(null, unencodedHtml, mime, "UTF-8", null);
            }
        }

        return dialog;
    }

}

/*
 * Receives the outcome callbacks of the inherited authentication flow and turns each one into a
 * close call, carrying a result key and value, or into a dialog that asks the user for input. When
 * silentMode is set, the error and input paths close with an error code instead of prompting, and
 * the progress views are hidden. Input dialogs send their values back through setCode, setMsisdn
 * and setPermissionGranted. The agreement string from the launching intent is kept so every
 * agreement dialog opened from here shows the same text.
 */
package com.melnerel.authintlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnerel.authlib.AAuthActivity;
import com.melnerel.authlib.log.Log;

public class AuthActivity extends AAuthActivity {

    /**
     * These are custom result codes. RESULT_OK here hides the framework's Activity.RESULT_OK (-1),
     * so an unqualified RESULT_OK in this class means 100.
     */
    public static final int RESULT_OK = 100;
    public static final int RESULT_ERROR = 101;
    public static final int AUTH_ACTIVITY_CODE = 10000;

    private static final String TAG = "AuthActivity";
    
    /**
     * Read once in onCreate from the "agreement" extra and null if the extra is absent. It is
     * forwarded unchanged to each AgreementFragment.
     */
    private String agreement;

    @Override
    public void onGotMsisdn(@Nullable String msisdn) {
        Log.i(TAG, "onGotMsisdn: " + msisdn);
        close("auth_request_msisdn", RESULT_OK, "authorized_msisdn", msisdn);
    }

    @Override
    public void onCheckSubscriptionStatusError(String error) {
        Log.w(TAG, "onCheckSubscriptionStatusError error=" + error);
        // The error path reports the fixed status 6505 together with the message, whereas the
        // success path forwards whatever status it was given.
        close("subscription_status", 6505, "message", error);
    }

    @Override
    public void onCheckSubscriptionStatusSuccess(int errCode) {
        Log.w(TAG, "onCheckSubscriptionStatusSuccess status=" + errCode);
        // Only statuses 6507 and 6503 set IS_SUBSCRIBED; every status, including those two, is
        // still passed to close unchanged.
        if (errCode == 6507 || errCode == 6503) {
            IS_SUBSCRIBED = true;
        }
        close("subscription_status", errCode);
    }

    @Override
    public void onCheckTokenError(int errCode) {
        // In silent mode no dialog may appear, so the failure is returned at once as auth_result
        // false with the code. Otherwise showInfoDialog chooses a message, or for code 500 asks
        // for the number.
        if (silentMode) {
            close("auth_result", false, "ERROR_CODE", errCode);
        } else {
            showInfoDialog(errCode);
        }
    }

    @Override
    public void onCheckTokenSuccess() {
        Log.i(TAG, "onCheckTokenSuccess AUTH_RESULT_KEY=" + true);
        close("auth_result", true);
    }

    @Override
    public void onError(int code) {
        // This closes regardless of silentMode and reports RESULT_ERROR rather than false under
        // auth_result.
        close("auth_result", RESULT_ERROR, "ERROR_CODE", code);
    }

    @Override
    public void onAuthError(int code) {
        if (silentMode) {
            close("auth_result", false, "ERROR_CODE", code);
        } else {
            showInfoDialog(code);
        }
    }

    @Override
    public void onAuthSuccess() {
        // This only logs; it does not close the activity.
        Log.i(TAG, "ON_AUTH_SUCCESS");
    }

    @Override
    public void onNoCode() {
        Log.i(TAG, "ON_NO_CODE");
        showEnterCode();
    }

    @Override
    public void onRegistrationCannotFindMsisdn() {
        showEnterMsisdnDialog();
    }

    @Override
    public void onVerificationError() {
        Log.i(TAG, "ON_VERIFICATION_ERROR");
        showEnterCode();
    }

    @Override
    public void onVerificationSuccess() {
        Log.i(TAG, "ON_VERIFICATION_SUCCESS");
        // Verification success ends the flow with auth_result true, the same as
        // onCheckTokenSuccess.
        close("auth_result", true);
    }

    @Override
    public void onRegistrationError(int errCode) {
        Log.i(TAG, "ON_REGISTRATION_ERROR errCode=" + errCode);
        if (silentMode) {
            close("auth_result", false, "ERROR_CODE", errCode);
        } else {
            showInfoDialog(errCode);
        }
    }

    @Override
    public void onSubscriptionSuccess() {
        Log.i(TAG, "onSubscriptionSuccess");
        IS_SUBSCRIBED = true;
        close("subscription", RESULT_OK);
    }

    @Override
    public void onSubscriptionError(String error) {
        Log.i(TAG, "onSubscriptionError");
        close("subscription", RESULT_ERROR, "message", error);
    }

    @Override
    public void onUnsubscriptionSuccess() {
        IS_SUBSCRIBED = false;
        Log.i(TAG, "onUnsubscriptionSuccess");
        close("unsubscription", RESULT_OK);
    }

    @Override
    public void onUnsubscriptionError(String error) {
        Log.i(TAG, "onUnsubscriptionError");
        close("unsubscription", RESULT_ERROR, "message", error);
    }
    
    public String getAgreement() {
        return agreement;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);
        Window window = getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Together with the transparent background, these flags let touches and focus pass through
        // to whatever is behind the activity. The dialogs it shows are separate windows and still
        // take input.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        Intent intent = getIntent();
        agreement = intent.getStringExtra("agreement");
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        TextView tvProgress = (TextView) findViewById(R.id.progress_text);
        // In silent mode the spinner and its label are removed entirely (GONE), so the activity
        // shows nothing.
        if (silentMode) {
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
        }
        Log.v(TAG, "init");
    }

    /**
     * This is not gated by silentMode. It is reached from the agreement links in the code, number
     * and permission dialogs.
     */
    public void showUserAgreementDialog(){
        final AgreementFragment agreementFragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agreement", agreement);
        agreementFragment.setArguments(bundle);
        agreementFragment.show(getSupportFragmentManager(), "user_agreement");
    }

    private void showEnterMsisdnDialog() {
        if (silentMode) {
            // Silent mode cannot prompt for a number, so the flow ends with ERROR_CODE 99999.
            // showEnterCode does the same.
            close("ERROR_CODE", 99999);
        } else {
            final DialogFragment fragment = new EnterMsisdnFragment();
            fragment.show(getSupportFragmentManager(), "enter_msisdn");
        }
    }

    private void showEnterCode() {
        Log.i(TAG, "showEnterCode silentMode="  + silentMode);
        if (silentMode) {
            close("ERROR_CODE", 99999);
        } else {
            final Fragment fragment = new EnterCodeFragment();
            showFragment(fragment, "enter_code");
        }
    }

    /**
     * Codes 200 and 600 get specific messages, 500 switches to the number entry dialog without
     * showing any message, and any other code gets the generic message. For example, code 600
     * shows error_not_beeline_user, and InfoFragmentDialog's OK button later closes with
     * ERROR_CODE 600.
     */
    private void showInfoDialog(int errCode) {
        final String text;
        switch (errCode) {
            case 200:
                text = getResources().getString(R.string.error_user_not_found);
                break;
            case 500:
                showEnterMsisdnDialog();
                return;
            case 600:
                text = getResources().getString(R.string.error_not_beeline_user);
                break;
            default:
                text = getResources().getString(R.string.error_unknown);
                break;
        }
        Log.v(TAG, "showInfoDialog errCode = " + errCode);
        Log.i(TAG, ">>>>text = " + text);
        final InfoFragmentDialog fragmentDialog = new InfoFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putInt("error_code", errCode);
        fragmentDialog.setArguments(bundle);
        fragmentDialog.show(getSupportFragmentManager(), "info");
    }

    /**
     * If the activity was already destroyed, committing would fail, so the flow closes with
     * ERROR_CODE 99998 instead. commitAllowingStateLoss avoids the exception a plain commit throws
     * after state has been saved.
     */
    private void showFragment(final Fragment fragment, final String tag) {
        if (!wasDestroyed) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, tag);
            transaction.commitAllowingStateLoss();
        } else {
            close("ERROR_CODE", 99998);
        }
    }

    @Override
    public void showPermissionDialog() {
        final PermissionDialog dialog = new PermissionDialog();
        // Not cancelable, so the back key does not dismiss it and the user has to answer through
        // accept or decline.
        dialog.setCancelable(false);
        showFragment(dialog, "permission");
    }
}

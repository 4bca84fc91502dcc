/*
 * Runs an authorization flow configured entirely by launch-intent extras. onCreate reads the
 * extras, fills static fields of AuthHelper, and then does one of two things: it ends at once from
 * stored subscription data, or it starts the consent, phone-permission and helper-initialization
 * path. AuthHelper reports progress by posting numbered messages to the nested handler. While the
 * activity is started and not destroyed, that handler either starts the next helper request for
 * the chosen task type or calls one of the abstract callbacks a subclass implements. Subclasses
 * finish through the close overloads, which attach task extras and either broadcast the result
 * within the app package or set it as the activity result.
 */
package com.melnerel.authlib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.melnerel.authlib.log.Log;
import com.melnerel.authlib.oper.DynamicPermissionRequestManager;
import com.melnerel.authlib.oper.PrefsHelper;
import com.melnerel.authlib.oper.Utils;
import com.melnerel.statisticslib.Statistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply the result callbacks and showPermissionDialog. They end through close so that
 * the task type, token and optional number always reach the caller in the same form.
 */
public abstract class AAuthActivity extends AppCompatActivity {

    public static final String AUTH_REQUEST_MSISDN_KEY = "auth_request_msisdn";

    public static final String AUTH_SUBSCRIPTION_KEY = "subscription";
    public static final String AUTH_SUBSCRIPTION_STATUS_KEY = "subscription_status";

    public static final String AUTH_UNSUBSCRIPTION_KEY = "unsubscription";

    public static final String BROADCAST_ACTION = "com.melnerel.authlib.AUTH_RESULT";
    public static final String AUTH_RESULT_PARAM_AUTHORIZED_MSISDN = "authorized_msisdn";
    public static final String AUTH_RESULT_KEY = "auth_result";
    public static final String PARAM_BOOL_SHOULD_RETURN_AUTHORIZED_MSISDN = "should_return_authorized_msisdn";

    public static final String ERROR_CODE = "ERROR_CODE";

    /**
     * Trust window in days, used when the launch intent has no days_of_unchecked_success extra.
     */
    private static int defaultDaysOfUncheckedSuccess = 5;

    /**
     * The task type decides which helper request the handler starts after a token is obtained
     * (9003) or checked (9009). onCreate falls back to AUTH_ONLY when the extra is absent.
     */
    public static final int TASK_TYPE_AUTH_ONLY = 8900;
    public static final int TASK_TYPE_AUTH_AND_SUBSCRIBE = 8901;
    public static final int TASK_TYPE_AUTH_AND_CHECK_SUBSCRIPTION_STATUS = 8902;
    public static final int TASK_TYPE_AUTH_AND_UNSUBSCRIBE = 8903;
    public static final int TASK_TYPE_GET_MSISDN = 8904;

    /**
     * Process-wide outcome of the offline decision in onCreate: false when status cannot be
     * checked and the trust window has lapsed, true when the window still covers a stored
     * subscription. The online paths shown here do not set it.
     */
    public static boolean IS_SUBSCRIBED;

    private AuthHelper authHelper;
    private PrefsHelper prefsHelper;

    /**
     * These initializers are overwritten in onCreate. orderingChannel becomes null when
     * ordering_channel is absent, because getStringExtra has no default.
     */
    private int taskType = TASK_TYPE_AUTH_ONLY;
    private String preferencesStorageName;
    private String subscribeMsisdn;
    private String unsubscribeMsisdn;
    private String orderingChannel = "AppAndroid";
    private int confirmationType = 9502;
    private int daysOfUncheckedSuccess = defaultDaysOfUncheckedSuccess;
    protected boolean silentMode = false;
    /**
     * Cleared when onCreate has already closed from stored status, so the agreement and permission
     * path is skipped.
     */
    private boolean proceed = false;
    /**
     * wasDestroyed and isActive gate the handler: messages arriving while the activity is stopped,
     * or after onDestroy, are not dispatched.
     */
    protected boolean wasDestroyed = false;
    protected boolean isActive = false;
    protected boolean returnAuthorizedMsisdn = false;

    /**
     * Set from message 9018. It is added to the result intent only when returnAuthorizedMsisdn is
     * also true.
     */
    protected String authorizedMsisdn;
    /**
     * Holds the status from message 9012 while the number is still being fetched, so the 9018
     * branch can report it. 6502 is only the starting value.
     */
    private int subscriptionStatus = 6502;
    private AuthActivityHandler activityHandler;

    /**
     * Event handler when user grants some permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper received the permission manager in requestPhonePermission, so the user's
        // answer is passed on for it to continue.
        authHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent string extras yield null here. Absent int and boolean extras take the defaults
        // written in each call.
        String flurryApiKey = getIntent().getStringExtra("flurry_id");
        String googleAnalyticsId = getIntent().getStringExtra("google_analytics_id");
        preferencesStorageName = getIntent().getStringExtra("preferences_storage_name");
        taskType = getIntent().getIntExtra("task_type", TASK_TYPE_AUTH_ONLY);
        String clientId = getIntent().getStringExtra("client_id");
        String clientSecret = getIntent().getStringExtra("client_secret");
        subscribeMsisdn = getIntent().getStringExtra("beenumber_to_subscribe");
        unsubscribeMsisdn = getIntent().getStringExtra("beenumber_to_unsubscribe");
        orderingChannel = getIntent().getStringExtra("ordering_channel");
        confirmationType = getIntent().getIntExtra("confirmation_type", 9502);
        daysOfUncheckedSuccess = getIntent().getIntExtra("days_of_unchecked_success", AAuthActivity.defaultDaysOfUncheckedSuccess);
        boolean forceCheckStatus = getIntent().getBooleanExtra("force_check_status", true);
        silentMode = getIntent().getBooleanExtra("silent_mode", false);
        // These AuthHelper fields are static, so each launch overwrites values that every helper
        // instance sees.
        AuthHelper.appName = getIntent().getStringExtra("app_name");
        returnAuthorizedMsisdn = getIntent().getBooleanExtra(AAuthActivity.PARAM_BOOL_SHOULD_RETURN_AUTHORIZED_MSISDN, false);
        AuthHelper.appPackage = getApplicationContext().getPackageName();
        AuthHelper.appVersion = getAppVersion();
        AuthHelper.androidVersion = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        boolean showLogs = getIntent().getBooleanExtra("show_logs", false);
        Log.enableLogs(showLogs);

        // enable Statistics
        Statistics.getInstance().init(flurryApiKey, googleAnalyticsId, getApplicationContext());

        // The handler holds this activity only weakly. The helper posts its results there, and
        // both are rebuilt on every onCreate.
        activityHandler = new AuthActivityHandler(this);
        authHelper = new AuthHelper(activityHandler, this);

        // init LibraryConfiguration (only once)
        if (!authHelper.initialized) {
            authHelper.login = clientId;
            authHelper.password = clientSecret;
            authHelper.initialized = true;
            authHelper.preferencesName = preferencesStorageName;
        }

        // Same storage name the handler later uses when it saves token dates.
        prefsHelper = new PrefsHelper(this, preferencesStorageName);


        proceed = true;
        // Offline outcomes for the status task. With no internet, a stored subscriber still inside
        // the trust window gets 6507 and IS_SUBSCRIBED true, and anyone else gets 6500. With
        // internet, forceCheckStatus false plus no stored subscription also gives 6500. Every
        // other case goes online.
        if (taskType == AAuthActivity.TASK_TYPE_AUTH_AND_CHECK_SUBSCRIPTION_STATUS) {
            boolean hasInternet = new Utils().checkInternetConnection(this);
            Log.i("AAuthActivity", "internet=" + hasInternet + " , helper.getStoredSubscriptionStatus()=" + authHelper.isSubscribed());
            if ((!forceCheckStatus && !authHelper.isSubscribed()) || !hasInternet) {
                // No Internet
                Log.i("AAuthActivity", "no internet  isTrustablePeriodInProgress() = " + isTrustablePeriodInProgress2());
                // If hasInternet is true here, the outer test passed only through the
                // forceCheckStatus clause, and that case is answered as not subscribed without
                // consulting the trust window.
                if (hasInternet || !isTrustablePeriodInProgress2()) {
                    IS_SUBSCRIBED = false;
                    close(AAuthActivity.AUTH_SUBSCRIPTION_STATUS_KEY, 6500);
                    Log.i("AAuthActivity", "no internet cannot check status");
                    proceed = false;
                } else {
                    IS_SUBSCRIBED = true;
                    close(AAuthActivity.AUTH_SUBSCRIPTION_STATUS_KEY, 6507);
                    proceed = false;
                }
            }
        }
        // When agreement was stored earlier, the flow goes straight to the permission check.
        // Without it, silent mode cannot show a dialog, so it closes with 99999.
        if (proceed) { // if should proceed and ask use usual way
            if (prefsHelper.getUserAgreedAgreement()) {
                requestPhonePermission();
            } else { // ask user to grant personal usage allowance or close silently
                if (!silentMode) {
                    showPermissionDialog();
                } else {
                    close(AAuthActivity.ERROR_CODE, 99999);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // isActive is true only between onStart and onStop, the span in which the handler
        // dispatches messages.
        Statistics.getInstance().open(this);
        isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        Statistics.getInstance().close(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The helper is closed before wasDestroyed is set. Any message handled afterwards takes
        // the handler's closed-activity branch.
        authHelper.close();
        wasDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marker entry stored with every saved state
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    // ----------------------------------------------------------------------------
    // Methods, that must be overrided by caller to proceed result
    // ----------------------------------------------------------------------------


    public abstract void onVerificationError();

    public abstract void onVerificationSuccess();

    /**
     * Called from message 9018 for TASK_TYPE_GET_MSISDN. The value is null when that message
     * carried no msisdn entry.
     */
    public abstract void onGotMsisdn(@Nullable String authorizedMsisdn);

    public abstract void onNoCode();

    public abstract void onError(int errorCode);

    public abstract void onRegistrationCannotFindMsisdn();

    public abstract void onRegistrationError(int errorCode);

    public abstract void onAuthSuccess();

    public abstract void onAuthError(int errorCode);

    public abstract void onCheckTokenSuccess();

    public abstract void onCheckTokenError(int errorCode);

    /**
     * Receives the status straight from message 9012, or the saved subscriptionStatus when the
     * number had to be fetched first.
     */
    public abstract void onCheckSubscriptionStatusSuccess(int status);

    public abstract void onCheckSubscriptionStatusError(String error);

    public abstract void onSubscriptionSuccess();

    public abstract void onSubscriptionError(String msg);

    public abstract void onUnsubscriptionSuccess();

    public abstract void onUnsubscriptionError(String msg);

    // ----------------------------------------------------------------------------


    /**
     * @return current application versionName
     */
    private String getAppVersion() {
        // Returns an empty string when the package lookup throws, after logging the exception.
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AAuthActivity", e);
        }
        return "";
    }


    // ----------------------------------------------------------------------------
    // Customized methods for closing activity. Do not use setResult and finish in caller activities directly, use those methods.
    // ----------------------------------------------------------------------------

    private void sendResult(Intent intent) {
        // Every close overload ends here, so the no-SMS timer is stopped on every exit path before
        // finish.
        authHelper.stopNoSmsTimer();
        Log.w("AAuthActivity", "sendResult silentMode=" + silentMode);
        // Silent mode sends the result as a broadcast limited to this package by setPackage.
        // Otherwise the result becomes the activity result, always with RESULT_OK even for error
        // codes, so callers must read the extras to tell outcomes apart.
        if (silentMode) {
            intent.setAction(BROADCAST_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            Log.w("AAuthActivity", "sendResult broadcast sent");
        } else {
            Log.w("AAuthActivity", "sendResult resultCode=" + RESULT_OK);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void requestPhonePermission() {
        // Only READ_PHONE_STATE is listed. The loop keeps the entries that are not yet granted.
        ArrayList<String> messagePermissions = new ArrayList<>(Collections.singletonList(Manifest.permission.READ_PHONE_STATE));

        ArrayList<String> permissionsToCheck = new ArrayList<>();
        for (String permission : messagePermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToCheck.add(permission);
            }
        }

        // When everything is granted, the helper starts without a manager. Otherwise the manager
        // is built from the full list, not only the missing entries, and the helper drives the
        // request.
        if (permissionsToCheck.size() == 0) {
            authHelper.init((DynamicPermissionRequestManager) null);
            return;
        } else {
            // Do not have permissions, request them now
            DynamicPermissionRequestManager manager = new
                    DynamicPermissionRequestManager(
                    AAuthActivity.this, messagePermissions,
                    getString(R.string.msg_system_persmissions_request_explanation));
            authHelper.init(manager);
        }
    }

    /**
     * The answer is stored first, so a yes lets the next launch skip the dialog. A no closes with
     * 99999, the same code onCreate uses when silent mode cannot ask.
     */
    public void setPermissionGranted(boolean granted) {
        prefsHelper.saveUserAgreedAgreement(granted);
        if (granted) {
            String flurryEventType = "Auth. Разрешение на отправку персональных данных";
            String flurryEventParam1 = "Согласие пользователя";
            String flurryEventParam2 = "Разрешено";
            requestPhonePermission(); // CONTINUE in same manner as if permission dialog was shown first time
            Statistics.getInstance().log(flurryEventType, flurryEventParam1, flurryEventParam2);
        } else {
            close(AAuthActivity.ERROR_CODE, 99999); // SILENTLY STOP this activity, became useless now
            String flurryEventType = "Auth. Разрешение на отправку персональных данных";
            String flurryEventParam1 = "Согласие пользователя";
            String flurryEventParam2 = "Отказано";
            Statistics.getInstance().log(flurryEventType, flurryEventParam1, flurryEventParam2);
        }
    }

    /**
     * Called from onCreate when no agreement is stored and silent mode is off.
     * setPermissionGranted is the shown way to resume from it.
     */
    public abstract void showPermissionDialog();

    /**
     * Each overload builds a new intent, skips any extra whose name is null, adds the task extras,
     * and hands off to sendResult, which finishes the activity.
     */
    public void close(String extraName, boolean extraValue) {
        Intent intent = new Intent();
        if (extraName != null) {
            intent.putExtra(extraName, extraValue);
        }
        putTaskExtras(intent);
        sendResult(intent);
    }

    public void close(String extraName1, boolean extraValue1, String extraName2, int extraValue2) {
        Intent intent = new Intent();
        if (extraName1 != null) {
            intent.putExtra(extraName1, extraValue1);
        }
        if (extraName2 != null) {
            intent.putExtra(extraName2, extraValue2);
        }
        putTaskExtras(intent);
        sendResult(intent);
    }

    public void close(String extraName, int extraValue) {
        Intent intent = new Intent();
        if (extraName != null) {
            intent.putExtra(extraName, extraValue);
        }
        putTaskExtras(intent);
        sendResult(intent);
    }

    public void close(String extraName1, int extraValue1, String extraName2, String extraValue2) {
        Intent intent = new Intent();
        if (extraName1 != null) {
            intent.putExtra(extraName1, extraValue1);
        }
        if (extraName2 != null) {
            intent.putExtra(extraName2, extraValue2);
        }
        putTaskExtras(intent);
        sendResult(intent);
    }

    public void close(String extraName1, int extraValue1, String extraName2, int extraValue2) {
        Intent intent = new Intent();
        if (extraName1 != null) {
            intent.putExtra(extraName1, extraValue1);
        }
        if (extraName2 != null) {
            intent.putExtra(extraName2, extraValue2);
        }
        putTaskExtras(intent);
        sendResult(intent);
    }

    /**
     * task_type and token go into every result, error closes included, so the caller can tell
     * which request ended.
     */
    private void putTaskExtras(@NonNull Intent intent) {
        intent.putExtra("task_type", taskType);
        intent.putExtra("token", authHelper.token);
        if (returnAuthorizedMsisdn && authorizedMsisdn != null) {
            intent.putExtra(AAuthActivity.AUTH_RESULT_PARAM_AUTHORIZED_MSISDN, authorizedMsisdn);
        }
    }

    public void setMsisdn(String msisdn) {
        authHelper.setMsisdn(msisdn);
    }

    public void setCode(String code) {
        authHelper.setCode(code);
    }

    /**
     * Example with the default window of 5: a check stored 4.9 days ago truncates to 4 days and
     * counts as trusted, while 5.0 days gives 5 and does not. The window applies only when a
     * subscription was stored.
     */
    private boolean isTrustablePeriodInProgress2() {
        // Between registration and successful identification period was defined in AAuthActivity.daysOfUncheckedSuccess
        // in this period any errors when checking token is not critical and is treated as success
        long lastCheckDate = prefsHelper.getLastCheckStatusDate();
        Log.i("AAuthActivity", "no internet prefs.wasSubscribed()=" + prefsHelper.wasSubscribed());
        if (prefsHelper.wasSubscribed()) {// only in case of successful registration
            Log.i("AAuthActivity", "no internet lastCheckDate=" + String.valueOf(lastCheckDate));
            // Integer division truncates, so a partial day never counts toward the limit.
            long daysSinceLastCheck = (System.currentTimeMillis() - lastCheckDate) / 24 / 60 / 60 / 1000; // 24h/60m/60s/1000ms
            if (daysSinceLastCheck < daysOfUncheckedSuccess) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static nested class with a weak reference, so queued messages do not keep the activity
     * alive. Once the activity is collected, messages do nothing.
     */
    static final class AuthActivityHandler extends Handler {
        private final WeakReference<AAuthActivity> activityRef;

        AuthActivityHandler(AAuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            AAuthActivity activity = activityRef.get();

            if (activity != null) {
                // Messages are dispatched only while the activity is started and not destroyed.
                // Any message outside that span closes it with 99998.
                if (!activity.wasDestroyed && activity.isActive) {
                    // 9001 only logs, and the flow goes on with the next message from the helper.
                    if (msg.what == 9001) {
                        Log.i("AAuthActivity", "ON_REGISTRATION_SUCCESS");
                    } else if (msg.what == 9000) {
                        activity.onRegistrationError(msg.getData().getInt("error_code"));

                    } else if (msg.what == 9003) {
                        PrefsHelper prefsHelper = new PrefsHelper(activity, activity.preferencesStorageName);
                        prefsHelper.saveLastGetTokenDate(System.currentTimeMillis());
                        // When returnAuthorizedMsisdn is set, the success callback waits until
                        // message 9018 brings the number.
                        if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_ONLY) {
                            if (activity.returnAuthorizedMsisdn) {
                                activity.authHelper.requestMsisdn();
                            } else {
                                activity.onVerificationSuccess();
                            }
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_CHECK_SUBSCRIPTION_STATUS) {
                            activity.authHelper.checkSubscriptionStatus(activity.subscribeMsisdn, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_SUBSCRIBE) {
                            activity.authHelper.subscribe(activity.subscribeMsisdn, activity.orderingChannel, activity.confirmationType, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_UNSUBSCRIBE) {
                            activity.authHelper.unsubscribe(activity.unsubscribeMsisdn, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_GET_MSISDN) {
                            activity.authHelper.requestMsisdn();
                        }

                    } else if (msg.what == 9002) {
                        activity.onVerificationError();

                    } else if (msg.what == 9004) {
                        activity.onRegistrationCannotFindMsisdn();

                    } else if (msg.what == 9007) {
                        activity.onAuthSuccess();

                    } else if (msg.what == 9008) {
                        activity.onAuthError(msg.getData().getInt("error_code"));

                    } else if (msg.what == 9009) {
                        PrefsHelper prefsHelper = new PrefsHelper(activity, activity.preferencesStorageName);
                        prefsHelper.saveLastGetTokenDate(System.currentTimeMillis());
                        Log.i("AAuthActivity", "ON_CHECK_TOKEN_SUCCESS taskType=" + activity.taskType);
                        if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_ONLY) {
                            if (activity.returnAuthorizedMsisdn) {
                                activity.authHelper.requestMsisdn();
                            } else {
                                activity.onCheckTokenSuccess();
                            }
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_CHECK_SUBSCRIPTION_STATUS) {
                            activity.authHelper.checkSubscriptionStatus(activity.subscribeMsisdn, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_SUBSCRIBE) {
                            activity.authHelper.subscribe(activity.subscribeMsisdn, activity.orderingChannel, activity.confirmationType, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_AUTH_AND_UNSUBSCRIBE) {
                            activity.authHelper.unsubscribe(activity.unsubscribeMsisdn, activity.activityHandler);
                        } else if (activity.taskType == AAuthActivity.TASK_TYPE_GET_MSISDN) {
                            activity.authHelper.requestMsisdn();
                        }

                    } else if (msg.what == 9010) {
                        activity.onCheckTokenError(msg.getData().getInt("error_code"));

                    } else if (msg.what == 9005) {
                        activity.onError(1);

                    } else if (msg.what == 9006) {
                        String code = (String) msg.getData().get("code");

                        AuthHelper helper = activity.authHelper;
                        helper.stopNoSmsTimer();
                        if (helper.smsReceiver != null) {
                            helper.context.unregisterReceiver(helper.smsReceiver);
                            helper.smsReceiver = null;
                        }

                        String flurryEventType = "Auth. Ожидание sms с кодом подтверждения";
                        String flurryEventParam1 = "Результат";
                        String flurryEventParam2 = "Получено";
                        Statistics.getInstance().log(flurryEventType, flurryEventParam1, flurryEventParam2);
                        // A null or empty code skips verify, but the helper is still closed.
                        if (code != null) {
                            if (code.length() != 0) {
                                helper.verify(code);
                            }
                        }
                        helper.close();
                    } else if (msg.what == 9011) {
                        Log.i("AAuthActivity", "AuthHelper.NO_CODE");
                        activity.onNoCode();
                    } else if (msg.what == 9012) {
                        // The status is kept on the activity when the number must be fetched
                        // first, and it is reported later from the 9018 branch.
                        int status = msg.getData().getInt("status");
                        if (activity.returnAuthorizedMsisdn) {
                            activity.subscriptionStatus = status;
                            activity.authHelper.requestMsisdn();
                        } else {
                            activity.onCheckSubscriptionStatusSuccess(status);
                        }

                    } else if (msg.what == 9013) {
                        activity.onCheckSubscriptionStatusError(msg.getData().getString("message"));

                    } else if (msg.what == 9014) {
                        if (activity.returnAuthorizedMsisdn) {
                            activity.authHelper.requestMsisdn();
                        } else {
                            activity.onSubscriptionSuccess();
                        }

                    } else if (msg.what == 9015) {
                        activity.onSubscriptionError(msg.getData().getString("message"));

                    } else if (msg.what == 9016) {
                        if (activity.returnAuthorizedMsisdn) {
                            activity.authHelper.requestMsisdn();
                        } else {
                            activity.onUnsubscriptionSuccess();
                        }

                    } else if (msg.what == 9017) {
                        activity.onUnsubscriptionError(msg.getData().getString("message"));

                    } else if (msg.what == 9018) {
                        // 9018 ends every chain that waited for the number, with the callback
                        // chosen by task type. AUTH_ONLY therefore reports onCheckTokenSuccess
                        // even when the token came through 9003.
                        activity.authorizedMsisdn = msg.getData().getString("msisdn");
                        switch (activity.taskType) {
                            case AAuthActivity.TASK_TYPE_AUTH_ONLY:
                                activity.onCheckTokenSuccess();
                                break;

                            case AAuthActivity.TASK_TYPE_AUTH_AND_CHECK_SUBSCRIPTION_STATUS:
                                activity.onCheckSubscriptionStatusSuccess(activity.subscriptionStatus);
                                break;

                            case AAuthActivity.TASK_TYPE_AUTH_AND_SUBSCRIBE:
                                activity.onSubscriptionSuccess();
                                break;

                            case AAuthActivity.TASK_TYPE_AUTH_AND_UNSUBSCRIBE:
                                activity.onUnsubscriptionSuccess();
                                break;

                            case AAuthActivity.TASK_TYPE_GET_MSISDN:
                                activity.onGotMsisdn(activity.authorizedMsisdn);
                                break;
                        }
                    }
                } else { // activity was stopped or destroyed
                    // The message is dropped rather than retried, and the activity ends with
                    // 99998.
                    activity.close(AAuthActivity.ERROR_CODE, 99998);
                    Log.w("AAuthActivity", "Cancel processing message due to activity is closed. msg = " + msg.what);
                }
            }
        }
    }
}

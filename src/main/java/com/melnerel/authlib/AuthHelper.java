/*
 * Runs a phone-based sign-in flow: it identifies the device by IMSI or MSISDN, registers or
 * authorizes it through NetTalker, waits for an SMS code, verifies that code into a token kept
 * through PrefsHelper, and uses the token for subscription calls. Network steps run on new
 * background threads and report only by posting the integer message codes below to a Handler, with
 * extras such as error_code, status, message or msisdn. init starts the flow. Registration or
 * authorization success starts the SMS receiver, and setCode passes the code to verify. The static
 * authMethod and cachedMsisdn carry state between these steps.
 */
package com.melnerel.authlib;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.melnerel.authlib.log.Log;
import com.melnerel.authlib.net.NetTalker;
import com.melnerel.authlib.oper.DynamicPermissionRequestManager;
import com.melnerel.authlib.oper.PrefsHelper;
import com.melnerel.authlib.oper.Utils;
import com.melnerel.statisticslib.Statistics;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity yet is built directly with a Handler and a Context. That context
 * field, not the activity, serves permission checks, telephony and receiver registration, and
 * onRequestPermissionsResult is the only activity method it overrides.
 */
public class AuthHelper extends AppCompatActivity {
    /**
     * Codes posted through utils.sendMsg to the flow Handler or to a reply Handler. The error
     * variants for registration, verification, authorization and token checks carry the server
     * code under error_code, and subscription replies may carry status or message.
     */
    public static final int ON_REGISTRATION_ERROR = 9000;
    public static final int ON_REGISTRATION_SUCCESS = 9001;
    public static final int ON_VERIFICATION_ERROR = 9002;
    public static final int ON_VERIFICATION_SUCCESS = 9003;
    public static final int REGISTRATION_NO_MSISDN = 9004;
    public static final int ON_ERROR = 9005;
    public static final int SMS_RECEIVED = 9006;
    public static final int ON_AUTH_SUCCESS = 9007;
    public static final int ON_AUTH_ERROR = 9008;
    public static final int ON_CHECK_TOKEN_SUCCESS = 9009;
    public static final int ON_CHECK_TOKEN_ERROR = 9010;
    public static final int NO_CODE = 9011;
    public static final int ON_CHECK_SUBSCRIPTION_STATUS_SUCCESS = 9012;
    public static final int ON_CHECK_SUBSCRIPTION_STATUS_ERROR = 9013;
    public static final int ON_SUBSCRIPTION_REQUEST_SUCCESS = 9014;
    public static final int ON_SUBSCRIPTION_REQUEST_ERROR = 9015;
    public static final int ON_UNSUBSCRIPTION_SUCCESS = 9016;
    public static final int ON_UNSUBSCRIPTION_ERROR = 9017;
    /**
     * Passed unchanged from subscribe to NetTalker.subscribe.
     */
    public static final int CONFIRMATION_TYPE_NONE = 9500;
    public static final int CONFIRMATION_TYPE_FORM = 9501;
    public static final int CONFIRMATION_TYPE_SMS = 9502;
    /**
     * Compared with ServerAnswer.errorCode. register branches on USER_EXISTS,
     * INAPPROPRIATE_IMSI_FORMAT and CANNOT_FIND_MSISDN, init clears the token on WRONG_TOKEN, and
     * getErrorText turns several of them into statistics text.
     */
    public static final int ERROR_CODE_UNKNOWN = 1;
    public static final int ERROR_CODE_INAPPROPRIATE_MSISDN_FORMAT = 500;
    public static final int ERROR_CODE_NOT_BEELINE_USER = 600;
    public static final int ERROR_CODE_USER_NOT_FOUND = 200;
    public static final int ERROR_CODE_UNKNOWN_LOGIN_OR_PASSWORD = 700;
    public static final int ERROR_CODE_USER_EXISTS = 1000;
    public static final int ERROR_CODE_WRONG_CODE = 1500;
    public static final int ERROR_CODE_WRONG_TOKEN = 1700;
    public static final int ERROR_CODE_CANNOT_FIND_MSISDN = 1800;
    public static final int ERROR_CODE_SERVICE_NOT_AVAILABLE = 1900;
    public static final int ERROR_CODE_INAPPROPRIATE_IMSI_FORMAT = 2000;
    public static final int ERROR_CODE_WAIT_FOR_SERVER_DELAY = 2200;
    public static final int ERROR_USER_CANCELLED_AUTH = 99998;
    public static final int ERROR_CODE_NO_USER_PERMISSION = 99999;
    public static final int ERROR_CODE_SILENT_MODE_ERROR = 8888;
    /**
     * Stored in authMethod. They choose which identifier kind register and authorize send, and
     * whether verify labels cachedMsisdn as imsi or msisdn.
     */
    public static final int METHOD_IMSI = 85400;
    public static final int METHOD_MSISDN = 85401;
    /**
     * parseSubscriptionStatus yields NA, ACTIVE, TEMPORARY_BLOCKED, NONE or, for any other text,
     * STATUS_NO_DATA. checkSubscriptionStatus stores a subscribed flag only for NA, ACTIVE,
     * BLOCKED and NONE.
     */
    public static final int STATUS_NO_DATA = 6500; // no subscription data available
    public static final int STATUS_NONE = 6501; // no subscription
    public static final int STATUS_NA = 6502; // not available
    public static final int STATUS_ACTIVE = 6503; // active
    public static final int STATUS_BLOCKED = 6504; // temporarily blocked
    public static final int STATUS_ERROR = 6505; //error
    public static final int TRUSTABLE_PERIOD = 6507;
    /**
     * isBeeline compares these with the MCC and MNC parsed from the network operator code.
     */
    public static final int RU_MCC = 250;
    public static final int BEELINE_MNC = 99;
    public static String appName;
    public static String appVersion;
    public static String appPackage;
    public static String androidVersion;
    /**
     * Sent with requestMissingPermissions and matched in onRequestPermissionsResult to resume with
     * registration or with authorization.
     */
    protected static final int PERMISSIONS_REQUEST_CODE_BEFORE_REGISTER = 100;
    protected static final int PERMISSIONS_REQUEST_CODE_BEFORE_AUTHORIZE = 101;

    /**
     * Names and values given to Statistics.log. These labels are only sent as event data and drive
     * no branching here.
     */
    public static final String FLURRY_EVENT_TYPE__REGISTRATION = "Auth. Регистрация";
    public static final String FLURRY_EVENT_TYPE__VERIFICATION = "Auth. Верификация";
    public static final String FLURRY_EVENT_TYPE__AUTHORIZATION = "Auth. Авторизация";
    public static final String FLURRY_EVENT_TYPE__GET_IMSI = "Auth. Определение IMSI";
    public static final String FLURRY_EVENT_TYPE__GET_MSISDN = "Auth. Определение MSISDN";
    public static final String FLURRY_EVENT_TYPE__REGISTRATION_IMSI = "Auth. Регистрация по IMSI";
    public static final String FLURRY_EVENT_TYPE__REGISTRATION_MSISDN = "Auth. Регистрация  по MSISDN";
    public static final String FLURRY_EVENT_TYPE__CHECK_TOKEN = "Auth. Получение информации по токену";
    public static final String FLURRY_EVENT_TYPE__WAIT_FOR_SMS = "Auth. Ожидание sms с кодом подтверждения";
    public static final String FLURRY_EVENT_TYPE__USER_AGREEMENT = "Auth. Разрешение на отправку персональных данных";
    public static final String FLURRY_PARAM__AUTHORIZATION_METHOD = "Метод авторизации";
    public static final String FLURRY_PARAM__REGISTRATION_METHOD = "Метод регистрации";
    public static final String FLURRY_PARAM_VALUE__IMSI = "IMSI";
    public static final String FLURRY_PARAM_VALUE__MSISDN = "MSISDN";
    public static final String FLURRY_PARAM__RESULT = "Результат";
    public static final String FLURRY_PARAM_VALUE__SUCCESS = "Успешно";
    public static final String FLURRY_PARAM_VALUE__ERROR = "Не удалось";
    public static final String FLURRY_PARAM_VALUE__GOT_SMS = "Получено";
    public static final String FLURRY_PARAM_VALUE__NO_SMS = "Не пришло sms";
    public static final String FLURRY_PARAM__PERMISSION = "Согласие пользователя";
    public static final String FLURRY_PARAM_VALUE__DECLINED = "Отказано";
    public static final String FLURRY_PARAM_VALUE__GRANTED = "Разрешено";
    /**
     * Each text starts with a space because getErrorText output is appended directly to
     * FLURRY_PARAM_VALUE__ERROR.
     */
    public static final String FLURRY_ERROR_TEXT__UNKNOWN = " Пользователь не найден";
    public static final String FLURRY_ERROR_TEXT__INAPPROPRIATE_MSISDN_FORMAT = " Неверный формат msisdn";
    public static final String FLURRY_ERROR_TEXT__ERROR_CODE_NOT_BEELINE_USER = " Пользователь не является абонентом Beeline";
    public static final String FLURRY_ERROR_TEXT__USER_NOT_FOUND = " Пользователь не найден";
    public static final String FLURRY_ERROR_TEXT__UNKNOWN_LOGIN_OR_PASSWORD = " Неверный логин или пароль";
    public static final String FLURRY_ERROR_TEXT__USER_EXISTS = " Пользователь уже существует";
    public static final String FLURRY_ERROR_TEXT__WRONG_CODE = " Неверный код подтверждения";
    public static final String FLURRY_ERROR_TEXT__WRONG_TOKEN = " Неверный токен";
    public static final String FLURRY_ERROR_TEXT__CANNOT_FIND_MSISDN = " msisdn по imsi не найден";
    public static final String FLURRY_ERROR_TEXT__INAPPROPRIATE_IMSI_FORMAT = " Неверный формат imsi";
    /**
     * Phase values written to currentStatus as each step starts; close resets it to STATUS_IDLE.
     */
    public static final int STATUS_IDLE = 54000;
    public static final int STATUS_REGISTERING = 54001;
    public static final int STATUS_AUTHORIZING = 54002;
    public static final int STATUS_VERIFYING = 54003;
    public static final int STATUS_CHECKING_TOKEN = 54004;
    /**
     * Static, so one value is shared by every instance. It is written by startRegistration,
     * setMsisdn, authorize and the IMSI-format retry, and read by verify, getMsisdn and
     * requestMsisdn.
     */
    private static int authMethod = METHOD_IMSI;
    /**
     * Volatile because worker threads and close write it from different threads.
     */
    private static volatile int currentStatus = STATUS_IDLE;
    /**
     * Loaded by init and replaced after verify succeeds. Subscription calls send it, and while it
     * is null requestMsisdn answers with a null number.
     */
    String token = null;
    /**
     * Set by AAuthActivity once it has passed the client id, secret and preferences name.
     */
    boolean initialized;
    /**
     * One instance serves every call of this helper except getMsisdnFromServer, which builds its
     * own.
     */
    private NetTalker netTalker = new NetTalker();
    Context context;
    /**
     * Every PrefsHelper built here uses this name, so it must be set before init or isSubscribed.
     */
    String preferencesName;
    String login;
    String password;
    /**
     * Non-null while registered with context. startSmsReceiver sets it on registration and close
     * unregisters and clears it, so a second start does not register a second receiver.
     */
    SmsReceiver smsReceiver;
    /**
     * Static and shared by all instances. It holds the IMSI after detectAuthMethod finds one, or
     * the device or typed number for METHOD_MSISDN. register, authorize and verify send whichever
     * it holds.
     */
    static String cachedMsisdn;
    boolean tokenRequested = false;
    private Handler handler;
    private PrefsHelper prefsHelper;

    private Utils utils = new Utils();
    /**
     * Sends NO_CODE after 30 s (1000 * 30 ms) unless stopNoSmsTimer interrupts it first. A Thread
     * can be started only once, so startSmsReceiver runs this task on a new Thread each time.
     */
    private final Runnable noSmsTimerTask = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("WAIT", "Thread start");
                Thread.sleep(1000 * 30);
                utils.sendMsg(handler, NO_CODE);
                Log.i("WAIT", "Thread fin - NO SMS");
                Statistics.getInstance().log(AuthHelper.FLURRY_EVENT_TYPE__WAIT_FOR_SMS, AuthHelper.FLURRY_PARAM__RESULT, AuthHelper.FLURRY_PARAM_VALUE__NO_SMS);
            } catch (InterruptedException e) {
                // An interrupt means a code arrived or the helper was closed, so NO_CODE and the
                // no-SMS event are skipped.
                Log.i("WAIT", "interrupted");
            }
        }
    };
    /**
     * Starts as a thread that is never started, so calling stopNoSmsTimer before any wait finds
     * isAlive false and does nothing. startSmsReceiver replaces it, and volatile lets close on
     * another thread see the current one.
     */
    private volatile Thread noSmsTimer = new Thread(noSmsTimerTask);


    /**
     * Only keeps handler and context, and logs the device's line number when READ_PHONE_STATE is
     * granted. preferencesName must be set and init called before the flow starts.
     */
    public AuthHelper(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Log.i("AuthHelper", "init: msisdn " + telephonyManager.getLine1Number());
        } else {
            Log.i("AuthHelper", "init: READ_PHONE_STATE permission is not granted");
        }
    }

    /**
     * Reads the stored flag without any network call; checkSubscriptionStatus and unsubscribe keep
     * it current.
     */
    final boolean isSubscribed() {
        return new PrefsHelper(context, preferencesName).wasSubscribed();
    }

    /**
     * Entry point. A non-empty saved token is accepted at once when it was obtained today, and
     * otherwise checked with the server on a worker thread. With no token it requests missing
     * permissions or registers. A null permissionRequestManager means no permissions are
     * requested.
     */
    final void init(@Nullable final DynamicPermissionRequestManager permissionRequestManager) {
        // Assigned here so isTokenObtainedToday and the token-check thread reuse it.
        prefsHelper = new PrefsHelper(context, preferencesName);
        token = prefsHelper.getToken();
        Log.i("AuthHelper", "init token=" + (token != null ? "[hidden]" : null) + ", preferencesName=" + preferencesName);
        if (token != null && token.length() > 0) {
            // Same calendar day as the last token fetch: success is reported without any network
            // call.
            if (isTokenObtainedToday()) {
                utils.sendMsg(handler, ON_CHECK_TOKEN_SUCCESS);
                return;
            }
            // The check runs on a new thread because it blocks on the network. It ends in
            // ON_CHECK_TOKEN_SUCCESS, ON_CHECK_TOKEN_ERROR or ON_ERROR, or leads into
            // authorization.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String savedToken = token;
                    currentStatus = STATUS_CHECKING_TOKEN;
                    String res = netTalker.checkToken(savedToken, login, password);
                    ServerAnswer result = AnswerParser.parseServerAnswer(res);
                    // Null covers both no response and unparseable JSON; the flow then stops with
                    // ON_ERROR.
                    if (result == null) {
                        utils.sendMsg(handler, ON_ERROR);
                        return;
                    }
                    if (result.success) {
                        Log.w("AuthHelper", "checkToken SUCCESS");
                        Statistics.getInstance().log(FLURRY_EVENT_TYPE__CHECK_TOKEN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
                        // A successful check returning the same token confirms it. A different
                        // token leads to a fresh authorization instead.
                        if (savedToken.equals(result.token)) {
                            utils.sendMsg(handler, ON_CHECK_TOKEN_SUCCESS);
                            return;
                        } else {
                            //tokens do not correspond
                            //check if we need to ask user for permissions
                            if (permissionRequestManager != null && !permissionRequestManager.hasAllPermissionsGranted()) {
                                permissionRequestManager.requestMissingPermissions(PERMISSIONS_REQUEST_CODE_BEFORE_AUTHORIZE);
                            } else {
                                //authorize
                                authorize(detectAuthMethod());
                            }
                            return;
                        }
                    } else {
                        Log.w("AuthHelper", "checkToken ERROR");
                        // When errorCode is not above zero, for example the parser's -1 when
                        // error_code is absent, no message is posted and only the statistics event
                        // below records the failure.
                        if (result.errorCode > 0) {
                            // Only WRONG_TOKEN clears the stored token; other codes keep it for
                            // the next check.
                            if (result.errorCode == ERROR_CODE_WRONG_TOKEN) {
                                prefsHelper.saveToken(null);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("error_code", result.errorCode);
                            utils.sendMsg(handler, ON_CHECK_TOKEN_ERROR, bundle);
                        }
                        Statistics.getInstance().log(FLURRY_EVENT_TYPE__CHECK_TOKEN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR + getErrorText(result.errorCode));
                    }

                }
            }).start();
        } else {
            //check if we need to ask user for permissions
            if (permissionRequestManager != null && !permissionRequestManager.hasAllPermissionsGranted()) {
                // BEFORE_REGISTER makes onRequestPermissionsResult start registration once the
                // user answers.
                permissionRequestManager.requestMissingPermissions(PERMISSIONS_REQUEST_CODE_BEFORE_REGISTER);
            } else {
                //register as token is empty
                startRegistration();
            }
        }
    }


    /**
     * Runs on a new thread: it detects IMSI or MSISDN and, for MSISDN, reads the device number.
     * When none is found it posts REGISTRATION_NO_MSISDN so the user can type one through
     * setMsisdn.
     */
    private void startRegistration() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int authMode = detectAuthMethod();
                currentStatus = STATUS_REGISTERING;
                authMethod = authMode;
                // For METHOD_MSISDN this test always passes, because detectAuthMethod just stored
                // the null or empty IMSI. The device number is then read with force true to skip
                // the cached fallback.
                if ((authMode == METHOD_MSISDN) && (cachedMsisdn == null || cachedMsisdn.length() == 0)) {
                    cachedMsisdn = AuthHelper.getMsisdn(true, context);
                    if (cachedMsisdn == null || cachedMsisdn.length() == 0) {
                        utils.sendMsg(handler, REGISTRATION_NO_MSISDN);
                        Statistics.getInstance().log(FLURRY_EVENT_TYPE__GET_MSISDN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR);
                        return;
                    } else {
                        Statistics.getInstance().log(FLURRY_EVENT_TYPE__GET_MSISDN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
                    }
                }
                register(authMode);
            }
        });
        thread.start();
    }

    /**
     * Compares day, month and year of the stored fetch time and of now in the default time zone,
     * not a 24-hour window. Saved at 23:50 and checked at 00:10 the next day gives false; saved at
     * 00:10 and checked at 23:50 the same day gives true.
     */
    private boolean isTokenObtainedToday() {
        // init normally sets prefsHelper first; this builds one when it has not.
        if (prefsHelper == null)
            prefsHelper = new PrefsHelper(context, preferencesName);
        long saved = prefsHelper.getLastGetTokenDate();
        Calendar tkDate = Calendar.getInstance();
        tkDate.setTimeInMillis(saved);
        Calendar currentDate = Calendar.getInstance();
        Log.v("AuthHelper", "day = " + currentDate.get(Calendar.DAY_OF_MONTH) + " - " + tkDate.get(Calendar.DAY_OF_MONTH) +
                "; month = " + currentDate.get(Calendar.MONTH) + " - " + tkDate.get(Calendar.MONTH) +
                "; year = " + currentDate.get(Calendar.YEAR) + " - " + tkDate.get(Calendar.YEAR));
        return currentDate.get(Calendar.DAY_OF_MONTH) == tkDate.get(Calendar.DAY_OF_MONTH) &&
                currentDate.get(Calendar.MONTH) == tkDate.get(Calendar.MONTH) &&
                currentDate.get(Calendar.YEAR) == tkDate.get(Calendar.YEAR);
    }

    /**
     * Overwrites cachedMsisdn with the IMSI, or null, on every call, and picks METHOD_IMSI only
     * when it is non-empty. Each call also logs one statistics event.
     */
    private int detectAuthMethod() {
        cachedMsisdn = getImsi(context);
        if (cachedMsisdn != null && cachedMsisdn.length() > 0) {
            Statistics.getInstance().log(FLURRY_EVENT_TYPE__GET_IMSI, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
            return METHOD_IMSI;
        } else {
            Statistics.getInstance().log(FLURRY_EVENT_TYPE__GET_IMSI, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR);
            return METHOD_MSISDN;
        }
    }

    /**
     * Posts code 9018 with the number under key msisdn. The value may be null when there is no
     * token or no lookup result.
     */
    private void sendMsisdn(@Nullable String msisdn) {
        Bundle bundle = new Bundle();
        bundle.putString("msisdn", msisdn);
        utils.sendMsg(handler, 9018, bundle);
    }

    /**
     * Returns IMSI of device if allowed by user
     *
     * @param context of current activity
     * @return String imsi or null
     */
    public static String getImsi(Context context) {
        // Stays null without READ_PHONE_STATE; callers treat null and empty alike.
        String result = null;


        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = telephonyManager.getSubscriberId();
            Log.i("AuthHelper", "imsi = " + result);
        }
        return result;
    }

    /**
     * Takes the number the user typed after REGISTRATION_NO_MSISDN and registers with it.
     */
    public void setMsisdn(String msisdn) {
        // Stored before the thread starts so register sends this number. The value is not checked
        // here.
        cachedMsisdn = msisdn;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                currentStatus = STATUS_REGISTERING;
                authMethod = METHOD_MSISDN;
                register(METHOD_MSISDN);
            }
        });
        thread.start();
    }

    /**
     * Passes the code straight to verify, which uses the method and identifier left by the last
     * registration or authorization.
     */
    public void setCode(String code) {
        verify(code);
    }

    /**
     * Returns MSISDN of device if allowed by user
     *
     * @param force   if true, never fall back to the cached value when the device returns no MSISDN
     * @param context current activity
     * @return String msisdn or null
     */
    public static String getMsisdn(boolean force, Context context) {
        String msisdn = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            msisdn = telephonyManager.getLine1Number();

            // The cached value is used only when the device gives null (not empty), force is false
            // and the last method was METHOD_MSISDN, since otherwise cachedMsisdn holds an IMSI.
            // Without the permission the result is null whatever force is.
            if (!force && msisdn == null) {
                if (authMethod == METHOD_MSISDN) {
                    msisdn = cachedMsisdn;
                }
            }
        }

        return msisdn;
    }

    /**
     * Interrupting makes noSmsTimerTask skip NO_CODE; a finished or never-started timer is left
     * alone.
     */
    final void stopNoSmsTimer() {
        if (noSmsTimer.isAlive()) {
            Log.i("WAIT", "setSmsReceived interrupting...");
            noSmsTimer.interrupt();
        }
    }

    /**
     * Synchronized so concurrent calls from register and authorize threads cannot both see
     * smsReceiver as null and register two receivers.
     */
    private synchronized void startSmsReceiver() {
        Log.i("AuthHelper", Build.MANUFACTURER);
        // On a device whose manufacturer matches this string the receiver is never used, whatever
        // the permissions, and the flow falls back to manual code entry.
        boolean isXiaomi = Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.contains("Xiaomi");
        boolean hasPermissions = !isXiaomi
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED);

        // A receiver that is already registered also sends this call to the else branch, so a
        // repeat call posts NO_CODE instead of starting a second wait.
        if (hasPermissions && smsReceiver == null) {
            Log.v("AuthHelper", "Waiting for sms");
            smsReceiver = new SmsReceiver(handler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // The priority orders this receiver against other receivers of the ordered SMS
            // broadcast; higher values receive it earlier.
            intentFilter.setPriority(500);
            context.registerReceiver(smsReceiver, intentFilter);
            Log.v("AuthHelper", "receiver registered");
            Log.i("WAIT", "setSmsReceived started");
            noSmsTimer = new Thread(noSmsTimerTask);
            noSmsTimer.start();
        } else {
            // Without a receiver the caller gets NO_CODE at once, so it can ask the user to type
            // the code.
            utils.sendMsg(handler, NO_CODE);
        }
    }

    /**
     * Ends any wait: it resets the phase, interrupts the timer so no NO_CODE follows, and
     * unregisters the receiver. A second call does nothing more because smsReceiver is cleared.
     */
    public void close() {
        currentStatus = STATUS_IDLE;
        stopNoSmsTimer();
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Runs on the calling worker thread. It returns null when the response is missing, is
     * unparseable or has no MSISDN in data.
     */
    @Nullable
    @WorkerThread
    private synchronized String getMsisdnFromServer(@NonNull String token) {
        String msisdn = null;
        NetTalker netTalker = new NetTalker();
        String res = netTalker.getMsisdn(token, login, password);
        if (res != null) {
            ServerAnswer result = AnswerParser.parseServerAnswer(res);
            if (result != null) {
                msisdn = result.msisdn;
            }
        }
        Log.v("AuthHelper", "getMsisdnFromServer: " + msisdn);
        return msisdn;
    }

    /**
     * Synchronized, so registrations on one helper run one at a time; it blocks on the network.
     * Success posts ON_REGISTRATION_SUCCESS and starts the SMS wait. Failures switch to
     * authorization, retry by MSISDN, ask for a number, or post an error.
     */
    @WorkerThread
    synchronized void register(int authMode) {
        String res = netTalker.register(authMode, cachedMsisdn, login, password);
        Log.i("AuthHelper", "register method = " + authMode + " res=" + res);
        ServerAnswer result = AnswerParser.parseServerAnswer(res);
        // No response or unparseable JSON: with a connection and in IMSI mode the user is asked
        // for a number through REGISTRATION_NO_MSISDN. Otherwise ON_ERROR ends the flow.
        if (res == null) {
            if (utils.checkInternetConnection(context) && authMode == METHOD_IMSI) {
                utils.sendMsg(handler, REGISTRATION_NO_MSISDN);
            } else {
                utils.sendMsg(handler, ON_ERROR);
            }
            return;
        } else if (result == null) {
            if (utils.checkInternetConnection(context) && authMode == METHOD_IMSI) {
                utils.sendMsg(handler, REGISTRATION_NO_MSISDN);
            } else {
                utils.sendMsg(handler, ON_ERROR);
            }
            return;
        }
        if (result.success) {
            Log.i("AuthHelper", "register ON_REGISTRATION_SUCCESS");
            utils.sendMsg(handler, ON_REGISTRATION_SUCCESS);
            if (authMode == METHOD_IMSI) {
                Statistics.getInstance().log(FLURRY_EVENT_TYPE__REGISTRATION_IMSI, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
            } else {
                Statistics.getInstance().log(FLURRY_EVENT_TYPE__REGISTRATION_MSISDN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
            }
            startSmsReceiver();
        } else {
            Log.i("AuthHelper", "register ON_REGISTRATION_ERROR res.errCode=" + result.errorCode);
            // A non-positive errorCode posts nothing to the handler and logs nothing.
            if (result.errorCode > 0) {
                if (authMode == METHOD_IMSI) {
                    Statistics.getInstance().log(FLURRY_EVENT_TYPE__REGISTRATION_IMSI, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR + getErrorText(result.errorCode));
                } else {
                    Statistics.getInstance().log(FLURRY_EVENT_TYPE__REGISTRATION_MSISDN, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR + getErrorText(result.errorCode));
                }
                switch (result.errorCode) {
                    // An existing user is authorized on this same thread, with the same method and
                    // cachedMsisdn, while the lock is still held.
                    case ERROR_CODE_USER_EXISTS:
                        Log.i("AuthHelper", "ERROR_CODE_USER_EXISTS - authorize");
                        authorize(authMode);
                        break;
                    // The retry runs on a new thread. Its register call waits for this lock, which
                    // is released when the current register returns.
                    case ERROR_CODE_INAPPROPRIATE_IMSI_FORMAT:
                        // retry registration by MSISDN
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the IMSI with the device number so it is not sent as a phone number.
                                authMethod = METHOD_MSISDN;
                                cachedMsisdn = AuthHelper.getMsisdn(true, context);
                                if (cachedMsisdn == null || cachedMsisdn.length() == 0) {
                                    utils.sendMsg(handler, REGISTRATION_NO_MSISDN);
                                    return;
                                }
                                register(METHOD_MSISDN);
                            }
                        });
                        thread.start();
                        break;
                    // Only IMSI mode asks the user for a number here. The break sits inside the
                    // if, so MSISDN mode falls through to the default.
                    case ERROR_CODE_CANNOT_FIND_MSISDN:
                        if (authMode == AuthHelper.METHOD_IMSI) {
                            utils.sendMsg(handler, REGISTRATION_NO_MSISDN);
                            break;
                        }
                        // otherwise reported as a registration error
                    default:
                        // Every remaining positive code ends as ON_REGISTRATION_ERROR carrying
                        // that code, e.g. 500 for a bad MSISDN format.
                        Bundle bundle = new Bundle();
                        bundle.putInt("error_code", result.errorCode);
                        utils.sendMsg(handler, ON_REGISTRATION_ERROR, bundle);
                }
            }
        }
    }

    /**
     * Maps a server code to text for statistics. Codes without a case, such as 1900, 2200 or the
     * parser's -1, give FLURRY_ERROR_TEXT__UNKNOWN. Example: 1500 yields
     * FLURRY_ERROR_TEXT__WRONG_CODE, logged as FLURRY_PARAM_VALUE__ERROR followed by that text.
     */
    private static String getErrorText(int errorCode) {
        String result = AuthHelper.FLURRY_ERROR_TEXT__UNKNOWN;
        switch (errorCode) {
            case ERROR_CODE_INAPPROPRIATE_MSISDN_FORMAT:
                result = FLURRY_ERROR_TEXT__INAPPROPRIATE_MSISDN_FORMAT;
                break;
            case ERROR_CODE_INAPPROPRIATE_IMSI_FORMAT:
                result = FLURRY_ERROR_TEXT__INAPPROPRIATE_IMSI_FORMAT;
                break;
            case ERROR_CODE_NOT_BEELINE_USER:
                result = FLURRY_ERROR_TEXT__ERROR_CODE_NOT_BEELINE_USER;
                break;
            case ERROR_CODE_USER_NOT_FOUND:
                result = FLURRY_ERROR_TEXT__USER_NOT_FOUND;
                break;
            case ERROR_CODE_UNKNOWN_LOGIN_OR_PASSWORD:
                result = FLURRY_ERROR_TEXT__UNKNOWN_LOGIN_OR_PASSWORD;
                break;
            case ERROR_CODE_USER_EXISTS:
                result = FLURRY_ERROR_TEXT__USER_EXISTS;
                break;
            case ERROR_CODE_WRONG_CODE:
                result = FLURRY_ERROR_TEXT__WRONG_CODE;
                break;
            case ERROR_CODE_WRONG_TOKEN:
                result = FLURRY_ERROR_TEXT__WRONG_TOKEN;
                break;
            case ERROR_CODE_CANNOT_FIND_MSISDN:
                result = FLURRY_ERROR_TEXT__CANNOT_FIND_MSISDN;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sets the phase on the calling thread, then sends the code with login, password and
     * cachedMsisdn on a new thread. On success the token is kept in the field and in preferences
     * along with the method and identifier, so a later init can check it.
     */
    final void verify(final String code) {
        currentStatus = STATUS_VERIFYING;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The label tells the server whether cachedMsisdn carries an IMSI or a phone
                // number. It follows authMethod as set by the last register or authorize.
                String identificator = authMethod == METHOD_IMSI ? "imsi" : "msisdn";
                String res = netTalker.verify(code, login, password, identificator, cachedMsisdn);
                Log.i("AuthHelper", "verify res=" + (res != null ? "[received]" : null));
                ServerAnswer result = AnswerParser.parseServerAnswer(res);
                if (result == null) {
                    utils.sendMsg(handler, ON_ERROR);
                    return;
                }
                if (result.success) {
                    Log.w("AuthHelper", "verification SUCCESS");
                    Statistics.getInstance().log(FLURRY_EVENT_TYPE__VERIFICATION, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
                    token = result.token;
                    PrefsHelper prefsHelper = new PrefsHelper(context, preferencesName);
                    prefsHelper.saveToken(result.token);
                    prefsHelper.saveAuthParams(authMethod, cachedMsisdn);
                    utils.sendMsg(handler, ON_VERIFICATION_SUCCESS);
                    Log.w("AuthHelper", "TOKEN saved");
                } else {
                    Log.w("AuthHelper", "verification ERROR");
                    // As elsewhere, no error message is posted unless the server code is positive;
                    // the statistics event is logged in both cases.
                    if (result.errorCode > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("error_code", result.errorCode);
                        utils.sendMsg(handler, ON_VERIFICATION_ERROR, bundle);
                    }
                    Statistics.getInstance().log(FLURRY_EVENT_TYPE__VERIFICATION, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR + getErrorText(result.errorCode));
                }
            }
        });
        thread.start();
    }

    /**
     * Blocks on the network, so callers run it on worker threads. It sets authMethod so verify and
     * getMsisdn later use the same identifier kind.
     */
    @WorkerThread
    private void authorize(int authMode) {
        currentStatus = STATUS_AUTHORIZING;
        authMethod = authMode;
        String res = netTalker.authorize(authMode, cachedMsisdn, login, password);
        Log.i("AuthHelper", "auth method = " + authMode + " res=" + res);
        ServerAnswer result = AnswerParser.parseServerAnswer(res);
        if (result == null) {
            utils.sendMsg(handler, ON_ERROR);
            return;
        }
        if (result.success) {
            Log.w("AuthHelper", "auth SUCCESS");
            utils.sendMsg(handler, ON_AUTH_SUCCESS);
            Statistics.getInstance().log(FLURRY_EVENT_TYPE__AUTHORIZATION, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__SUCCESS);
            // Authorization success starts the same receiver and timer as registration, so the
            // code is awaited in both paths.
            startSmsReceiver();
        } else {
            Log.w("AuthHelper", "auth ERROR");
            if (result.errorCode > 0) {


                Statistics.getInstance().log(FLURRY_EVENT_TYPE__AUTHORIZATION, FLURRY_PARAM__RESULT, FLURRY_PARAM_VALUE__ERROR + getErrorText(result.errorCode));
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", result.errorCode);
                utils.sendMsg(handler, ON_AUTH_ERROR, bundle);
            }
        }
    }


    /**
     * Replies go to replyHandler, not the flow handler. The request sends the saved token, id,
     * serviceId and confirmation type. A failed parse posts the error without a bundle, while a
     * server error adds its message.
     */
    final void subscribe(final String id, final String serviceId, final int confirmationType, final Handler replyHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String res = netTalker.subscribe(login, password, token, id, serviceId, confirmationType);
                Log.i("AuthHelper", "subscribe res=" + res);
                SubscriptionAnswer result = AnswerParser.parseSubscriptionStatus(res);
                if (result == null) {
                    utils.sendMsg(replyHandler, ON_SUBSCRIPTION_REQUEST_ERROR);
                    return;
                } else if (result.success) {
                    Log.i("AuthHelper", "ON_SUBSCRIPTION_REQUEST_SUCCESS");
                    utils.sendMsg(replyHandler, ON_SUBSCRIPTION_REQUEST_SUCCESS);
                } else {
                    Log.i("AuthHelper", "ON_SUBSCRIPTION_REQUEST_ERROR");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", result.message);
                    utils.sendMsg(replyHandler, ON_SUBSCRIPTION_REQUEST_ERROR, bundle);
                }
            }
        });

        thread.start();
    }

    /**
     * On success it also clears the stored subscribed flag and sets the last check date to -1, so
     * isSubscribed reports false right away.
     */
    final void unsubscribe(final String serviceId, final Handler replyHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String res = netTalker.unsubscribe(login, password, token, serviceId);
                Log.i("AuthHelper", "unsubscribe res=" + res);
                SubscriptionAnswer result = AnswerParser.parseSubscriptionStatus(res);
                if (result == null) {
                    utils.sendMsg(replyHandler, ON_UNSUBSCRIPTION_ERROR);
                    return;
                } else if (result.success) {
                    Log.i("AuthHelper", "ON_UNSUBSCRIPTION_SUCCESS");
                    utils.sendMsg(replyHandler, ON_UNSUBSCRIPTION_SUCCESS);
                    PrefsHelper prefsHelper = new PrefsHelper(context, preferencesName);
                    prefsHelper.saveSubscribed(false);
                    prefsHelper.saveLastCheckStatusDate(-1L);
                } else {
                    Log.i("AuthHelper", "ON_UNSUBSCRIPTION_ERROR");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", result.message);
                    utils.sendMsg(replyHandler, ON_UNSUBSCRIPTION_ERROR, bundle);
                }
            }
        });

        thread.start();
    }

    /**
     * A successful reply records the current time as the last check and updates the stored flag.
     * The status code goes to replyHandler under key status.
     */
    final void checkSubscriptionStatus(final String id, final Handler replyHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String res = netTalker.checkSubscriptionStatus(login, password, token, id);
                Log.i("AuthHelper", "chekSubscriptionStatus res=" + res);
                Log.i("AuthHelper", "chekSubscriptionStatus beenumberToSubscribe=" + id);
                SubscriptionAnswer result = AnswerParser.parseSubscriptionStatus(res);
                if (result == null) {
                    utils.sendMsg(replyHandler, ON_CHECK_SUBSCRIPTION_STATUS_ERROR);
                    return;
                } else {
                    if (result.success) {
                        Log.w("AuthHelper", "checkSubscriptionStatus SUCCESS  res.subscriptionStatus=" + result.subscriptionStatus);
                        PrefsHelper prefsHelper = new PrefsHelper(context, preferencesName);
                        long timestamp = System.currentTimeMillis();
                        prefsHelper.saveLastCheckStatusDate(timestamp);
                        // STATUS_NO_DATA, and the 0 left when data has no status, keep the stored
                        // flag unchanged; only a definite answer overwrites it.
                        switch (result.subscriptionStatus) {
                            case STATUS_ACTIVE:
                                prefsHelper.saveSubscribed(true);
                                break;
                            case STATUS_NA:
                            case STATUS_BLOCKED:
                            case STATUS_NONE:
                                prefsHelper.saveSubscribed(false);
                                break;
                            default:
                                break;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("status", result.subscriptionStatus);
                        utils.sendMsg(replyHandler, ON_CHECK_SUBSCRIPTION_STATUS_SUCCESS, bundle);
                    } else {
                        Log.w("AuthHelper", "auth ERROR");
                        Bundle bundle = new Bundle();
                        bundle.putString("message", result.message);
                        utils.sendMsg(replyHandler, ON_CHECK_SUBSCRIPTION_STATUS_ERROR, bundle);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Answers by posting 9018. It sends null when there is no token and the cached number when the
     * last method was MSISDN. Otherwise it looks the number up on a new thread, because in IMSI
     * mode cachedMsisdn holds the IMSI rather than a number.
     */
    final void requestMsisdn() {
        if (token == null) {
            sendMsisdn(null);
        } else if (cachedMsisdn != null && authMethod == METHOD_MSISDN) {
            sendMsisdn(cachedMsisdn);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String msisdn = getMsisdnFromServer(token);
                    sendMsisdn(msisdn);
                }
            });
            thread.start();
        }
    }

    /**
     * Reads the network operator code as MCC (the first 3 digits) and MNC (the rest). Example:
     * "25099" gives 250 and 99, so true; "25001" gives MNC 1, so false; "250099" parses the MNC as
     * 99 and also gives true. A code that is too short or not numeric throws inside the try and
     * yields false.
     */
    public static boolean isBeeline(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        Log.d("AuthHelper", "isBeeline: networkOperator = " + networkOperator);
        boolean result = false;
        if (networkOperator != null && networkOperator.length() != 0) {
            try {
                int providerMcc = Integer.parseInt(networkOperator.substring(0, 3));
                int providerMnc = Integer.parseInt(networkOperator.substring(3));
                result = providerMcc == RU_MCC && providerMnc == BEELINE_MNC;
            } catch (Exception e) {
                Log.e("AuthHelper", "isBeeline: error while parsing values", e);
            }
            Log.d("AuthHelper", "isBeeline: return " + result);
            return result;
        }
        return false;
    }

    /**
     * Contains subscription status details returned from server
     * Always check both value of {@link SubscriptionAnswer#success} and {@link SubscriptionAnswer#message}
     */
    static final class SubscriptionAnswer {
        boolean success;
        String message; // error message if {@link SubscriptionAnswer#success} == false
        /**
         * Stays 0, which matches no STATUS_ value, when the data object has no status field or
         * reading it fails.
         */
        int subscriptionStatus;
    }

    /**
     * Contains server response to user's request
     * Always check both value of {@link ServerAnswer#success} and both {@link ServerAnswer#errorCode}/{@link ServerAnswer#message}
     */
    static final class ServerAnswer {
        boolean success;
        /**
         * Stays -1 when an error reply has no error_code; the callers' errorCode > 0 checks then
         * post no error message.
         */
        int errorCode = -1; // contains error code if {@link ServerAnswer#success} == false
        String message; // error message if {@link ServerAnswer#success} == false
        String token;
        String msisdn;
    }

    /**
     * Holds only static parsers; the private constructor prevents instances.
     */
    static final class AnswerParser {
        private AnswerParser() {
        }

        /**
         * Parses server response to a registration, verification, authorization or token request
         * @param answer from server
         * @return {@link ServerAnswer} or null
         */

        @Nullable
        static ServerAnswer parseServerAnswer(String answer) {
            // Returns null for a null response or for text that is not a JSON object. A JSON
            // object without status gives an answer with success false and errorCode -1.
            if (answer == null) {
                return null;
            }
            ServerAnswer serverAnswer = null;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(answer);
                serverAnswer = new ServerAnswer();
                if (jsonObject.has("status")) {
                    // Any status other than the exact text success is treated as an error.
                    if (jsonObject.getString("status").equals("success")) {
                        serverAnswer.success = true;
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // When data holds both keys, TOKEN is read last and wins over
                            // access_token.
                            if (data.has("access_token"))
                                serverAnswer.token = data.getString("access_token");
                            if (data.has("TOKEN"))
                                serverAnswer.token = data.getString("TOKEN");
                            if (data.has("MSISDN"))
                                serverAnswer.msisdn = data.getString("MSISDN");
                        }
                    } else {
                        serverAnswer.success = false;
                        if (jsonObject.has("error_code"))
                            serverAnswer.errorCode = Integer.parseInt(jsonObject.getString("error_code"));
                        if (jsonObject.has("error_text"))
                            serverAnswer.message = jsonObject.getString("error_text");
                    }
                }
            } catch (JSONException e) {
                // An exception after the answer object exists returns it partly filled, e.g.
                // success true with no token when data is not an object, instead of null.
                Log.e("AuthHelper", "Failed to parse response = " +answer,  e);
            }
            return serverAnswer;
        }

        /**
         * Parses server response
         * @param answer from server
         * @return {@link SubscriptionAnswer} or null
         */
        static SubscriptionAnswer parseSubscriptionStatus (String answer) {
            // Same shape as parseServerAnswer: null for a null or non-JSON response, and success
            // only for status success. On error it reads the message field rather than error_text.
            SubscriptionAnswer result = null;
            JSONObject jsonObject;
            try {
                Log.i("AuthHelper", "parseCheckStatusAnswer s=" + answer);
                if (answer == null) {
                    return null;
                }
                jsonObject = new JSONObject(answer);
                result = new SubscriptionAnswer();
                if (jsonObject.has("status")) {
                    if (jsonObject.getString("status").equals("success")) {
                        result.success = true;
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            // Errors while reading data are caught here, leaving success true and
                            // subscriptionStatus 0.
                            try {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("status")) {
                                    String status = data.getString("status");
                                    int subscriptionStatus;
                                    switch (status) {
                                        case "NA":
                                            subscriptionStatus = STATUS_NA;
                                            break;
                                        case "ACTIVE":
                                            subscriptionStatus = STATUS_ACTIVE;
                                            break;
                                        case "TEMPORARY_BLOCKED":
                                            subscriptionStatus = STATUS_BLOCKED;
                                            break;
                                        case "NONE":
                                            subscriptionStatus = STATUS_NONE;
                                            break;
                                        // Matching is case-sensitive, so any other text, such as
                                        // "active", maps to STATUS_NO_DATA.
                                        default:
                                            subscriptionStatus = STATUS_NO_DATA;
                                            break;
                                    }
                                    result.subscriptionStatus = subscriptionStatus;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        result.success = false;
                        if (jsonObject.has("message"))
                            result.message = jsonObject.getString("message");
                    }
                }
            } catch (JSONException e) {
                Log.e("AuthHelper", e);
            }
            return result;
        }
    }

    /**
     * Grant results are not inspected: each known request code resumes the step it deferred, and
     * other codes are ignored.
     */
    @Override
    @MainThread
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // startRegistration already moves its work to a thread, so it is called directly here on
        // the main thread.
        if (requestCode == PERMISSIONS_REQUEST_CODE_BEFORE_REGISTER) {
            startRegistration();
        } else if (requestCode == PERMISSIONS_REQUEST_CODE_BEFORE_AUTHORIZE) {
            //we can authorize, even if user denied some permissions
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // authorize blocks on the network and detectAuthMethod reads telephony, so
                    // both run on this new thread instead of the main thread.
                    authorize(detectAuthMethod());
                }
            });
            thread.start();
        }
    }
}

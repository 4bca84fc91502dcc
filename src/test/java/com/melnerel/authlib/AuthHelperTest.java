/*
 * Drives AuthHelper through sign-in and subscription against a local server started once for the
 * class, reading results from the Messages the helper posts to a main-looper Handler. Each
 * message's type and a copy of its data are queued in a copy-on-write list, and await idles the
 * Robolectric main looper and polls that list, taking out the first match. register and signIn
 * chain the awaited steps: no number, number accepted, code requested, then the code the server
 * recorded is entered. All tests use the preferences file named by PREFS, from which PrefsHelper
 * reads the stored token.
 */
package com.melnerel.authlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnerel.authlib.oper.PrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StandInServer;
import stubserver.StandInTestAccess;

/** Operator sign-in and subscription through AuthHelper, NetTalker and HttpTalker, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {
    private static final String PREFS = "prefsNoBackup";
    private static StandInServer server;

    /** Messages the helper sent to its handler: type and data. */
    private final List<Object[]> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The data Bundle is copied because the Message is recycled by the looper once
            // handleMessage returns.
            messages.add(new Object[]{msg.what, new Bundle(msg.getData())});
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any helper exists, so pointAppHere has already aimed the app at this
        // server when init first runs.
        server = StandInServer.start(0);
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private AuthHelper newHelper() {
        AuthHelper helper = new AuthHelper(handler, RuntimeEnvironment.getApplication());
        // as AAuthActivity passes the launch extras of AuthActionHelper
        helper.login = "YOUR_CLIENT_ID";
        helper.password = System.getProperty("bee.clientSecret");
        helper.preferencesName = PREFS;
        return helper;
    }

    /** Waits for a message of the given type; returns its data. */
    private Bundle await(int what) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, about 10 s of real time, before the test
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the handler messages queued so far, so they reach the list before it is
            // searched.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] message : messages) {
                if ((Integer) message[0] == what) {
                    // Removing the match makes a later await for the same type wait for a new
                    // message; removing while iterating a CopyOnWriteArrayList does not throw.
                    messages.remove(message);
                    return (Bundle) message[1];
                }
            }
            Thread.sleep(10);
        }
        fail("no message " + what + ", got " + messages.size());
        // Never reached, since fail throws, but the method still needs a return statement.
        return null;
    }

    /** Starts a sign-in with no number on the device: the user types one, the service sends a code. */
    private AuthHelper register(String msisdn) throws InterruptedException {
        AuthHelper helper = newHelper();
        helper.init(null);
        await(AuthHelper.REGISTRATION_NO_MSISDN);
        helper.setMsisdn(msisdn);
        await(AuthHelper.ON_REGISTRATION_SUCCESS);
        // Each await searches every queued message, so these pass even if the three arrive
        // together; only a missing one fails.
        await(AuthHelper.NO_CODE);
        return helper;
    }

    private AuthHelper signIn(String msisdn) throws InterruptedException {
        AuthHelper helper = register(msisdn);
        // Reads from the server the code it recorded for this number.
        helper.setCode(StandInTestAccess.codeSentTo(server, msisdn));
        await(AuthHelper.ON_VERIFICATION_SUCCESS);
        return helper;
    }

    @Test
    public void signInWithTheSentCodeKeepsATokenTheServiceAcceptsLater() throws Exception {
        signIn("79001234567");
        String token = new PrefsHelper(RuntimeEnvironment.getApplication(), PREFS).getToken();
        assertNotNull(token);

        // a later start checks the stored token (not from today) with the service
        newHelper().init(null);
        await(AuthHelper.ON_CHECK_TOKEN_SUCCESS);
        // The check keeps the token already stored instead of replacing it.
        assertEquals(token, new PrefsHelper(RuntimeEnvironment.getApplication(), PREFS).getToken());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String msisdn = "79007654321";
        AuthHelper helper = register(msisdn);
        String code = StandInTestAccess.codeSentTo(server, msisdn);

        // Picks a code sure to differ from the sent one: 1001 if that was 1000, else 1000.
        helper.setCode(code.equals("1000") ? "1001" : "1000");
        assertEquals(AuthHelper.ERROR_CODE_WRONG_CODE, await(AuthHelper.ON_VERIFICATION_ERROR).getInt("error_code"));
        // A refused code must leave no token in preferences.
        assertNull(new PrefsHelper(RuntimeEnvironment.getApplication(), PREFS).getToken());
    }

    @Test
    public void subscriptionIsRefusedWhileUnpaid() throws Exception {
        String msisdn = "79005550011";
        AuthHelper helper = signIn(msisdn);

        // Replies go to the same handler, so await can see them.
        helper.checkSubscriptionStatus("0123456789", handler);
        assertEquals(AuthHelper.STATUS_NONE, await(AuthHelper.ON_CHECK_SUBSCRIPTION_STATUS_SUCCESS).getInt("status"));
        helper.subscribe("0123456789", "AppAndroid", AuthHelper.CONFIRMATION_TYPE_NONE, handler);
        // Subscribing while unpaid reports an error carrying a message, and isSubscribed stays
        // false.
        assertNotNull(await(AuthHelper.ON_SUBSCRIPTION_REQUEST_ERROR).getString("message"));
        assertEquals(false, helper.isSubscribed());

        // Once the server marks the number paid, a fresh status check reports ACTIVE and
        // isSubscribed turns true.
        StandInTestAccess.setPaid(server, msisdn);
        helper.checkSubscriptionStatus("0123456789", handler);
        assertEquals(AuthHelper.STATUS_ACTIVE, await(AuthHelper.ON_CHECK_SUBSCRIPTION_STATUS_SUCCESS).getInt("status"));
        assertEquals(true, helper.isSubscribed());
    }
}

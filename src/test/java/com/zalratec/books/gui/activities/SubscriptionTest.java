package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import com.melnerel.authintlib.AuthActivity;
import com.melnerel.authlib.oper.PrefsHelper;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import stubserver.StandInTestAccess;

/**
 * Sign-in, the profile screen and the subscription, from the app's start, against the stand-in
 * server: the codes it sends are read as a person reads them, and its billing answers unpaid unless
 * a test sets a number to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private static final String SERVER_BOOK = "Книга из каталога";
    private static StandInServer server;

    private final AppDriver driver = new AppDriver();
    private MainActivity main;
    private IntentForResult authRequest;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private String string(int id) {
        return driver.app.getString(id);
    }

    /** The library, the first-run prompt answered; the phone state readable, as a person allows it when asked. */
    private void startApp(String deviceNumber) {
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(driver.app.getSystemService(TelephonyManager.class)).setLine1Number(deviceNumber);
        main = driver.start(null);
        driver.tap(string(R.string.btnCancel));
        // The host keeps every start (the library's own too) among the started-for-result ones.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            shadowOf(main).getNextStartedActivity();
        }
    }

    private void openProfile() {
        driver.tap(string(R.string.nav_bar_open));
        driver.tap(string(R.string.menu_item_about));
        driver.waitFor(() -> main.findViewById(R.id.tvSubscribe) != null);
    }

    /** Waits for the screen to start the sign-in screen and brings it up over it (see-through: the screen stays started). */
    private ActivityController<AuthActivity> authScreen(ActivityController<? extends Activity> host) {
        driver.waitFor(() -> shadowOf(host.get()).peekNextStartedActivityForResult() != null);
        return authScreen(host, shadowOf(host.get()).getNextStartedActivityForResult());
    }

    private ActivityController<AuthActivity> authScreen(ActivityController<? extends Activity> host, IntentForResult request) {
        authRequest = request;
        assertEquals(AuthActivity.class.getName(), authRequest.intent.getComponent().getClassName());
        host.pause();
        return Robolectric.buildActivity(AuthActivity.class, authRequest.intent).setup();
    }

    /** Waits for the sign-in screen to close and hands its result to the screen under it. */
    private void closed(ActivityController<AuthActivity> auth, ActivityController<? extends Activity> host) {
        driver.waitFor(auth.get()::isFinishing);
        shadowOf(host.get()).receiveResult(authRequest.intent, shadowOf(auth.get()).getResultCode(),
                shadowOf(auth.get()).getResultIntent());
        auth.pause().stop().destroy();
        host.resume();
        driver.idle();
    }

    /** Accepts the agreement, types the number when asked for one, then the codes (the last one the stand-in sent). */
    private void signIn(ActivityController<AuthActivity> auth, String typedNumber, String msisdn, String... wrongCodes) {
        View agreement = driver.find(string(com.melnerel.authintlib.R.string.i_do_accept_agreement));
        agreement.getRootView().findViewById(com.melnerel.authintlib.R.id.checkbox).performClick();
        driver.tap(string(com.melnerel.authintlib.R.string.auth_accept));
        if (typedNumber != null) {
            enter(com.melnerel.authintlib.R.string.auth_enter_msisdn, typedNumber);
        }
        for (String code : wrongCodes) {
            enter(com.melnerel.authintlib.R.string.auth_enter_code, code);
            driver.waitFor(() -> driver.find(string(com.melnerel.authintlib.R.string.auth_enter_code)) != null);
            assertNull(token());
        }
        driver.waitFor(() -> StandInTestAccess.codeSentTo(server, msisdn) != null);
        enter(com.melnerel.authintlib.R.string.auth_enter_code, StandInTestAccess.codeSentTo(server, msisdn));
    }

    /** Types into the dialog with this title and taps its button. */
    private void enter(int title, String text) {
        driver.waitFor(() -> driver.find(string(title)) != null);
        ((EditText) driver.find(string(title)).getRootView().findViewById(com.melnerel.authintlib.R.id.input_field)).setText(text);
        driver.tap(string(com.melnerel.authintlib.R.string.auth_enter));
    }

    /** A book from the catalog in the library, as a finished download leaves it: its text is 20 pages long. */
    private void addServerBook() throws IOException {
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FictionBook xmlns="
                + "\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info><author><first-name>Ян</first-name>"
                + "<last-name>Каталогов</last-name></author><book-title>" + SERVER_BOOK + "</book-title><lang>ru</lang>"
                + "</title-info></description><body><section>");
        for (int i = 0; i < 2000; i++) {
            text.append("<p>Абзац ").append(i).append(" книги из каталога, которую читают до конца бесплатной части.</p>");
        }
        File file = new File(driver.app.getFilesDir(), "book_7.FB2.zedenc");
        Files.write(file.toPath(), text.append("</section></body></FictionBook>\n").toString().getBytes(StandardCharsets.UTF_8));
        ((App) driver.app).getBookManager().addServerBookToLibrary(driver.app, file.getPath(), 7, SERVER_BOOK,
                Collections.singletonList("Ян Каталогов"), "FB2", file.length());
    }

    /** Taps the catalog book in the library and signs in from the dialog that asks for it. */
    private void signInFromTheLibrary(String typedNumber, String msisdn, String... wrongCodes) {
        driver.tap(SERVER_BOOK);
        driver.tap(string(R.string.tvActivate_authorize));
        ActivityController<AuthActivity> auth = authScreen(driver.main);
        signIn(auth, typedNumber, msisdn, wrongCodes);
        closed(auth, driver.main);
    }

    private String token() {
        return new PrefsHelper(driver.app, "prefsNoBackup").getToken();
    }

    @Test
    public void signingInFromTheTrialDialogTakesOnlyTheCodeTheStandInSent() throws Exception {
        addServerBook();
        startApp(null);
        // The device tells no number: it is typed; a wrong code is refused and asked for again.
        signInFromTheLibrary("9001110001", "79001110001", "0000");

        assertNotNull(token());
        driver.waitFor(() -> driver.find(string(R.string.tvTrialTitle_authorize_open)) == null);
    }

    @Test
    public void theProfileShowsTheAccountRefusesTheUnpaidSubscriptionAndSignsOut() {
        startApp("79001110002");
        openProfile();
        assertEquals(View.GONE, main.findViewById(R.id.layoutAuthorized).getVisibility());
        driver.tap(string(R.string.tvSubscribe));
        ActivityController<AuthActivity> auth = authScreen(driver.main);
        signIn(auth, null, "79001110002");
        closed(auth, driver.main);

        // Signed in, but the billing answers unpaid: the subscription is refused.
        assertEquals(string(R.string.err_subscribe_failed_unknown), ShadowToast.getTextOfLatestToast());
        assertEquals("79001110002", ((TextView) main.findViewById(R.id.tvAuthId)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvTitleNotSubscribed).getVisibility());

        driver.tap(string(R.string.btnLogout));
        driver.tap(string(R.string.btnLogout));
        assertNull(token());
        assertEquals(View.GONE, main.findViewById(R.id.layoutAuthorized).getVisibility());
    }

    /** Signs in from the library, opens the catalog book and turns pages until the subscription dialog stops it. */
    private ActivityController<ReaderActivity> readToTheLimit(String msisdn) throws IOException {
        addServerBook();
        startApp(msisdn);
        signInFromTheLibrary(null, msisdn);
        // Signed in, the book opens (once the service has told the subscription status, when not told yet).
        ActivityController<ReaderActivity> reader = null;
        while (reader == null) {
            driver.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next.intent.getComponent().getClassName().equals(AuthActivity.class.getName())) {
                closed(authScreen(driver.main, next), driver.main);
            } else {
                assertEquals(ReaderActivity.class.getName(), next.intent.getComponent().getClassName());
                driver.main.pause().stop();
                reader = Robolectric.buildActivity(ReaderActivity.class, next.intent).setup();
            }
        }
        Book[] book = new Book[1];
        driver.waitFor(() -> (book[0] = ((App) driver.app).getBookManager().getCurrentBook()) != null && book[0].isOpened());
        driver.idle();
        for (int i = 0; i < 10 && driver.find(string(R.string.tvTrialTitle_subscribe)) == null; i++) {
            swipeLeft(reader.get());
        }
        driver.waitFor(() -> driver.find(string(R.string.tvTrialTitle_subscribe)) != null);
        return reader;
    }

    private static int position() {
        return ((App) RuntimeEnvironment.getApplication()).getBookManager().getCurrentBook().getReadPosition();
    }

    @Test
    public void thePreviewLimitStopsReadingAServerBook() throws Exception {
        ActivityController<ReaderActivity> reader = readToTheLimit("79001110003");
        // The page that would open lies past the free part (9.5 % of the book); the reader stays within it.
        Book book = ((App) driver.app).getBookManager().getCurrentBook();
        assertTrue(book.getPageEndPosition() + 1 > book.getSize() * 0.095f);
        assertTrue(position() <= book.getSize() * 0.095f);

        // Closed, the dialog leaves the reader on the free part (a page turn does not close it).
        driver.tap(string(R.string.tvClose));
        assertFalse(reader.get().isFinishing());
        assertTrue(position() <= book.getSize() * 0.095f);
    }

    @Test
    public void refreshingTheStatusOnceTheTestHasPaidReadsOnPastTheLimit() throws Exception {
        ActivityController<ReaderActivity> reader = readToTheLimit("79001110004");
        int stopped = position();

        StandInTestAccess.setPaid(server, "79001110004");
        driver.tap(string(R.string.tvRefreshStatus));
        // The status is asked for without showing anything; the answer comes back as a broadcast.
        closed(authScreen(reader), reader);
        driver.waitFor(() -> driver.find(string(R.string.tvTrialTitle_subscribe)) == null);

        swipeLeft(reader.get());
        swipeLeft(reader.get());
        assertTrue(position() > stopped);
        assertNull(driver.find(string(R.string.tvTrialTitle_subscribe)));
        assertFalse(reader.get().isFinishing());
    }

    private void swipeLeft(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, 960, 0));
        for (int x = 800; x >= 100; x -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 960, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 960, 0));
        driver.idle();
    }
}

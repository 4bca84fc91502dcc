/*
 * Exercises the app's backend client against a local server that the class starts once and shares
 * across all tests. Asynchronous calls report through listeners that run on the main looper, so
 * each test collects the answer in an Object array and waits for its first slot to be set.
 * Synchronous calls return an ApiResult that is checked directly. State kept by the server, such
 * as recorded reading statistics, builds up across the tests in the class.
 */
package com.zalratec.books.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalratec.books.api.model.ApiResult;
import com.melnerel.authlib.AuthHelper;
import com.melnerel.authlib.net.NetTalker;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.api.model.ProfileInfo;
import com.zalratec.books.api.model.ShelfItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.DataTransformer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;
import stubserver.StandInTestAccess;

/** The backend client against the stand-in server: signed requests, paging, search, shelves, book files. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    /**
     * Static so that one server serves every test; startServer creates it before any test and
     * stopServer ends it after all of them.
     */
    private static StandInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for an asynchronous request of the helper, whose listener runs on the main thread. */
    static <T> Object[] await(Object[] result) throws InterruptedException {
        // Each turn runs the main looper's pending tasks, which is where the listener fires, then
        // sleeps 10 ms; 500 turns give about five seconds of sleep before the wait gives up.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An answer that never came fails here with "no answer", instead of as a null further on.
        assertTrue("no answer", result[0] != null);
        return result;
    }

    private static List<Long> books(ApiHelper api, int offset, int limit, String search) throws InterruptedException {
        // Slot 0 is the done flag, slot 1 the data and slot 2 the error message.
        Object[] result = new Object[3];
        api.getBooks(offset, limit, search, (data, message, code) -> {
            result[1] = data;
            result[2] = message;
            // The flag is set last so that await never sees it before the data and the message are
            // stored.
            result[0] = true;
        });
        await(result);
        assertNull((String) result[2]);
        List<Long> ids = new ArrayList<>();
        for (BookItem item : (List<BookItem>) result[1]) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void catalogIsPagedAndSearchedBySignedRequests() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());

        // Offset 0 with limit 2 gives books 1 and 2, and offset 3 with limit 2 gives 3 and 4;
        // offset 5 with limit 20 gives only book 5, so a page that reaches past the catalog comes
        // back short.
        assertEquals(listOf(1L, 2L), books(api, 0, 2, null));
        assertEquals(listOf(3L, 4L), books(api, 3, 2, null));
        assertEquals(listOf(5L), books(api, 5, 20, null));
        // title or author, case aside
        assertEquals(listOf(1L, 4L), books(api, 1, 20, "ellison"));
        // With a search text the offset counts among the matches: "ellison" matches books 1 and 4,
        // and offset 2 leaves only book 4.
        assertEquals(listOf(4L), books(api, 2, 20, "ellison"));
        assertEquals(listOf(3L), books(api, 1, 20, "RIVERS"));
    }

    @Test
    public void aSearchForNewTextStartsFromItsFirstBookWhenTheOldTextsAnswerCameLate() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        ServerSearchBookInteractor search = new ServerSearchBookInteractor(api, new DataTransformer(), new CachedServerBooks());

        Object[] old = new Object[1];
        // True means the request for this text was started.
        assertTrue(search.searchBooks("ellison", 20, (books, error) -> old[0] = true));
        // the text changes while the answer for the old text is still on its way
        assertFalse(search.searchBooks("rivers", 20, (books, error) -> { }));
        // The second call returned false because a request was still pending. The test then waits
        // for the stale answer to arrive.
        await(old);

        Object[] found = new Object[2];
        // Once the old answer is in, the same text is accepted, and its results start from its own
        // first match, only book 3.
        assertTrue(search.searchBooks("rivers", 20, (books, error) -> {
            found[1] = books;
            found[0] = true;
        }));
        await(found);
        List<Long> ids = new ArrayList<>();
        for (BookInfo book : (List<BookInfo>) found[1]) {
            ids.add(book.getServerId());
        }
        assertEquals(listOf(3L), ids);
    }

    @Test
    public void shelvesOfTheRackComeWithTheirBooks() {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());

        // Unlike getBooks, this call is synchronous and returns the data or an error message in
        // its result.
        ApiResult<List<ShelfItem>> page = api.getBookShelves("best", 2, 20, null);
        assertNull(page.errorMessage);
        assertEquals(2, page.data.size());
        assertEquals("Quiet Afternoons", page.data.get(0).title);
        assertEquals(3, page.data.get(0).books.size());
        assertEquals(4L, page.data.get(0).books.get(0).id);

        // An unknown rack comes back as an error message, not as an exception.
        assertEquals("rack not found", api.getBookShelves("nothing", 1, 20, null).errorMessage);
    }

    @Test
    public void bookFileIsDownloadedWhole() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        File target = new File(folder.getRoot(), "book_2.FB2.zedenc");
        int[] size = {0};
        ErrorInfo error = new ErrorInfo();

        // The length listener receives the file's total size, which is checked below against the
        // bytes written to disk.
        assertTrue(api.downloadBook(2, target.getPath(), "FB2", length -> size[0] = length, percents -> { }, error));
        byte[] expected = Files.readAllBytes(new File("stubs/server/data/books/2.fb2").toPath());
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        assertEquals(expected.length, size[0]);

        ErrorInfo missing = new ErrorInfo();
        // A null length listener is accepted, and an unknown book id fails with HTTP status 404
        // stored in the ErrorInfo.
        assertFalse(api.downloadBook(99, new File(folder.getRoot(), "none").getPath(), "FB2", null, percents -> { }, missing));
        assertEquals(404, missing.code);
    }

    @Test
    public void signedInUserGetsItsIdAndItsReadingIsRecorded() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        String msisdn = "79003330022";
        String secret = System.getProperty("bee.clientSecret");
        NetTalker operator = new NetTalker();
        // Registration and verification use the same client id and secret as the app, and the
        // confirmation code is read from the server.
        operator.register(AuthHelper.METHOD_MSISDN, msisdn, ApiHelper.clientId, secret);
        String token = new JSONObject(operator.verify(StandInTestAccess.codeSentTo(server, msisdn), ApiHelper.clientId, secret,
                "msisdn", msisdn)).getJSONObject("data").getString("TOKEN");

        Object[] profile = new Object[3];
        api.getProfileInfo(msisdn, token, (info, message, code) -> {
            profile[1] = info;
            profile[2] = message;
            profile[0] = true;
        });
        await(profile);
        assertNull((String) profile[2]);
        // The profile request is what yields the numeric user id that the statistics call needs.
        long userId = ((ProfileInfo) profile[1]).userId;

        ApiResult<Long> sent = new ApiResult<>();
        api.sendReadStats(userId, 3, 1000L, 1000L, 120, 3353, token, "10.0.0.2", sent);
        assertNull(sent.errorMessage);
        List<String> received = StandInTestAccess.readStats(server);
        // The last entry is taken because the server keeps the statistics from earlier calls.
        JSONObject stats = new JSONObject(received.get(received.size() - 1));
        assertEquals("120", stats.getString("POSITION"));
        assertEquals("3353", stats.getString("TOTAL_CHARS"));
        assertEquals(3, stats.getLong("BOOK_ID"));

        // a token the operator never issued is refused, and the message reaches the caller
        ApiResult<Long> refused = new ApiResult<>();
        // The arguments are the same but the token was never issued, so data stays null and the
        // server's message is passed through as errorMessage.
        api.sendReadStats(userId, 3, 1000L, 1000L, 120, 3353, "not-a-token", "10.0.0.2", refused);
        assertNull(refused.data);
        assertEquals("wrong token", refused.errorMessage);
    }

    @Test
    public void requestWithoutAValidSignatureIsRefused() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        // Without the secret, requests carry no valid signature, and the server answers them with
        // status 401.
        String secret = System.clearProperty("bee.clientSecret");
        try {
            ApiResult<List<ShelfItem>> page = api.getBookShelves("best", 1, 20, null);
            assertNull(page.data);
            assertEquals(401, page.errorCode);
        } finally {
            // Restored in finally because system properties are shared with the other tests in the
            // same JVM.
            System.setProperty("bee.clientSecret", secret);
        }
    }

    /**
     * Builds an ArrayList so that assertEquals compares it element by element with the lists the
     * tests collect.
     */
    private static List<Long> listOf(Long... ids) {
        List<Long> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(id);
        }
        return list;
    }
}

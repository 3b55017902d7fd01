/*
 * Drives the app's shared DataManager and AuthenticationManager against the test server under
 * Robolectric, then checks both the parsed replies and the server's stored state. setUp points
 * authentication at the configured base URL as JSON POSTs and sends every login and registration
 * reply, success or error, into one shared slot. auth() and call() each start a request and then
 * block in await until that slot or a local one is filled, so each test reads as a straight
 * sequence of calls. Server state is shared with the server's threads, so tests read it only
 * inside synchronized blocks.
 */
package me.zentalix.kholood.Managers;

import static me.zentalix.kholood.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.StorageController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

import kholood.server.StubServer;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.TestServer;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/** The app's DataManager and AuthManager calls, made as the screens make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StubServer server;
    private DataManager dataManager;
    private AuthenticationManager authManager;
    /**
     * The last reply from either auth listener: the delivered object on success, or the
     * LoginException on error. It is a one-element array so the anonymous listeners can write to
     * it.
     */
    private final Object[] authReply = new Object[1];

    @Before
    public void setUp() {
        server = TestServer.get();
        // Both managers are static on UIApplication, so every test shares them and the server's
        // data. Tests therefore make names and emails unique with System.nanoTime.
        dataManager = UIApplication.dataManager;
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        // Login and registration share one URI; the server tells them apart by the "action" pair
        // that auth() adds.
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setRegisterRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setDataType(AuthManager.DataType.JSON);
        // Login and registration replies land in the same slot, so auth() can wait the same way
        // whichever call it made.
        AuthManager.LoginListener listener = new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object object) {
                authReply[0] = object;
            }

            @Override
            public void onError(LoginException loginException) {
                authReply[0] = loginException;
            }
        };
        authManager.setLoginListener(listener);
        authManager.setRegistrationListener(new AuthManager.RegisterListener() {
            @Override
            public void onReceiveData(Object object) {
                authReply[0] = object;
            }

            @Override
            public void onError(LoginException loginException) {
                authReply[0] = loginException;
            }
        });
    }

    /**
     * Form pairs are sent in a fixed order: "action" first, then the varargs read two at a time as
     * key and value, then "clientOs". An odd count of pairs reads past the array's end.
     */
    private Object auth(String action, String... pairs) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("action", action));
        for (int i = 0; i < pairs.length; i += 2)
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        list.add(new BasicNameValuePair("clientOs", "Android"));
        // Cleared before the call, so a reply left over from an earlier auth() cannot end this
        // wait.
        authReply[0] = null;
        if (action.equals("user_register"))
            authManager.register(list, new HashMap<String, File>());
        else
            authManager.login(list);
        await(() -> authReply[0] != null);
        return authReply[0];
    }

    /** Makes a data call through a RemoteResourceHandler, as the screens do, and parses its reply. */
    private ServerDataResponse call(Function<RemoteResourceHandler, Integer> request, Function<ResponseDictionary, ServerDataResponse> parser) {
        // A single main-looper Handler serves as the finish, fail and cancel callback, so any
        // outcome ends the wait. Each outcome's message carries a ResponseDescriptor, and the
        // given parser turns it into the returned reply. The request lambda gets the handler and
        // returns the request id.
        final ServerDataResponse[] reply = new ServerDataResponse[1];
        Handler done = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = parser.apply(((ResponseDescriptor) msg.obj).getResponseDictionary());
            }
        };
        RemoteResourceHandler handler = new RemoteResourceHandler();
        handler.setDidFinish(done);
        handler.setDidFail(done);
        handler.setDidCancel(done);
        request.apply(handler);
        await(() -> reply[0] != null);
        return reply[0];
    }


    @Test
    public void registerLogInJoinACommunityAndItsObituariesReachTheFeed() {
        // A fresh email for each run; a reused one would be refused with USED_EMAIL, as the last
        // test shows.
        String email = "lina" + System.nanoTime() + "@example.org";
        LocalUserInfo registered = LocalUserInfo.parseUserInfo((UserInfo) auth("user_register",
                "displayName", "Lina Nassar", "email", email, "password", "secret1", "confirmPassword", "secret1"));
        assertEquals("Lina Nassar", registered.getFullName());

        LocalUserInfo user = TestServer.signIn(email, "secret1");
        // Matching ids show that the sign-in found the account registration just made.
        assertEquals(registered.getId(), user.getId());
        ServerDataResponse joined = call(h -> dataManager.JoinCommunity(h, user.getToken(), 5), Parser::parseUserInteractionResponse);
        assertFalse(joined.isError());

        // The test expects the feed for this user to hold exactly one obituary after joining
        // community 5, so it depends on the server's seeded data for that community.
        ServerDataResponse feed = call(h -> dataManager.GetFeed(h, user, "", 1), Parser::parseFeeds);
        ArrayList<?> items = (ArrayList<?>) feed.getResponseObject();
        assertEquals(1, items.size());
        assertEquals("Antoine Karam", ((Obituary) items.get(0)).getFirstName());
        synchronized (server.state()) {
            assertTrue(server.state().user(user.getId()).communities.contains(5));
        }
    }

    @Test
    public void submittedObituaryShowsInTheFeedOnlyOncePaid() throws Exception {
        LocalUserInfo user = TestServer.signIn("rima@example.com", "rima1234");
        // A real JPEG is written so the upload carries content; the server's stored photo path is
        // checked below as non-empty.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Obituary obituary = new Obituary();
        // A unique first name lets recentHolds pick this obituary out of the shared recent list by
        // prefix.
        obituary.setFirstName("Walid" + System.nanoTime());
        obituary.setLastName("Saad");
        obituary.setCategoryId("8");
        obituary.setImagePath(photo);
        obituary.setNumberOfDaysToKeep("5");
        Community community = new Community();
        community.setId(4);
        obituary.getCommunityList().add(community);
        final Object[] created = new Object[1];
        // createObituary reports through dataManager.UIInvocation rather than through a handler
        // argument. arg1 == 1 marks a success whose obj is a ResponseDictionary; any other reply
        // is kept raw, and the cast on the next line then fails the test.
        dataManager.UIInvocation = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                created[0] = msg.arg1 == 1 ? Parser.ParseCreateObituaryResponse((ResponseDictionary) msg.obj) : msg.obj;
            }
        };
        dataManager.createObituary(user, obituary);
        await(() -> created[0] != null);
        Obituary saved = (Obituary) ((ServerDataResponse) created[0]).getResponseObject();
        assertTrue(saved.getPaymentURL().contains("?"));
        String id = String.valueOf(saved.getId());
        synchronized (server.state()) {
            assertEquals(obituary.getFirstName(), server.state().obituary(saved.getId()).firstName);
            assertFalse(server.state().obituary(saved.getId()).photo.isEmpty());
        }

        // The price is asked for the same day count "5" and category "8" set on the obituary
        // above, and the server answers 50 for that pair.
        ServerDataResponse price = call(h -> dataManager.GetPrice(h, user.getToken(), "5", "8"), Parser::parsePriceResponse);
        assertEquals("50", String.valueOf(price.getResponseObject()));
        assertEquals("unpaid", String.valueOf(call(h -> dataManager.GetPayment(h, id, user.getToken()), Parser::parsePaymentResult).getResponseObject()));
        // While unpaid, the obituary stays out of the recent list. Only after markPaid does the
        // payment read "paid" and the obituary appear.
        assertFalse(recentHolds(obituary.getFirstName()));

        TestServer.markPaid(saved.getId());
        assertEquals("paid", String.valueOf(call(h -> dataManager.GetPayment(h, id, user.getToken()), Parser::parsePaymentResult).getResponseObject()));
        assertTrue(recentHolds(obituary.getFirstName()));
    }

    /**
     * Only page 1 of the recent obituaries is searched, matching first names by prefix.
     */
    private boolean recentHolds(String firstName) {
        for (Object item : (ArrayList<?>) call(h -> dataManager.GetRecentObituaries(h, 1), Parser::parseFeeds).getResponseObject())
            if (item instanceof Obituary && ((Obituary) item).getFirstName().startsWith(firstName))
                return true;
        return false;
    }

    @Test
    public void candleAndMessageShowInTheCountsAndGuestList() {
        LocalUserInfo user = TestServer.signIn("karim@example.com", "karim123");
        ServerDataResponse before = call(h -> dataManager.GetDetailObituaries(h, user, "2"), Parser::parseDetailObituariesResponse);
        Obituary obituary = (Obituary) before.getResponseObject();
        // The counts are read first and compared by difference, because the shared obituary 2
        // gains items from every run.
        int candles = obituary.getCountCandles();
        int messages = obituary.getCountMessages();
        String text = "With you in thought " + System.nanoTime();

        // Two item kinds are added: the first with empty text, the second with the message.
        // Afterwards the candle count and the message count are each expected to rise by exactly
        // one.
        assertFalse(call(h -> dataManager.AddObituaryItem(h, user, 2, 56, ""), Parser::parseAddItem).isError());
        assertFalse(call(h -> dataManager.AddObituaryItem(h, user, 2, 58, text), Parser::parseAddItem).isError());

        Obituary after = (Obituary) call(h -> dataManager.GetDetailObituaries(h, user, "2"), Parser::parseDetailObituariesResponse).getResponseObject();
        assertEquals(candles + 1, after.getCountCandles());
        assertEquals(messages + 1, after.getCountMessages());
        ServerDataResponse guests = call(h -> dataManager.GetObituaryItem(h, user, 2), Parser::parseGetObituaryItem);
        boolean found = false;
        for (Object item : (ArrayList<?>) guests.getResponseObject())
            found |= item instanceof Remembrance && text.equals(((Remembrance) item).getMessage());
        assertTrue(found);
    }

    @Test
    public void aRequestThatDisallowsCachingLeavesNothingStored() {
        int[] id = new int[1];
        // The lambda keeps the request id that GetLatestCommunities returns. That id is the key
        // StorageController is then asked about, and a request that forbids caching must leave
        // nothing stored under it.
        ServerDataResponse latest = call(h -> id[0] = dataManager.GetLatestCommunities(h), Parser::parseCommunitiesResponse);
        assertFalse(latest.isError());
        assertNull(StorageController.ReadContent(RuntimeEnvironment.getApplication(), id[0]));
        assertFalse(StorageController.available(RuntimeEnvironment.getApplication(), id[0]));
    }

    @Test
    public void errorRepliesReachTheListenerWithTheServerMessage() {
        // Each LoginException's message is the server's own error text, passed through unchanged.
        // The last case sends every field as an empty string.
        assertEquals("The specified login name or password are invalid.",
                ((LoginException) auth("user_login", "email", "nadia@example.com", "password", "wrong-one")).getMessage());
        assertEquals("USED_EMAIL", ((LoginException) auth("user_register",
                "displayName", "Nadia", "email", "nadia@example.com", "password", "x12345", "confirmPassword", "x12345")).getMessage());
        assertEquals("MISSING_FIELDS", ((LoginException) auth("user_register",
                "displayName", "", "email", "", "password", "", "confirmPassword", "")).getMessage());
    }
}

/*
 * Feeds canned Finished replies to AuthManager and checks what its listener is handed: either a
 * parsed, authorized HTTP user that survives a save to preferences and a read back, or a
 * LoginException carrying the server's message or a parsing error code. Each test builds a manager
 * on the Robolectric application, attaches a Recording listener and pushes one ResponseDescriptor.
 * The listener writes into the shared received array. Each test reads received[0] straight after
 * the push, so it relies on AuthManager calling the listener before notifyDataChanged or
 * notifyLoginDeviceDataChange returns.
 */
package pr.zentalix.me.authenticationmanager.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import me.zentalix.kholood.DataObject.LocalUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.ResponseDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/** The login reply as AuthManager hands it to its listener: a user, or the server's error. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerReplyTest {

    /**
     * A one-slot array lets the inner listener class store the last value it was handed. JUnit
     * makes a new test object for each test method, so every test starts with this slot null.
     */
    private final Object[] received = new Object[1];

    /** A login or check-user listener that keeps what it is told in received[0]. */
    private class Recording implements AuthManager.LoginListener, AuthManager.CheckUserListener {
        @Override
        public void onReceiveData(Object object) {
            received[0] = object;
        }

        @Override
        public void onError(LoginException loginException) {
            received[0] = loginException;
        }
    }

    /**
     * Wraps raw reply text as a response tagged Finished, the tag these tests use for a completed
     * request.
     */
    private static ResponseDescriptor finished(String reply) {
        ResponseDescriptor descriptor = new ResponseDescriptor();
        descriptor.setTag(ResponseDescriptor.ResponseTag.Finished);
        descriptor.setResponseString(reply);
        return descriptor;
    }

    /**
     * The listener is set before the reply is pushed, so the callback lands in received[0].
     */
    private AuthManager managerReplying(String reply) {
        AuthManager manager = new AuthManager(RuntimeEnvironment.getApplication());
        manager.setLoginListener(new Recording());
        manager.notifyDataChanged(finished(reply));
        return manager;
    }

    @Test
    public void userReplyBecomesAnAuthorizedUserSavedAcrossStarts() {
        // isCommunityLeader is 1 here, and the LocalUserInfo check below expects it to read as
        // true. userId arrives as the text "12" and is read back as the number 12.
        AuthManager manager = managerReplying("{\"error\":false,\"data\":{\"userId\":\"12\",\"displayName\":\"Maya Saad\","
                + "\"email\":\"maya@example.org\",\"profilePhoto\":\"\",\"token\":\"tok12\",\"dateOfBirth\":\"\",\"phone\":\"\","
                + "\"cityOfOriginName\":\"\",\"cityOfResidenceName\":\"\",\"work\":\"\",\"isCommunityLeader\":1,\"login\":true}}");
        UserInfo user = (UserInfo) received[0];
        assertTrue(user.isAuthorized());
        assertEquals(UserInfo.UserType.HTTPUser, user.getUserType());
        LocalUserInfo local = LocalUserInfo.parseUserInfo(user);
        assertEquals(12, local.getId());
        assertEquals("tok12", local.getToken());
        assertTrue(local.isCommunityLeader());

        // Saving and then reading back through the static retrieve method checks that the user
        // type and the token inside the data map survive a round trip through preferences.
        manager.saveToPreferences(user);
        UserInfo restored = AuthManager.retrieveUserInfoFromPreferences();
        assertEquals(UserInfo.UserType.HTTPUser, restored.getUserType());
        assertEquals("tok12", ((HashMap<?, ?>) restored.get("data")).get("token"));
    }

    @Test
    public void errorReplyReachesTheListenerWithTheServerMessage() {
        managerReplying("{\"error\":true,\"message\":\"The specified login name or password are invalid.\"}");
        LoginException error = (LoginException) received[0];
        assertEquals("The specified login name or password are invalid.", error.getMessage());
        // A reply whose error flag is true is expected to give code 301, with the message text
        // passed through unchanged.
        assertEquals(301, error.getErrorCode());
    }

    @Test
    public void unreadableReplyIsAParsingError() {
        // The reply is not JSON at all, so the listener is expected to get code 300 instead of a
        // server message.
        managerReplying("<html>bad gateway</html>");
        LoginException error = (LoginException) received[0];
        assertEquals(300, error.getErrorCode());
    }

    @Test
    public void unreadableCheckUserReplyReachesTheCheckUserListener() {
        AuthManager manager = new AuthManager(RuntimeEnvironment.getApplication());
        manager.setCheckUserListener(new Recording());
        // Uses the device-login path with its own listener setter. The assertion message names the
        // failure if the error reaches no listener.
        manager.notifyLoginDeviceDataChange(finished("<html>bad gateway</html>"));
        assertTrue("check-user listener was not told of the unreadable reply", received[0] instanceof LoginException);
        assertEquals(300, ((LoginException) received[0]).getErrorCode());
    }
}

package me.zentalix.kholood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kholood.server.StubServer;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * The server stand-in, started once in this test JVM on the port that kholood.server (set by the
 * pom) names, so the app's own URLs reach it; and a wait that lets the main looper run the
 * replies' handlers.
 */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(Integer.parseInt(System.getProperty("kholood.server").replaceAll(".*:(\\d+)/?$", "$1")));
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
        }
        return server;
    }

    /**
     * Signs a user of the server's data in through the app's AuthManager, as LoginActivity does,
     * and makes it the app's user (UIApplication.localUserInfo); returns it.
     */
    public static LocalUserInfo signIn(String email, String password) {
        get();
        final Object[] reply = new Object[1];
        AuthManager authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.GET);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setLoginListener(new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object object) {
                reply[0] = object;
            }

            @Override
            public void onError(LoginException loginException) {
                reply[0] = loginException;
            }
        });
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("action", "user_login"));
        list.add(new BasicNameValuePair("email", email));
        list.add(new BasicNameValuePair("password", password));
        authManager.login(list);
        await(() -> reply[0] != null);
        if (!(reply[0] instanceof UserInfo))
            throw new IllegalStateException("sign-in failed: " + ((LoginException) reply[0]).getMessage());
        UIApplication.localUserInfo = LocalUserInfo.parseUserInfo((UserInfo) reply[0]);
        return UIApplication.localUserInfo;
    }

    /** Runs the main looper until done holds, for at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the server's reply");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

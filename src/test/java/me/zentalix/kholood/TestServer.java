package me.zentalix.kholood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kholood.server.State;
import kholood.server.StubServer;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        // The Facebook SDK asks Google Play services for the advertising id on a shared worker
        // thread and waits for an answer that never comes here; refusing the bind lets it go on.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (server == null) {
            try {
                server = StubServer.start(Integer.parseInt(System.getProperty("kholood.server").replaceAll(".*:(\\d+)/?$", "$1")));
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
        }
        return server;
    }

    /** Marks an obituary paid, as a finished payment would: only test code sets this flag. */
    public static void markPaid(int obituaryId) {
        synchronized (get().state()) {
            get().state().obituary(obituaryId).paid = true;
        }
    }

    /** A user of the server's own, made for one test so no other test sees its changes. */
    public static State.User newUser(String name) {
        State state = get().state();
        synchronized (state) {
            State.User user = new State.User();
            user.id = State.nextId(state.users, u -> u.id);
            user.email = "user" + user.id + "@example.com";
            user.password = "secret" + user.id;
            user.displayName = name;
            state.users.add(user);
            return user;
        }
    }

    /**
     * Starts the app from its launcher as on a later run and waits until the start's login has
     * answered (AuthManager's user replaced) and the landing that the app builds again a second
     * after that reply is up, with the data requests sent so far answered.
     */
    public static MainActivity launchAfterLogin() {
        Object before = UIApplication.authManager.getUserInfo();
        Configuration.SaveBooleanToSharedPreferences(RuntimeEnvironment.getApplication(), "INTRO_VISIBILITY_STATUS", false);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        await(() -> UIApplication.authManager.getUserInfo() != before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        appRequestsAnswered();
        return main;
    }

    /**
     * Signs a user of the server's data in through the app's AuthManager, as LoginActivity does,
     * and makes it the app's user (UIApplication.localUserInfo); returns it.
     */
    public static LocalUserInfo signIn(String email, String password) {
        get();
        final Object[] reply = new Object[1];
        AuthManager authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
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

    /**
     * Waits until the app has handled the replies to the data requests sent so far: its requests
     * run one after another, so the reply to one more comes after all of theirs.
     */
    public static void appRequestsAnswered() {
        boolean[] answered = {false};
        Handler mark = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answered[0] = true;
            }
        };
        RemoteResourceHandler handler = new RemoteResourceHandler();
        handler.setDidFinish(mark);
        handler.setDidFail(mark);
        handler.setDidCancel(mark);
        UIApplication.dataManager.GetLatestCommunities(handler);
        await(() -> answered[0]);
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

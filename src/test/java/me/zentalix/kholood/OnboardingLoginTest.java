/*
 * Drives the app's onboarding and sign-in screens under Robolectric against the in-process
 * TestServer, building each activity by hand from the intent that the previous screen started and
 * passing results back with receiveResult. Before each test, the static signed-in user and joined
 * communities are reset, and a random ANDROID_ID is set so that the device-id login matches no
 * earlier server user. Server State is read and changed only inside blocks synchronized on the
 * State object. Asynchronous outcomes are awaited with TestServer.await on a condition, such as an
 * activity finishing or a newer dialog than the one captured before a click.
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import kholood.server.State;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.Fragments.HomePageFragment;
import me.zentalix.kholood.Fragments.TimeLineFragment;
import me.zentalix.kholood.IntroActivity.IntroActivity;
import me.zentalix.kholood.IntroActivity.IntroSelectLanguageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * Onboarding and signing in, from the launcher against the server stand-in: the first run's
 * language choice and intro, the splash of later runs, the silent login, e-mail login, forgot
 * password, Facebook login as far as the SDK runs without Facebook's servers, and registration.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingLoginTest {

    /**
     * The Robolectric application, used for preferences, the package manager and as the
     * UIApplication whose onCreate is run again to mimic a new process.
     */
    private Context app;
    /**
     * Random for each test and written as ANDROID_ID; awaitDeviceLogin finds the server user by
     * this value.
     */
    private String deviceId;

    @Before
    public void startFresh() {
        // Obtained before the app is touched, so the server instance exists before any activity
        // sends a request.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // A new process: nobody signed in, no communities (these fields are static).
        UIApplication.localUserInfo = new LocalUserInfo();
        // Cleared because the splash test expects exactly one joined community after its login.
        UIApplication.dataManager.getJoinedCommunity().clear();
        // A fresh id keeps this test's device login from matching a server user left by another
        // test.
        deviceId = "device-" + UUID.randomUUID();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void firstRunChoosesLanguageThenIntroThenRecentObituaries() {
        // Nothing marks the intro as seen yet, so MainActivity starts the language choice for a
        // result instead of the splash.
        MainActivity main = launch();
        ShadowActivity.IntentForResult toLanguage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroSelectLanguageActivity.class.getName(), toLanguage.intent.getComponent().getClassName());
        // Robolectric records started activities without running them, so each screen is built
        // from the captured intent.
        IntroSelectLanguageActivity language = Robolectric.buildActivity(IntroSelectLanguageActivity.class, toLanguage.intent).setup().get();

        // Each tap relabels the screen at once; Arabic is tapped last, so that is the language
        // Continue applies.
        language.findViewById(R.id.englishTouchArea).performClick();
        assertEquals("Continue", text(language, R.id.continueTextView));
        language.findViewById(R.id.frenchTouchArea).performClick();
        assertEquals("Continuer", text(language, R.id.continueTextView));
        assertEquals("Bienvenue sur Kholood. Veuillez choisir votre langue.", text(language, R.id.descriptionTextView));
        language.findViewById(R.id.arabicTouchArea).performClick();
        assertEquals("متابعة", text(language, R.id.continueTextView));
        language.findViewById(R.id.continueTextView).performClick();

        // The language screen in turn starts the intro for a result.
        ShadowActivity.IntentForResult toIntro = shadowOf(language).getNextStartedActivityForResult();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro.intent).setup().get();
        // Choosing Arabic switches the layout to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, intro.findViewById(R.id.globalLayout).getLayoutDirection());
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        intro.findViewById(R.id.goToTextView).performClick();
        // Results go back innermost first, intro to language and then language to main, as the
        // activity stack unwinds.
        shadowOf(language).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(main).receiveResult(toLanguage.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());

        assertEquals(View.LAYOUT_DIRECTION_RTL, main.findViewById(R.id.globalLayoutMainActivity).getLayoutDirection());
        assertEquals("تسجيل الدخول", text(main, R.id.loginButton));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeLineFragment);
        // The expected first entry is taken from the server's data, not fixed in the test.
        State.Obituary newest = newestPaidObituary();
        // Words are joined with single spaces, and an empty middle name's double space is
        // collapsed; "A", "", "B" gives "A  B", then "A B".
        String name = (newest.firstName + " " + newest.middleName + " " + newest.lastName).trim().replaceAll(" +", " ");
        // Passes once any visible TextView in the window contains the name, so the list may load
        // after launch.
        await(() -> shows(main, name));

        // The next start: the process comes up in Arabic and shows the splash, not the language choice.
        UIApplication.AppVariables = null;
        // Clearing the loaded strings and the direction, then rerunning onCreate, shows both come
        // back from what the first run persisted.
        UIApplication.LAYOUTDIRECTIONRTL = false;
        ((UIApplication) app).onCreate();
        assertEquals("متابعة", UIApplication.AppVariables.get("continue"));
        assertTrue(UIApplication.LAYOUTDIRECTIONRTL);
        // With the intro seen, a new launch goes to the splash.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introLoginLinkOpensLoginMethods() {
        // Opened directly, without the language step before it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(app, IntroActivity.class)).setup().get();
        intro.findViewById(R.id.loginTextView).performClick();
        assertEquals(LoginMethodActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro closes itself when it hands over to the login choices.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void laterRunSplashClosesWhenLoginAndCommunitiesAnswered() {
        State.User user = newServerUser();
        synchronized (TestServer.get().state()) {
            // Community 3 is added under the lock; the splash test later expects exactly this one
            // joined community.
            user.communities.add(3);
        }
        TestServer.signIn(user.email, user.password);
        // The in-memory user is reset after signIn, so the launch must rely on what persists
        // across processes.
        UIApplication.localUserInfo = new LocalUserInfo();
        laterRun();
        // As Android does: the splash that MainActivity.onCreate starts is created before the
        // main thread handles the server's replies.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchIntent()).create();
        // Only create() has run, so MainActivity has started the splash but no server reply has
        // been handled yet.
        Intent toSplash = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), toSplash.getComponent().getClassName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, toSplash).create();
        // Still open right after creation, because the login and community replies have not
        // arrived.
        assertFalse(splash.get().isFinishing());
        assertEquals(app.getString(R.string.app_name), text(splash.get(), R.id.appNameTextView));
        // Main is brought up before the splash, in the order Android would resume them.
        main.start().postCreate(null).resume().visible();
        splash.start().postCreate(null).resume().visible();

        // The splash finishes itself only after the replies are handled; the joined community is
        // checked afterwards.
        await(splash.get()::isFinishing);
        assertEquals(1, UIApplication.dataManager.getJoinedCommunity().size());
        assertEquals(3, ((Community) UIApplication.dataManager.getJoinedCommunity().get(0)).getId());
    }

    @Test
    public void silentLoginWithStoredToken() {
        State.User user = newServerUser();
        TestServer.signIn(user.email, user.password);
        UIApplication.localUserInfo = new LocalUserInfo();
        laterRun();
        // A fresh push token in preferences; seeing it on the server user proves the silent login
        // sent it.
        String pushToken = "push-" + UUID.randomUUID();
        Configuration.SaveToSharedPreferences(app, "PushToken", pushToken);
        MainActivity main = launch();
        // Polls the live server user until the app's request has stored the token.
        await(() -> pushToken.equals(serverUser(u -> u.id == user.id).pushToken));
        assertEquals(UserInfo.UserType.HTTPUser, UIApplication.localUserInfo.getUserType());
        assertEquals(user.token, UIApplication.localUserInfo.getToken());
        // The header shows the signed-in user's name and hides the login button.
        assertEquals(user.displayName, text(main, R.id.userNameTextView));
        assertEquals(View.GONE, main.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void silentLoginWithoutStoredUserUsesTheDeviceId() {
        // No user has signed in, so the launch falls back to a login by device id.
        laterRun();
        MainActivity main = launch();
        awaitDeviceLogin();
        // The device login leaves the user type at NONE, and the landing timeline with its login
        // button stays.
        assertEquals(UserInfo.UserType.NONE, UIApplication.localUserInfo.getUserType());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeLineFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void staleStoredTokenFallsBackToTheDeviceId() {
        State.User user = newServerUser();
        TestServer.signIn(user.email, user.password);
        UIApplication.localUserInfo = new LocalUserInfo();
        synchronized (TestServer.get().state()) {
            // Changed under the lock, so the token the app kept no longer matches the server's.
            user.token = "expired-" + UUID.randomUUID();
        }
        laterRun();
        MainActivity main = launch();
        awaitDeviceLogin();
        assertEquals(UserInfo.UserType.NONE, UIApplication.localUserInfo.getUserType());
        // Advances the main looper by one second of simulated time so UI work posted after the
        // fallback runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeLineFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void emailLoginFromTheLandingScreen() {
        laterRun();
        MainActivity main = launch();
        awaitDeviceLogin();
        main.findViewById(R.id.loginButton).performClick();
        LoginMethodActivity methods = Robolectric.buildActivity(LoginMethodActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        methods.findViewById(R.id.loginTextView).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(methods).getNextStartedActivity()).setup().get();

        // A password holding '&', '=', '+' and a space signs in, and no URL that the app opens
        // (each goes through the default proxy selector) holds it.
        State.User karim = TestServer.newUser("Karim Saad");
        synchronized (TestServer.get().state()) {
            // A password holding characters that are reserved in URL query strings.
            karim.password = "k&a=r+im 1";
        }
        // select may run on whichever thread opens a connection, so the list must accept
        // concurrent adds.
        List<String> urls = new CopyOnWriteArrayList<>();
        ProxySelector direct = ProxySelector.getDefault();
        // Every URI the app connects to passes through this selector, which records it and
        // delegates to the previous default.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                urls.add(uri.toString());
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Failures are forwarded unchanged so connections behave as without the recorder.
                direct.connectFailed(uri, address, e);
            }
        });
        try {
            ((EditText) login.findViewById(R.id.emailEditText)).setText(karim.email.toUpperCase(Locale.ROOT));
            ((EditText) login.findViewById(R.id.passwordEditText)).setText("k&a=r+im 1");
            login.findViewById(R.id.loginButton).performClick();
            await(login::isFinishing);
        } finally {
            // Restored in finally so a failed await does not leave later tests routed through the
            // recorder.
            ProxySelector.setDefault(direct);
        }
        // At least one request went to the /v2/api endpoint.
        assertTrue(urls.stream().anyMatch(url -> url.endsWith("/v2/api")));
        // The recorded URLs are joined into one string, so any URL with a path part or parameter
        // named password fails the test.
        assertFalse(urls.toString().contains("password"));

        assertEquals(UserInfo.UserType.HTTPUser, UIApplication.localUserInfo.getUserType());
        assertEquals(karim.token, UIApplication.localUserInfo.getToken());
        // The token is also persisted by AuthManager under data.token, for silent logins on later
        // runs.
        assertEquals(karim.token, ((Map<?, ?>) AuthManager.retrieveUserInfoFromPreferences().get("data")).get("token"));
        // Lets the posted switch to the signed-in home screen run before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar) instanceof HomePageFragment);
        // The tabs' white titles lie on the toolbar colour.
        View tabs = (View) main.findViewById(R.id.slidingTab).getParent();
        assertEquals(main.getColor(R.color.colorPrimary), ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(View.GONE, main.findViewById(R.id.loginButton).getVisibility());
        assertEquals(karim.displayName, text(main, R.id.userNameTextView));
    }

    @Test
    public void loginMessagesForEmptyShortAndWrongFields() {
        // Opened directly; no server user is needed for the local checks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // The checks run in this order: empty e-mail, empty password, too short a name, too short
        // a password, then a sign-in the server refuses.
        assertEquals(UIApplication.AppVariables.get("missingemail"), login(login, "", "karim123"));
        assertEquals(UIApplication.AppVariables.get("missingpassword"), login(login, "karim@example.com", ""));
        assertEquals(UIApplication.AppVariables.get("error_login_name_to_short"), login(login, "ka", "karim123"));
        assertEquals(UIApplication.AppVariables.get("error_password_to_short"), login(login, "karim@example.com", "kar"));
        assertEquals(UIApplication.AppVariables.get("error_login_invalid"), login(login, "karim@example.com", "wrong-password"));
        // After five refusals nobody is signed in and the screen stays open.
        assertEquals(UserInfo.UserType.NONE, UIApplication.localUserInfo.getUserType());
        assertFalse(login.isFinishing());
    }

    @Test
    public void deepLinkFillsTheEmailAndTheLoginOpensTheApp() {
        // setPackage limits resolution to this app, so the manifest's link filter must route it to
        // LoginActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-host.example/login?username=rima@example.com"))
                .setPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // The username query parameter fills the e-mail field.
        assertEquals("rima@example.com", text(login, R.id.emailEditText));

        // Logged in from the link, the app opens.
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("rima1234");
        login.findViewById(R.id.loginButton).performClick();
        await(login::isFinishing);
        // Signing in from a link opens MainActivity, since no app screen is behind the login.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        // The latest dialog is the forgot-password dialog opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("rima@example.com");
        dialog.findViewById(R.id.button).performClick();
        // The send replaces it with a new message dialog, which is awaited.
        await(() -> ShadowDialog.getLatestDialog() != dialog);

        assertEquals("An e-mail with instructions to reset your password has been sent to rima@example.com.", dialogText());
        // The server keeps each request in order, so the last one is this test's.
        State state = TestServer.get().state();
        synchronized (state) {
            Map<String, String> last = state.forgotPasswordRequests.get(state.forgotPasswordRequests.size() - 1);
            assertEquals("rima@example.com", last.get("email"));
            assertEquals("App", last.get("platform"));
        }
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailAndShowsTheServersError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty e-mail is refused on the field itself, and the dialog stays open.
        dialog.findViewById(R.id.button).performClick();
        assertEquals(UIApplication.AppVariables.get("error_missing_email"),
                ((TextInputLayout) dialog.findViewById(R.id.text_input_layout)).getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("nobody-" + UUID.randomUUID() + "@example.com");
        dialog.findViewById(R.id.button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        // The server's refusal is shown in a new message dialog.
        assertEquals("No account is registered with this e-mail address.", dialogText());
    }

    /**
     * Facebook's own login screen (FacebookActivity, which goes to Facebook's servers) is where
     * the path stops here; its answer comes back through the SDK's LoginManager to the app.
     */
    @Test
    public void facebookLoginOpensTheSdksLoginScreen() {
        LoginMethodActivity methods = Robolectric.buildActivity(LoginMethodActivity.class, new Intent(app, LoginMethodActivity.class)).setup().get();
        // The progress bar appears while the SDK's screen is open.
        methods.findViewById(R.id.facebookTextView).performClick();
        assertEquals(View.VISIBLE, methods.findViewById(R.id.progressBar).getVisibility());
        ShadowActivity.IntentForResult toFacebook = shadowOf(methods).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), toFacebook.intent.getComponent().getClassName());
        // The request code is the SDK's login offset, so its callback manager claims the result.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), toFacebook.requestCode);

        // An answer that carries no login result: the SDK reports an error, the screen shows it.
        shadowOf(methods).receiveResult(toFacebook.intent, Activity.RESULT_OK, new Intent());
        // The error path hides the progress bar again and shows the SDK's message.
        assertEquals(View.GONE, methods.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Authentication error", dialogText());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
        // The register screen's Facebook button starts the same SDK login.
        register.findViewById(R.id.facebookImageView).performClick();
        toFacebook = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), toFacebook.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), toFacebook.requestCode);
    }

    @Test
    public void registerMakesTheAccount() {
        LoginMethodActivity methods = Robolectric.buildActivity(LoginMethodActivity.class, new Intent(app, LoginMethodActivity.class)).setup().get();
        methods.findViewById(R.id.registerTextView).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(methods).getNextStartedActivity()).setup().get();
        // A random lower-case address, typed upper-cased; the server user is found by the
        // lower-case form, so the account is stored lower-cased.
        String email = "layla-" + UUID.randomUUID() + "@example.com";
        fill(register, "Layla Nasr", email.toUpperCase(), "layla123", "layla123");
        register.findViewById(R.id.registerButton).performClick();
        // The register screen closes once the account is made and the user is signed in.
        await(register::isFinishing);

        // A null here would fail on the next line, so the lookup must find the new account.
        State.User layla = serverUser(u -> email.equals(u.email));
        assertEquals("Layla Nasr", layla.displayName);
        assertEquals("layla123", layla.password);
        assertEquals(UserInfo.UserType.HTTPUser, UIApplication.localUserInfo.getUserType());
        assertEquals(layla.token, UIApplication.localUserInfo.getToken());
        assertEquals("Layla Nasr", UIApplication.localUserInfo.getFullName());
    }

    @Test
    public void registerMessagesForMissingFieldsAndServerErrors() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
        // The local checks come first: missing name, e-mail and password, then passwords that
        // differ.
        assertEquals(UIApplication.AppVariables.get("missingname"), register(register, "", "a@example.com", "abcd", "abcd"));
        assertEquals(UIApplication.AppVariables.get("missingemail"), register(register, "A", "", "abcd", "abcd"));
        assertEquals(UIApplication.AppVariables.get("missingpassword"), register(register, "A", "a@example.com", "", ""));
        assertEquals(UIApplication.AppVariables.get("passwordmissmatch"), register(register, "A", "a@example.com", "abcd", "abce"));
        // The server's error code is shown as it is, so an account for this e-mail must already
        // exist.
        assertEquals("USED_EMAIL", register(register, "Nadia", "nadia@example.com", "abcd", "abcd"));
        assertEquals(UIApplication.AppVariables.get("error_register_valid_email"), register(register, "A", "not-an-email", "abcd", "abcd"));
        // A name of only spaces gets past the empty-name check and ends in the missing-field
        // message.
        assertEquals(UIApplication.AppVariables.get("error_missing_field"), register(register, "   ", "b@example.com", "abcd", "abcd"));
        assertEquals(UserInfo.UserType.NONE, UIApplication.localUserInfo.getUserType());
        assertFalse(register.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Marks the intro as seen, as the first run leaves it. */
    private void laterRun() {
        // A stored false for the intro flag sends the next launch to the splash instead of the
        // language choice.
        Configuration.SaveBooleanToSharedPreferences(app, Configuration.INTRO_VISIBILITY_STATUS, false);
    }

    private Intent launchIntent() {
        // The launcher intent from the package manager, so MainActivity starts as from the home
        // screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private MainActivity launch() {
        // setup() runs create through visible in one go.
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    private static String dialogText() {
        // Message dialogs are read through their R.id.textView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
    }

    private String login(LoginActivity login, String email, String password) {
        // The dialog before the click is kept so that the await waits for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    private static void fill(RegisterActivity register, String name, String email, String password, String confirm) {
        ((EditText) register.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) register.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) register.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) register.findViewById(R.id.confirmPasswordEditText)).setText(confirm);
    }

    /**
     * Like login, returns the text of the first dialog shown after the tap.
     */
    private String register(RegisterActivity register, String name, String email, String password, String confirm) {
        Dialog before = ShadowDialog.getLatestDialog();
        fill(register, name, email, password, confirm);
        register.findViewById(R.id.registerButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, since the search stops there.
        if (view.getVisibility() != View.VISIBLE)
            return false;
        // Matches by substring, so a name within a longer label counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static boolean shows(Activity activity, String text) {
        // Searches from the decor view, so views in any part of the window count.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the app is signed in as the server's user of this device's id. */
    private void awaitDeviceLogin() {
        // First waits for the server to create the device's user, then for the app to hold that
        // user's token.
        await(() -> serverUser(u -> deviceId.equals(u.deviceId)) != null);
        State.User device = serverUser(u -> deviceId.equals(u.deviceId));
        // device is looked up once, so the token compared is read from the same live server object
        // each time.
        await(() -> device.token.equals(UIApplication.localUserInfo.getToken()));
    }

    /** The obituary that the server's recent obituaries list first. */
    private static State.Obituary newestPaidObituary() {
        // Only paid obituaries count, and a null paid flag counts as unpaid.
        State state = TestServer.get().state();
        State.Obituary newest = null;
        synchronized (state) {
            // The latest creation time wins, and ties go to the higher id; two paid entries
            // created at the same time with ids 5 and 7 give 7.
            for (State.Obituary o : state.obituaries)
                if (Boolean.TRUE.equals(o.paid) && (newest == null || o.created.compareTo(newest.created) > 0
                        || o.created.equals(newest.created) && o.id > newest.id))
                    newest = o;
        }
        return newest;
    }

    /**
     * Returns the first match, or null if none, as the live object; later reads of its fields
     * happen outside the lock.
     */
    private static State.User serverUser(Predicate<State.User> which) {
        State state = TestServer.get().state();
        synchronized (state) {
            for (State.User u : state.users)
                if (which.test(u))
                    return u;
        }
        return null;
    }

    /** A user of the server's own, so that what a test reads of it is not changed by others. */
    private static State.User newServerUser() {
        State state = TestServer.get().state();
        synchronized (state) {
            State.User u = new State.User();
            // The id comes from State.nextId over the existing users' ids, under the same lock as
            // the add.
            u.id = State.nextId(state.users, x -> x.id);
            // A random e-mail keeps lookups by e-mail unique to this user.
            u.email = "user-" + UUID.randomUUID() + "@example.com";
            u.password = "pass1234";
            u.displayName = "Samir Aoun";
            state.users.add(u);
            return u;
        }
    }
}

/*
 * Drives one first run of the app under Robolectric and moves from screen to screen by taking the
 * intent each activity started from its shadow and building the target activity from it. Results
 * of activities started for a result are handed back by hand with receiveResult, innermost first.
 * After every step, show waits, prints the visible texts found by a depth-first walk of the view
 * tree and renders the decor view into a PNG. The run therefore leaves a printed transcript and
 * one picture per step.
 */
package me.zentalix.kholood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.zentalix.kholood.IntroActivity.IntroActivity;
import me.zentalix.kholood.IntroActivity.IntroSelectLanguageActivity;
import me.zentalix.kholood.ModuleJoinCommunity.NewJoinCommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android would, from its launcher intent, under Robolectric (the host here)
 * against the server stand-in, and goes through the first run, the guest's join screen and an
 * e-mail login to the signed-in landing: each screen's visible texts are printed and its picture
 * saved under target/screens. Run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Called before any activity is built, so whatever TestServer.get sets up is in place when
        // the launch makes its first requests; the returned value is not used here.
        TestServer.get();
        // A device has an id of its own, which the app's device login sends; Robolectric's is unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
        // The launcher intent is looked up instead of naming an activity, so the run starts
        // whichever activity the package marks as its launcher; the class is then loaded by name
        // from the intent's component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start, resume and visible, so its views exist
        // and are attached before show measures them.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show("1-launch", main);

        // On a first run the launched activity opens the language picker for a result; keeping
        // this started intent is what lets the picker's result be handed back further down.
        ShadowActivity.IntentForResult toLanguage = shadowOf(main).getNextStartedActivityForResult();
        IntroSelectLanguageActivity language = Robolectric.buildActivity(IntroSelectLanguageActivity.class, toLanguage.intent).setup().get();
        show("2-language", language);
        // Choosing English and then continuing makes the language screen start the intro, also for
        // a result.
        language.findViewById(R.id.englishTouchArea).performClick();
        language.findViewById(R.id.continueTextView).performClick();

        ShadowActivity.IntentForResult toIntro = shadowOf(language).getNextStartedActivityForResult();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro.intent).setup().get();
        show("3-intro", intro);
        intro.findViewById(R.id.goToTextView).performClick();

        // Results go back innermost first: the intro's result to the language screen, then the
        // language screen's to the launched activity, which unwinds the two for-result starts in
        // the order Android would.
        shadowOf(language).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(main).receiveResult(toLanguage.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        show("4-landing", main);

        // The guest's prompt to join communities, among the recent obituaries.
        RecyclerView timeline = main.findViewById(R.id.container).findViewById(R.id.recyclerView);
        // RecyclerView binds only rows near its scroll position, so scrolling to position 3 first
        // is what keeps findViewHolderForAdapterPosition(3) below from returning null.
        timeline.scrollToPosition(3);
        show("4-landing-prompt", main);
        timeline.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.button).performClick();
        Intent toJoin = shadowOf(main).getNextStartedActivityForResult().intent;
        NewJoinCommunityActivity join = Robolectric.buildActivity(NewJoinCommunityActivity.class, toJoin).setup().get();
        // The location is refused: the latest communities are suggested.
        ShadowActivity.PermissionsRequest asked = shadowOf(join).getLastRequestedPermission();
        // Echoing the recorded request back with a denial is what makes the join screen fall back
        // to the latest communities.
        join.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        show("5-join", join);

        // Logged in by e-mail: the signed-in landing with its tabs.
        main.findViewById(R.id.loginButton).performClick();
        // The login button starts the method picker with a plain start, not for a result, so
        // getNextStartedActivity is read here.
        LoginMethodActivity methods = Robolectric.buildActivity(LoginMethodActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        show("6-login-methods", methods);
        methods.findViewById(R.id.loginTextView).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(methods).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.emailEditText)).setText("nadia@example.com");
        ((TextView) login.findViewById(R.id.passwordEditText)).setText("nadia123");
        show("7-login", login);
        login.findViewById(R.id.loginButton).performClick();
        // The login screen finishes once the e-mail login succeeded; idling the main looper two
        // more seconds then lets work posted on the landing run before its picture is taken.
        TestServer.await(login::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("8-signed-in-landing", main);
    }

    /**
     * Waits 1.5 seconds of wall-clock time through TestServer.await so replies and posted work can
     * land. It then lays the decor view out at the configured display size and draws it. At
     * w360dp-h640dp and xhdpi (2x), that size is 720 by 1280 pixels. The explicit measure and
     * layout give the window that size before drawing, and the white fill gives the PNG an opaque
     * background where no view paints.
     */
    private static void show(String name, Activity activity) throws Exception {
        long settled = System.currentTimeMillis() + 1500;
        TestServer.await(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName());
        System.out.println(texts(root, new StringBuilder()));
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // mkdirs does nothing when the directory already exists, and each step's name overwrites
        // the PNG of an earlier run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first and in child order, appends the non-empty text of each visible TextView on its
     * own line, indented by two spaces. A view that is not VISIBLE is skipped together with its
     * whole subtree. The same builder is returned so the call can be printed directly.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}

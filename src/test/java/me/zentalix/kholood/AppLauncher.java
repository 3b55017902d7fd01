package me.zentalix.kholood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import me.zentalix.kholood.IntroActivity.IntroActivity;
import me.zentalix.kholood.IntroActivity.IntroSelectLanguageActivity;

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
 * against the server stand-in, and goes through the first run: each screen's visible texts are
 * printed and its picture saved under target/screens. Run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestServer.get();
        // A device has an id of its own, which the app's device login sends; Robolectric's is unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show("1-launch", main);

        ShadowActivity.IntentForResult toLanguage = shadowOf(main).getNextStartedActivityForResult();
        IntroSelectLanguageActivity language = Robolectric.buildActivity(IntroSelectLanguageActivity.class, toLanguage.intent).setup().get();
        show("2-language", language);
        language.findViewById(R.id.englishTouchArea).performClick();
        language.findViewById(R.id.continueTextView).performClick();

        ShadowActivity.IntentForResult toIntro = shadowOf(language).getNextStartedActivityForResult();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro.intent).setup().get();
        show("3-intro", intro);
        intro.findViewById(R.id.goToTextView).performClick();

        shadowOf(language).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(main).receiveResult(toLanguage.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        show("4-landing", main);
    }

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
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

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

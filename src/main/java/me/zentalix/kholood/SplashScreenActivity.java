package me.zentalix.kholood;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Covers MainActivity on later runs while the silent login and the joined-communities request
 * run. It does not close itself: MainActivity and AccountActivity finish it through
 * splashScreenInstance when those requests end, whatever their outcome.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * The splash screen on display, or null when none is open. It is set in onCreate, so a request
     * that ends before the splash screen is created finds it null and cannot close it.
     */
    public static SplashScreenActivity splashScreenInstance;

    private TextView appNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        splashScreenInstance = this;

        appNameTextView = (TextView) findViewById(R.id.appNameTextView);
        appNameTextView.setTypeface(UIApplication.BoldTypeFace);
        appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        appNameTextView.setText(getString(R.string.app_name));
    }

    /**
     * Clears the shared reference only when it still points at this instance, so a newer splash
     * screen stays reachable.
     */
    @Override
    protected void onDestroy() {
        if (splashScreenInstance == this) {
            splashScreenInstance = null;
        }
        super.onDestroy();
    }
}

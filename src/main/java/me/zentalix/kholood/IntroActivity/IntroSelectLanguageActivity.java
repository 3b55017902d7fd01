/*
 * First screen of the intro, where the user picks English, French or Arabic. Each pick reloads the
 * interface language and restyles the three rows so only the chosen one is highlighted. After a
 * pick, the continue link records that the intro should not show again and opens IntroActivity for
 * a result. When that screen ends with RESULT_OK or RESULT_CANCELED, this screen passes the same
 * code to its own caller and finishes; pressing back instead restores the default language and
 * returns result code 1. The three select methods differ only in which row they highlight and
 * which language index they pass.
 */
package me.zentalix.kholood.IntroActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class IntroSelectLanguageActivity extends AppCompatActivity {
    /**
     * Request code for IntroActivity, checked in onActivityResult so that results from other
     * requests are ignored.
     */
    private static final int IntroActivityRequestCode = 786;
    private ImageView englishImageView;
    private ImageView frenchImageView;
    private ImageView arabicImageView;
    private TextView descriptionTextView;
    private TextView englishTextView;
    private TextView frenchTextView;
    private TextView arabicTextView;
    private TextView continueTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_select_language);
        doLayout();
    }

    private void doLayout() {
        descriptionTextView = findViewById(R.id.descriptionTextView);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionTextView.setTypeface(UIApplication.DefaultTypeFace);
        descriptionTextView.setText(UIApplication.AppVariables.get("welcometokhoolood"));
        // The whole touch area of each row triggers the choice, not just its label or icon.
        findViewById(R.id.englishTouchArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEnglish();
            }
        });
        findViewById(R.id.frenchTouchArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrench();
            }
        });
        findViewById(R.id.arabicTouchArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArabic();
            }
        });
        englishTextView = findViewById(R.id.englishTextView);
        englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        englishTextView.setTypeface(UIApplication.DefaultTypeFace);
        englishImageView = findViewById(R.id.englishImageView);
        frenchTextView = findViewById(R.id.frenchTextView);
        frenchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        frenchTextView.setTypeface(UIApplication.DefaultTypeFace);
        frenchImageView = findViewById(R.id.frenchImageView);
        arabicTextView = findViewById(R.id.arabicTextView);
        arabicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The Arabic label keeps the Arabic typeface whichever language is active, while the
        // English and French labels use the default one.
        arabicTextView.setTypeface(UIApplication.ArabicTypeFace);
        arabicImageView = findViewById(R.id.arabicImageView);
        // No text is set on this link here; each select method makes it visible and fills its text
        // after loading a language.
        continueTextView = findViewById(R.id.continueTextView);
        continueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        continueTextView.setTypeface(UIApplication.BoldTypeFace);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIntroActivity();
            }
        });
    }

    private void loadIntroActivity() {
        // The flag is written as false before the intro opens, so it stays stored even if the user
        // later leaves the intro without logging in.
        Configuration.SaveBooleanToSharedPreferences(this, "INTRO_VISIBILITY_STATUS", false);
        Intent intent = new Intent(this, IntroActivity.class);
        // Started for a result so that onActivityResult can pass on how the intro ended.
        startActivityForResult(intent,IntroActivityRequestCode);
    }

    /**
     * Passes language index 2. French uses 1 and English uses 0, the same index the back press
     * restores as the default.
     */
    private void selectArabic() {
        continueTextView.setVisibility(View.VISIBLE);
        // The chosen row gets #2E608E text, the check icon and a white background; the other two
        // rows get white text, an empty dot and a transparent background.
        arabicTextView.setTextColor(Color.parseColor("#2E608E"));
        englishTextView.setTextColor(Color.parseColor("#ffffff"));
        frenchTextView.setTextColor(Color.parseColor("#ffffff"));
        arabicImageView.setImageResource(R.drawable.check_violet);
        frenchImageView.setImageResource(R.drawable.dot_empty);
        englishImageView.setImageResource(R.drawable.dot_empty);
        findViewById(R.id.arabicLayout).setBackgroundResource(R.drawable.rounded_boarder_background_white);
        findViewById(R.id.frenchLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        findViewById(R.id.englishLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        try {
            // If loading the language throws IOException, nothing is done with it, and the texts
            // below are refreshed from whatever AppVariables holds at that point.
            UIApplication.configureInterfaceLanguage(2, this, getAssets());
        } catch (IOException e) {

        }
        // Typefaces and texts are read again after the language call, so the two visible labels
        // show the newly loaded strings.
        continueTextView.setTypeface(UIApplication.DefaultTypeFace);
        descriptionTextView.setTypeface(UIApplication.DefaultTypeFace);
        continueTextView.setText(UIApplication.AppVariables.get("continue"));
        descriptionTextView.setText(UIApplication.AppVariables.get("welcometokhoolood"));
    }

    /**
     * Same highlight pattern as selectArabic, applied to the French row.
     */
    private void selectFrench() {
        continueTextView.setVisibility(View.VISIBLE);
        frenchTextView.setTextColor(Color.parseColor("#2E608E"));
        englishTextView.setTextColor(Color.parseColor("#ffffff"));
        arabicTextView.setTextColor(Color.parseColor("#ffffff"));
        arabicImageView.setImageResource(R.drawable.dot_empty);
        frenchImageView.setImageResource(R.drawable.check_violet);
        englishImageView.setImageResource(R.drawable.dot_empty);
        findViewById(R.id.frenchLayout).setBackgroundResource(R.drawable.rounded_boarder_background_white);
        findViewById(R.id.englishLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        findViewById(R.id.arabicLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        try {
            // The IOException is handled the same way as in selectArabic.
            UIApplication.configureInterfaceLanguage(1, this, getAssets());
        } catch (IOException e) {

        }
        continueTextView.setTypeface(UIApplication.DefaultTypeFace);
        descriptionTextView.setTypeface(UIApplication.DefaultTypeFace);
        continueTextView.setText(UIApplication.AppVariables.get("continue"));
        descriptionTextView.setText(UIApplication.AppVariables.get("welcometokhoolood"));
    }

    private void selectEnglish() {
        // The order of these styling calls does not change the result; only the language load has
        // to come before the text refresh below it.
        englishTextView.setTextColor(Color.parseColor("#2E608E"));
        frenchTextView.setTextColor(Color.parseColor("#ffffff"));
        arabicTextView.setTextColor(Color.parseColor("#ffffff"));
        continueTextView.setVisibility(View.VISIBLE);
        arabicImageView.setImageResource(R.drawable.dot_empty);
        frenchImageView.setImageResource(R.drawable.dot_empty);
        englishImageView.setImageResource(R.drawable.check_violet);
        findViewById(R.id.englishLayout).setBackgroundResource(R.drawable.rounded_boarder_background_white);
        findViewById(R.id.frenchLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        findViewById(R.id.arabicLayout).setBackgroundResource(R.drawable.rounded_boarder_background_transparent);
        try {
            UIApplication.configureInterfaceLanguage(0, this, getAssets());
        } catch (IOException e) {

        }
        continueTextView.setTypeface(UIApplication.DefaultTypeFace);
        descriptionTextView.setTypeface(UIApplication.DefaultTypeFace);
        continueTextView.setText(UIApplication.AppVariables.get("continue"));
        descriptionTextView.setText(UIApplication.AppVariables.get("welcometokhoolood"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the intro's outcome on to this screen's caller. RESULT_OK and RESULT_CANCELED are
        // both copied and close this screen; any other code leaves it open.
        if (requestCode == IntroActivityRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }else if (resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fall back to the default interface language before leaving
        try {
            UIApplication.configureInterfaceLanguage(0, this, getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The value 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a
        // back press apart from the intro's own outcomes.
        setResult(1);
        finish();
    }
}

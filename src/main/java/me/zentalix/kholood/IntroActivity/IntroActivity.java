/*
 * Shows a three-page swipeable intro with a row of dot indicators that follows the pager, and
 * offers two ways out. onCreate reads the screen size, wires the three text links, then builds the
 * pager, its adapter and the dots, and last turns the root layout right-to-left when the
 * application flag asks for it. The recent-obituaries link returns RESULT_CANCELED to the caller.
 * Either login link opens LoginMethodActivity and closes this screen. Page selection and the dots
 * share currentIndex as their only state.
 */
package me.zentalix.kholood.IntroActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.LayoutDirection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.IntroSliderAdapter;
import me.zentalix.kholood.DataObject.GlobalItem;
import me.zentalix.kholood.LoginMethodActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class IntroActivity extends AppCompatActivity {
    /**
     * Compared in onActivityResult; a result closes this screen only when it carries this code
     * together with RESULT_OK.
     */
    private static final int LoginRequestCode = 320;
    private TextView goToTextView;
    private TextView loginTextView;
    private TextView alreadyMemberTextView;
    private IntroSliderAdapter adapter;
    private ViewPager pager;
    private LinearLayout indicatorLayout;
    int width;
    int height;
    /**
     * Index of the page whose dot is filled; onPageSelected reads it to empty the old dot before
     * filling the new one, so it must always point at a dot that exists.
     */
    int currentIndex = 0;
    /**
     * Raw list of GlobalItem pages handed to the adapter; its size has to stay equal to the number
     * of dots built in doPager.
     */
    ArrayList list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Full display size in pixels, passed to IntroSliderAdapter; it must be read before
        // doPager runs, because doPager builds the adapter.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        doLayout();
        doPager();
        // Runs after both setup methods, so the direction applies to views that are already
        // filled.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

    }

    private void doLayout() {
        goToTextView = findViewById(R.id.goToTextView);
        goToTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        goToTextView.setTypeface(UIApplication.DefaultTypeFace);
        goToTextView.setText(UIApplication.AppVariables.get("gotorecentobituaries"));
        goToTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language screen treats this result by finishing with RESULT_CANCELED too.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        alreadyMemberTextView = findViewById(R.id.alreadyMemberTextView);
        alreadyMemberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        alreadyMemberTextView.setTypeface(UIApplication.BoldTypeFace);
        alreadyMemberTextView.setText(UIApplication.AppVariables.get("alreadymember"));
        alreadyMemberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLoginActivity();
            }
        });
        loginTextView = findViewById(R.id.loginTextView);
        loginTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        loginTextView.setTypeface(UIApplication.BoldTypeFace);
        loginTextView.setText(UIApplication.AppVariables.get("loginlower"));
        // ORs the underline flag into the current paint flags, so any other flags already set on
        // the view are kept.
        loginTextView.setPaintFlags(loginTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLoginActivity();
            }
        });
    }

    /**
     * Both login links end here. Finishing without setResult makes the launching language screen
     * receive RESULT_CANCELED, so that screen closes too and the login screen is left on top.
     */
    private void loadLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginMethodActivity.class);
        startActivity(intent);
        finish();
    }

    private void doPager() {
        indicatorLayout = findViewById(R.id.indicatorLayout);
        indicatorLayout.setGravity(Gravity.CENTER);
        pager = findViewById(R.id.pager);
        // Keeps two pages on each side alive, so with three pages every page stays built while
        // swiping.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(0);
        pager.setClipChildren(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((ImageView) indicatorLayout.getChildAt(currentIndex)).setImageResource(R.drawable.dot_empty);
                ((ImageView) indicatorLayout.getChildAt(position)).setImageResource(R.drawable.dot_full);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        list.add(new GlobalItem(R.drawable.tree, UIApplication.AppVariables.get("intro_step1")));
        list.add(new GlobalItem(R.drawable.life_cycle, UIApplication.AppVariables.get("intro_step2")));
        list.add(new GlobalItem(R.drawable.flower, UIApplication.AppVariables.get("intro_step3")));
        adapter = new IntroSliderAdapter(getApplicationContext(), list, width, height);
        pager.setAdapter(adapter);
        // Clears any dots already in the layout, so only the ones built below exist.
        indicatorLayout.removeAllViews();
        // Creates exactly three dots to match the three pages added above; a page index without a
        // dot would make getChildAt return null and the ImageView cast call fail.
        for (int i = 0; i < 3; i++) {
            ImageView indicatorImage = new ImageView(getApplicationContext());
            indicatorImage.setImageResource(R.drawable.dot_empty);
            indicatorImage.setPadding(0, 0, 15, 0);
            indicatorLayout.addView(indicatorImage);
        }
        ((ImageView) indicatorLayout.getChildAt(currentIndex)).setImageResource(R.drawable.dot_full);
        pager.setCurrentItem(currentIndex);
    }

    /**
     * Sets both layout and text direction on the root view; child views that inherit direction
     * follow it.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LayoutDirection.RTL);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_RTL);
    }
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LayoutDirection.LTR);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_LTR);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or this code without RESULT_OK, leave the screen
        // open.
        if (requestCode == LoginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }
}

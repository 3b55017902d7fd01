/*
 * Shows a static about screen: a title and two text blocks whose strings come from
 * UIApplication.AppVariables, a third text view kept hidden, and a back button. onCreate inflates
 * the layout, fills the texts in drawLayout, builds the toolbar in doToolbarLayout, and only then
 * applies right-to-left or left-to-right direction, because the right-to-left path rotates
 * backImageButton, which doToolbarLayout binds. Leaving the screen runs the normal back behaviour
 * and then asks Configuration to hide the keyboard.
 */
package me.zentalix.kholood;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import me.zentalix.kholood.Configuration.Configuration;

public class AboutUsActivity extends AppCompatActivity
{
    private TypedValue outValue;
    private TextView textView,textView2;
    private TextView textView3;
    private TextView titleTextView;
    private ImageButton backImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Both layout steps must run before the direction call below, since setLayoutDirectionRTL
        // uses backImageButton, which stays null until doToolbarLayout binds it.
        drawLayout();
        doToolbarLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();
    }

    private void drawLayout()
    {

        textView = (TextView) findViewById(R.id.tv1);
        textView.setText(UIApplication.AppVariables.get("about_us_text1"));
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        textView2 = (TextView) findViewById(R.id.tv2);
        textView2.setText(UIApplication.AppVariables.get("about_us_text2"));
        textView2.setTypeface(UIApplication.DefaultTypeFace);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        textView3 = (TextView) findViewById(R.id.tv3);
        // The third view is styled at 14dp but hidden, and no text is given to it here, so it
        // takes no space in the layout.
        textView3.setVisibility(View.GONE);
        textView3.setTypeface(UIApplication.DefaultTypeFace);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

    }

    private void doToolbarLayout()
    {
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("menu_about_us"));

        if (Build.VERSION.SDK_INT >= 11)
        {
            // Resolve the theme's selectable item background for the back button
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // Converts 16dp to pixels with the screen density, e.g. density 2.0 gives 32 px on each
        // side; the cast drops any fraction.
        int padding =(int)(16*getResources().getDisplayMetrics().density);

        backImageButton = (ImageButton)findViewById(R.id.backImageButton);
        // Uses the theme's selectable-item background resolved above, so the button shows the
        // platform touch feedback.
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding,padding,padding,padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

    }

    public void setLayoutDirectionRTL(){
        // Turns the back icon half a turn so it points the other way when the layout is mirrored
        // for right-to-left text.
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passes the back button as the view for Configuration.hideKeyboardFrom, so it relies on
        // doToolbarLayout having bound that button.
        Configuration.hideKeyboardFrom(AboutUsActivity.this,backImageButton);

    }
}

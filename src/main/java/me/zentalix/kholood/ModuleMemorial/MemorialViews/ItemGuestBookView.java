/*
 * Renders one guest-book entry as a row sized to the given screen width, with a round image area,
 * a message line and a relative date. The constructor inflates the row layout and binds and styles
 * its children, so loadMessageText works only after construction; it fills both texts from a
 * Remembrance. The message line is one spannable string whose leading name portion gets its own
 * typeface and color.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemGuestBookView extends ConstraintLayout {
    Context mContext;
int mWidth,mHeight;
    private LinearLayout globalLayout;
    private CircleImageView imageView;
    private TextView messageTextView,dateTextView;


    public ItemGuestBookView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mContext = context;
        mWidth  = screenWidth;
        mHeight = screenHeight;
        View layout = inflate(mContext, R.layout.item_guest_book_view, null);
        addView(layout);
        doLayout();
    }

    private void doLayout() {
        globalLayout =  findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width =  mWidth;

        // Integer percentage of the width: on a 1080 px wide screen the image column gets 1080 *
        // 20 / 100 = 216 px.
        findViewById(R.id.imageLayout).getLayoutParams().width = mWidth * 20 /100;
        imageView = findViewById(R.id.imageView);

        messageTextView  =  findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);

        dateTextView  =  findViewById(R.id.dateTextView);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);
    }
    public void loadMessageText(Remembrance remembrance) {
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The fixed pattern and English locale mean the submit date must arrive in exactly
            // this form; if parsing fails the exception is printed and dateTextView keeps whatever
            // text it already had.
            Date dataDate = simpleDateFormat.parse(remembrance.getSubmitDate());
            dateTextView.setText(Configuration.getTimeAgo(dataDate,mContext));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        String text = remembrance.getUserFullName() + " - " + remembrance.getMessage();
        // BufferType.SPANNABLE makes getText() return a Spannable, which the cast below relies on;
        // the movement method lets the TextView deliver touches to the ClickableSpan.
        messageTextView.setText(text, TextView.BufferType.SPANNABLE);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Style the author's name prefix in bold
        int end = remembrance.getUserFullName().toString().length();
        ((Spannable) messageTextView.getText()).setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The superclass applies the default link look first; the color set afterwards
                // replaces the link color.
                super.updateDrawState(ds);
                ds.setTypeface(UIApplication.BoldTypeFace);
                ds.setColor(Color.parseColor("#585858"));

            }

            @Override
            public void onClick(View widget) {

            }
        }, 0, end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

}

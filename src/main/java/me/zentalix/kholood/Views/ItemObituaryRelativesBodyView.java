/*
 * Builds the relatives section of an obituary: a header, two text-size buttons, and eight rows
 * (wife, husband, children, mother, father, brother, related family, sister). Each row is a
 * localized title beside a name. The constructor inflates the layout, resolves the tap-feedback
 * background, wires every row in doLayout and then applies the app-wide text direction, in that
 * order because the direction methods use fields that doLayout assigns. load then fills the rows
 * from an Obituary's family data, hiding empty rows or the whole section. The size field is shared
 * by the two size buttons and changeTextSize, and the buttons report each change through the
 * optional RelativeListener.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.FamilyMember;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemObituaryRelativesBodyView extends RelativeLayout {

    /**
     * The two tappable labels that step the shared text size down or up by one unit per tap.
     */
    TextView decreaseTextView , increaseTextView;
    /**
     * Localized row labels, each given a quarter of the view width in doLayout;
     * relativesTitleTextView is the section header, kept four units larger than the rows.
     */
    private TextView wifeTitleTextView , husbandTitleTextView , childTitleTextView , motherTitleTextView , fatherTitleTextView , brotherTitleTextView,
    relatedFamilyTitleTextView , sisterTitleTextView , relativesTitleTextView;
    /**
     * Name labels filled by load, which also resets their direction and typeface on every call
     * from the script of the name.
     */
    private TextView wifeTextView , husbandTextView , childTextView , motherTextView , fatherTextView , brotherTextView , relatedFamilyTextView, sisterTextView;
    /**
     * Row containers, one per relation, switched between VISIBLE and GONE by load so that empty
     * relations take no space.
     */
    private LinearLayout wifeView , husbandView , childView , motherView , fatherView , brotherView, relatedView , sisterView;

    /**
     * Optional; it is null until setRelativeListener is called, and every use checks for null
     * first.
     */
    RelativeListener listener;
    /**
     * Holds the theme's selectableItemBackground, resolved in the constructor; doLayout reads its
     * resourceId for both size buttons, so it has to be resolved before doLayout runs.
     */
    private TypedValue outValue;
    /**
     * size is the current row text size in dp; it starts at 0 until changeTextSize sets it, and
     * the size buttons stop stepping when it equals 30 or 7. width is the pixel width that the
     * root layout and the title columns are sized from.
     */
    int size, width,height;

    private final int padding;

    /**
     * Takes the target width and height in pixels; width drives the root layout and the column
     * widths.
     */
    public ItemObituaryRelativesBodyView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        // Inflated without a parent and then added, so this RelativeLayout wraps the layout root
        // as its only child.
        View view = inflate(getContext(), R.layout.item_obituray_relatives_body_view, null);
        addView(view);

        // Resolving with the resolveRefs flag true makes outValue.resourceId point at the drawable
        // the theme uses for tap feedback, which doLayout applies to the two size buttons.
        if(Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,outValue, true);
        }

        // Ten dp converted to pixels by the screen density, with the cast dropping any fraction:
        // density 2.0 gives 20, and density 1.33 gives 13.3, truncated to 13.
        padding = (int) (10 * getResources().getDisplayMetrics().density);

        // Must run before the direction calls below, because setLayoutDirectionRTL uses text views
        // that doLayout looks up and assigns.
        doLayout();

        // The global flag chooses the direction once, at construction; load later overrides the
        // direction of each name label that it fills.
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();

    }

    /**
     * Looks up every child view once, applies the starting sizes and fonts, and sets the title
     * texts from the localized AppVariables map. Rows start at 14 dp and the header at 18 dp, the
     * same four-unit gap that changeTextSize keeps.
     */
    private void doLayout() {
        // Pins the root layout to the width passed in, so the quarter-width title columns below
        // are measured against the same number.
        findViewById(R.id.globalLayout).getLayoutParams().width = width;

        increaseTextView = (TextView) findViewById(R.id.increaseTextView);
        increaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        increaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        increaseTextView.setBackgroundResource(outValue.resourceId);
        increaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only when size equals exactly 30. Otherwise it steps by one, resizes all
                // rows and reports the new value, so from 14 a tap gives rows at 15 and the header
                // at 19.
                if(size == 30)
                    return;
                size+=1;
                changeTextSize(size);
                if(listener != null)
                    listener.increaseTextSize(size);
            }
        });

        decreaseTextView = (TextView) findViewById(R.id.decreaseTextView);
        decreaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        decreaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        decreaseTextView.setBackgroundResource(outValue.resourceId);
        decreaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lower limit is 7, checked the same way as the upper one: a tap at 8 gives 7,
                // and further taps do nothing.
                if(size == 7)
                    return;
                size-=1;
                changeTextSize(size);
                // The decrease path reports through the same increaseTextSize callback, so the
                // listener receives the new absolute size in both directions, not a step.
                if(listener != null)
                    listener.increaseTextSize(size);
            }
        });

        relativesTitleTextView = (TextView) findViewById(R.id.relativesTitleTextView);
        relativesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        relativesTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        relativesTitleTextView.setText(UIApplication.AppVariables.get("relatives"));

        wifeView = (LinearLayout) findViewById(R.id.wifeView);
        wifeTitleTextView = (TextView) findViewById(R.id.wifeTitleTextView);
        wifeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wifeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The title column is a quarter of the width, multiplied before dividing so that integer
        // division loses less: a width of 1080 gives 27000 / 100 = 270 px. The other rows use the
        // same formula.
        wifeTitleTextView.getLayoutParams().width = (width*25)/100;
        wifeTitleTextView.setText(UIApplication.AppVariables.get("wife"));
        wifeTextView = (TextView) findViewById(R.id.wifeTextView);
        wifeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wifeTextView.setTypeface(UIApplication.DefaultTypeFace);

        husbandView = (LinearLayout) findViewById(R.id.husbandView);
        husbandTitleTextView = (TextView) findViewById(R.id.husbandTitleTextView);
        husbandTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        husbandTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        husbandTitleTextView.getLayoutParams().width = (width*25)/100;
        husbandTitleTextView.setText(UIApplication.AppVariables.get("husband"));
        husbandTextView = (TextView) findViewById(R.id.husbandTextView);
        husbandTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        husbandTextView.setTypeface(UIApplication.DefaultTypeFace);

        childView = (LinearLayout) findViewById(R.id.childView);
        childTitleTextView = (TextView) findViewById(R.id.childTitleTextView);
        childTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        childTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        childTitleTextView.getLayoutParams().width = (width*25)/100;
        childTitleTextView.setText(UIApplication.AppVariables.get("childrenname"));
        childTextView = (TextView) findViewById(R.id.childTextView);
        childTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        childTextView.setTypeface(UIApplication.DefaultTypeFace);

        motherView = (LinearLayout) findViewById(R.id.motherView);
        motherTextView = (TextView) findViewById(R.id.motherTextView);
        motherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        motherTextView.setTypeface(UIApplication.DefaultTypeFace);
        motherTitleTextView = (TextView) findViewById(R.id.motherTitleTextView);
        motherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        motherTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        motherTitleTextView.getLayoutParams().width = (width*25)/100;
        motherTitleTextView.setText(UIApplication.AppVariables.get("mother"));

        fatherView = (LinearLayout) findViewById(R.id.fatherView);
        fatherTitleTextView = (TextView) findViewById(R.id.fatherTitleTextView);
        fatherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fatherTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        fatherTitleTextView.getLayoutParams().width = (width*25)/100;
        fatherTitleTextView.setText(UIApplication.AppVariables.get("father"));
        fatherTextView = (TextView) findViewById(R.id.fatherTextView);
        fatherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fatherTextView.setTypeface(UIApplication.DefaultTypeFace);

        brotherView = (LinearLayout) findViewById(R.id.brotherView);
        brotherTitleTextView = (TextView) findViewById(R.id.brotherTitleTextView);
        brotherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        brotherTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        brotherTitleTextView.getLayoutParams().width = (width*25)/100;
        brotherTitleTextView.setText(UIApplication.AppVariables.get("brother"));
        brotherTextView = (TextView) findViewById(R.id.brotherTextView);
        brotherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        brotherTextView.setTypeface(UIApplication.DefaultTypeFace);

        relatedView = (LinearLayout) findViewById(R.id.relatedView);
        relatedFamilyTitleTextView = (TextView) findViewById(R.id.relatedFamilyTitleTextView);
        relatedFamilyTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relatedFamilyTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        relatedFamilyTitleTextView.getLayoutParams().width = (width*25)/100;
        relatedFamilyTitleTextView.setText(UIApplication.AppVariables.get("relatedfamily"));
        relatedFamilyTextView = (TextView) findViewById(R.id.relatedFamilyTextView);
        relatedFamilyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relatedFamilyTextView.setTypeface(UIApplication.DefaultTypeFace);

        sisterView = (LinearLayout) findViewById(R.id.sisterView);
        sisterTitleTextView = (TextView) findViewById(R.id.sisterTitleTextView);
        sisterTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sisterTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        sisterTitleTextView.getLayoutParams().width = (width*25)/100;
        sisterTitleTextView.setText(UIApplication.AppVariables.get("sister"));
        sisterTextView = (TextView) findViewById(R.id.sisterTextView);
        sisterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sisterTextView.setTypeface(UIApplication.DefaultTypeFace);
    }

    /**
     * Turns the root layout and its text right-to-left, and also sets the header and each row's
     * labels to RTL one by one. It reads fields, so it only works after doLayout has run.
     */
    public void setLayoutDirectionRTL(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        husbandTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        childTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        motherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        motherTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        brotherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        relatedFamilyTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        sisterTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        fatherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        fatherTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        husbandTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        wifeTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        wifeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        sisterTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        relatedFamilyTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        childTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        brotherTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        relativesTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Switches only the root layout and its text direction; the children keep whatever direction
     * they were given, and load sets the direction of each name it shows.
     */
    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Shows the family of the given obituary: each relation with a non-empty name gets its row
     * shown with that name, and each empty one is hidden. Every getter must return a non-null
     * string, since equals("") is called on the result directly.
     */
    public void load(Obituary obituary) {
        FamilyMember familyMember = new FamilyMember();
        familyMember = obituary.getFamily();
        // When all eight relations are empty, the whole section is hidden and no row is touched,
        // so the rows keep whatever state an earlier load left.
        if(familyMember.getHusbandName().equals("") && familyMember.getWifeName().equals("") && familyMember.getMother().equals("") && familyMember.getFather().equals("")
                && familyMember.getChildren().equals("") && familyMember.getSister().equals("") && familyMember.getBrother().equals("") && familyMember.getRelative().equals("")){
            findViewById(R.id.globalLayout).setVisibility(View.GONE);
            return;
        }

        // Needed because an earlier load with no relatives may have set the root to GONE.
        findViewById(R.id.globalLayout).setVisibility(View.VISIBLE);


        if(!familyMember.getHusbandName().equals("")) {
            husbandView.setVisibility(View.VISIBLE);
            // Each shown name picks its own direction and font from its text, whatever the
            // app-wide direction is. Names that look Arabic get right-to-left layout and the
            // Arabic typeface; all others get left-to-right and the English one. The other seven
            // rows repeat this pattern.
            if(Configuration.isProbablyArabic(familyMember.getHusbandName())) {
                husbandTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                husbandTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                husbandTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                husbandTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                husbandTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                husbandTextView.setTypeface(UIApplication.EnTypeFace);
            }
            husbandTextView.setText(familyMember.getHusbandName());
        }
        else
            husbandView.setVisibility(View.GONE);

        if(!familyMember.getWifeName().equals("")){
            wifeView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getWifeName())) {
                wifeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                wifeTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                wifeTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                wifeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                wifeTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                wifeTextView.setTypeface(UIApplication.EnTypeFace);
            }
            wifeTextView.setText(familyMember.getWifeName());
        }
        else
            wifeView.setVisibility(View.GONE);

        if(!familyMember.getMother().equals("")) {
            motherView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getMother())) {
                motherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                motherTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                motherTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                motherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                motherTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                motherTextView.setTypeface(UIApplication.EnTypeFace);
            }
            motherTextView.setText(familyMember.getMother());
        }
        else {
            motherView.setVisibility(View.GONE);
        }

        if(!familyMember.getFather().equals("")) {
            fatherView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getFather())) {
                fatherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                fatherTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                fatherTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                fatherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                fatherTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                fatherTextView.setTypeface(UIApplication.EnTypeFace);
            }
            fatherTextView.setText(familyMember.getFather());
        }
        else
            fatherView.setVisibility(View.GONE);

        if(!familyMember.getChildren().equals("")) {
            childView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getChildren())) {
                childTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                childTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                childTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                childTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                childTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                childTextView.setTypeface(UIApplication.EnTypeFace);
            }
            childTextView.setText(familyMember.getChildren());
        }
        else
            childView.setVisibility(View.GONE);

        if(!familyMember.getSister().equals("")) {
            sisterView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getSister())) {
                sisterTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sisterTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                sisterTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                sisterTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                sisterTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                sisterTextView.setTypeface(UIApplication.EnTypeFace);
            }
            sisterTextView.setText(familyMember.getSister());
        }
        else
            sisterView.setVisibility(View.GONE);

        if(!familyMember.getBrother().equals("")) {
            brotherView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getBrother())) {
                brotherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                brotherTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                brotherTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                brotherTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                brotherTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                brotherTextView.setTypeface(UIApplication.EnTypeFace);
            }
            brotherTextView.setText(familyMember.getBrother());
        }
        else
            brotherView.setVisibility(View.GONE);

        if(!familyMember.getRelative().equals("")) {
            relatedView.setVisibility(View.VISIBLE);
            if(Configuration.isProbablyArabic(familyMember.getRelative())) {
                relatedFamilyTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                relatedFamilyTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                relatedFamilyTextView.setTypeface(UIApplication.ArabicTypeFace);
            }
            else {
                relatedFamilyTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                relatedFamilyTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                relatedFamilyTextView.setTypeface(UIApplication.EnTypeFace);
            }
            relatedFamilyTextView.setText(familyMember.getRelative());
        }
        else
            relatedView.setVisibility(View.GONE);


    }

    /**
     * Replaces any earlier listener; passing null stops the size callbacks.
     */
    public void setRelativeListener(RelativeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the new absolute text size after either size button changes it.
     */
    public interface RelativeListener{
        void increaseTextSize(int size);
    }

    /**
     * Stores the size as the shared current value and applies it in dp to all sixteen row labels,
     * titles and names alike. Callers can use it to set a starting size before the buttons step
     * from it. The two size buttons themselves are not resized.
     */
    public void changeTextSize(int textSize){
        size=textSize;

        wifeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        wifeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        husbandTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        husbandTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        childTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        childTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        motherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        motherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        fatherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        fatherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        brotherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        relatedFamilyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        relatedFamilyTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        sisterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        sisterTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        brotherTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        // The header stays four units larger than the rows, for example 18 dp when the rows are at
        // 14.
        relativesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size+4);
    }
}

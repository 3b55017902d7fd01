/*
 * Builds the funeral or commemoration details form. It inflates a layout, wires up three text
 * fields (date, time and location) with an icon button beside each, and keeps an Obituary in step
 * with what the user enters. Each field's TextWatcher copies the edited text straight into
 * mObituary. Taps on a field or on its button go to the registered listener, which is expected to
 * open a picker and fill the field it is handed. load swaps in an existing Obituary and picks
 * funeral or commemoration hints from its category. For commemorations it also shows a drop-down
 * of commemoration types, and the chosen entry sets the obituary's category id.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Commemoration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Dropdown.DropDownView;

public class ItemAddFuneralView extends RelativeLayout
{

    public interface ItemAddFuneralViewListener
    {
        void showDatePickerDialog(View v, String data);

        void showTimePickerDialog(View v);

        void getFuneralLocation(View v);
    }

    /**
     * Receives picker requests. It is set through setItemAddFuneralViewListener and checked for
     * null before every call, so taps do nothing until a listener is registered.
     */
    ItemAddFuneralViewListener listener;

    private DropDownView dropDownView;

    private TypedValue outValue;

    private int padding;

    private RelativeLayout spinnerLayout;

    private LinearLayout funeralLayout;
    private TextInputLayout funeralDateTextInputLayout;
    private TextInputEditText funeralDateEditText;
    private ImageButton funeralCalendarImageButton;
    private TextInputLayout funeralTimeTextInputLayout;
    private TextInputEditText funeralTimeEditText;
    private ImageButton funeralTimeImageButton;
    private TextInputLayout funeralLocationTextInputLayout;
    private TextInputEditText funeralLocationEditText;
    private ImageButton funeralLocationImageButton;

    Context context;

    /**
     * Record that all three TextWatchers write into. It starts as a fresh Obituary and is replaced
     * wholesale by load, so edits always land in whichever object was loaded last.
     */
    private Obituary mObituary = new Obituary();

    /**
     * Width and height are fixed at construction and passed to every DropDownView that drawSpinner
     * builds.
     */
    private final int width;
    private final int height;

    /**
     * Inflation and wiring both happen here, so the child views exist as soon as the constructor
     * returns, and load or drawSpinner can be called right away.
     */
    public ItemAddFuneralView(Context context, int width, int height)
    {
        super(context);

        this.width = width;
        this.height = height;

        this.context = context;

        // The layout is inflated with no parent and then added, so it becomes a single child of
        // this RelativeLayout, and findViewById in doFuneralLayout searches inside it.
        View view = inflate(context, R.layout.item_add_funeral_view, null);
        addView(view);

        doFuneralLayout();

    }

    private void doFuneralLayout()
    {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Converts 8 dp to pixels, truncating the fraction. At density 2.0 this gives 16 px, at
        // 1.5 it gives 12 px. The value is used as equal padding on all sides of each of the three
        // icon buttons.
        padding = (int) (8 * displayMetrics.density);

        // Resolves the theme's selectable-item background so its resource id can be set on the
        // icon buttons below as touch feedback.
        if (Build.VERSION.SDK_INT >= 11)
        {
            outValue = new TypedValue();
            getContext().getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground,
                            outValue,
                            true);
        }

        funeralLayout = findViewById(R.id.funeralLayout);

        funeralCalendarImageButton = findViewById(R.id.funeralCalendarImageButton);
        funeralCalendarImageButton.setBackgroundResource(outValue.resourceId);
        funeralCalendarImageButton.setPadding(padding, padding, padding, padding);
        funeralCalendarImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                        // The picker is given the date field as the view to fill, plus the
                        // obituary's death date rather than its funeral date.
                        listener.showDatePickerDialog(funeralDateEditText, mObituary.getDeathDate());
                 }
            }
        });

        funeralDateTextInputLayout = findViewById(R.id.funeralDateTextInputLayout);
        funeralDateTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        funeralDateEditText = findViewById(R.id.funeralDateEditText);
        funeralDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        funeralDateEditText.setTypeface(UIApplication.DefaultTypeFace);

        // Only afterTextChanged does any work: it copies the whole current text into mObituary.
        // Because of this, setText in load also writes its values back into the obituary.
        funeralDateEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                mObituary.setFuneralDate(editable.toString());
            }
        });

        // Tapping the date field itself opens the same picker as the calendar button, with the
        // same arguments.
        funeralDateEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.showDatePickerDialog(funeralDateEditText, mObituary.getDeathDate());
                }
            }
        });

        funeralTimeImageButton = findViewById(R.id.funeralTimeImageButton);
        funeralTimeImageButton.setBackgroundResource(outValue.resourceId);
        funeralTimeImageButton.setPadding(padding, padding, padding, padding);
        // The time picker gets only the target field and no current value.
        funeralTimeImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.showTimePickerDialog(funeralTimeEditText);
                }
            }
        });

        funeralTimeTextInputLayout = findViewById(R.id.funeralTimeTextInputLayout);
        funeralTimeTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        funeralTimeEditText = findViewById(R.id.funeralTimeEditText);
        funeralTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        funeralTimeEditText.setTypeface(UIApplication.DefaultTypeFace);

        // Same pattern as the date field: each change replaces the funeral time with the full
        // field text.
        funeralTimeEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                mObituary.setFuneralTime(editable.toString());
            }
        });

        // Tapping the time field asks for the same picker as the clock button, aimed at the same
        // field.
        funeralTimeEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.showTimePickerDialog(funeralTimeEditText);
                }
            }
        });

        funeralLocationImageButton = findViewById(R.id.funeralLocationImageButton);
        funeralLocationImageButton.setBackgroundResource(outValue.resourceId);
        funeralLocationImageButton.setPadding(padding, padding, padding, padding);
        funeralLocationImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button passes the location field, not itself, as the view to fill.
                if (listener != null)
                    listener.getFuneralLocation(funeralLocationEditText);
            }
        });

        funeralLocationTextInputLayout = findViewById(R.id.funeralLocationTextInputLayout);
        funeralLocationTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        funeralLocationEditText = findViewById(R.id.funeralLocationEditText);
        funeralLocationEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        funeralLocationEditText.setTypeface(UIApplication.DefaultTypeFace);

        // Each edit to the location field replaces the funeral place in mObituary.
        funeralLocationEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                mObituary.setFuneralPlace(editable.toString());
            }
        });

        funeralLocationEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Here view is the tapped location field itself, so both entry points hand the
                // listener the same target.
                if (listener != null)
                    listener.getFuneralLocation(view);
            }
        });

        // The commemoration-type drop-down starts hidden; only drawSpinner makes it visible.
        spinnerLayout = findViewById(R.id.spinnerLayout);
        spinnerLayout.setVisibility(GONE);
    }

    /**
     * Shows the commemoration-type drop-down and fills it with five fixed entries, in this order:
     * three days, week, forty days, yearly and other. Each entry is built from its type id and
     * display name in Configuration. Every call creates a new DropDownView, replacing any earlier
     * one along with its listener. Picking one entry stores its id as mObituary's category id; the
     * other listener callbacks do nothing.
     */
    public void drawSpinner()
    {
        spinnerLayout.setVisibility(VISIBLE);
        ArrayList<Commemoration> commemorationArrayList = new ArrayList<>();
        Commemoration commemoration = new Commemoration(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_3_DAYS), Configuration.getAnnouncementName(Configuration.AnnouncementType.COMMEMORATION_3_DAYS));
        commemorationArrayList.add(commemoration);

        commemoration = new Commemoration(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_WEEK), Configuration.getAnnouncementName(Configuration.AnnouncementType.COMMEMORATION_WEEK));
        commemorationArrayList.add(commemoration);

        commemoration = new Commemoration(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_40_DAYS), Configuration.getAnnouncementName(Configuration.AnnouncementType.COMMEMORATION_40_DAYS));
        commemorationArrayList.add(commemoration);

        commemoration = new Commemoration(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_YEARLY), Configuration.getAnnouncementName(Configuration.AnnouncementType.COMMEMORATION_YEARLY));
        commemorationArrayList.add(commemoration);

        commemoration = new Commemoration(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_OTHER), Configuration.getAnnouncementName(Configuration.AnnouncementType.COMMEMORATION_OTHER));
        commemorationArrayList.add(commemoration);

        dropDownView = new DropDownView(this.getContext(), width, height);
        dropDownView.setSpinnerTitle(UIApplication.AppVariables.get("selectthetypeofannouncement"));
        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener()
        {
            @Override
            public void itemDeselect(ArrayList selectedObject)
            {

            }

            @Override
            public void itemSelected(ArrayList selectedObject)
            {

            }

            @Override
            public void done(ArrayList selectedObject)
            {

            }

            @Override
            public void itemSingleSelected(Object selectedObject, int position)
            {
                // The cast holds because this drop-down is only ever given Commemoration items,
                // built just above.
                mObituary.setCategoryId(((Commemoration) selectedObject).getId());

            }
        });

        // The layout is cleared first so that repeated calls leave exactly one drop-down instead
        // of stacking them.
        spinnerLayout.removeAllViews();
        spinnerLayout.addView(dropDownView);
        dropDownView.showAsPopUpDialog(commemorationArrayList);

    }

    /**
     * Precondition: obituary and its category id must be non-null, because equals is called on the
     * id. An obituary-type category hides the drop-down and shows funeral hints. Any other
     * category builds the drop-down, shows commemoration hints and preselects the current category
     * by its name.
     */
    public void load(Obituary obituary)
    {
        // Assigned before the setText calls below, so the TextWatchers they fire write into the
        // loaded object and not the previous one.
        mObituary = obituary;
        ArrayList<Commemoration> commemorationArrayList;

        if (obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
        {
            spinnerLayout.setVisibility(GONE);
            funeralDateTextInputLayout.setHint(UIApplication.AppVariables.get("funeraldatehint"));
            funeralTimeTextInputLayout.setHint(UIApplication.AppVariables.get("funeraltimehint"));
            funeralLocationTextInputLayout.setHint(UIApplication.AppVariables.get("funerallocationhint"));
        } else
        {
            // drawSpinner runs before the defaults are set, so dropDownView already exists by the
            // time the null check below is reached.
            drawSpinner();
            funeralDateTextInputLayout.setHint(UIApplication.AppVariables.get("commemorationdatehint"));
            funeralTimeTextInputLayout.setHint(UIApplication.AppVariables.get("commemorationtimehint"));
            funeralLocationTextInputLayout.setHint(UIApplication.AppVariables.get("commemorationlocationhint"));

            commemorationArrayList = new ArrayList<>();
            // A one-item list holding the current category, built from its id and Configuration's
            // name for that id, and used as the drop-down's preselected value.
            Commemoration commemoration = new Commemoration(obituary.getCategoryId(), Configuration.getAnnouncementName(obituary.getCategoryId()));
            commemorationArrayList.add(commemoration);

            if (dropDownView != null)
            {
                dropDownView.setDefaultValue(Configuration.getAnnouncementName(obituary.getCategoryId()).toString());
                dropDownView.setDefaultValue(commemorationArrayList);
            }
        }

        // Null or empty values simply leave the fields blank. The watchers then copy the same text
        // back into mObituary.
        funeralDateEditText.setText(obituary.getFuneralDate());
        funeralTimeEditText.setText(obituary.getFuneralTime());
        funeralLocationEditText.setText(obituary.getFuneralPlace());
    }

    public void setItemAddFuneralViewListener(ItemAddFuneralViewListener listener)
    {
        this.listener = listener;
    }
}

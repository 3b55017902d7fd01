/*
 * Builds a form block for one condolence entry of an Obituary: a title and an add/remove button
 * open or close a section holding start and end date fields, start and end time fields, a location
 * field, and an "add more" link. Each field's TextWatcher copies its text into the current
 * Condolence. Taps on a field or on its icon button go to the ItemAddCondolencesDetailListener,
 * which opens a date picker, a time picker or a location screen. load() binds an Obituary: the
 * first condolence fills this view, and each later one gets a nested instance of this same class
 * inside newCondolencesLayout, sharing the same Obituary. The "add more" link appends an empty
 * Condolence to that shared list, but only once all five fields of the current entry are filled.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

/**
 * Inflates item_add_condolences_detail_view as its single child and keeps it in step with one
 * Condolence. Instances nest: extra entries of the same Obituary are further
 * ItemAddCondolencesDetailView objects placed inside newCondolencesLayout.
 */
public class ItemAddCondolencesDetailView extends RelativeLayout {

    /**
     * Receiver for picker, location and error requests. It may be null; every call in this class
     * checks for null first, so requests made before setItemAddCondolencesDetailListener is called
     * are dropped.
     */
    ItemAddCondolencesDetailListener listener;

    /**
     * After load() this points at the obituary's condolence list. It is raw-typed, so items are
     * cast to Condolence when read.
     */
    ArrayList condoList = new ArrayList<>();

    private RelativeLayout condolencesTitleLayout;
    private TextView condolencesAddTitleTextView;
    private ImageButton condolencesAddButton;

    private LinearLayout condolencesLayout;
    private TextInputLayout condolencesStartDateTextInputLayout;
    private TextInputEditText condolencesStartDateEditText;
    private ImageButton condolencesStartCalendarImageButton;
    private TextInputLayout condolencesEndDateTextInputLayout;
    private TextInputEditText condolencesEndDateEditText;
    private ImageButton condolencesEndCalendarImageButton;
    private TextInputLayout condolencesStartTimeTextInputLayout;
    private TextInputEditText condolencesStartTimeEditText;
    private ImageButton condolencesStartTimeImageButton;
    private TextInputLayout condolencesEndTimeTextInputLayout;
    private TextInputEditText condolencesEndTimeEditText;
    private ImageButton condolencesEndTimeImageButton;
    private TextInputLayout condolencesLocationTextInputLayout;
    private TextInputEditText condolencesLocationEditText;
    private ImageButton condolencesLocationImageButton;
    private TextView addNewCondolencesTextView;
    private LinearLayout newCondolencesLayout;

    private String condolencesId = "";

    /**
     * The entry the five fields currently write into through their TextWatchers. loadCondolence
     * replaces it, so the same watchers then write into the newly loaded entry.
     */
    private Condolence mCondolence = new Condolence();
    /**
     * Holds the condolence list that new entries are appended to. Nested views receive the
     * parent's Obituary through addObituary, so all levels append to one list.
     */
    private Obituary mObituary = new Obituary();

    /**
     * Not used for layout here; they are only passed on to the constructor of each nested view.
     */
    int width, height;

    /**
     * Kept so addCondolencesView can construct nested views after the constructor has returned.
     */
    Context context;

    /**
     * Padding in pixels applied to every icon button; it is set in the constructor.
     */
    private int padding;
    /**
     * Resolved theme attribute whose resourceId becomes the background of the link and the icon
     * buttons.
     */
    private TypedValue outValue;

    /**
     * The order matters here: the layout must be added before doCondolencesLayout runs, because
     * findViewById only searches views already attached under this one.
     */
    public ItemAddCondolencesDetailView(Context context , int width , int height){
        super(context);

        this.width = width;
        this.height = height;
        this.context = context;

        // Converts 8dp to pixels and truncates the result, for example density 2.0 gives 16 and
        // density 1.5 gives 12.
        padding = (int) (getResources().getDisplayMetrics().density * 8);

        // Resolves the theme's selectableItemBackground into outValue, which gives pressed
        // feedback on the buttons styled below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // Inflated with a null root and then added as the only child of this RelativeLayout, so
        // every findViewById below finds the ids of this layout.
        addView(inflate(context, R.layout.item_add_condolences_detail_view , null));

        // Finds, styles and wires all child views; the public methods below rely on these fields
        // being set.
        doCondolencesLayout();
    }

    /**
     * Several click handlers here use fields that are only looked up further down, for example
     * condolencesAddButton inside the title's handler. This works because a handler runs only on a
     * click, after this method has assigned every field.
     */
    private void doCondolencesLayout(){

        // Container for nested entry views; it starts hidden and is shown by addCondolencesView.
        newCondolencesLayout = (LinearLayout) findViewById(R.id.newCondolencesLayout);
        newCondolencesLayout.setVisibility(GONE);

        addNewCondolencesTextView = (TextView) findViewById(R.id.addNewCondolencesTextView);
        addNewCondolencesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addNewCondolencesTextView.setTypeface(UIApplication.BoldTypeFace);
        addNewCondolencesTextView.setText(UIApplication.AppVariables.get("addMore"));
        // ORs in the underline flag so the link keeps its other paint flags.
        addNewCondolencesTextView.setPaintFlags(addNewCondolencesTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addNewCondolencesTextView.setBackgroundResource(outValue.resourceId);
        addNewCondolencesTextView.setVisibility(VISIBLE);
        // The "add more" link acts only on this view's own five fields, not on those of nested
        // views.
        addNewCondolencesTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five fields must be non-empty. If any one of them is blank, for example the
                // location, the branch is skipped and the listener is asked to show the
                // missingCondolencesFeedMsg text.
                if(!condolencesStartDateEditText.getText().toString().equals("") && !condolencesEndDateEditText.getText().toString().equals("") && !condolencesStartTimeEditText.getText().toString().equals("") && !condolencesEndTimeEditText.getText().toString().equals("") && !condolencesLocationEditText.getText().toString().equals("")) {

                    addNewCondolencesTextView.setVisibility(GONE);
                    newCondolencesLayout.setVisibility(VISIBLE);

                    // The new entry starts empty, and it goes into the list before its view
                    // exists, so the obituary holds it even if its fields are never filled in.
                    Condolence newCondolence = new Condolence();

                    mObituary.getCondolencesList().add(newCondolence);

                    // Hiding this link first leaves only the newest entry's link in view. The
                    // nested view has its own link, so the next "add more" nests one level deeper.
                    addCondolencesView(newCondolence);
                }else{
                    if(listener != null){
                        listener.loadErrorDialog(UIApplication.AppVariables.get("missingCondolencesFeedMsg"));
                    }
                }
            }
        });

        condolencesLayout = (LinearLayout) findViewById(R.id.condolencesLayout);
        condolencesLayout.setVisibility(GONE);

        condolencesAddTitleTextView = (TextView) findViewById(R.id.condolencesAddTitleTextView);
        condolencesAddTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesAddTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleAdd"));

        // The title and condolencesAddButton do the same thing. Each flips its own selected state
        // and copies that state onto the other, so both show either the add or the remove state.
        condolencesAddTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setSelected(!v.isSelected());

                if(v.isSelected()){
                    condolencesAddButton.setSelected(true);
                    condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleRemove"));
                    condolencesLayout.setVisibility(VISIBLE);
                    condolencesAddButton.setImageResource(R.drawable.remove_button);
                }else{
                    condolencesAddButton.setSelected(false);
                    condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleAdd"));
                    condolencesLayout.setVisibility(GONE);
                    condolencesAddButton.setImageResource(R.drawable.add_blue_button);
                    condolencesStartDateEditText.setText("");
                    condolencesEndDateEditText.setText("");
                    condolencesStartTimeEditText.setText("");
                    condolencesEndTimeEditText.setText("");
                    condolencesLocationEditText.setText("");
                }
            }
        });

        condolencesTitleLayout = (RelativeLayout) findViewById(R.id.condolencesTitleLayout);

        condolencesAddButton = (ImageButton) findViewById(R.id.condolencesAddButton);
        condolencesAddButton.setBackgroundResource(outValue.resourceId);
        condolencesAddButton.setPadding(padding, padding, padding, padding);
        // Mirror of the title handler above, with the selected state copied onto the title
        // instead.
        condolencesAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setSelected(!v.isSelected());

                if(v.isSelected()){
                    condolencesAddTitleTextView.setSelected(true);
                    condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleRemove"));
                    condolencesLayout.setVisibility(VISIBLE);
                    condolencesAddButton.setImageResource(R.drawable.remove_button);
                }else{
                    condolencesAddTitleTextView.setSelected(false);
                    condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleAdd"));
                    condolencesLayout.setVisibility(GONE);
                    condolencesAddButton.setImageResource(R.drawable.add_blue_button);
                    condolencesStartDateEditText.setText("");
                    condolencesEndDateEditText.setText("");
                    condolencesStartTimeEditText.setText("");
                    condolencesEndTimeEditText.setText("");
                    condolencesLocationEditText.setText("");
                }
            }
        });

        condolencesStartCalendarImageButton = (ImageButton) findViewById(R.id.condolencesStartCalendarImageButton);
        condolencesStartCalendarImageButton.setBackgroundResource(outValue.resourceId);
        condolencesStartCalendarImageButton.setPadding(padding, padding, padding, padding);
        // The start date picker receives the obituary's death date and the end date already stored
        // in mCondolence, along with the field to fill.
        condolencesStartCalendarImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadDatePicker(condolencesStartDateEditText, mObituary.getDeathDate(), mCondolence.getEndDate());
                }
            }
        });

        condolencesStartDateTextInputLayout = (TextInputLayout) findViewById(R.id.condolencesStartDateTextInputLayout);
        condolencesStartDateTextInputLayout.setHint(UIApplication.AppVariables.get("condolencesStartDateHint"));

        condolencesStartDateEditText = (TextInputEditText) findViewById(R.id.condolencesStartDateEditText);
        condolencesStartDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesStartDateEditText.setTypeface(UIApplication.DefaultTypeFace);
        // Only afterTextChanged is used; it stores the final text. This covers typing, a picker
        // writing into the field, and the setText calls in loadCondolence and the close branches.
        condolencesStartDateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCondolence.setStartDate(s.toString());
            }
        });

        condolencesStartDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadDatePicker(condolencesStartDateEditText, mObituary.getDeathDate(), mCondolence.getEndDate());
                }
            }
        });

        condolencesEndCalendarImageButton = (ImageButton) findViewById(R.id.condolencesEndCalendarImageButton);
        condolencesEndCalendarImageButton.setBackgroundResource(outValue.resourceId);
        condolencesEndCalendarImageButton.setPadding(padding, padding, padding, padding);
        // The end date picker receives the entered start date as its second argument, or the death
        // date when the start field is blank, and an empty string in place of an end date.
        condolencesEndCalendarImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: if the start field reads the same text as the death date, both branches
                // pass the same value; they only differ once a start date has been entered.
                if(condolencesStartDateEditText.getText().toString().equals("")) {

                    if(listener != null) {
                        listener.loadDatePicker(condolencesEndDateEditText, mObituary.getDeathDate(), "");
                    }
                }else{
                    if(listener != null) {
                        listener.loadDatePicker(condolencesEndDateEditText, condolencesStartDateEditText.getText().toString(), "");
                    }
                }
            }
        });

        condolencesEndDateTextInputLayout = (TextInputLayout) findViewById(R.id.condolencesEndDateTextInputLayout);
        condolencesEndDateTextInputLayout.setHint(UIApplication.AppVariables.get("condolencesEndDateHint"));

        condolencesEndDateEditText = (TextInputEditText) findViewById(R.id.condolencesEndDateEditText);
        condolencesEndDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesEndDateEditText.setTypeface(UIApplication.DefaultTypeFace);
        condolencesEndDateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCondolence.setEndDate(s.toString());
            }
        });

        // The same logic as the end calendar button, so tapping the field or the icon opens the
        // same picker.
        condolencesEndDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(condolencesStartDateEditText.getText().toString().equals("")) {

                    if(listener != null) {
                        listener.loadDatePicker(condolencesEndDateEditText, mObituary.getDeathDate(), "");
                    }
                }else{
                    if(listener != null) {
                        listener.loadDatePicker(condolencesEndDateEditText, condolencesStartDateEditText.getText().toString(), "");
                    }
                }
            }
        });


        condolencesStartTimeImageButton = (ImageButton) findViewById(R.id.condolencesStartTimeImageButton);
        condolencesStartTimeImageButton.setBackgroundResource(outValue.resourceId);
        condolencesStartTimeImageButton.setPadding(padding, padding, padding, padding);
        // Time pickers only receive the target field, with no date or range arguments.
        condolencesStartTimeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadTimePicker(condolencesStartTimeEditText);
                }
            }
        });

        condolencesStartTimeTextInputLayout = (TextInputLayout) findViewById(R.id.condolencesStartTimeTextInputLayout);
        condolencesStartTimeTextInputLayout.setHint(UIApplication.AppVariables.get("condolencesTimeHint"));

        condolencesStartTimeEditText = (TextInputEditText) findViewById(R.id.condolencesStartTimeEditText);
        condolencesStartTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesStartTimeEditText.setTypeface(UIApplication.DefaultTypeFace);
        condolencesStartTimeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCondolence.setStartTime(s.toString());
            }
        });

        condolencesStartTimeEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadTimePicker(condolencesStartTimeEditText);
                }
            }
        });

        condolencesEndTimeImageButton = (ImageButton) findViewById(R.id.condolencesEndTimeImageButton);
        condolencesEndTimeImageButton.setBackgroundResource(outValue.resourceId);
        condolencesEndTimeImageButton.setPadding(padding, padding, padding, padding);
        condolencesEndTimeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadTimePicker(condolencesEndTimeEditText);
                }
            }
        });

        condolencesEndTimeTextInputLayout = (TextInputLayout) findViewById(R.id.condolencesEndTimeTextInputLayout);
        condolencesEndTimeTextInputLayout.setHint(UIApplication.AppVariables.get("condolencesEndTimeHint"));

        condolencesEndTimeEditText = (TextInputEditText) findViewById(R.id.condolencesEndTimeEditText);
        condolencesEndTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesEndTimeEditText.setTypeface(UIApplication.DefaultTypeFace);
        condolencesEndTimeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCondolence.setEndTime(s.toString());
            }
        });

        condolencesEndTimeEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadTimePicker(condolencesEndTimeEditText);
                }
            }
        });

        condolencesLocationImageButton = (ImageButton) findViewById(R.id.condolencesLocationImageButton);
        condolencesLocationImageButton.setBackgroundResource(outValue.resourceId);
        condolencesLocationImageButton.setPadding(padding, padding, padding, padding);
        // The location request hands over mCondolence as well as the field, so the receiver can
        // write place data into the entry directly.
        condolencesLocationImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadLocationActivity(condolencesLocationEditText, mCondolence);
                }
            }
        });

        condolencesLocationTextInputLayout = (TextInputLayout) findViewById(R.id.condolencesLocationTextInputLayout);
        condolencesLocationTextInputLayout.setHint(UIApplication.AppVariables.get("condolencesLocationHint"));

        condolencesLocationEditText = (TextInputEditText) findViewById(R.id.condolencesLocationEditText);
        condolencesLocationEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        condolencesLocationEditText.setTypeface(UIApplication.DefaultTypeFace);
        // Stores the location text as the condolence's place.
        condolencesLocationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCondolence.setPlace(s.toString());
            }
        });

        condolencesLocationEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.loadLocationActivity(condolencesLocationEditText, mCondolence);
                }
            }
        });
    }

    /**
     * Lets a parent hand its Obituary to a nested view, so that view's "add more" appends to the
     * same list.
     */
    private void addObituary(Obituary obituary){

        mObituary = obituary;
    }

    /**
     * Binds a condolence to the five fields. mCondolence is replaced before any setText call, so
     * the TextWatchers write into the incoming entry and not into the one shown before.
     */
    private void loadCondolence(Condolence condolence){

        mCondolence = condolence;

        // The section is opened only when at least one field holds data. A condolence with every
        // field empty leaves the section as it is and only clears its fields.
        if((!condolence.getStartDate().equals("")) || (!condolence.getEndDate().equals("")) || (!condolence.getStartTime().equals("")) || (!condolence.getEndTime().equals("")) || (!condolence.getPlace().equals(""))){

            // performClick runs the add button's handler, which opens the section and sets the
            // title to its remove text. It is skipped when the button is already selected, because
            // a second click would close the section and clear the fields.
            if(!condolencesAddButton.isSelected()) {
                condolencesAddButton.performClick();
            }

            // Writing the values back fires the TextWatchers, which store the same values into the
            // entry, so the entry's contents stay unchanged.
            condolencesStartDateEditText.setText(condolence.getStartDate());
            condolencesEndDateEditText.setText(condolence.getEndDate());
            condolencesStartTimeEditText.setText(condolence.getStartTime());
            condolencesEndTimeEditText.setText(condolence.getEndTime());
            condolencesLocationEditText.setText(condolence.getPlace());
        }else{
            condolencesStartDateEditText.setText("");
            condolencesEndDateEditText.setText("");
            condolencesStartTimeEditText.setText("");
            condolencesEndTimeEditText.setText("");
            condolencesLocationEditText.setText("");
        }
    }

    /**
     * Rebuilds the whole block from an Obituary, so it can be called again for another obituary.
     * The obituary's condolence list can gain an entry here when it is empty.
     */
    public void load(Obituary obituary){

        // Drops nested views from any earlier load before new ones are built.
        newCondolencesLayout.removeAllViews();

        // Ends with globalLayout visible, which undoes an earlier hideLayout.
        findViewById(R.id.globalLayout).setVisibility(View.GONE);
        findViewById(R.id.globalLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.globalLayout).refreshDrawableState();

        mObituary = obituary;

        // condoList now shares the obituary's list object, so the size checks and the loop below
        // read the obituary's current entries.
        condoList = mObituary.getCondolencesList();

        // With no entries, one empty Condolence is created, so the fields always have an entry to
        // write into.
        if(condoList.size() == 0){

            ArrayList list = new ArrayList<>();
            list.add(new Condolence());

            // Replaces the obituary's list. condoList still points at the old empty list, which is
            // why the entry is read back from mObituary below.
            obituary.setCondolencesList(list);

            newCondolencesLayout.setVisibility(View.GONE);
            addNewCondolencesTextView.setVisibility(View.VISIBLE);

            // mObituary and obituary are the same object here, so this is the single empty entry
            // just created.
            loadCondolence((Condolence) mObituary.getCondolencesList().get(0));

        }else if(condoList.size() == 1){

            // One entry: it fills this view, no nested views are made, and this view's "add more"
            // link stays visible.
            newCondolencesLayout.removeAllViews();
            newCondolencesLayout.setVisibility(View.GONE);
            addNewCondolencesTextView.setVisibility(View.VISIBLE);

            loadCondolence((Condolence) obituary.getCondolencesList().get(0));

        }else if(obituary.getCondolencesList().size() > 1){

            // Several entries: the first goes into this view and each later one gets a nested
            // view. This view's link is hidden, because only the last entry should offer "add
            // more".
            loadCondolence((Condolence) obituary.getCondolencesList().get(0));

            addNewCondolencesTextView.setVisibility(View.GONE);

            // Child idx - 1 of newCondolencesLayout holds entry idx, since entry 0 lives in this
            // view.
            for(int idx = 1; idx < condoList.size(); idx++){

                addCondolencesView((Condolence) condoList.get(idx));

                // Hides the link on every nested view except the last. Example with 3 entries:
                // entry 1's view (child 0) loses its link, and entry 2's view (child 1) keeps it.
                if(idx < condoList.size() - 1){
                    ((ItemAddCondolencesDetailView) newCondolencesLayout.getChildAt(idx - 1)).addNewCondolencesTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    // Each extra condolence gets a nested view that forwards its events to this view's listener.
    private void addCondolencesView(Condolence condolence){

        // Shown here as well, because load() calls this without going through the "add more"
        // handler.
        newCondolencesLayout.setVisibility(VISIBLE);

        // The nested view runs the full constructor, so it starts with its own hidden
        // newCondolencesLayout and a visible "add more" link.
        ItemAddCondolencesDetailView itemAddCondolencesDetailView = new ItemAddCondolencesDetailView(context , width , height);

        // Opens the nested view's section before loadCondolence runs. Because its add button is
        // already selected, loadCondolence does not click it again.
        itemAddCondolencesDetailView.displayLayout();

        // Each nested callback goes to this view's listener when one is set, so requests from any
        // depth reach the top listener through the chain of parents.
        itemAddCondolencesDetailView.setItemAddCondolencesDetailListener(new ItemAddCondolencesDetailListener() {
            @Override
            public void loadDatePicker(View view, String deathDate, String endDate) {

                if(listener != null){
                    listener.loadDatePicker(view, deathDate, endDate);
                }
            }

            @Override
            public void loadTimePicker(View view) {

                if(listener != null){
                    listener.loadTimePicker(view);
                }
            }

            @Override
            public void loadLocationActivity(View view, Condolence condolence) {

                if(listener != null){
                    listener.loadLocationActivity(view, condolence);
                }
            }

            @Override
            public void addNewCondolences() {

                if(listener != null){
                    listener.addNewCondolences();
                }
            }

            @Override
            public void loadErrorDialog(String errorMsg) {

                if(listener != null){
                    listener.loadErrorDialog(errorMsg);
                }
            }
        });

        // Children are added in call order, and load() relies on that to find child idx - 1 for
        // entry idx.
        newCondolencesLayout.addView(itemAddCondolencesDetailView);

        // The Obituary is shared before the entry is bound, so a later "add more" in the nested
        // view appends to the same list.
        itemAddCondolencesDetailView.addObituary(mObituary);
        itemAddCondolencesDetailView.loadCondolence(condolence);
    }

    /**
     * Nested views start with the section already open, since they exist only to hold an added
     * entry. The title, the icon and the selected state of condolencesAddButton are switched to
     * the "remove" state here.
     */
    private void displayLayout(){

        condolencesAddTitleTextView.setSelected(true);
        condolencesAddTitleTextView.setText(UIApplication.AppVariables.get("condolencesTitleRemove"));
        condolencesLayout.setVisibility(VISIBLE);
        condolencesAddButton.setImageResource(R.drawable.remove_button);
        condolencesAddButton.setSelected(true);
        // After this the nested block shows the remove state, with the title and button both
        // selected; a tap on either one closes and clears it.
        condolencesAddButton.setClickable(true);
    }

    /**
     * Replaces any earlier listener. Nested views created afterwards forward to whichever listener
     * is set at the time they call.
     */
    public void setItemAddCondolencesDetailListener(ItemAddCondolencesDetailListener listener){

        this.listener = listener;
    }

    /**
     * Hides the inflated content but keeps this view in its parent; the next load() shows it
     * again.
     */
    public void hideLayout(){

        findViewById(R.id.globalLayout).setVisibility(GONE);
    }

    /**
     * Sets both layout and text direction on the inflated root, for right-to-left languages.
     */
    public void setLayoutDirectionRTL(){

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Counterpart of setLayoutDirectionRTL that restores left-to-right layout and text direction.
     */
    public void setLayoutDirectionLTR(){

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Callbacks a host implements to supply pickers, a location screen and error messages for this
     * view and all its nested views.
     */
    public interface ItemAddCondolencesDetailListener{

        /**
         * Receives the field to fill, then either the death date or an entered start date, then
         * either an end date or an empty string, depending on which date field was tapped.
         */
        void loadDatePicker(View view , String deathDate , String endDate);

        /**
         * Receives the start or end time field to fill.
         */
        void loadTimePicker(View view);

        /**
         * Receives the location field together with the Condolence being edited.
         */
        void loadLocationActivity(View view, Condolence condolence);

        /**
         * Nested views forward this to the parent's listener; this class never calls it directly
         * on its own listener.
         */
        void addNewCondolences();

        /**
         * Receives the message looked up for a blocked "add more", from this view or from a nested
         * one.
         */
        void loadErrorDialog(String msg);
    }
}

/*
 * Shows a contact form whose labels all come from UIApplication.AppVariables, lets the user pick
 * an enquiry type from a DropDownView, and sends the name, email, comments and an English type
 * label through DataManager.ContactUs. onCreate finds the progress overlay and the views before it
 * builds the dropdown and wires the result callbacks, because both read fields set by those
 * earlier steps. The enquiryType field is written by the dropdown listener and read by
 * submitRequest, which checks every field before it shows the overlay and posts. Each server
 * outcome hides the overlay and shows either the error text or a thanks dialog whose confirm
 * closes the activity.
 */
package me.zentalix.kholood;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Dropdown.DropDownView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class ContactUsActivity extends AppCompatActivity implements GoogleAnalyticsListener {


    /**
     * Carries the ContactUs outcome back to this screen; its three Handler callbacks are set in
     * initializeHandler, which must run before submitRequest hands it to DataManager.
     */
    private RemoteResourceHandler handler;
    /**
     * English enquiry-type labels, kept in the same order as the localized dropdown entries, so a
     * dropdown index selects the label that is sent to the server and to analytics.
     */
    ArrayList TypeEn = new ArrayList();
    private TextInputLayout nameTextInputLayout,emailTextInputLayout,commentsTextInputLayout;
    private TextInputEditText nameEditText,emailEditText,commentsEditText;
    private RelativeLayout spinnerLayout,progressLayout;
    private TypedValue outValue;
    private ImageButton backImageButton;
    private int padding;
    private TextView headerTextView,questionTextView,detailTextView;
    private Button submitButton;
    int width, height;
    /**
     * Stays empty until the user picks a type, so submitRequest rejects a form with no selection.
     */
    String enquiryType = "";
    DataManager dataManager;
    private DropDownView dropDownView;

    /**
     * Set only by init(); while it is null, screenName and sendTrackerEvent throw inside their try
     * blocks and send nothing.
     */
    Tracker mTracker;


    /**
     * The done, fail and cancel callbacks each cast msg.obj to a ResponseDescriptor, hide the
     * progress overlay and parse the response dictionary. The dialog shown therefore depends only
     * on the parsed isError flag, not on which callback fired.
     */
    void initializeHandler(){

        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                progressLayout.setVisibility(View.GONE);
                ServerDataResponse response = Parser.parseSimpleResponse(responseDescriptor.getResponseDictionary());
                if(response.isError() == true){
                    loadDialog(response.getErrorMessage());
                }else{
                    // A parsed response without an error leads to the thanks dialog; confirming it
                    // finishes the activity.
                    loadFinishDialog(UIApplication.AppVariables.get("contactUsThanks"));
                }
            }
        });

        handler.setDidFail(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                progressLayout.setVisibility(View.GONE);
                ServerDataResponse response = Parser.parseSimpleResponse(responseDescriptor.getResponseDictionary());
                if(response.isError() == true){
                    loadDialog(response.getErrorMessage());
                }else{
                    // Same branch as the done callback: a response that does not parse as an error
                    // also shows the thanks dialog here.
                    loadFinishDialog(UIApplication.AppVariables.get("contactUsThanks"));
                }
            }
        });

        handler.setDidCancel(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                progressLayout.setVisibility(View.GONE);
                ServerDataResponse response = Parser.parseSimpleResponse(responseDescriptor.getResponseDictionary());
                if(response.isError() == true){
                    loadDialog(response.getErrorMessage());
                }else{
                    loadFinishDialog(UIApplication.AppVariables.get("contactUsThanks"));
                }
            }
        });


    }

    /**
     * Order matters: the progress overlay is hidden first, drawLayout sets spinnerLayout and
     * commentsEditText, which the dropdown code uses, and width and height must be set before the
     * dropdown and popups are sized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dataManager = UIApplication.dataManager;
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
        drawLayout();
        loadContactTypeSpinner();
        initializeHandler();
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void drawLayout() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px, which is applied to
        // all four sides of the back button.
        padding = (int) (metrics.density * 16f);
        // get the selectable background for the back button
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // Resolves the theme's selectable item background so that the back button shows touch
            // feedback; the resolved resource id is applied just below.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding,padding,padding,padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setText(UIApplication.AppVariables.get("menu_contactus"));

        questionTextView = (TextView) findViewById(R.id.questionTextView);
        questionTextView.setTypeface(UIApplication.BoldTypeFace);
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        questionTextView.setText(UIApplication.AppVariables.get("contactus_heaving_problems"));

        detailTextView = (TextView) findViewById(R.id.detailTextView);
        detailTextView.setTypeface(UIApplication.DefaultTypeFace);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        detailTextView.setText(UIApplication.AppVariables.get("contactus_please_check_faq"));

        nameTextInputLayout = (TextInputLayout) findViewById(R.id.nameTextInputLayout);
        // Hints go on the TextInputLayouts rather than the edit texts, so the localized label is
        // drawn by the layout.
        nameTextInputLayout.setHint(UIApplication.AppVariables.get("contactus_your_name"));
        nameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        nameEditText = (TextInputEditText) findViewById(R.id.nameEditText);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        nameEditText.setTypeface(UIApplication.DefaultTypeFace);

        emailTextInputLayout = (TextInputLayout) findViewById(R.id.emailTextInputLayout);
        emailTextInputLayout.setHint(UIApplication.AppVariables.get("contactus_your_email"));
        emailTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        emailEditText = (TextInputEditText) findViewById(R.id.emailEditText);
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        emailEditText.setTypeface(UIApplication.DefaultTypeFace);

        commentsTextInputLayout = (TextInputLayout) findViewById(R.id.commentsTextInputLayout);
        commentsTextInputLayout.setHint(UIApplication.AppVariables.get("contactus_comments"));
        commentsTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        commentsEditText = (TextInputEditText) findViewById(R.id.commentsEditText);
        commentsEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        commentsEditText.setTypeface(UIApplication.DefaultTypeFace);

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        submitButton.setTypeface(UIApplication.DefaultTypeFace);
        submitButton.setText(UIApplication.AppVariables.get("contactus_submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRequest();
            }
        });

    }


    /**
     * Builds two parallel lists of seven entries each: TypeEn holds the English values that are
     * sent, and dataStrings holds the localized text that is shown. Adding or reordering a type
     * means changing both lists and the index checks in itemSingleSelected.
     */
    private void loadContactTypeSpinner() {

        TypeEn.add("General Enquiry");
        TypeEn.add("feedBack");
        TypeEn.add("Report Abuse");
        TypeEn.add("Support");
        TypeEn.add("Testimonial");
        TypeEn.add("Business Directory Listing");
        TypeEn.add("Create a Group");

        ArrayList<String> dataStrings = new ArrayList<>();
        dataStrings.add(UIApplication.AppVariables.get("contactus_general_enquiry"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_feedBack"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_report_abuse"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_Support"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_testimonial"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_business_directory_listing"));
        dataStrings.add(UIApplication.AppVariables.get("contactus_create_group"));



        // Sized from the screen width and height stored in onCreate, then attached inside
        // spinnerLayout.
        dropDownView = new DropDownView(this,width,height);
        dropDownView.setSpinnerTitle(UIApplication.AppVariables.get("contactus_enquiry_type"));
        spinnerLayout.addView(dropDownView);
        // Receives only the localized strings; selection comes back as an index into this list,
        // which is then used to read TypeEn.
        dropDownView.showAsPopUpDialog(dataStrings);

        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener() {
            @Override
            public void itemSelected(ArrayList selectedData) {

            }

            @Override
            public void itemDeselect(ArrayList removedItem) {

            }

            @Override
            public void itemSingleSelected(Object selectedItem, int index) {

                // The index maps straight into TypeEn; for example, picking the fifth entry (index
                // 4) sets enquiryType to "Testimonial".
                enquiryType = TypeEn.get(index).toString();

                // Index 4 is Testimonial and index 6 is Create a Group. Every selection overwrites
                // the comments box with hint text, replacing anything the user had already typed.
                if (index == 4) {
                    commentsEditText.setText(UIApplication.AppVariables.get("contactus_testimonial_hint"));
                }else if (index == 6){
                    commentsEditText.setText(UIApplication.AppVariables.get("contactus_create_group_hint"));
                }else{
                    commentsEditText.setText(UIApplication.AppVariables.get("contactus_comments_hint"));
                }

            }

            @Override
            public void done(ArrayList selectedData) {

            }
        });

    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling, using the back button to
        // identify the window.
        super.onBackPressed();
        Configuration.hideKeyboardFrom(this, backImageButton);
    }

    public void setLayoutDirectionRTL() {
        // Turns the back arrow by 180 degrees so it points the other way in right-to-left layouts.
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }



    /**
     * Shows the missing-field message when any of the type, name, email or comments is an empty
     * string; no format check is made on the email.
     */
    private void submitRequest() {
        if(enquiryType.toString().equals("")|| nameEditText.getText().toString().equals("") ||
                emailEditText.getText().toString().equals("") || commentsEditText.getText().toString().equals("") ){
            loadDialog(UIApplication.AppVariables.get("error_missing_field"));
        }else{
            // The overlay stays visible until one of the handler callbacks hides it.
            progressLayout.setVisibility(View.VISIBLE);
            // The enquiry type is sent as the analytics event label.
            sendTrackerEvent("User Interactions",
                    "Sending Feedback",enquiryType);
            // Arguments go in the order name, email, comments, type, and the type is the English
            // TypeEn label rather than the localized one.
            dataManager.ContactUs(handler,nameEditText.getText().toString(),emailEditText.getText().toString(),commentsEditText.getText().toString(),enquiryType);
        }
    }
    /**
     * Shows a message popup; any exception while building it is caught, in which case nothing is
     * shown.
     */
    private void loadDialog(String Msg){
        try{
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(Msg);
        }catch (Exception e){

        }
    }
    /**
     * Uses the same popup as loadDialog but adds a confirm listener that finishes the activity, so
     * the screen closes only after the user acknowledges the thanks message.
     */
    private void loadFinishDialog(String Msg){
        try{
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(Msg);
            popUpDialogErrorMSG.setPopUpDialogErrorMSGListener(new PopUpDialogErrorMSG.PopUpDialogErrorMSGListener() {
                @Override
                public void confirmClick() {
                    finish();
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void init() {
        try {
            // Casts the application to UIApplication to obtain its shared tracker; if that fails,
            // mTracker stays null.
            mTracker = ((UIApplication) getApplication()).getDefaultTracker();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void screenName() {
        try {
            // Reports a screen view named by the ContactUsScreen string resource.
            mTracker.setScreenName(getString(R.string.ContactUsScreen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends one analytics event; from submitRequest the label is the English enquiry type.
     */
    private void sendTrackerEvent(String category, String action, String label) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } catch (Exception ignored) {
        }
    }


}

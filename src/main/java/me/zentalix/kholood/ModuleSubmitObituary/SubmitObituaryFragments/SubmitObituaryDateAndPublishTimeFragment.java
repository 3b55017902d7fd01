/*
 * Collects an announcement's publishing date and number of days to keep, and shows the server
 * price for that day count before handing the announcement on to payment, saving or preview.
 * onCreate reads the announcement and token from the arguments, onCreateView builds and wires the
 * views, and onActivityCreated sets the layout direction, creates the response handler and then
 * requests the first price. The plus and minus buttons change the shared numberOfDays field and
 * ask the data manager for a new price. The response handler writes that count back to the day
 * field only when a response parses without error, so the field shows the count the displayed
 * price belongs to.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class SubmitObituaryDateAndPublishTimeFragment extends SubmitObituaryBaseFragment {

    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String OBITUARY = "Obituary";
    private static final String ARG_USER_TOKEN = "UserToken";
    /**
     * Starts as an empty Obituary and is replaced in onCreate when arguments exist; the button
     * handlers and getObituary write the form values into this same instance.
     */
    Obituary obituary = new Obituary();
    private TextInputLayout dateOfPublishingTextInputLayout;
    private TextInputEditText dateOfPublishingEditText;
    private RelativeLayout dateOfPublishingLayout;
    private ImageButton dateOfPublishingImageButton;

    private TextView publishObituaryOnKhooloodMobileApplicationTextView;
    private ConstraintLayout numberOfDayeLayout;
    private TextInputEditText numberOfPublishDayEditText;
    private TextInputLayout numberOfPublishDayLayout;
    private ImageButton minusImageButton;
    private ImageButton plusImageButton;
    private RelativeLayout publishOnOtherChannelsLayout;
    private Button publishOnOtherChannelsButton;
    private ImageButton publishOnOtherChannelsTextViewImageButton;
    private Button previewObitauryButton;
    private Button saveObituaryPayLaterButton;
    private TextView totalTextView;
    private TextView priceTextView;
    private Button nextButton;

    private OnFragmentInteractionListener listener;
    /**
     * User token read from the arguments and passed with every price request.
     */
    private String mToken;
    private DataManager dataManager;
    private RemoteResourceHandler handler;
    /**
     * Resolved selectable-item background, set in onCreateView before doLayout reads its
     * resourceId for the button backgrounds.
     */
    private TypedValue outValue;
    /**
     * Base padding in pixels for 8 dp at the current density; for example, a density of 2.0 gives
     * 16, and the image buttons add 15 on each side for 31.
     */
    private int padding;
    private int width;
    private int height;
    LocalUserInfo mUserInfo;

    /**
     * Text read from the day field at the start of each plus or minus click.
     */
    String number;
    /**
     * Day count sent with the latest price request. It can run ahead of the day field, which is
     * set from this value only after a successful response.
     */
    int numberOfDays = 0;

    /**
     * Stores the announcement as a Serializable in the arguments bundle so that a recreated
     * fragment gets it back in onCreate.
     */
    public static SubmitObituaryDateAndPublishTimeFragment newInstance(Obituary announcement, String userToken) {
        SubmitObituaryDateAndPublishTimeFragment fragment = new SubmitObituaryDateAndPublishTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable(OBITUARY, announcement);
        args.putString(ARG_USER_TOKEN, userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size in pixels, kept for sizing the error popup in loadDialog.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (getArguments() != null) {
            obituary = (Obituary) getArguments().getSerializable(OBITUARY);
            mToken = getArguments().getString(ARG_USER_TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_obituary, container, false);

        // Converts 8 dp to whole pixels by scaling with the display density and truncating.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // Must run after outValue and padding are set, since doLayout applies both to the buttons.
        doLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Direction is applied here rather than in onCreateView because both helpers look up
        // globalLayout through getView(), which is set only after onCreateView returns.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        else {
            setLayoutDirectionLTR();
        }

        dataManager = UIApplication.dataManager;
        // The handler has to exist before load, because load passes it to the first price request.
        initializeHandler();
        load(obituary);
    }

    /**
     * Fills the form from the announcement and requests its price. The day count must be a decimal
     * integer string, because Integer.valueOf throws on anything else, including an empty string.
     */
    private void load(Obituary obituary) {
        // The date is shown as stored and is not reformatted.
        dateOfPublishingEditText.setText(obituary.getPublishingDate());
        numberOfDays = Integer.valueOf(obituary.getNumberOfDaysToKeep());
        numberOfPublishDayEditText.setText(obituary.getNumberOfDaysToKeep());

        // The loader is shown only when a listener is set; one of the response handlers hides it
        // again.
        if (listener != null) {
            listener.showLoader();
        }
        dataManager.GetPrice(handler, mToken, String.valueOf(obituary.getNumberOfDaysToKeep()).toString(), obituary.getCategoryId());
    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        publishObituaryOnKhooloodMobileApplicationTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        // Turns the arrow image 180 degrees so it points the other way in right-to-left layout.
        publishOnOtherChannelsTextViewImageButton.setRotation(180);
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        publishObituaryOnKhooloodMobileApplicationTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    private void loadDialog(String msg) {
        // Sizes the popup from the screen dimensions taken in onCreate and shows the given
        // message.
        PopUpDialogErrorMSG errorUpDownLoad = new PopUpDialogErrorMSG(getContext(), width, height);
        errorUpDownLoad.setButtonWidth();
        errorUpDownLoad.loadErrorMSG(msg);
    }

    private void doLayout(View view) {
        // The empty listener makes the root layout clickable, so it consumes taps on empty space
        // rather than letting them pass to whatever is underneath.
        view.findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dateOfPublishingLayout = (RelativeLayout) view.findViewById(R.id.dateOfPublishingLayout);
        dateOfPublishingImageButton = (ImageButton) view.findViewById(R.id.dateOfPublishingImageButton);
        dateOfPublishingImageButton.setBackgroundResource(outValue.resourceId);
        // Image buttons get 15 extra pixels of horizontal padding on top of the base padding,
        // which widens their touch area.
        dateOfPublishingImageButton.setPadding(padding + 15, padding, padding + 15, padding);
        dateOfPublishingImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date icon and the date field open the same picker, seeded with today's date,
                // and the picked date goes into the date field.
                showDatePickerDialog(dateOfPublishingEditText, getCurrentDate());
            }
        });

        dateOfPublishingTextInputLayout = (TextInputLayout) view.findViewById(R.id.dateOfPublishingTextInputLayout);
        dateOfPublishingTextInputLayout.setHint(UIApplication.AppVariables.get("dateofpublishinghint"));
        dateOfPublishingTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfPublishingEditText = (TextInputEditText) view.findViewById(R.id.dateOfPublishingEditText);
        dateOfPublishingEditText.setTypeface(UIApplication.DefaultTypeFace);
        dateOfPublishingEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateOfPublishingEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(dateOfPublishingEditText, getCurrentDate());
            }
        });

        numberOfDayeLayout = (ConstraintLayout) view.findViewById(R.id.numberOfDayeLayout);
        numberOfPublishDayLayout = (TextInputLayout) view.findViewById(R.id.numberOfPublishDayLayout);
        numberOfPublishDayLayout.setTypeface(UIApplication.DefaultTypeFace);
        numberOfPublishDayLayout.setHint(UIApplication.AppVariables.get("numberofdaystokeep"));
        numberOfPublishDayEditText = (TextInputEditText) view.findViewById(R.id.numberOfPublishDayEditText);
        numberOfPublishDayEditText.setTypeface(UIApplication.DefaultTypeFace);
        numberOfPublishDayEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Not focusable, so the count cannot be typed. It changes only through load and the price
        // responses.
        numberOfPublishDayEditText.setFocusable(false);

        plusImageButton = (ImageButton) view.findViewById(R.id.plusImageButton);
        plusImageButton.setBackgroundResource(outValue.resourceId);
        plusImageButton.setPadding(padding + 15, padding, padding + 15, padding);
        plusImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the count from the field when it has text, so it follows the last
                // confirmed value; if the field is empty it increments the stored count. For
                // example, a field showing 3 sets numberOfDays to 4 and requests the price for 4
                // days.
                number = numberOfPublishDayEditText.getText().toString();
                if (number.equals("")) {
                    numberOfDays++;
                } else {
                    // Integer.valueOf throws if the field holds non-numeric text.
                    numberOfDays = Integer.valueOf(number);
                    numberOfDays = numberOfDays + 1;
                }
                if (listener != null) {
                    listener.showLoader();
                }
                // The new count reaches the field only when the price response succeeds.
                dataManager.GetPrice(handler, mToken, String.valueOf(numberOfDays).toString(), obituary.getCategoryId());
            }
        });

        minusImageButton = (ImageButton) view.findViewById(R.id.minusImageButton);
        minusImageButton.setBackgroundResource(outValue.resourceId);
        minusImageButton.setPadding(padding + 15, padding, padding + 15, padding);
        minusImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reading as the plus button, but one lower. A field showing 0 gives -1,
                // which fails the check below, so no request is sent and the count is reset to 0.
                number = numberOfPublishDayEditText.getText().toString();
                if (number.equals("")) {
                    numberOfDays--;
                } else {
                    numberOfDays = Integer.valueOf(number);
                    numberOfDays = numberOfDays - 1;
                }
                // Zero is still priced, so the count can go down to 0 days but no lower.
                if (numberOfDays >= 0) {
                    if (listener != null) {
                        listener.showLoader();
                    }
                    dataManager.GetPrice(handler, mToken, String.valueOf(numberOfDays).toString(), obituary.getCategoryId());
                } else {
                    numberOfDays = 0;
                }
            }
        });

        publishOnOtherChannelsLayout = (RelativeLayout) view.findViewById(R.id.publishOnOtherChannelsLayout);
        publishOnOtherChannelsButton = (Button) view.findViewById(R.id.publishOnOtherChannelsButton);
        publishOnOtherChannelsButton.setTypeface(UIApplication.BoldTypeFace);
        publishOnOtherChannelsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        publishOnOtherChannelsButton.setBackgroundResource(outValue.resourceId);
        publishOnOtherChannelsButton.setPadding(padding, padding, padding, padding);
        publishOnOtherChannelsButton.setText(UIApplication.AppVariables.get("publishonotherchannels"));
        publishOnOtherChannelsTextViewImageButton = (ImageButton) view.findViewById(R.id.publishOnOtherChannelsTextViewImageButton);

        previewObitauryButton = (Button) view.findViewById(R.id.previewObitauryButton);
        previewObitauryButton.setTypeface(UIApplication.BoldTypeFace);
        previewObitauryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        previewObitauryButton.setBackgroundResource(outValue.resourceId);
        previewObitauryButton.setPadding(padding, padding, padding, padding);
        previewObitauryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The preview gets the announcement as last stored; the current form values
                    // are not copied in first.
                    listener.loadPreviewObituary(obituary);
                }
            }
        });

        saveObituaryPayLaterButton = (Button) view.findViewById(R.id.saveObituaryPayLaterButton);
        saveObituaryPayLaterButton.setTypeface(UIApplication.BoldTypeFace);
        saveObituaryPayLaterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        saveObituaryPayLaterButton.setBackgroundResource(outValue.resourceId);
        saveObituaryPayLaterButton.setPadding(padding, padding, padding, padding);
        saveObituaryPayLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current date and day count into the announcement before it is passed
                // to the listener for saving.
                obituary.setPublishingDate(dateOfPublishingEditText.getText().toString());
                obituary.setNumberOfDaysToKeep(numberOfPublishDayEditText.getText().toString());
                if (listener != null) {
                    listener.saveObituaryInfo(obituary);
                }
            }
        });
        // The save-and-pay-later option is shown only to users whose type is not NONE.
        if(UIApplication.localUserInfo.getUserType() == UserInfo.UserType.NONE) {
            saveObituaryPayLaterButton.setVisibility(View.GONE);
        } else {
            saveObituaryPayLaterButton.setVisibility(View.VISIBLE);
        }

        totalTextView = (TextView) view.findViewById(R.id.totalTextView);
        totalTextView.setTypeface(UIApplication.DefaultTypeFace);
        totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        totalTextView.setText(UIApplication.AppVariables.get("total"));

        publishObituaryOnKhooloodMobileApplicationTextView = (TextView) view.findViewById(R.id.publishObituaryOnKhooloodMobileApplicationTextView);
        publishObituaryOnKhooloodMobileApplicationTextView.setTypeface(UIApplication.DefaultTypeFace);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        priceTextView.setTypeface(UIApplication.BoldTypeFace);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);


        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nextButton.setText(UIApplication.AppVariables.get("next"));
        nextButton.setPadding(padding, padding, padding, padding);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the form values first so that the check below and the listener both see
                // what is on screen.
                obituary.setPublishingDate(dateOfPublishingEditText.getText().toString());
                obituary.setNumberOfDaysToKeep(numberOfPublishDayEditText.getText().toString());

                // Both fields must be non-empty to continue. Otherwise the missing-credential
                // message is shown and the listener is not called.
                if (!obituary.getPublishingDate().toString().equals("") && !obituary.getNumberOfDaysToKeep().toString().equals("")) {
                    // The cost is the price text exactly as displayed, including the "$ " prefix
                    // added by the response handler.
                    obituary.setPaymentCost(priceTextView.getText().toString());
                    if (listener != null) {
                        listener.continueToPayment(obituary);
                    }
                } else {
                    loadDialog(UIApplication.AppVariables.get("missingcredential"));
                }
            }
        });

        // Announcement types other than the configured obituary type get the commemoration wording
        // for the preview button, the save button and the heading.
        if (!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            previewObitauryButton.setText(UIApplication.AppVariables.get("previewCommemorationbutton"));
            saveObituaryPayLaterButton.setText(UIApplication.AppVariables.get("saveCommemorationpaylater"));
            publishObituaryOnKhooloodMobileApplicationTextView.setText(UIApplication.AppVariables.get("publishCommemorationOnKhooloodApp"));
        } else {
            previewObitauryButton.setText(UIApplication.AppVariables.get("previewobitaurybutton"));
            saveObituaryPayLaterButton.setText(UIApplication.AppVariables.get("saveobituarypaylater"));
            publishObituaryOnKhooloodMobileApplicationTextView.setText(UIApplication.AppVariables.get("publishobituaryonkhooloodmobileapplication"));
        }
    }

    /**
     * Formats the current time as a two-digit day, full English month name, a comma and a
     * four-digit year, for example 05 March, 2024. The locale is fixed to English, so month names
     * do not follow the device language. It returns an empty string if formatting throws.
     */
    private String getCurrentDate() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            Date date = Calendar.getInstance().getTime();
            return simpleDateFormat.format(date);
        } catch (Exception e) {
        }
        return "";
    }
    /**
     * Shows the picker seeded with currentDate and writes the picked date into v, which must be a
     * TextInputEditText because of the cast in the callback. The listener is attached right after
     * show() is called.
     */
    private void showDatePickerDialog(final View v, String currentDate) {
        DialogFragment newFragment = DatePickerDialogFragment.getInstance(currentDate);
        newFragment.show(getActivity().getSupportFragmentManager(), "Date");
        ((DatePickerDialogFragment) newFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
            @Override
            public void setDate(String date) {
                ((TextInputEditText) v).setText(date);
            }
        });
    }

    /**
     * Creates the handler shared by every price request. Each callback hides the loader and
     * updates the day field and price only when the parsed response is not an error.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();

        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                if (listener != null) {
                    listener.hideLoader();
                }
                // Successful responses are read with the price parser, and the price is expected
                // in the response object as a String.
                ServerDataResponse sdr = Parser.parsePriceResponse(descriptor.getResponseDictionary());
                if (!sdr.isError()) {
                    try {
                        // Confirms the requested count in the field only now, once the price for
                        // it is known.
                        numberOfPublishDayEditText.setText(String.valueOf(numberOfDays));
                        // Any exception from the cast or the view update is swallowed, so the
                        // price and the count stay as they were.
                        priceTextView.setText("$ " + (String) sdr.getResponseObject());
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The failure and cancel callbacks use the simple parser instead of the price parser. They
        // update the views only if that parse reports no error, and otherwise they just hide the
        // loader.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                if (listener != null) {
                    listener.hideLoader();
                }
                ServerDataResponse sdr = Parser.parseSimpleResponse(descriptor.getResponseDictionary());
                if (!sdr.isError()) {
                    try {
                        numberOfPublishDayEditText.setText(String.valueOf(numberOfDays));
                        priceTextView.setText("$ " + (String) sdr.getResponseObject());
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Handles cancelled requests exactly as the failure callback does.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                if (listener != null) {
                    listener.hideLoader();
                }
                ServerDataResponse sdr = Parser.parseSimpleResponse(descriptor.getResponseDictionary());
                if (!sdr.isError()) {
                    try {
                        numberOfPublishDayEditText.setText(String.valueOf(numberOfDays));
                        priceTextView.setText("$ " + (String) sdr.getResponseObject());
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Writes the current date and day count into the announcement before returning it, so callers
     * get the on-screen values even if no button has been pressed.
     */
    @Override
    public Obituary getObituary() {
        obituary.setPublishingDate(dateOfPublishingEditText.getText().toString());
        obituary.setNumberOfDaysToKeep(numberOfPublishDayEditText.getText().toString());
        return obituary;
    }

    /**
     * The listener may be null. Every call site checks for null, so without a listener the button
     * actions and loader calls do nothing.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host, which carries out continuing to payment, saving, previewing and
     * showing or hiding the loader while a price request is pending.
     */
    public interface OnFragmentInteractionListener {
        void continueToPayment(Obituary obituary);

        void saveObituaryInfo(Obituary obituary);

        void loadPreviewObituary(Obituary obituary);

        void showLoader();

        void hideLoader();
    }
}

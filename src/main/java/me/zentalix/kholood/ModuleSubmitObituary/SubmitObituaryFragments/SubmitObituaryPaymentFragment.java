/*
 * Runs the payment step of the obituary submission: it shows the price, loads the obituary's
 * payment page in a WebView with the user token appended, and asks the server whether the obituary
 * is paid. onCreate reads the arguments, onCreateView binds the views, and onActivityCreated sets
 * direction and the heading, builds checkPaymentHandler and only then starts the page load. The
 * check starts either from the submit button or when the WebView finishes loading
 * Configuration.PAYMENT_PROCESSED_URL. A "paid" reply calls submitPayment on the listener.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class SubmitObituaryPaymentFragment extends SubmitObituaryBaseFragment implements GoogleAnalyticsListener {

    private OnFragmentInteractionListener listener;
    private TextView totalTextView;
    private TextView publishObituaryOnKhooloodMobileApplicationTextView;
    private TextView priceTextView;
    private TextView saveCreditCardTextView;

    private ImageButton creditCardNumberImageButton;
    private ImageButton saveCreditCardInfoImageButton;

    private RelativeLayout creditCardNumberLayout;

    private TextInputLayout creditCardNumberTextInputLayout;

    private TextInputEditText creditCardNumberEditText;
    private TextInputEditText creditCardDateEditText;
    private TextInputEditText creditCardSecretEditText;

    /**
     * Eight dp converted to pixels in onCreateView; both image buttons use it for their padding.
     */
    private int padding;
    /**
     * Screen size in pixels, read in onActivityCreated and passed to every error popup that
     * loadDialog opens.
     */
    private int width;
    private int height;

    private Button submitPaymentButton;
    private TypedValue outValue;

    private WebView webView;
    /**
     * Starts as an empty instance so getObituary has an object before onCreate. It is replaced by
     * the argument value whenever arguments exist.
     */
    private Obituary obituary = new Obituary();
    private static final String OBITUARY = "Obituary";

    private static final String ARG_USER_TOKEN = "UserToken";

    /**
     * User token from the arguments. It is sent with each payment check and appended to the
     * payment URL.
     */
    String mToken;

    //region Data Manager
    private RemoteResourceHandler checkPaymentHandler;
    //endregion

    Tracker mTracker;

    // .ctor
    public SubmitObituaryPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the callbacks that receive the GetPayment result. Each Handler is created without a
     * Looper, so it binds to the calling thread's looper. Called from onActivityCreated, that is
     * the main thread, so the dialogs and listener calls run on the UI thread.
     */
    void initializeCheckPaymentHandler() {
        this.checkPaymentHandler = new RemoteResourceHandler();
        this.checkPaymentHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(final Message msg) {


                // The reply arrives as the message's obj and is parsed into a ServerDataResponse
                // before any branch is chosen.
                ResponseDescriptor r = ((ResponseDescriptor) msg.obj);
                // Load Data
                ServerDataResponse sdr = Parser.parsePaymentResult(r.getResponseDictionary());

                if (sdr.isError()) {
                    // An empty server message falls back to the localized Payment_Failed text, so
                    // the user never sees a blank dialog.
                    if (sdr.getErrorMessage().equals("")) {
                        loadDialog(UIApplication.AppVariables.get("Payment_Failed"));
                    } else {
                        loadDialog(sdr.getErrorMessage());
                    }
                }
                else {
                    // Success needs both no error flag and a response object whose text is exactly
                    // "paid". Any other value gets the failure dialog.
                    if (sdr.getResponseObject().toString().equals("paid")) {
                        if (listener != null) {
                            listener.submitPayment();
                        }
                    } else {
                        loadDialog(UIApplication.AppVariables.get("Payment_Failed"));
                    }
                }
            }
        });

        // A failed request is parsed the same way. Here an empty message falls back to the literal
        // English text instead of the AppVariables string. A non-error reply that is not "paid"
        // shows nothing.
        this.checkPaymentHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(final Message msg) {

                ResponseDescriptor r = ((ResponseDescriptor) msg.obj);
                // Load Data
                ServerDataResponse sdr = Parser.parsePaymentResult(r.getResponseDictionary());
                if (sdr.isError()) {
                    if (sdr.getErrorMessage().equals("")) {
                        loadDialog("Payment Failed");
                    } else {
                        loadDialog(sdr.getErrorMessage());
                    }
                }
                else {
                    if (sdr.getResponseObject().toString().equals("paid")) {
                        if (listener != null) {
                            listener.submitPayment();
                        }
                    }
                }
            }
        });



        // A cancelled request is handled exactly like a failed one.
        this.checkPaymentHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(final Message msg) {

                ResponseDescriptor r = ((ResponseDescriptor) msg.obj);
                // Load Data
                ServerDataResponse sdr = Parser.parsePaymentResult(r.getResponseDictionary());
                if (sdr.isError()) {
                    if (sdr.getErrorMessage().equals("")) {
                        loadDialog("Payment Failed");
                    } else {
                        loadDialog(sdr.getErrorMessage());
                    }
                }
                else {
                    if (sdr.getResponseObject().toString().equals("paid")) {
                        if (listener != null) {
                            listener.submitPayment();
                        }
                    }
                }
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *

     * @return A new instance of fragment SubmitObituaryPaymentFragment.
     */

    public static SubmitObituaryPaymentFragment newInstance(Obituary obituary, String mToken) {
        // The values go into the arguments Bundle rather than fields, so they are restored when
        // the system recreates the fragment. putSerializable requires Obituary to be Serializable.
        SubmitObituaryPaymentFragment fragment = new SubmitObituaryPaymentFragment();
        Bundle args = new Bundle();

        args.putSerializable(OBITUARY, obituary);
        args.putString(ARG_USER_TOKEN, mToken);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the default empty Obituary and a null token remain.
        if (getArguments() != null) {
            obituary = (Obituary) getArguments().getSerializable(OBITUARY);
            mToken = getArguments().getString(ARG_USER_TOKEN);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored for loadDialog, which sizes each popup from these pixel values.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Both directions are set explicitly. The heading text view is used directly here, so
        // onCreateView must already have bound it.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        else {
            setLayoutDirectionLTR();
        }
        // Any category other than the obituary announcement type is treated as a commemoration and
        // gets that heading text.
        if (!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            publishObituaryOnKhooloodMobileApplicationTextView.setText(UIApplication.AppVariables.get("publishCommemorationOnKhooloodApp"));
        } else {
            publishObituaryOnKhooloodMobileApplicationTextView.setText(UIApplication.AppVariables.get("publishobituaryonkhooloodmobileapplication"));
        }




        // Must come before loadUrl. A page-finished callback can start a payment check, and that
        // check needs the handler to exist.
        initializeCheckPaymentHandler();

        // An empty payment URL leaves the WebView blank. The token is joined with "&", so it reads
        // as an extra query parameter only when the stored URL already carries a query string.
        if (!obituary.getPaymentURL().toString().equals("")) {
            webView.loadUrl(obituary.getPaymentURL().toString() + "&token=" + mToken);
        }
    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        publishObituaryOnKhooloodMobileApplicationTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        publishObituaryOnKhooloodMobileApplicationTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_obituary_payment, container, false);


        // Registering even an empty listener makes the root layout clickable, so taps on its
        // background are consumed there.
        rootView.findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });



        webView = (WebView) rootView.findViewById(R.id.webView);
        // A wide viewport lets the page's viewport meta tag control its width, and JavaScript is
        // switched on for the loaded payment page.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // CustomWebClient watches each finished page load for the processed-payment URL.
        webView.setWebViewClient(new CustomWebClient());


        final float scale = getResources().getDisplayMetrics().density;

        // Density-scaled: at density 2.0 this gives 16 px.
        padding = (int) (8 * scale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        totalTextView = (TextView) rootView.findViewById(R.id.totalTextView);
        totalTextView.setTypeface(UIApplication.DefaultTypeFace);
        totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        totalTextView.setText(UIApplication.AppVariables.get("total"));


        publishObituaryOnKhooloodMobileApplicationTextView = (TextView) rootView.findViewById(R.id.publishObituaryOnKhooloodMobileApplicationTextView);
        publishObituaryOnKhooloodMobileApplicationTextView.setTypeface(UIApplication.DefaultTypeFace);
        publishObituaryOnKhooloodMobileApplicationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        priceTextView = (TextView) rootView.findViewById(R.id.priceTextView);
        priceTextView.setTypeface(UIApplication.BoldTypeFace);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        // Reads the obituary that onCreate loaded; onCreate runs before onCreateView, so the cost
        // is already available.
        priceTextView.setText(obituary.getPaymentCost());

        creditCardNumberLayout = (RelativeLayout) rootView.findViewById(R.id.creditCardNumberLayout);

        creditCardNumberTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.creditCardNumberTextInputLayout);
        creditCardNumberTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        creditCardNumberTextInputLayout.setHint(UIApplication.AppVariables.get("creditcardnumber"));

        creditCardNumberEditText = (TextInputEditText) rootView.findViewById(R.id.creditCardNumberEditText);
        creditCardNumberEditText.setTypeface(UIApplication.DefaultTypeFace);
        creditCardNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        TextInputLayout creditCardDateTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.creditCardDateTextInputLayout);
        creditCardDateTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        creditCardDateTextInputLayout.setHint(UIApplication.AppVariables.get("creditcarddate"));

        creditCardDateEditText = (TextInputEditText) rootView.findViewById(R.id.creditCardDateEditText);
        creditCardDateEditText.setTypeface(UIApplication.DefaultTypeFace);
        creditCardDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        TextInputLayout creditCardSecretTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.creditCardSecretTextInputLayout);
        creditCardSecretTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        creditCardSecretTextInputLayout.setHint(UIApplication.AppVariables.get("creditcardsecret"));

        creditCardSecretEditText = (TextInputEditText) rootView.findViewById(R.id.creditCardSecretEditText);
        creditCardSecretEditText.setTypeface(UIApplication.DefaultTypeFace);
        creditCardSecretEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        saveCreditCardInfoImageButton = (ImageButton) rootView.findViewById(R.id.saveCreditCardInfoImageButton);
        // Applies the theme's selectableItemBackground resolved into outValue above.
        saveCreditCardInfoImageButton.setBackgroundResource(outValue.resourceId);
        saveCreditCardInfoImageButton.setPadding(padding, padding, padding, padding);

        saveCreditCardInfoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is flipped first, then mirrored by the icon: a check when
                // selected, an empty circle otherwise.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    saveCreditCardInfoImageButton.setImageResource(R.drawable.check_blue);
                }
                else {
                    saveCreditCardInfoImageButton.setImageResource(R.drawable.round_blue_circle);
                }
            }
        });

        creditCardNumberImageButton = (ImageButton) rootView.findViewById(R.id.creditCardNumberImageButton);
        // The bottom padding subtracts 8 raw pixels, not scaled ones. At density 2.0 the padding
        // is 16, 16, 16 and 8 px.
        creditCardNumberImageButton.setPadding(padding, padding, padding, padding - 8);

        submitPaymentButton = (Button) rootView.findViewById(R.id.submitPaymentButton);
        submitPaymentButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submitPaymentButton.setTypeface(UIApplication.BoldTypeFace);
        submitPaymentButton.setText(UIApplication.AppVariables.get("submitpayment"));
        submitPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server directly, whatever page the WebView is showing.
                loadCheckPaymentRequest();
            }
        });


        return rootView;
    }

    /**
     * Returns the obituary taken from the arguments, or the default empty instance if none were
     * given.
     */
    public @Override
    Obituary getObituary() {
        return obituary;
    }

    // loadDialog: shows an error dialog with the given message
    private void loadDialog(String text) {
        // Any exception from building or showing the popup is swallowed. A failed dialog then
        // leaves no message instead of crashing the result callback.
        PopUpDialogErrorMSG pd;
        try {
            pd = new PopUpDialogErrorMSG(getContext(), width, height);
            pd.loadErrorMSG(text);
        } catch (Exception e) {

        }
    }

    // GoogleAnalyticsListener

    public @Override void init() {
        // Casts the application context to UIApplication to reach the shared tracker.
        mTracker = ((UIApplication)getContext().getApplicationContext()).getDefaultTracker();
    }

    /**
     * Needs init() to have set mTracker first. Otherwise the exception is caught and no screen
     * view is sent. The screen name is set before sending, so the hit is recorded under it.
     */
    public @Override void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.SubmitObituaryPaymentScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e) {

        }
    }

    /**
     * Without a listener, a confirmed payment has no effect beyond the check itself.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the obituary id as text together with the token. The reply comes back on the finish,
     * fail or cancel handler of checkPaymentHandler.
     */
    private void loadCheckPaymentRequest() {
        UIApplication.dataManager.GetPayment (checkPaymentHandler, String.valueOf(obituary.getId()), mToken);
    }



    /**
     * A non-static inner class, so it can call loadCheckPaymentRequest on the enclosing fragment.
     */
    class CustomWebClient extends WebViewClient
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // the loaded URL carries the user token, so it is not logged
            Log.d ("TAGGGGG", "onPageFinished");

            // The match is on the exact string. The same page reached with extra query text or a
            // trailing slash does not trigger the check.
            if (url.equals(Configuration.PAYMENT_PROCESSED_URL))
            {
                loadCheckPaymentRequest();
            }
        }
    }

    /**
     * Called only when a server reply parses without error and its response object reads "paid".
     */
    public interface OnFragmentInteractionListener {
        void submitPayment();
    }
}

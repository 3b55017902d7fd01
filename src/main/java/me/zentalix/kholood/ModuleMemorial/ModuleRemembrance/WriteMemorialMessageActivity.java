/*
 * Lets the user write a condolence message for the memorial passed in the launching intent and
 * submit it to the server. onCreate builds the response handler first, then sets up the toolbar
 * and form, and applies right-to-left layout when the application asks for it. Tapping the send
 * area checks the text, shows a progress overlay and hands the message and the shared
 * addItemHandler to the data manager. The handler's callbacks hide the overlay again. On success
 * they replace the form with a confirmation panel and swap the back button for a close button;
 * otherwise they show an error popup.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleRemembrance;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class WriteMemorialMessageActivity extends AppCompatActivity implements GoogleAnalyticsListener {
	DataManager 			dataManager		;
	/**
	 * Built once in onCreate and reused for every send, so the callbacks always act on this
	 * activity's views.
	 */
	private RemoteResourceHandler addItemHandler;
	/**
	 * Both defaults are replaced in onCreate, by the application's shared user info and by the
	 * Memorial extra.
	 */
	private LocalUserInfo 		localUserInfo	= new LocalUserInfo		();
	private Memorial			memorial		= new Memorial			();

	private RelativeLayout 	progressLayout			;
	private RelativeLayout 	writeMessaheSubHeaderLayout			;

	/**
	 * Sixteen density-independent pixels converted to pixels, applied on every side of both
	 * toolbar buttons.
	 */
	private int padding;
	private ImageButton backImageButton;
	private ImageButton closeImageButton;

	/**
	 * Holds the resolved selectableItemBackground attribute; both toolbar buttons use its
	 * resourceId as their background.
	 */
	private TypedValue outValue;
	private RelativeLayout	toolbarLayout		;
	private TextView 		headerTextView		;


	private TextView 		messageTextView		;
	private TextView 		sendTextView		;
	private EditText messageEditText;

	private RelativeLayout sendMessageLayout;

	private TextView 		sentTextView		;
	private RelativeLayout messageSentLayout;

	/**
	 * Screen size in pixels, kept only to size the error popup.
	 */
	private int 				width, height;


	private Tracker mTracker;

	/**
	 * Success, failure and cancel all hide the progress overlay. Only a successful response without
	 * a server-reported error swaps the form for the "message sent" panel; failure shows an error
	 * dialog and cancel leaves the form as it is.
	 */
	void initializeAddItemHandler() {
		addItemHandler = new RemoteResourceHandler();
		addItemHandler.setDidFinish( new Handler() {
			@Override public void handleMessage( Message msg ) {
				progressLayout.setVisibility(View.GONE);

				ResponseDescriptor responseDescriptor 	= (ResponseDescriptor) msg.obj	;
				// A response that reaches the finish callback can still carry a server-side error,
				// so isError decides between the confirmation panel and the popup.
				ServerDataResponse serverDataResponse 			= Parser.parseAddItem( responseDescriptor.getResponseDictionary() )						;
				if ( !serverDataResponse.isError() ) {
					// Close replaces back here, so leaving after a successful send goes through
					// finish() with the result set below.
					closeImageButton		.setVisibility(View.VISIBLE);
					backImageButton			.setVisibility(View.GONE);
					headerTextView			.setVisibility(View.GONE);
					writeMessaheSubHeaderLayout		.setVisibility(View.GONE);
					messageSentLayout	.setVisibility(View.VISIBLE);

					messageEditText.setVisibility(View.GONE);

					// RESULT_OK is set only on this path, so the caller can tell that a message
					// was actually added.
					setResult( RESULT_OK );
				} else {
					loadDialog( serverDataResponse.getErrorMessage() );
				}
			}
		});
		// The failure callback parses the response and shows its error message; the form stays
		// visible and no result is set, so the user can send again.
		addItemHandler.setDidFail( new Handler() {
			@Override public void handleMessage( Message msg ) {
				progressLayout.setVisibility(View.GONE);

				ResponseDescriptor responseDescriptor 	= (ResponseDescriptor) msg.obj	;
				ServerDataResponse serverDataResponse 			= Parser.parseAddItem( responseDescriptor.getResponseDictionary() )						;
				loadDialog( serverDataResponse.getErrorMessage() );
			}
		});
		// Cancel only hides the progress overlay: the form stays visible and no result is set.
		addItemHandler.setDidCancel( new Handler() {
			@Override public void handleMessage( Message msg ) {
				progressLayout.setVisibility(View.GONE);

				ResponseDescriptor responseDescriptor 	= (ResponseDescriptor) msg.obj	;
				Parser.parseAddItem( responseDescriptor.getResponseDictionary() )						;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById call in doLayout, doToolbarLayout or the direction
		// setters.
		setContentView(R.layout.activity_write_message);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		width  = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;

		// The memorial's id goes into the request and its first and last names into both display
		// texts.
		memorial = (Memorial) getIntent().getSerializableExtra("Memorial");

		dataManager = UIApplication.dataManager; 

		localUserInfo = UIApplication.localUserInfo;

		// The callbacks use views assigned in doToolbarLayout and doLayout, which are already set
		// by the time a send can start.
		initializeAddItemHandler();

		doToolbarLayout();
		doLayout();

		// Applied after the layout methods have run, so it works on views that are already set up.
		if ( UIApplication.LAYOUTDIRECTIONRTL ) {
			setLayoutDirectionRTL();
		}

	}

	private void setLayoutDirectionLTR() {
		findViewById(R.id.globalLayout)		.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
	}

	private void setLayoutDirectionRTL() {
		// Turns the back arrow to point the other way when the layout is mirrored.
		findViewById(R.id.backImageButton)		.setRotation(180f);
		findViewById(R.id.globalLayout)		.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		findViewById(R.id.globalLayout)		.setTextDirection( View.TEXT_DIRECTION_RTL );
		// These two text views get their text direction set explicitly, besides the one set on the
		// global layout.
		findViewById(R.id.messageTextView)	.setTextDirection( View.TEXT_DIRECTION_RTL );
		findViewById(R.id.sentTextView)		.setTextDirection( View.TEXT_DIRECTION_RTL );
	}

	private void doLayout() {

		// Progress Layout
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		// An empty click listener makes the overlay consume taps, so the form beneath cannot be
		// used while a request is pending.
		progressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		progressLayout.setVisibility(View.GONE);

		writeMessaheSubHeaderLayout	= (RelativeLayout) findViewById(R.id.writeMessaheSubHeaderLayout) ;

		messageSentLayout	= (RelativeLayout) findViewById(R.id.messageSentLayout);
		messageSentLayout.setVisibility( View.GONE );

		// Consumes taps in the same way, keeping the hidden form underneath from reacting once the
		// confirmation panel is shown.
		messageSentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// MessageTextView
		messageTextView = (TextView) findViewById(R.id.messageTextView);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageTextView.setTypeface(UIApplication.DefaultTypeFace);
		// Concatenates the localized lead-in with the memorial's name, e.g. lead-in + " " + "Sara"
		// + " " + "Ali".
		messageTextView.setText(
				(String)UIApplication.AppVariables.get("writemessagedefinitiontext")
				+ " " + memorial.getFirstName() + " " + memorial.getLastName()
		);

		// MessageEditText
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageEditText.setTypeface(UIApplication.DefaultTypeFace);
		messageEditText.setHint(
			UIApplication.AppVariables.get("yourmessagehint")
		);

		sendTextView = (TextView) findViewById(R.id.sendTextView);
		sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sendTextView.setTypeface(UIApplication.DefaultTypeFace);
		sendTextView.setText(
				UIApplication.AppVariables.get("sendyourmessage")
		);

		// SentTextView
		sentTextView = (TextView) findViewById(R.id.sentTextView);
		sentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		sentTextView.setTypeface(UIApplication.DefaultTypeFace);
		// The localized parts and the name are joined with two tab characters on each side of the
		// name.
		sentTextView.setText(
			(String) UIApplication.AppVariables.get("messagesentdisplaymessage") + "\t\t" + memorial.getFirstName() + " " + memorial.getLastName() +
				"\t\t" +
				(String)UIApplication.AppVariables.get("hasbeenaddedtohisguestbook")
		);



		sendMessageLayout = (RelativeLayout) findViewById(R.id.sendMessageLayout);
		sendMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces passes and is
				// sent.
				if ( messageEditText.getText().toString().equals("") ) {
					loadDialog( UIApplication.AppVariables.get("pleasewriteamessage") );
				} else {
					// Shown before the request starts; each of the three handler callbacks hides
					// it again.
					progressLayout.setVisibility(View.VISIBLE);
					sendTrackerEvent( "User Interactions", "Write Message", String.valueOf( memorial.getId() ) );
					// The result comes back asynchronously through addItemHandler; the literal 58
					// is passed through to the data manager unchanged.
					dataManager.AddMemorialItem(
							addItemHandler,
							localUserInfo,
							memorial.getId(),
							58,
							messageEditText.getText().toString()
					);
					// The keyboard is hidden after the request has been started, so the overlay
					// and later panels are not covered.
					Configuration.hideKeyboardFrom( WriteMemorialMessageActivity.this, v );
				}
			}
		});

	}

	private void doToolbarLayout() {
		// For example, a density of 2.0 gives 32 pixels.
		padding = (int) (16 * getResources().getDisplayMetrics().density);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			outValue = new TypedValue();
			// The true flag resolves references, so outValue.resourceId holds a drawable usable as
			// a background.
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}

		toolbarLayout	= (RelativeLayout) findViewById(R.id.toolbarLayout)		;
		toolbarLayout	.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

		headerTextView		= (TextView) findViewById(R.id.headerTextView)	;
		headerTextView			.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		headerTextView			.setTypeface(UIApplication.BoldTypeFace);
		headerTextView			.setText(
				UIApplication.AppVariables.get("yourmessageofcondolence")
		);

		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		backImageButton.setImageResource(R.drawable.back_icon);
		backImageButton.setBackgroundResource(outValue.resourceId);
		backImageButton.setPadding(
				padding
				, padding
				, padding
				, padding
		);
		backImageButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the keyboard first so it does not stay open over the previous screen.
					Configuration.hideKeyboardFrom( WriteMemorialMessageActivity.this, view );
					WriteMemorialMessageActivity.this.onBackPressed();
				}
			}
		);

		closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
		closeImageButton.setBackgroundResource(outValue.resourceId);
		closeImageButton.setPadding(
				padding
				, padding
				, padding
				, padding
		);
		// Stays hidden until a successful send makes it visible in the finish callback.
		closeImageButton.setVisibility(View.GONE);
		closeImageButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// finish() returns whatever result has been set, which after a successful
						// send is RESULT_OK.
						WriteMemorialMessageActivity.this.finish();
					}
				}
		);

	}

	private void loadDialog( String errorMessage ) {
		// A new popup is built for each error, sized from the screen dimensions captured in
		// onCreate.
		new PopUpDialogErrorMSG( WriteMemorialMessageActivity.this, width, height ).loadErrorMSG( errorMessage );
	}

	@Override
	public void init() {
		// mTracker is only assigned here; both tracking methods depend on this having run.
		mTracker = ((UIApplication) getApplication()).getDefaultTracker();
	}

	@Override
	public void screenName() {
		// Any exception from the tracker is swallowed, so analytics never interrupts the screen.
		try {
			mTracker.setScreenName(getString(R.string.DetailObituaryScreen));
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch ( Exception e ) {

		}
	}

	private void sendTrackerEvent( String category, String action, String label ) {
		// Exceptions are swallowed here as well, so a tracking failure cannot stop the message
		// from being sent right after.
		try {
			mTracker.send(
					new HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(action)
							.setLabel(label)
							.build()
			);
		} catch ( Exception e ) {

		}
	}
}

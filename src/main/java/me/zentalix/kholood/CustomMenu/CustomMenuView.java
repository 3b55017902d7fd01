package me.zentalix.kholood.CustomMenu;

import static me.zentalix.kholood.UIApplication.BoldTypeFace;
import static me.zentalix.kholood.UIApplication.DefaultTypeFace;
import static me.zentalix.kholood.UIApplication.LAYOUTDIRECTIONRTL;
import static me.zentalix.kholood.UIApplication.languageIndex;
import static me.zentalix.kholood.UIApplication.localUserInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;

import me.zentalix.kholood.Adapter.SpinnerAdapter;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * CustomMenuView : This is the main menu view it is a linear layout but we
 * would like to override this because we need to handle some settings like
 * padding here
 **/
// the layout is inflated from custom_menu_view.xml
public class CustomMenuView extends LinearLayout {

	// variables
	// /the listener for this, note that the occurrence of any actions in the
	// click should be done with the actual listener (OnClickListener) but each
	// click should raise the equivalent action for example the click on the
	// update will raise the action updateClick and this model should use this
	// interface for communication with the controller
	CustomMenuListener listener;
	/**
	 * the values of the side menu's buttons, except broadcasts and drafts
	 * buttons .. it will from now on be called buttons
	 */
	Button

	/* the other block has at first the the buttons below */
	// the button of logining
	loginButton,
	// updating button
	updateButton,
	// the brocast button
	broadcastButton,
	// the button of send brocast
	sendBroadCastButton,
	// the button of notification
	notificationButton,
	// the button of My Communities
	myCommunitiesButton,
	// the button of submit An Obituary
	submitAnObtituaryButton,
	// the button of Communities
	communitiesButton,
	// the button of kooloodBlogs
	kooloodBlogsButton,
	// the button of Kooload CedarForest
	kooloodCedarForestButton,
	// the button of submit Memorial
	submitMemorialButton,
	// the button of submit Obituary And Commemoration
	submitObituaryAndCommemorationButton,
	// the button of join your community
	joinYourCommunityButton,
	// the button of contact us
	ContactUsButton,
	// the button of about us
	aboutUsButton,
	// the button of created Obituaries draft Button
	createdObituariesDraftButton;
	// the button of Help
	private Button helpButton;
	// fields
	private TypedValue outValue;
	/**
	 * padding : 8dp converted to pixels
	 */
	private int padding;
	/**
	 * the number of updates
	 */
	TextView updatesNumberTextView,
	// the button of created Obituaries draft TextView
	createdObituariesDraftTextView,
	// user name
	userNameTextView,
	// user title
	userTitleTextView;

	// the width and height of this view
	int width, height;
	RelativeLayout updateLayout,
	//user layout contains users data
	userLayout,
	// sent broadcast
	sendBroadcastLayout,
	// layout on with we put obiturary and commoration buttons
	createdObituariesDraftLayout,
	// contains the submit obituary and commemoration button
	submitObituaryCommemorationLayout,
	// the seperator before submit obituary and commemoration button, the
	// seperation bar betwen s.o.c and other things
	separator2;
	LinearLayout broadcastLayout;
	ImageView broadCatsImageView,

	/* the image view above the community button */
	logoImageView, flowerImageView;

	ScrollView globalLayout;

	// profile photo
	CircleImageView profileImageView;
	private DisplayImageOptions userProfileIamgeOptions;

	/**
	 * CustomMenuView constructor : inflates the menu layout and initializes
	 * its views
	 *
	 * @param context
	 *            the activity related to this view
	 * @param w
	 *            : the width of the containing frame layout
	 * @param h
	 *            the height of the containing frame layout
	 */
	public CustomMenuView(Context context,

						  // the width of the view
						  int w,

						  // the height of the view
						  int h) {

		// inflating the xml file into this instance,
		// must use this first
		super(context);
		// The inflated layout is added as the single child of this LinearLayout, so every
		// findViewById call below searches inside custom_menu_view.xml. It has to run before any
		// view lookup.
		addView(inflate(context, R.layout.custom_menu_view, null));

		// initializing variables
		this.width = w;
		this.height = h;

		// The same avatar drawable is used while loading, on failure and for an empty URI. A user
		// with no profile photo therefore still gets a placeholder instead of a blank circle.
		// RGB_565 halves the memory per pixel compared with ARGB_8888 by dropping alpha.
		userProfileIamgeOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.avatar_violet)
				// image to be shown if loading
				// image failed
				.showImageOnFail(R.drawable.avatar_violet)
				.showImageForEmptyUri(R.drawable.avatar_violet)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// organize elements in the view
		if (LAYOUTDIRECTIONRTL)
			setLayoutDirectionRTL();
		else
			setLayoutDirectionLTR();

		// handle the click events
		initEventsClick();

	}// end constructor

	/**
	 * The spinner height is a fixed share of the frame height. With height 1000 px: 1000 * 45 /
	 * 100 = 450, then 450 * 15 / 100 = 67 px, about 6.75% of the height. Integer division
	 * truncates at each step, so a very small height can round down to 0.
	 */
	public void doLanguagePiker() {
		// creating the spinner
		Spinner choosenLanguage = (Spinner) findViewById(R.id.languageSpinner);
		// The order of the multiplications and divisions matters here. Regrouping them changes
		// where truncation happens and can change the pixel result.
		choosenLanguage.getLayoutParams().height = (height * 45 / 100 * 15) / 100;
		SpinnerAdapter languagesAdapter = new SpinnerAdapter(getContext(), R.layout.drop_down_item_layout, R.id.itemTextView);
		languagesAdapter.add("English");
		languagesAdapter.add("Français");
		languagesAdapter.add("العربية");
		// This prompt entry sits at index 3, after the three languages. The spinner position is
		// passed straight to configureInterfaceLanguage as the language index, so positions 0 to 2
		// must stay in this order.
		languagesAdapter.add("Select your Language");

		// handling the spinner item selection
		choosenLanguage
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// The listener is attached before the adapter and the initial selection are
					// set. When the spinner reports its first selection at languageIndex, the pos
					// check below ignores it, so no reload is triggered on startup.
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int pos, long arg3) {
						// load the status for text direction and the whole
						// app's string values
						// initialize another copy of the app variables
						if (pos != languageIndex) {
							// A reload is requested only when a different position is picked.
							// Reselecting the current language does nothing.
							try {
								// If the language assets fail to load, the method returns before
								// reloadApp. The interface keeps its current strings, although the
								// spinner still shows the newly picked item.
								UIApplication.configureInterfaceLanguage(pos, getContext(), getContext().getAssets());
							} catch (IOException e) {
								// the language could not be loaded
								return;
							}
							// The listener is optional. Every handler in this view checks it for
							// null, so clicks before setCustomMenuListener are dropped.
							if (listener != null)
								listener.reloadApp();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});// end set item selection
		// The current language is shown by setting the selection after the adapter is attached.
		// Setting it earlier would have no items to select.
		choosenLanguage.setAdapter(languagesAdapter);
		choosenLanguage.setSelection(languageIndex);

	}

	/**
	 * initEventsClick :handles all click listenrs
	 */
	private void initEventsClick() {

		// These lookups depend on doLayout having run first, which happens inside
		// setLayoutDirectionRTL/LTR in the constructor. Until then every button field is null.
		// Later doLayout calls find the same views by id, so these listeners stay attached.
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.updateClick();

			}
		});// end set on click listener

		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.loginClick();
			}// end on click
		});// end set on click loging layout listener

		broadcastButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.broadcastDetailClick();

			}// end on click
		});// end set on click broadcast layout listener

		sendBroadCastButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.sendBroadcastClick();
			}// end on click
		});// end set on click send brocast button listener

		createdObituariesDraftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.loadDraftObituary();
			}// end on click
		});// end set on click created Obituaries Draft button listener

		myCommunitiesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.myCommunityClick();
			}// end on click
		});// end set on click my communities button listener

		submitAnObtituaryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.submitAnObituaryClick();
			}// end on click
		});// end set on click submit ANObituary button listener

		submitMemorialButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.submitMemorialClick();
			}// end on click
		});// end set on click submit Memorial button listener

		helpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.helpClick();
			}// end on click
		});// end set on click help button listener

		communitiesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.communitiesClick();
			}// end on click
		});// end set on click communities button listener

		kooloodBlogsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.kooloodBlogsClick();
			}// end on click
		});// end set on click kooloodBlogs button listener

		kooloodCedarForestButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.kooloodCedarForestClick();
			}// end on click
		});// end set on click kooloodCedarForest button listener

		submitObituaryAndCommemorationButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (listener != null)
							listener.submitObituaryAndCommemorationClick();
					}// end on click
				});// end set on click submit Obituary And Commemoration button
		// listener

		joinYourCommunityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (listener != null)
					listener.joinYourCommunityClick();
			}// end on click
		});// end set on click join your community button listener

	}// end initEventsClick

	/**
	 * initUserMenuLayout : initialize menu (button) needed here when the user
	 * logedin
	 *
	 * @param user
	 *            the user account detail of the loged user
	 */
	public void initUserMenuLayout(LocalUserInfo user) {

		// display notification button
		notificationButton.setVisibility(View.VISIBLE);
		// GONE login button
		loginButton.setVisibility(View.GONE);

		// GONE the separator
		separator2.setVisibility(View.GONE);

		// user buttons gone
		communitiesButton.setVisibility(View.GONE);
		// Help and communities appear only in the anonymous menu; initUnauthenticatedMenuLayout
		// shows them again.
		helpButton.setVisibility(View.GONE);

		// GONE the separator between the my community and submit
		// Obituary button
		submitObituaryCommemorationLayout.setVisibility(View.GONE);
		joinYourCommunityButton.setVisibility(View.GONE);

        // VISIBLE the my community button
        myCommunitiesButton.setVisibility(View.VISIBLE);

        // VISIBLE the submit Obituary commemoration button
        submitAnObtituaryButton.setVisibility(View.VISIBLE);

        // VISIBLE the submit Memorial button
        submitMemorialButton.setVisibility(View.VISIBLE);

        // updates and userlayout
        createdObituariesDraftButton.setVisibility(View.VISIBLE);
		// display update button and user button
		updateLayout.setVisibility(View.VISIBLE);
		// The user layout is clickable and opens the account through listener.loadAccount.
		userLayout.setVisibility(View.VISIBLE);

        // if the user is com leader
        if (user.isCommunityLeader()) {
            // The broadcast block and the leader title are shown only for community leaders. Both
            // branches set both views, so switching between accounts leaves no stale state.
            broadcastLayout.setVisibility(View.VISIBLE);
            userTitleTextView.setVisibility(View.VISIBLE);
        } else {
            broadcastLayout.setVisibility(View.GONE);
            userTitleTextView.setVisibility(View.GONE);
        }

        // set the fullname
        userNameTextView.setText(user.getFullName());

		// set the profile photo
		ImageLoader.getInstance().displayImage(user.getProfilePhoto(),
				profileImageView, userProfileIamgeOptions);

		// If "communityleader" has no entry, string concatenation shows "(null)" rather than
		// failing.
		userTitleTextView.setText("("
				+ UIApplication.AppVariables.get("communityleader") + ")");
		// the app interface language
		changeLanguage();
		// set layout direction
		if (LAYOUTDIRECTIONRTL)
			setLayoutDirectionRTL();
	}// end initUserMenuLayout

	/**
	 * initUnauthenticatedMenuLayout : initialize menu (button),it initializes
	 * the menu to accept to the user (anonymous user) to login .. but alos this
	 * method can be used when switching from logedin mode to anonymous mode
	 */
	public void initUnauthenticatedMenuLayout() {
		// The notification button stays visible in both the logged-in and the anonymous menu.
		notificationButton.setVisibility(View.VISIBLE);
		// display login button
		loginButton.setVisibility(View.VISIBLE);

		// display the separator
		separator2.setVisibility(View.VISIBLE);
		// display menu button
		communitiesButton.setVisibility(View.VISIBLE);
		helpButton.setVisibility(View.VISIBLE);
		// display seperator and s.o.c button
		submitObituaryCommemorationLayout.setVisibility(View.VISIBLE);
		joinYourCommunityButton.setVisibility(View.VISIBLE);

		// These three buttons are the logged-in counterparts and are hidden for an anonymous user.
		submitMemorialButton.setVisibility(View.GONE);
		myCommunitiesButton.setVisibility(View.GONE);
		submitAnObtituaryButton.setVisibility(View.GONE);
		// login updates and userlayout
		updateLayout.setVisibility(View.GONE);
		// brodcast (only community leader)
		broadcastLayout.setVisibility(View.GONE);

		userLayout.setVisibility(View.GONE);
		// The draft layout is hidden here. hideDraft also keeps it hidden while the user type is
		// NONE.
		createdObituariesDraftLayout.setVisibility(View.GONE);

		// application interface language
		changeLanguage();

		// set layout direction
		if (LAYOUTDIRECTIONRTL)
			setLayoutDirectionRTL();

	}// end initUnauthenticatedMenuLayout

	/**
	 * All labels are re-read from UIApplication.AppVariables. This must be called again after the
	 * language tables change, because texts set earlier are not updated by themselves.
	 */
	public void changeLanguage() {

		// change the language for login layout
		loginButton.setText(UIApplication.AppVariables.get("loginlower"));

		// the value of update
		updateButton.setText(UIApplication.AppVariables.get("home"));

		// help and communities
		helpButton.setText(UIApplication.AppVariables.get("help"));
		communitiesButton.setText(UIApplication.AppVariables.get("communities"));

		// my community and submit obiturary
		myCommunitiesButton.setText(UIApplication.AppVariables
				.get("menu_mycommunities"));
		// This button shares its label key with submitObituaryAndCommemorationButton, so both
		// always show the same text.
		submitAnObtituaryButton.setText(UIApplication.AppVariables
				.get("menu_submit_obituary_commemoration"));
		// submit memorial
		submitMemorialButton.setText(UIApplication.AppVariables
				.get("menu_submit_memorial"));

		createdObituariesDraftButton.setText(UIApplication.AppVariables
				.get("myPublications"));
		// brodcast and send brodcast button
		broadcastButton
				.setText(UIApplication.AppVariables.get("menu_broadcasts"));
		sendBroadCastButton.setText(UIApplication.AppVariables
				.get("menu_send_broadcasts"));

		// submit obituary and cometaries
		submitObituaryAndCommemorationButton
				.setText(UIApplication.AppVariables
						.get("menu_submit_obituary_commemoration"));
		joinYourCommunityButton
				.setText(UIApplication.AppVariables
						.get("menu_join_your_community"));

		// the below buttons
		ContactUsButton
				.setText(UIApplication.AppVariables.get("menu_contactus"));
		aboutUsButton
				.setText(UIApplication.AppVariables.get("menu_about_us"));
		notificationButton
				.setText(UIApplication.AppVariables.get("notification"));

	}// end changeLanguage

	/**
	 * doLayout the layout of this
	 */
	private void doLayout() {

		// get padding size in pixel
		padding = (int) (8 * getResources().getDisplayMetrics().density);

		// Create an integer type value
		// to hold the default color
		// value for the theme
		// set the background resource of the views to match theme selection with pressure
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// selectableItemBackground is resolved from the current theme. The pressed-state
			// background applied to the buttons below comes from outValue.resourceId.
			outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
					outValue,
					true);
		}// end if sdk >= 11

		// global container
		globalLayout = (ScrollView) findViewById(R.id.globalLayout);
		// set the size of the linear
		globalLayout.getLayoutParams().height = height;
		// The scroll view takes the exact frame size passed to the constructor, not a size
		// measured from its parent.
		globalLayout.getLayoutParams().width = width;

		// the login button
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		loginButton.setTypeface(BoldTypeFace);
		// This background depends on outValue set in the SDK block above.
		loginButton.setBackgroundResource(outValue.resourceId);
		loginButton.setPadding(padding, padding, padding, padding);
		loginButton.setText(UIApplication.AppVariables.get("loginlower"));

		// the update button
		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		updateButton = (Button) findViewById(R.id.updateButton);
		updateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		updateButton.setTypeface(DefaultTypeFace);
		updateButton.setBackgroundResource(outValue.resourceId);
		updateButton.setPadding(padding, padding, padding, padding);
		updateButton.setText(UIApplication.AppVariables.get("home"));

		// the update value
		updatesNumberTextView = (TextView) findViewById(R.id.updatesNumberTextView);
		updatesNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		updatesNumberTextView.setTypeface(DefaultTypeFace);

		// help button
		helpButton = (Button) findViewById(R.id.helpButton);
		helpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		helpButton.setTypeface(DefaultTypeFace);
		helpButton.setBackgroundResource(outValue.resourceId);
		helpButton.setPadding(padding, padding, padding, padding);
		helpButton.setText(UIApplication.AppVariables.get("help"));

		// communities button
		communitiesButton = (Button) findViewById(R.id.communitiesButton);
		communitiesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		communitiesButton.setTypeface(DefaultTypeFace);
		communitiesButton.setBackgroundResource(outValue.resourceId);
		communitiesButton.setPadding(padding, padding, padding, padding);
		communitiesButton.setText(UIApplication.AppVariables.get("communities"));

		// my community button
		myCommunitiesButton = (Button) findViewById(R.id.myCommunitiesButton);
		myCommunitiesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		myCommunitiesButton.setTypeface(DefaultTypeFace);
		myCommunitiesButton.setBackgroundResource(outValue.resourceId);
		myCommunitiesButton.setPadding(padding, padding, padding, padding);

		myCommunitiesButton
				.setText(UIApplication.AppVariables.get("menu_mycommunities"));

		// submit an Obtituary button
		submitAnObtituaryButton = (Button) findViewById(R.id.submitAnObtituaryButton);
		submitAnObtituaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		submitAnObtituaryButton.setTypeface(DefaultTypeFace);
		submitAnObtituaryButton.setBackgroundResource(outValue.resourceId);
		submitAnObtituaryButton.setPadding(padding, padding, padding, padding);
		submitAnObtituaryButton
				.setText(UIApplication.AppVariables
						.get("menu_submit_obituary_commemoration"));

		// submit memorial button
		submitMemorialButton = (Button) findViewById(R.id.submitMemorialButton);
		submitMemorialButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		submitMemorialButton.setTypeface(DefaultTypeFace);
		submitMemorialButton.setBackgroundResource(outValue.resourceId);
		submitMemorialButton.setPadding(padding, padding, padding, padding);
		submitMemorialButton.setText(UIApplication.AppVariables
				.get("menu_submit_memorial"));

		// kooloodBlogs button
		kooloodBlogsButton = (Button) findViewById(R.id.kooloodBlogsButton);
		kooloodBlogsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		kooloodBlogsButton.setTypeface(DefaultTypeFace);
		kooloodBlogsButton.setBackgroundResource(outValue.resourceId);
		kooloodBlogsButton.setPadding(padding, padding, padding, padding);
		// gone this button
		kooloodBlogsButton.setVisibility(View.GONE);

		// kooloodCedarForest button
		kooloodCedarForestButton = (Button) findViewById(R.id.kooloodCedarForestButton);
		kooloodCedarForestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		kooloodCedarForestButton.setTypeface(DefaultTypeFace);
		kooloodCedarForestButton.setBackgroundResource(outValue.resourceId);
		kooloodCedarForestButton.setPadding(padding, padding, padding, padding);

		// gone this button
		kooloodCedarForestButton.setVisibility(View.GONE);
		// the createdObituariesDraftLayout

		createdObituariesDraftLayout = (RelativeLayout) findViewById(R.id.createdObituariesLayout);
		// The draft layout starts hidden; only showDraft or hideDraft for an authenticated user
		// make it visible.
		createdObituariesDraftLayout.setVisibility(View.GONE);

		// the created Obituaries Draft Button
		createdObituariesDraftButton = (Button) findViewById(R.id.createdObituariesDraftbutton);
		createdObituariesDraftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				14);
		createdObituariesDraftButton.setTypeface(DefaultTypeFace);
		createdObituariesDraftButton.setBackgroundResource(outValue.resourceId);
		createdObituariesDraftButton
				.setPadding(padding, padding, padding, padding);
		createdObituariesDraftButton.setText(UIApplication.AppVariables
				.get("myPublications"));

		// the created Obituaries Draft TextView
		createdObituariesDraftTextView = (TextView) findViewById(R.id.createdObituariesDraftTextView);
		createdObituariesDraftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				14);
		createdObituariesDraftTextView.setTypeface(DefaultTypeFace);

		// the laout include brocast button and send brcast
		broadcastLayout = (LinearLayout) findViewById(R.id.broadcastLayout);

		// broadcast button
		broadcastButton = (Button) findViewById(R.id.broadcastButton);
		broadcastButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		broadcastButton.setTypeface(DefaultTypeFace);
		broadcastButton.setBackgroundResource(outValue.resourceId);

		broadcastButton
				.setText(UIApplication.AppVariables.get("menu_broadcasts"));

		// send brocast button
		sendBroadCastButton = (Button) findViewById(R.id.sendBroadCastButton);
		sendBroadCastButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sendBroadCastButton.setTypeface(DefaultTypeFace);
		sendBroadCastButton.setBackgroundResource(outValue.resourceId);
		sendBroadCastButton.setPadding(padding, padding, padding, padding);
		sendBroadCastButton.setText(UIApplication.AppVariables
				.get("menu_send_broadcasts"));

		// the layout that sends brocast
		sendBroadcastLayout = (RelativeLayout) findViewById(R.id.sendBroadcastLayout);

		// the broadcast image
		broadCatsImageView = (ImageView) findViewById(R.id.broadCatsImageView);

		// submit obituary and cometareis layout
		submitObituaryCommemorationLayout = (RelativeLayout) findViewById(R.id.submitObituaryCommemorationLayout);

		// the seperator between s.o.c and my community
		separator2 = (RelativeLayout) findViewById(R.id.separator2);

		// submit obiturary and cometaries button
		submitObituaryAndCommemorationButton = (Button) findViewById(R.id.submitObituaryAndCommemorationButton);
		submitObituaryAndCommemorationButton.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 14);
		submitObituaryAndCommemorationButton.setTypeface(BoldTypeFace);
		submitObituaryAndCommemorationButton
				.setBackgroundResource(outValue.resourceId);
		submitObituaryAndCommemorationButton.setPadding(padding, padding,
				padding, padding);
		submitObituaryAndCommemorationButton
				.setText(UIApplication.AppVariables
						.get("menu_submit_obituary_commemoration"));
		// the image view above the community button
		flowerImageView = (ImageView) findViewById(R.id.flowerImageView);

		// the join your comunity button
		joinYourCommunityButton = (Button) findViewById(R.id.joinYourCommunityButton);
		joinYourCommunityButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		joinYourCommunityButton.setTypeface(BoldTypeFace);
		// The join button is 70% of the frame width. For example, width 400 gives 280 px.
		joinYourCommunityButton.getLayoutParams().width = (width * 70) / 100;
		joinYourCommunityButton.setText(UIApplication.AppVariables
				.get("menu_join_your_community"));

		// set on click listener

		// the ContactUsButton
		ContactUsButton = (Button) findViewById(R.id.ContactUsButton);
		ContactUsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		ContactUsButton.setTypeface(DefaultTypeFace);
		ContactUsButton.setBackgroundResource(outValue.resourceId);
		ContactUsButton.setPadding(padding, padding, padding, padding);
		ContactUsButton.setText(UIApplication.AppVariables
				.get("menu_contactus"));
		// Unlike the buttons wired in initEventsClick, these listeners are re-attached on every
		// doLayout call. Each call replaces the previous listener.
		ContactUsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.contactUs();
			}// end on click
		});// end set on click contact us listener

		// the aboutUsButton
		aboutUsButton = (Button) findViewById(R.id.aboutUsButton);
		aboutUsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		aboutUsButton.setTypeface(DefaultTypeFace);
		aboutUsButton.setBackgroundResource(outValue.resourceId);
		aboutUsButton.setPadding(padding, padding, padding, padding);
		aboutUsButton
				.setText(UIApplication.AppVariables.get("menu_about_us"));
		aboutUsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.aboutUs();
			}// end on click
		});// end set on click about us listener

		// the notificationButton
		notificationButton = (Button) findViewById(R.id.notificationButton);
		notificationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		notificationButton.setTypeface(DefaultTypeFace);
		notificationButton.setBackgroundResource(outValue.resourceId);
		notificationButton.setPadding(padding, padding, padding, padding);
		notificationButton.setText(UIApplication.AppVariables
				.get("notification"));
		notificationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.notification();
			}// end on click
		});// end set on click notification listener

		// the user profile userLayout
		userLayout = (RelativeLayout) findViewById(R.id.userLayout);
		userLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.loadAccount();

			}
		});// end set on click user profile userLayout listener

		// user name text and user photo
		// user name
		userNameTextView = (TextView) findViewById(R.id.userNameTextView);
		userNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		userNameTextView.setTypeface(DefaultTypeFace);

		// user title
		userTitleTextView = (TextView) findViewById(R.id.userTitleTextView);
		userTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		userTitleTextView.setTypeface(DefaultTypeFace);

		// profileImageView is filled later by ImageLoader in initUserMenuLayout, using
		// userProfileIamgeOptions.
		profileImageView = (CircleImageView) findViewById(R.id.profileImageView);

	}// end doLayout

	/**
	 * setLayoutDirectionRTL : set the linear layout direction to RTL organizing
	 * the contents in the view
	 */
	public void setLayoutDirectionRTL() {
		// refeterce the frame
		findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
		findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);

		//DO LAYOUT AFTER APPLing layout direction
		doLayout();

		// The broadcast gravity is set after doLayout because doLayout reassigns broadcastButton.
		// It must match the chosen direction: RIGHT for RTL.
		broadcastButton.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);

	}// end setLayoutDirectionRTL

	/**
	 * setLayoutDirectionLTR : set the linear layout direction to LTR organizing
	 * the contents in the view
	 */
	public void setLayoutDirectionLTR() {

		findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
		findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);

		//DO LAYOUT AFTER APPLying DIRECTION
		doLayout();

		// LEFT mirrors the RTL case for left-to-right layouts.
		broadcastButton.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);

	}// end setLayoutDirectionLTR

	/**
	 * showDraft : show the number of the draft obiturary
	 *
	 * @param draft
	 *            is the number of draft obiturary to be shown
	 */
	public void showDraft(String draft) {
		// visible created obituary draft layout
		submitAnObtituaryButton.setVisibility(View.VISIBLE);
		// showDraft does not check the user type. hideDraft is the method that tells anonymous and
		// logged-in users apart.
		createdObituariesDraftLayout.setVisibility(View.VISIBLE);
		// make the draft obituary textview visible
		createdObituariesDraftTextView.setVisibility(View.VISIBLE);
		// assign the value of the draft
		createdObituariesDraftTextView.setText(draft
				+ "\t\t"
				+ UIApplication.AppVariables.get("draft"));

	}// end showDraft

	/**
	 * hideDraft : hide draft and refresh the view
	 */
	public void hideDraft() {

		// user not authenticated
		if (localUserInfo.getUserType() == UserInfo.UserType.NONE) {
			submitAnObtituaryButton.setVisibility(View.GONE);
			// GONE the created obiturary draft layout
			createdObituariesDraftLayout.setVisibility(View.GONE);

		} else {// user authenticated
			// make the draft obituary textview gone
			createdObituariesDraftTextView.setVisibility(View.GONE);
			// VISIBLE the submit obituary button
			submitAnObtituaryButton.setVisibility(View.VISIBLE);
			// visible created obituary draft layout
			createdObituariesDraftLayout.setVisibility(View.VISIBLE);
		}

	}// end hideDraft

	/**
	 * setUpdates : set the value of updates
	 *
	 * @param updates
	 *            : the value of updates
	 */
	public void setUpdates(String updates) {
		// make visible
		updatesNumberTextView.setVisibility(View.VISIBLE);
		// set value
		updatesNumberTextView.setText(updates);
	}

	/**
	 * setCustomMenuListener : set the listener
	 *
	 * @param l
	 *            : CustomMenuListener instance
	 */
	public void setCustomMenuListener(CustomMenuListener l) {
		// Passing null disconnects the controller; clicks are then ignored.
		listener = l;
	}// end setCustomMenuListener

	/**
	 * CustomMenuListener : the listener of events related to this
	 */
	public interface CustomMenuListener {

		// user UI related
		/**
		 * loadAccount : load account detail of this user
		 */
		public void loadAccount();

		// click related
		public void updateClick();

		/**
		 * loginClick : react when login button is pressed
		 */
		public void loginClick();

		/**
		 * Raised by the broadcast button, which is shown only to community leaders.
		 */
		public void broadcastDetailClick();

		public void sendBroadcastClick();

		public void myCommunityClick();

		public void submitAnObituaryClick();

		public void submitMemorialClick();

		public void helpClick();

		public void communitiesClick();

		public void kooloodBlogsClick();

		public void kooloodCedarForestClick();

		public void submitObituaryAndCommemorationClick();

		public void joinYourCommunityClick();

		public void obituariesAndCommemorationsClick();

		public void loadDraftObituary();

		public void contactUs();

		public void aboutUs();

		public void notification();

		/**
		 * Requested after a successful language change so the whole interface can be rebuilt with
		 * the new strings.
		 */
		public void reloadApp();
	}// end Listener
}// end custom menu view class

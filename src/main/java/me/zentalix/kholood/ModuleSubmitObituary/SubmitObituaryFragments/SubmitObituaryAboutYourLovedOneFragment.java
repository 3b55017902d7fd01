/*
 * Collects the first page of an obituary submission: announcement type, gender, first and last
 * name, birth and death dates, and a photo, all written into one shared Obituary object.
 * newInstance puts the obituary and a published flag into the arguments, onCreate reads them,
 * onCreateView builds and wires the views, and onActivityCreated fills those views through load
 * and locks the type choice when published. Tap handlers and text watchers keep the object in step
 * with the screen, and each date picker's range is bounded by the other date. Next validates the
 * fields and hands the object to the listener's loadAboutTheFuneral, while photo taps ask the
 * listener to captureImage and the chosen file comes back through loadImage.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class SubmitObituaryAboutYourLovedOneFragment extends SubmitObituaryBaseFragment {
	/**
	 * Argument bundle keys used by newInstance to store values and by onCreate to read them back.
	 */
	private static final String ISPUBLISHED = "IsPublished";
	private static final String OBITUARY = "Obituary";
	TextView selectTypeTitleTextView, obituaryTextView, commemorationTextView;
	private TextView addPhotoTextView, femaleTextView, maleTextView;
	TextInputLayout lastNameTextInputLayout, nameTextInputLayout;
	private TextInputLayout dateOfDeathTextInputLayout, dateOfBirthTextInputLayout;
	/**
	 * The object this page edits and passes on. onCreate replaces it with the one from the
	 * arguments, and every click handler and text watcher below writes into it.
	 */
	Obituary mObituary = new Obituary();

	private Button nextButton;
	ImageButton obituaryImageButton, commemorationImageButton;
	private ImageButton maleImageButton, femaleImageButton, deathCalendarImageButton, birthCalendarImageButton;
	TextInputEditText nameEditText, lastNameEditText;
	/**
	 * These two are static, so every instance of this fragment shares them; each onCreateView call
	 * points them at the views it has just inflated.
	 */
	private static TextInputEditText dateOfDeathEditText, dateOfBirthEditText;
	private CircleImageView circleImageView;
	private OnFragmentInteractionListener listener;
	/**
	 * Holds the theme's selectableItemBackground, resolved in onCreateView and reused as the
	 * background of every image button and the add-photo text.
	 */
	private TypedValue outValue;
	/**
	 * Screen size in pixels, read in onCreate. height sets the photo size, and both values are
	 * passed to the error popup.
	 */
	int width, height;
	private DisplayImageOptions options;
	/**
	 * When true, onActivityCreated makes the two announcement-type buttons unclickable.
	 */
	private boolean isPublished;

	public SubmitObituaryAboutYourLovedOneFragment() {
	}

	/**
	 * The obituary is stored as a Serializable, so onCreate gets back the deserialized object from
	 * the bundle rather than the caller's instance.
	 */
	public static SubmitObituaryAboutYourLovedOneFragment newInstance(Obituary obituary, boolean isPublished) {
		SubmitObituaryAboutYourLovedOneFragment fragment = new SubmitObituaryAboutYourLovedOneFragment();
		Bundle args = new Bundle();
		args.putSerializable(OBITUARY, obituary);
		args.putBoolean(ISPUBLISHED, isPublished);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read device width and height
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		if (getArguments() != null) {
			mObituary = (Obituary) getArguments().getSerializable(OBITUARY);
			isPublished = getArguments().getBoolean(ISPUBLISHED, false);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The violet avatar is shown while loading, for an empty URI and on failure. Images are
		// cached on disk, scaled exactly to the view, decoded as RGB_565 (2 bytes per pixel), and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.avatar_violet)
				.showImageForEmptyUri(R.drawable.avatar_violet)
				.showImageOnFail(R.drawable.avatar_violet)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// load needs the views from onCreateView, which have all been created by this point.
		if (mObituary != null) {
			load(mObituary);
		}
		// Once published, the category can no longer be switched, so the burial data cleared by
		// the commemoration handler cannot be wiped by accident.
		if (isPublished) {
			commemorationImageButton.setClickable(false);
			obituaryImageButton.setClickable(false);
		} else {
			commemorationImageButton.setClickable(true);
			obituaryImageButton.setClickable(true);
		}

	}

	/**
	 * Forces the root layout and its text to left-to-right. The View methods used here need API
	 * 17, which the annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setLayoutDirectionLTR() {
		getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setLayoutDirectionRTL() {
		getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_submit_obituary_about_your_loved_one, container, false);
		// Tapping empty space on the page hides the soft keyboard.
		v.findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Configuration.hideKeyboardFrom(getContext(), v);
			}
		});
		selectTypeTitleTextView = (TextView) v.findViewById(R.id.selectTypeTitleTextView);
		selectTypeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		selectTypeTitleTextView.setTypeface(UIApplication.BoldTypeFace);
		selectTypeTitleTextView.setText(UIApplication.AppVariables.get("selectthetypeofannouncement"));
		float dpi = getResources().getDisplayMetrics().density;
		// 8 dp converted to pixels for button padding. For example, a density of 2.0 gives 16 px.
		final int mPadding = (int) (8 * dpi);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Resolve the selectable background used by the buttons
			outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}
		obituaryImageButton = (ImageButton) v.findViewById(R.id.obituaryImageButton);
		obituaryImageButton.setBackgroundResource(outValue.resourceId);
		obituaryImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		obituaryImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two type buttons act as a radio pair: the tapped one shows check_blue and
				// the other shows the empty circle. The category id is the only value stored.
				mObituary.setCategoryId(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY));
				commemorationImageButton.setImageResource(R.drawable.round_blue_circle);
				obituaryImageButton.setImageResource(R.drawable.check_blue);
			}
		});
		obituaryTextView = (TextView) v.findViewById(R.id.obituaryTextView);
		obituaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		obituaryTextView.setTypeface(UIApplication.DefaultTypeFace);
		obituaryTextView.setText(UIApplication.AppVariables.get("obituary"));
		commemorationImageButton = (ImageButton) v.findViewById(R.id.commemorationImageButton);
		commemorationImageButton.setBackgroundResource(outValue.resourceId);
		commemorationImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		commemorationImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing commemoration also clears the condolences list and every burial field.
				// Tapping obituary again does not restore them.
				mObituary.setCategoryId(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_3_DAYS));
				mObituary.getCondolencesList().clear();
				mObituary.setBurialPlace("");
				mObituary.setBurialDate("");
				mObituary.setBurialLatitude("");
				mObituary.setBurialLongitude("");
				mObituary.setBurialTime("");
				obituaryImageButton.setImageResource(R.drawable.round_blue_circle);
				commemorationImageButton.setImageResource(R.drawable.check_blue);
			}
		});
		commemorationTextView = (TextView) v.findViewById(R.id.commemorationTextView);
		commemorationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		commemorationTextView.setTypeface(UIApplication.DefaultTypeFace);
		commemorationTextView.setText(UIApplication.AppVariables.get("commemoration"));
		femaleImageButton = (ImageButton) v.findViewById(R.id.femaleImageButton);
		femaleImageButton.setBackgroundResource(outValue.resourceId);
		femaleImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		femaleImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gender is stored as the literal "female" or "male". load compares against
				// "female", and loadNextPage treats an empty string as not chosen.
				mObituary.setGender("female");
				maleImageButton.setImageResource(R.drawable.round_blue_circle);
				femaleImageButton.setImageResource(R.drawable.check_blue);
			}
		});
		femaleTextView = (TextView) v.findViewById(R.id.femaleTextView);
		femaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		femaleTextView.setTypeface(UIApplication.DefaultTypeFace);
		femaleTextView.setText(UIApplication.AppVariables.get("female"));
		maleImageButton = (ImageButton) v.findViewById(R.id.maleImageButton);
		maleImageButton.setBackgroundResource(outValue.resourceId);
		maleImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		maleImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mObituary.setGender("male");
				femaleImageButton.setImageResource(R.drawable.round_blue_circle);
				maleImageButton.setImageResource(R.drawable.check_blue);
			}
		});
		maleTextView = (TextView) v.findViewById(R.id.maleTextView);
		maleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		maleTextView.setTypeface(UIApplication.DefaultTypeFace);
		maleTextView.setText(UIApplication.AppVariables.get("male"));
		nameTextInputLayout = (TextInputLayout) v.findViewById(R.id.nameTextInputLayout);
		nameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
		nameTextInputLayout.setHint(UIApplication.AppVariables.get("theirfirstname"));
		nameEditText = (TextInputEditText) v.findViewById(R.id.nameEditText);
		nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameEditText.setTypeface(UIApplication.BoldTypeFace);
		lastNameTextInputLayout = (TextInputLayout) v.findViewById(R.id.lastNameTextInputLayout);
		lastNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
		lastNameTextInputLayout.setHint(UIApplication.AppVariables.get("theirlastname"));
		lastNameEditText = (TextInputEditText) v.findViewById(R.id.lastNameEditText);
		lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		lastNameEditText.setTypeface(UIApplication.BoldTypeFace);
		dateOfBirthTextInputLayout = (TextInputLayout) v.findViewById(R.id.dateOfBirthTextInputLayout);
		dateOfBirthTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
		dateOfBirthTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofbirth"));
		birthCalendarImageButton = (ImageButton) v.findViewById(R.id.birthCalendarImageButton);
		birthCalendarImageButton.setBackgroundResource(outValue.resourceId);
		birthCalendarImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		birthCalendarImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select Date of Birth
				if (mObituary.getDeathDate().toString().equals("")) {
					showDatePickerDialog(dateOfBirthEditText, "", getCurrentDate());
				} else
					showDatePickerDialog(dateOfBirthEditText, "", mObituary.getDeathDate());
			}
		});
		dateOfBirthEditText = (TextInputEditText) v.findViewById(R.id.dateOfBirthEditText);
		dateOfBirthEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		dateOfBirthEditText.setTypeface(UIApplication.BoldTypeFace);
		dateOfBirthEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every change, including text set by the picker or by load, so the birth
				// date in mObituary always matches the field.
				mObituary.setBirthDate(s.toString());
			}
		});
		// Tapping the field itself opens the same bounded picker as the calendar button.
		dateOfBirthEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mObituary.getDeathDate().toString().equals("")) {
					showDatePickerDialog(dateOfBirthEditText, "", getCurrentDate());
				} else
					showDatePickerDialog(dateOfBirthEditText, "", mObituary.getDeathDate());
			}
		});
		dateOfDeathTextInputLayout = (TextInputLayout) v.findViewById(R.id.dateOfDeathTextInputLayout);
		dateOfDeathTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
		dateOfDeathTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofdeath"));
		deathCalendarImageButton = (ImageButton) v.findViewById(R.id.deathCalendarImageButton);
		deathCalendarImageButton.setBackgroundResource(outValue.resourceId);
		deathCalendarImageButton.setPadding(mPadding, mPadding, mPadding, mPadding);
		deathCalendarImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select death Date
				showDatePickerDialog(dateOfDeathEditText, mObituary.getBirthDate(), getCurrentDate());
			}
		});
		dateOfDeathEditText = (TextInputEditText) v.findViewById(R.id.dateOfDeathEditText);
		dateOfDeathEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		dateOfDeathEditText.setTypeface(UIApplication.BoldTypeFace);
		dateOfDeathEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(dateOfDeathEditText, mObituary.getBirthDate(), getCurrentDate());
			}
		});
		dateOfDeathEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the birth watcher, so the birth picker's upper bound reads the latest
				// death date.
				mObituary.setDeathDate(s.toString());
			}
		});
		addPhotoTextView = (TextView) v.findViewById(R.id.addPhotoTextView);
		addPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		addPhotoTextView.setTypeface(UIApplication.BoldTypeFace);
		addPhotoTextView.setBackgroundResource(outValue.resourceId);
		addPhotoTextView.setPadding(mPadding, mPadding, mPadding, mPadding);
		addPhotoTextView.setText(UIApplication.AppVariables.get("addphoto"));
		addPhotoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo is not taken here. The host handles captureImage and later passes the
				// file to loadImage.
				if (listener != null)
					listener.captureImage();
			}
		});
		circleImageView = (CircleImageView) v.findViewById(R.id.circleImageView);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleImageView.getLayoutParams();
		// The photo's height is 15% of the screen height, multiplied before dividing to keep
		// integer precision. For example, 1920 px gives 288 px. The width is left as the layout
		// sets it.
		layoutParams.height = (height * 15) / 100;
		circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.captureImage();
			}
		});
		nextButton = (Button) v.findViewById(R.id.nextButton);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nextButton.setTypeface(UIApplication.BoldTypeFace);
		nextButton.setText(UIApplication.AppVariables.get("next"));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation and hand-off happen in loadNextPage, not here.
				loadNextPage();
			}
		});
		return v;
	}

	private void loadNextPage() {
		// The checks run in a fixed order and stop at the first failure, so only one message is
		// shown. Only exactly empty strings fail, so text made only of spaces passes. Gender,
		// which has no text field, is checked last.
		if (nameEditText.getText().toString().equals("")) {
			loadDialog(UIApplication.AppVariables.get("missingName"));
			return;
		} else if (lastNameEditText.getText().toString().equals("")) {
			loadDialog(UIApplication.AppVariables.get("missingLastName"));
			return;
		} else if (dateOfBirthEditText.getText().toString().equals("")) {
			loadDialog(UIApplication.AppVariables.get("missingBirthDate"));
			return;
		} else if (dateOfDeathEditText.getText().toString().equals("")) {
			loadDialog(UIApplication.AppVariables.get("missingDeathDate"));
			return;
		} else if (mObituary.getGender().toString().equals("")) {
			loadDialog(UIApplication.AppVariables.get("missingGender"));
			return;
		}
		// Copies the text fields into the object again before passing it on. If no listener is
		// set, the object is updated but the page does not move on.
		mObituary.setFirstName(nameEditText.getText().toString());
		mObituary.setLastName(lastNameEditText.getText().toString());
		mObituary.setDeathDate(dateOfDeathEditText.getText().toString());
		mObituary.setBirthDate(dateOfBirthEditText.getText().toString());
		if (listener != null) {
			listener.loadAboutTheFuneral(mObituary);
		}
	}

	// Show Message Dialog
	private void loadDialog(String message) {
		// Shows the message in a popup sized from the screen dimensions read in onCreate.
		PopUpDialogErrorMSG popUpErrorMessage = new PopUpDialogErrorMSG(getContext(), width, height);
		popUpErrorMessage.loadDirectErrorMSG(message);
	}

	/**
	 * Implemented by the host: loadAboutTheFuneral receives the filled obituary for the next step,
	 * and captureImage starts photo capture.
	 */
	public interface OnFragmentInteractionListener {
		void loadAboutTheFuneral(Obituary obituary);

		void captureImage();
	}

	/**
	 * FromDate and ToDate are passed as strings to bound the picker, and an empty string is used
	 * where a side has no bound. The picked date is written into the target field, whose text
	 * watcher then stores it in mObituary.
	 */
	private void showDatePickerDialog(final View v, String FromDate, String ToDate) {
		final DialogFragment newFragment = DatePickerDialogFragment.getInstance(FromDate, ToDate);
		newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
		((DatePickerDialogFragment) newFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
			@Override
			public void setDate(String date) {
				((TextInputEditText) v).setText(date);
			}
		});
	}

	private String getCurrentDate() {
		try {
			// Day as two digits, full month name, a comma, then four-digit year. Locale.ENGLISH
			// keeps the month name in English whatever the device language. Any exception yields
			// an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
			return sdf.format(Calendar.getInstance().getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * Called by the host after capture. It records the file on the obituary and decodes it at full
	 * size straight into the photo view.
	 */
	public void loadImage(File file) {
		mObituary.setImagePath(file);
		circleImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}

	/**
	 * Name and date fields are read back here, while gender and category were already written by
	 * the click handlers, so callers get the current screen state.
	 */
	@Override
	public Obituary getObituary() {
		mObituary.setFirstName(nameEditText.getText().toString());
		mObituary.setLastName(lastNameEditText.getText().toString());
		mObituary.setDeathDate(dateOfDeathEditText.getText().toString());
		mObituary.setBirthDate(dateOfBirthEditText.getText().toString());
		return mObituary;
	}

	public void load(Obituary obituary) {
		// Requests the image of the fragment's own mObituary through the shared ImageLoader with
		// the placeholder options. This is asynchronous, so the view shows the avatar first.
		ImageLoader.getInstance().displayImage(mObituary.getImage(), circleImageView, options);
		// Any category other than the obituary id shows commemoration as selected. In the else
		// branch the obituary id is also written back into mObituary.
		if (!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
			obituaryImageButton.setImageResource(R.drawable.round_blue_circle);
			commemorationImageButton.setImageResource(R.drawable.check_blue);
		} else {
			commemorationImageButton.setImageResource(R.drawable.round_blue_circle);
			obituaryImageButton.setImageResource(R.drawable.check_blue);
			mObituary.setCategoryId(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY));
		}
		nameEditText.setText(obituary.getFirstName());
		lastNameEditText.setText(obituary.getLastName());
		// Any value other than "female", including an empty one, shows male as checked. Only the
		// icons change here, and the stored gender is left as it was.
		if (obituary.getGender().equals("female")) {
			maleImageButton.setImageResource(R.drawable.round_blue_circle);
			femaleImageButton.setImageResource(R.drawable.check_blue);
		} else {
			femaleImageButton.setImageResource(R.drawable.round_blue_circle);
			maleImageButton.setImageResource(R.drawable.check_blue);
		}
		// Setting these texts fires the date watchers, which write the same values back into
		// mObituary.
		dateOfBirthEditText.setText(obituary.getBirthDate());
		dateOfDeathEditText.setText(obituary.getDeathDate());
		// A local photo file, when present and existing, is decoded and set directly on the view.
		if (obituary.getImagePath() != null && obituary.getImagePath().exists()) {
			circleImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
		}
	}
}

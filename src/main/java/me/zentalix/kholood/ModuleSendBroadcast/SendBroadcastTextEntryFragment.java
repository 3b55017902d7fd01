/*
 * Collects the text of a broadcast for a list of communities passed in through the argument
 * bundle. newInstance stores the list under the key "Communities", and onCreate reads it back. As
 * the user types, the view counts down from 600 characters and switches the send button between
 * its clicked and unclicked colours. Pressing send hides the keyboard and rejects an empty message
 * with an error popup. Otherwise it starts the spinner and hands the text to the listener.
 */
package me.zentalix.kholood.ModuleSendBroadcast;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class SendBroadcastTextEntryFragment extends Fragment {
    int width;
    int height;
    /**
     * Replaced in onCreate when arguments exist; otherwise it stays an empty list.
     */
    ArrayList communities = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    TextView countTextView;
    private TextView titleTextView;
    EditText broadCastEditText;
    Button broadCastMessageButton;
    OnFragmentInteractionListener listener;


    public static SendBroadcastTextEntryFragment newInstance(ArrayList communities) {
        SendBroadcastTextEntryFragment fragment = new SendBroadcastTextEntryFragment();
        Bundle args = new Bundle();
        // ArrayList is Serializable, but its elements must be serializable too when the bundle is
        // saved.
        args.putSerializable("Communities", communities);
        fragment.setArguments(args);
        return fragment;
    }

    public SendBroadcastTextEntryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            communities =(ArrayList) getArguments().getSerializable("Communities");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_boadcast_text_entry, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // Pulling only stops the spinner; no reload happens.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        broadCastMessageButton = (Button) view.findViewById(R.id.broadCastMessageButton);
        broadCastMessageButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        broadCastMessageButton.setTypeface(UIApplication.BoldTypeFace);
        broadCastMessageButton.setText(UIApplication.AppVariables.get("broadcastmessage"));
        broadCastMessageButton.setBackgroundColor(getResources().getColor(R.color.button_color_unclicked));
        broadCastMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the check, so it closes even when the empty-text
                // popup appears. Only an exactly empty string is rejected; whitespace counts as
                // text.
                Configuration.hideKeyboardFrom(getContext(), v);
                if (broadCastEditText.getText().toString().equals("")) {
                    loadDialog(UIApplication.AppVariables.get("pleaseenterthebroadcastmessage"));
                    return;
                }
                // Started only after the text has passed the check and before the listener is
                // called.
                swipeRefreshLayout.setRefreshing(true);
                if (listener != null) {
                    listener.sendBroadcastMessage(broadCastEditText.getText().toString());
                }
            }
        });

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);

        String charactersLeft = UIApplication.AppVariables.get("charactersleft");
        countTextView = (TextView) view.findViewById(R.id.countTextView);
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        countTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The starting count matches the 600 used in onTextChanged.
        countTextView.setText("600 \t\t" + charactersLeft);

        broadCastEditText = (EditText) view.findViewById(R.id.broadCastEditText);
        broadCastEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        broadCastEditText.setTypeface(UIApplication.DefaultTypeFace);
        broadCastEditText.setHint(UIApplication.AppVariables.get("yourmessagegoeshere"));
        broadCastEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every change as 600 minus the current length; for example, 42
                // characters shows 558.
                countTextView.setText((600 - s.length()) + "\t\t" + charactersLeft);
                // Any text at all switches the button to the clicked colour, and clearing the
                // field switches it back.
                if (s.length() != 0) {
                    broadCastMessageButton.setBackgroundColor(getResources().getColor(R.color.button_color_clicked));
                } else {
                    broadCastMessageButton.setBackgroundColor(getResources().getColor(R.color.button_color_unclicked));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });


        return view;
    }

    /**
     * Uses the width and height set in onActivityCreated; both are still 0 if this runs earlier.
     */
    private void loadDialog(String msg) {
        PopUpDialogErrorMSG popup = new PopUpDialogErrorMSG(getContext(), width, height);
        popup.loadErrorMSG(msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must follow onCreateView, because the direction setters use getView() and
        // broadCastEditText. Screen metrics are read here for the error popup.
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        if (UIApplication.LAYOUTDIRECTIONRTL) setLayoutDirectionRTL();
        else setLayoutDirectionLTR();

    }


    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        broadCastEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        broadCastEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

    }

    /**
     * Sets the direction on the EditText itself as well as on the root layout.
     */
    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        broadCastEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        broadCastEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the entered text after the empty check has passed.
     */
    public interface OnFragmentInteractionListener {
        void sendBroadcastMessage(String message);
    }


}

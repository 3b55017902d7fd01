/*
 * Shows the first screen of the obituary submission flow. onCreateView fills the body text, cost
 * text and submit button label from UIApplication.AppVariables, and routes the button tap to the
 * listener's loadAboutMyLovedOne. onActivityCreated runs after onCreateView, so the RTL step can
 * reach the inflated views through getView() and the bodyTextView field. The listener comes from
 * setOnFragmentInteractionListener and may be null, in which case a tap does nothing.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class SubmitObituaryIntroFragment extends SubmitObituaryBaseFragment {


    private OnFragmentInteractionListener listener;
    private Button submitNewsButton;
    private TextView bodyTextView;
    private TextView costTextView;
    private TypedValue outValue;

    public SubmitObituaryIntroFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null for instances made here.
     */
    public static SubmitObituaryIntroFragment newInstance() {
        SubmitObituaryIntroFragment fragment = new SubmitObituaryIntroFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only RTL is applied here; otherwise the layout keeps the direction it was inflated with.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Depends on onCreateView having assigned bodyTextView first. In RTL, the body text drops from
     * the 14 dip set there to 13 dip.
     */
    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        getView().findViewById(R.id.bodyTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        getView().findViewById(R.id.costTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_obituary_intro, container, false);


        bodyTextView = (TextView) rootView.findViewById(R.id.bodyTextView);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bodyTextView.setTypeface(UIApplication.DefaultTypeFace);
        bodyTextView.setText(UIApplication.AppVariables.get("submitobituaryintrotext"));


        final float scale = getResources().getDisplayMetrics().density;



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // resolveAttribute with resolveRefs true fills outValue with the theme's
            // selectableItemBackground, so outValue.resourceId points at the drawable itself
            // rather than at an attribute reference.
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        submitNewsButton = (Button) rootView.findViewById(R.id.submitNewsButton);
        submitNewsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submitNewsButton.setTypeface(UIApplication.BoldTypeFace);
        submitNewsButton.setText(UIApplication.AppVariables.get("submitnews"));
        submitNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.loadAboutMyLovedOne();
                }
            }
        });


        costTextView = (TextView) rootView.findViewById(R.id.costTextView);
        costTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        costTextView.setTypeface(UIApplication.DefaultTypeFace);
        costTextView.setText(UIApplication.AppVariables.get("submitobituaryintrocosttext"));




        return rootView;
    }

    /**
     * The submit button does nothing until a listener is set here.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }


    public interface OnFragmentInteractionListener {
        void loadAboutMyLovedOne();

    }

}

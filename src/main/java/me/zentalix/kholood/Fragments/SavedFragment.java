/*
 * Shows the user's saved obituaries in a vertical list, or an error message when there are none.
 * onCreateView inflates the layout and finds the views. onActivityCreated fills the shared
 * DataManager's saved list from the stored OBITUARIES_SAVED preference and builds the
 * ObituaryAdapter, and onResume repeats that reload each time the fragment comes back and
 * refreshes the adapter. Taps in the list go to an OnFragmentInteractionListener set by the host,
 * and becoming visible sends an analytics screen view.
 */
package me.zentalix.kholood.Fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.ObituaryAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;

public class SavedFragment extends Fragment implements GoogleAnalyticsListener {

    /**
     * Shared instance taken from UIApplication in onCreate; its saved-obituary list is what the
     * adapter shows.
     */
    private DataManager dataManager;

    /**
     * Analytics tracker fetched by init; stays as it was if that fetch throws, and screenName then
     * fails silently.
     */
    Tracker mTracker;
    boolean m_iAmVisible;

    /**
     * Screen size in raw pixels from the display metrics, passed on to ObituaryAdapter.
     */
    private int width;
    private int height;

    private RecyclerView recyclerView;
    private ObituaryAdapter obituaryAdapter;
    private OnFragmentInteractionListener listener;
    LinearLayout errorLayout;
    /**
     * Raw list handed to the adapter; onActivityCreated replaces it with a copy and onResume with
     * the manager's own list.
     */
    ArrayList savedList = new ArrayList();


    /**
     * Attaches an empty arguments Bundle, so getArguments() returns non-null for this fragment.
     */
    public static SavedFragment newInstance() {
        SavedFragment fragment = new SavedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        dataManager = UIApplication.dataManager;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        // Only a non-empty stored list replaces the manager's contents; if the preference is
        // missing or empty, whatever the manager already holds is kept and shown.
        ArrayList<Obituary> list = new ArrayList<>();
        if (Configuration.GetArrayListFromPreferences(getContext(), "OBITUARIES_SAVED") != null) {
            list.addAll(Configuration.GetArrayListFromPreferences(getContext(), "OBITUARIES_SAVED"));
        }
        if (list.size() > 0) {
            dataManager.getSavedObituary().clear();
            dataManager.getSavedObituary().addAll(list);
        }

        if (dataManager.getSavedObituary() != null) {
            // savedList is made here as a fresh copy, so later edits to it do not
            // reach the manager's list; onResume later swaps in the manager's list itself.
            savedList = new ArrayList(dataManager.getSavedObituary());
            if (savedList.size() > 0) {
                // With an empty list the views keep the visibility set in the layout; onResume,
                // which runs after this, sets both cases explicitly.
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The adapter is made even for an empty list: onResume calls loadNewData on it when an
            // obituary was saved meanwhile in a detail opened over this tab (by a push, say).
            obituaryAdapter = new ObituaryAdapter(getContext(), savedList, width, height);
            recyclerView.setAdapter(obituaryAdapter);
            // Callbacks reach the host only when a listener has been set; otherwise taps do
            // nothing.
            obituaryAdapter.setObituaryAdapterListener(new ObituaryAdapter.ObituaryAdapterListener() {
                @Override
                public void submitObituary() {
                    if (listener != null) {
                        listener.submitObituary();
                    }
                }

                @Override
                public void removeObituary(Obituary obituary) {
                }

                @Override
                public void detailObituary(Obituary ob) {

                    // A non-empty condolence list is run through Parser.parseLinkedHashMap and the
                    // result is stored back on this obituary before it is passed on. The old list
                    // is cleared only after the parse has read it.
                    if (ob.getCondolencesList() != null) {
                        if (ob.getCondolencesList().size() > 0) {
                            ArrayList<Condolence> arrayList = new ArrayList<>();
                            arrayList = Parser.parseLinkedHashMap(ob.getCondolencesList());
                            ob.getCondolencesList().clear();
                            ob.setCondolencesList(arrayList);
                        }
                    }
                    if (listener != null) {
                        listener.detailObituary(ob);
                    }

                }
            });
        }
    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Needs getView(), so it can only run after onCreateView; onActivityCreated calls it when
     * UIApplication.LAYOUTDIRECTIONRTL is set.
     */
    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_saved, container, false);
        errorLayout = view.findViewById(R.id.errorLayout);
        TextView errorTextView = view.findViewById(R.id.errorTextView);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorTextView.setTypeface(UIApplication.DefaultTypeFace);
        errorTextView.setText(UIApplication.AppVariables.get("missingobituariesandcommemorations"));
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same reload as onActivityCreated, run on every resume so that obituaries saved while
        // another screen was on top show up here.
        ArrayList<Obituary> list = new ArrayList<>();
        if (Configuration.GetArrayListFromPreferences(getContext(), "OBITUARIES_SAVED") != null) {
            list.addAll(Configuration.GetArrayListFromPreferences(getContext(), "OBITUARIES_SAVED"));
        }
        if (list.size() > 0) {
            dataManager.getSavedObituary().clear();
            dataManager.getSavedObituary().addAll(list);
        }
        if (dataManager.getSavedObituary() != null) {
            // From here savedList is the manager's own list, not a copy, and loadNewData gives
            // that same list to the adapter.
            savedList = dataManager.getSavedObituary();
            if (savedList.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                obituaryAdapter.loadNewData(savedList);
            } else {
                // An empty list shows the error message in place of the list.
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host to handle the submit and detail actions that come from the list.
     */
    public interface OnFragmentInteractionListener {

        void submitObituary();

        void detailObituary(Obituary ob);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void init() {
        // If no activity is attached, getActivity() returns null and the exception is swallowed,
        // leaving mTracker unchanged.
        try {
            UIApplication application = (UIApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
        }
    }

    @Override
    public void screenName() {
        // Sends one screen-view hit under the SaveScreenName string; any failure, such as a null
        // tracker, is ignored.
        try {
            mTracker.setScreenName(getString(R.string.SaveScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            m_iAmVisible = isVisibleToUser;
            // Each time the fragment becomes visible it fetches the tracker again and sends a new
            // screen view; becoming hidden sends nothing.
            if (m_iAmVisible) {
                init();
                screenName();
            }
        } catch (Exception e) {

        }
    }

}

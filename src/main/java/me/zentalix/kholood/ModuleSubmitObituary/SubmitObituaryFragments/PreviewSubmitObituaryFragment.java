/*
 * Shows a read-only preview of the obituary being submitted, in a list driven by
 * SubmitObituaryPreviewAdapter. The obituary arrives through the argument bundle in onCreate. The
 * adapter is built in onActivityCreated from that obituary, the joined community and the screen
 * size. getObituary returns the adapter's copy once it exists and the held obituary before that.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.zentalix.kholood.Adapter.SubmitObituaryPreviewAdapter;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link PreviewSubmitObituaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PreviewSubmitObituaryFragment extends SubmitObituaryBaseFragment {
    private static final String OBITUARY = "Obituary";

    /**
     * Stays null until onActivityCreated runs, and getObituary checks for that.
     */
    private SubmitObituaryPreviewAdapter submitObituaryAddRelativesAdapter;
    private RecyclerView recyclerView;

    private OnFragmentInteractionListener listener;

    DataManager dataManager;

    int width;
    int height;

    /**
     * Starts as an empty Obituary, so getObituary returns a non-null value even when the fragment
     * was made without arguments.
     */
    Obituary obituary = new Obituary();

    public PreviewSubmitObituaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PreviewSubmitObituaryFragment.
     */
    public static PreviewSubmitObituaryFragment newInstance(Obituary obituary) {
        PreviewSubmitObituaryFragment fragment = new PreviewSubmitObituaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(OBITUARY, obituary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            obituary = (Obituary) getArguments().getSerializable(OBITUARY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_submit_obituary_add_relaives, container, false);

        // recyclerView must be assigned before the right-to-left call below, because
        // setLayoutDirectionRTL sets its direction too.
        recyclerView = view.findViewById(R.id.recyclerView);

        // The inflated view is passed in because getView() still returns null until onCreateView
        // returns.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        dataManager = UIApplication.dataManager;

        // Swallow clicks on the root layout
        getView().findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The click listener set just above makes the root layout consume taps, so they do not
        // reach views beneath this fragment. The adapter is then built here because it needs the
        // display size and the joined community.
        submitObituaryAddRelativesAdapter = new SubmitObituaryPreviewAdapter(getContext(), obituary, dataManager.getJoinedCommunity(), width, height);

        recyclerView.setAdapter(submitObituaryAddRelativesAdapter);
    }

    private void loadDialog(String errorMsg){
        PopUpDialogErrorMSG dialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
        dialogErrorMSG.loadErrorMSG(errorMsg);
    }

    private void setLayoutDirectionLTR(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Sets direction and start alignment on the inner layout, the root view and the list, so that
     * every level starts from the right.
     */
    private void setLayoutDirectionRTL(View view){
        view.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        view.findViewById(R.id.globalLayout).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.setTextDirection(View.TEXT_DIRECTION_RTL);

        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        recyclerView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    /**
     * Before onActivityCreated this returns the obituary from the arguments, or the empty default;
     * after it, the adapter's copy.
     */
    @Override
    public Obituary getObituary() {
        if (submitObituaryAddRelativesAdapter != null)
            return submitObituaryAddRelativesAdapter.getObituary();
        else
            return obituary;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener){
        this.listener = listener;
    }
}

package me.zentalix.kholood.ModuleMemorial;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemDepartedPeopleView;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

/**
 * Every departed member of a family or group memorial, one row each, shown when "see all" is
 * tapped on the detail screen. Tapping a row asks the listener to open that member's memorial.
 */
public class AllMembersFragment extends Fragment {

    private static final String MEMBERS = "Members";

    ArrayList<Memorial> members = new ArrayList<>();
    int width;
    int height;

    //Views
    private LinearLayout globalLayout;
    private TextView titleTextView;
    private LinearLayout membersLayout;

    AllMembersListener listener;

    /**
     * The members travel in the arguments bundle so they survive the fragment being recreated;
     * Memorial is Serializable.
     */
    public static AllMembersFragment newInstance(ArrayList<Memorial> members) {
        AllMembersFragment fragment = new AllMembersFragment();
        Bundle args = new Bundle();
        args.putSerializable(MEMBERS, members);
        fragment.setArguments(args);
        return fragment;
    }

    public AllMembersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen size in pixels sizes the rows, as on the detail screen.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Without arguments, or with a null list, the empty list from the field initializer is
        // kept.
        if (getArguments() != null && getArguments().getSerializable(MEMBERS) != null) {
            members = (ArrayList<Memorial>) getArguments().getSerializable(MEMBERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_members, container, false);

        globalLayout = (LinearLayout) view.findViewById(R.id.globalLayout);
        // Taps on empty space stop here instead of reaching the list hidden under the fragment.
        globalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setText(UIApplication.AppVariables.get("departedPeople"));

        membersLayout = (LinearLayout) view.findViewById(R.id.membersLayout);

        loadMembers();

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

        return view;
    }

    /**
     * Adds one row per member, in the order the server sent them.
     */
    private void loadMembers() {
        for (final Memorial member : members) {
            ItemDepartedPeopleView itemDepartedPeopleView = new ItemDepartedPeopleView(getContext(), width, height);
            itemDepartedPeopleView.load(member);
            itemDepartedPeopleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.loadDetailMemorial(member);
                    }
                }
            });
            membersLayout.addView(itemDepartedPeopleView);
        }
    }

    public void setLayoutDirectionRTL() {
        globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        globalLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Not saved with instance state, so a recreated fragment has no listener until the host sets
     * it again.
     */
    public void setAllMembersListener(AllMembersListener listener) {
        this.listener = listener;
    }

    public interface AllMembersListener {
        void loadDetailMemorial(Memorial memorial);
    }
}

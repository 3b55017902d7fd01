/*
 * Hosts a two-page swipeable screen that shows the user's communities and friends under a sliding
 * tab strip. The user token comes in through the arguments in onCreate and is handed to each child
 * page that has to be created fresh. In onActivityCreated the two child pages are built or reused
 * first, then the pager adapter is attached, and finally the right-to-left layout is applied if
 * the app needs it. Events from both pages are forwarded to one OnFragmentInteractionListener,
 * which the host sets through setCommunitiesListener.
 */
package me.zentalix.kholood.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.SlidingTabView.SlidingTabLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CommunitiesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommunitiesFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the token and onCreate reads it back.
     */
    private static final String ARG_USER_TOKEN = "UserToken";

    /**
     * The token is passed only to children created here; restored children are reused as they are.
     */
    String mToken;
    DataManager dataManager;

    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Host callback target. While it is null, every forwarded child event is dropped.
     */
    private OnFragmentInteractionListener listener;
    private SectionsCommunityPagerAdapter communityPagerAdapter;
    /**
     * These two fields are the pages that getItem returns, so they must be assigned before the
     * adapter is set.
     */
    private MyCommunitiesFragment userCommunityFragment;
    private MyFriendsFragment myFriendFragment;

    ViewPager pagerCommunity;
    public CommunitiesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userToken Parameter 1.
     * @return A new instance of fragment CommunitiesFragment.
     */
    public static CommunitiesFragment newInstance(String userToken) {
        CommunitiesFragment fragment = new CommunitiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_TOKEN, userToken);
        // The token goes into the arguments Bundle rather than a field so that it is still there
        // when the system re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance. If the key is absent, mToken is null.
        mToken = getArguments().getString(ARG_USER_TOKEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_communities, container, false);
        pagerCommunity = (ViewPager) view.findViewById(R.id.pagerCommunity);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.communitySlidingTab);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataManager = UIApplication.dataManager;
        // Children are prepared before the adapter because getItem returns these fields; the
        // reverse order could hand the pager null pages.
        loadCommunityFragment();
        loadCommunityPagerAdapter();
        // getView() is non-null here because onCreateView has already returned the layout.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void loadCommunityPagerAdapter(){
        // The child fragment manager makes the pages belong to this fragment, so they are saved
        // and restored along with it.
        communityPagerAdapter = new SectionsCommunityPagerAdapter(getChildFragmentManager());
        pagerCommunity.setAdapter(communityPagerAdapter);
        pagerCommunity.setCurrentItem(0);

        mSlidingTabLayout.setViewPager(pagerCommunity);

        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setBackgroundColor(Color.TRANSPARENT);

        pagerCommunity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With only two pages, a limit of 2 keeps both pages alive, so swiping never destroys
        // either list.
        pagerCommunity.setOffscreenPageLimit(2);
    }

    private void setLayoutDirectionLTR(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void loadCommunityFragment(){
        MyCommunitiesFragment restoredCommunities = findRestoredChild(MyCommunitiesFragment.class);
        // The restored child must be reused because FragmentPagerAdapter finds an existing page by
        // its tag and skips getItem; a new instance would never be shown, and its listener would
        // go unused.
        userCommunityFragment= restoredCommunities != null ? restoredCommunities : MyCommunitiesFragment.newInstance(mToken);
        // Each callback reads the listener when the event fires, so setCommunitiesListener works
        // whether it is called before or after this line.
        userCommunityFragment.setUserCommunityListener(new MyCommunitiesFragment.UserCommunityListener() {
            @Override
            public void searchCommunity() {
                if(listener != null)
                    listener.searchAndJoinCommunities();
            }

            @Override
            public void suggestCommunity() {
                if(listener != null)
                    listener.suggestCommunity();
            }

            @Override
            public void loadDetailCommunity(Community community) {
                if(listener != null)
                    listener.loadDetailCommunity(community);
            }
        });

        MyFriendsFragment restoredFriends = findRestoredChild(MyFriendsFragment.class);
        myFriendFragment= restoredFriends != null ? restoredFriends : MyFriendsFragment.newInstance(mToken);
        myFriendFragment.setOnFragmentInteractionListener(new MyFriendsFragment.OnFragmentInteractionListener() {
            @Override
            public void inviteFriends() {
                if(listener != null)
                    listener.inviteFriends();
            }
        });
    }

    /**
     * Returns the first child of the given type in the order the manager lists them, or null. On
     * first creation the list is empty, so the result is null and a fresh page is made.
     */
    private <T extends Fragment> T findRestoredChild(Class<T> type) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (type.isInstance(child))
                return type.cast(child);
        }
        return null;
    }

    public void setCommunitiesListener(OnFragmentInteractionListener mListener) {
        this.listener = mListener;
    }

    /**
     * Implemented by the host: the community callbacks and inviteFriends arrive here from the two
     * child pages.
     */
    public interface OnFragmentInteractionListener {
        void loadDetailCommunity(Community community);
        void searchAndJoinCommunities();
        void suggestCommunity();
        void inviteFriends();
    }

    public class SectionsCommunityPagerAdapter extends FragmentPagerAdapter {

        public SectionsCommunityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                case 0:
                    // Called only for positions below getCount, so the default branch is not
                    // reached by the pager.
                    return userCommunityFragment;

                case 1:
                    return myFriendFragment;

                default:
                    return null;

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Tab titles are looked up by key in UIApplication.AppVariables rather than
                    // taken from resources.
                    return UIApplication.AppVariables.get("menu_mycommunities");

                case 1:
                    return UIApplication.AppVariables.get("myfriends");

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 2;
        }
    }
}

/*
 * Hosts a three-page swipeable home screen of updates, obituaries and commemorations under a
 * sliding tab strip, and opens on a page chosen by the caller. onCreate reads the starting page,
 * onCreateView finds the pager and the tabs, and onActivityCreated applies the layout direction,
 * reuses or creates the three pages, then builds the adapter. Each page's events are forwarded to
 * one OnFragmentInteractionListener, and several different page events lead to the same host call.
 * The host can later trigger a reload of the filtered lists or show a red marker on the tabs.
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

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.SlidingTabView.SlidingTabLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomePageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomePageFragment extends Fragment {
    /**
     * Bundle key for the page to open first.
     */
    private static final String PAGER_POSITION = "PagerPosition";

    /**
     * Page 0 (updates) is used when no arguments were supplied.
     */
    private int pagerPosition=0;
    private SlidingTabLayout mSlidingTabLayout;

    private OnFragmentInteractionListener listener;

    private SectionsPagerAdapter updatePagerAdapter;
    private ViewPager pagerUpdate;
    private UpdatesFragment updateFragment;
    private ObituariesFragment obituariesFragment;
    private CommemorationsFragment commemorationsFragment;
    public HomePageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pagerPosition
     * @return A new instance of fragment HomePageFragment.
     */
    public static HomePageFragment newInstance(int pagerPosition) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGER_POSITION, pagerPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key also yields 0.
            pagerPosition=getArguments().getInt(PAGER_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        mSlidingTabLayout=(SlidingTabLayout) view.findViewById(R.id.slidingTab);
        pagerUpdate=(ViewPager) view.findViewById(R.id.pagerUpdate);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has finished.
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        // The pages must exist before loadPager, because the adapter's getItem returns these
        // fields.
        initFragments();
        loadPager(pagerPosition);
    }

    private void setLayoutDirectionLTR(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }
    private void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private Fragment findPage(int position) {
        // This builds the tag FragmentPagerAdapter gives each page, "android:switcher:" plus the
        // pager's view id plus ":" plus the position. A hit means the child manager restored that
        // page, and null means it has not been created yet.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerUpdate + ":" + position);
    }

    private void initFragments() {
        // instanceof is false for null, so the first launch creates a new page. A restored page
        // must be reused, since the adapter shows it without calling getItem and the listener has
        // to be attached to that instance.
        updateFragment = findPage(0) instanceof UpdatesFragment ? (UpdatesFragment) findPage(0) : UpdatesFragment.newInstance();
        // Detail, find-community and register events from this page map to loadDetailObituary,
        // joinCommunity and userRegister on the host.
        updateFragment.setOnUpdateFragmentInteractionListener(new UpdatesFragment.OnUpdateFragmentInteractionListener() {
            @Override
            public void loadDetailObituary(Obituary obituary) {
                if(listener != null)
                    listener.loadDetailObituary(obituary);
            }

            @Override
            public void findCommunity() {
                if(listener != null)
                    listener.joinCommunity();
            }

            @Override
            public void userRegister() {
                if(listener != null)
                    listener.userRegister();
            }
        });

        obituariesFragment = findPage(1) instanceof ObituariesFragment ? (ObituariesFragment) findPage(1) : ObituariesFragment.newInstance();
        obituariesFragment.setOnObituariesFragmentInteractionListener(new ObituariesFragment.OnObituariesFragmentInteractionListener() {
            @Override
            public void loadFilterActivity() {
                if(listener != null)
                    listener.loadFilter(Configuration.obituaryFragmentName);
            }

            @Override
            public void submitObituary() {
                if(listener != null)
                    listener.createNewObituary();
            }

            @Override
            public void detailObituary(Obituary obituary) {
                if(listener != null)
                    listener.loadDetailObituary(obituary);
            }

            @Override
            public void findCommunity() {
                if(listener != null)
                    listener.joinCommunity();
            }
        });

        commemorationsFragment = findPage(2) instanceof CommemorationsFragment ? (CommemorationsFragment) findPage(2) : CommemorationsFragment.newInstance();
        commemorationsFragment.setOnCommemorationsFragmentInteractionListener(new CommemorationsFragment.OnCommemorationsFragmentInteractionListener() {
            @Override
            public void loadFilterActivity() {
                if(listener != null)
                    listener.loadFilter(Configuration.commemorationFragmentName);
            }

            @Override
            public void detailObituary(Obituary obituary) {
                if(listener != null)
                    listener.loadDetailObituary(obituary);
            }

            @Override
            public void findCommunity() {
                if(listener != null)
                    listener.joinCommunity();
            }

            @Override
            public void submitCommemoration() {
                if(listener != null)
                    listener.createNewCommemoration();
            }
        });
    }

    private void loadPager(int pagerPosition){
        updatePagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        pagerUpdate.setAdapter(updatePagerAdapter);
        // ViewPager clamps an out-of-range index to the page range; with three pages, 5 becomes 2
        // and -1 becomes 0.
        pagerUpdate.setCurrentItem(pagerPosition);

        mSlidingTabLayout.setViewPager(pagerUpdate);

        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setBackgroundColor(Color.TRANSPARENT);
        // Clears the marker on the tabs and tells the host in the same step; displayRedDot is the
        // counterpart that shows it.
        mSlidingTabLayout.removeRedLive();

        if(listener != null){
            listener.removeRedLive();
        }

        pagerUpdate.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // 3 equals the page count, so all three pages stay alive while swiping.
        pagerUpdate.setOffscreenPageLimit(3);
    }

    public void setHomePageListener(OnFragmentInteractionListener mListener) {
        // May be called at any time, because each forwarded callback reads this field when its
        // event fires.
        this.listener = mListener;
    }

    public interface OnFragmentInteractionListener {
        void loadDetailObituary(Obituary obituary);
        /**
         * Receives Configuration.obituaryFragmentName or Configuration.commemorationFragmentName,
         * depending on which page asked.
         */
        void loadFilter(int Filter);
        void joinCommunity();
        void createNewObituary();
        void createNewCommemoration();
        void removeRedLive();
        void userRegister();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                case 0:
                    // Only positions 0 to 2 are requested, matching getCount.
                    return updateFragment;

                case 1:
                    return obituariesFragment;

                case 2:
                    return commemorationsFragment;

                default:
                    return null;
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return UIApplication.AppVariables.get("updates");

                case 1:
                    return UIApplication.AppVariables.get("obituaries");

                case 2:
                    return UIApplication.AppVariables.get("commemorations");

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 3;
        }
    }

    /**
     * fragmentName is not read, so both filtered lists reload. The pages are null until
     * initFragments has run, and each null page is skipped.
     */
    public void setDataFromFilter(int fragmentName){
        if(obituariesFragment != null){
            obituariesFragment.loadFromFilter();
        }
        if(commemorationsFragment != null){
            commemorationsFragment.loadFromFilter();
        }
    }

    public void displayRedDot(){
        // The tab strip is null until onCreateView runs, so a call before then does nothing.
        if(mSlidingTabLayout!=null){
            mSlidingTabLayout.displayRedLive();
        }
    }

}

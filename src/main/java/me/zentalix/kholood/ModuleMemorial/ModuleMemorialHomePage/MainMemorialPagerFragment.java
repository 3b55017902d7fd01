/*
 * Hosts a three-tab pager of memorial listings under a sliding tab strip, one
 * MemorialListingFragment each for the "individual", "family" and "group" types. onCreateView only
 * looks up the tab strip and pager. onActivityCreated then optionally flips the layout to
 * right-to-left, creates the three children and builds the adapter, so the views must already
 * exist. Events from any child pass through a bridging listener to this fragment's own
 * OnFragmentInteractionListener, and launchCreateNewMemorial becomes loadCreateNewMemorial on the
 * way.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleMemorialHomePage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.SlidingTabView.SlidingTabLayout;

public class MainMemorialPagerFragment extends Fragment {


    private SectionsMemorialPagerAdapter memorialPagerAdapter;

    private MemorialListingFragment individualMemorialFragment;
    private MemorialListingFragment familyMemorialFragment;
    private MemorialListingFragment groupMemorialFragment;
    private ViewPager pagerView;
    private SlidingTabLayout mSlidingTabLayout;

    private OnFragmentInteractionListener listener;

    public static MainMemorialPagerFragment newInstance() {
        MainMemorialPagerFragment fragment = new MainMemorialPagerFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setLayoutDirectionRTL goes through getView(), so it can only run here, after
        // onCreateView has returned the root view.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }


        // The children must be created before loadPager, because the adapter's getItem hands out
        // these fields and would return null otherwise.
        setupPagerFragment();
        loadPager(0);
    }

    private void setupPagerFragment() {
        individualMemorialFragment = MemorialListingFragment.newInstance("individual");
        individualMemorialFragment.setOnFragmentInteractionListener(createChildListener());
        familyMemorialFragment = MemorialListingFragment.newInstance("family");
        familyMemorialFragment.setOnFragmentInteractionListener(createChildListener());
        groupMemorialFragment = MemorialListingFragment.newInstance("group");
        groupMemorialFragment.setOnFragmentInteractionListener(createChildListener());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_memorial_pager, container, false);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTab);
        pagerView = (ViewPager) view.findViewById(R.id.pagerView);
        return view;
    }

    private void setLayoutDirectionLTR() {
        this.getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        this.getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        this.getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void loadPager(int position) {
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        memorialPagerAdapter = new SectionsMemorialPagerAdapter(getChildFragmentManager());
        pagerView.setAdapter(memorialPagerAdapter);
        pagerView.setCurrentItem(position);
        mSlidingTabLayout.setViewPager(pagerView);
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setBackgroundColor(Color.TRANSPARENT);
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // With three pages, a limit of 3 keeps every page's view alive, so switching tabs does not
        // tear down and recreate a listing's view.
        pagerView.setOffscreenPageLimit(3);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call returns a new bridge with no state of its own. It reads the outer listener when an
     * event arrives, so a listener set later still receives events.
     */
    private MemorialListingFragment.OnFragmentInteractionListener createChildListener() {
        return new MemorialListingFragment.OnFragmentInteractionListener() {
            @Override
            public void launchDetailMemorial(Memorial memorial) {
                // Events arriving before a parent listener is registered are dropped.
                if (listener != null)
                    listener.launchDetailMemorial(memorial);
            }

            @Override
            public void launchCreateNewMemorial() {
                if (listener != null)
                    listener.loadCreateNewMemorial();
            }
        };
    }

    public class SectionsMemorialPagerAdapter extends FragmentPagerAdapter {

        public SectionsMemorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter reuses a fragment already in the fragment manager under the page's
         * tag and calls getItem only when none exists. After a restore, the returned page may
         * therefore not be one of the fields above, so the listener is reattached here to keep
         * such a page reporting to this fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MemorialListingFragment fragment = (MemorialListingFragment) super.instantiateItem(container, position);
            fragment.setOnFragmentInteractionListener(createChildListener());
            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return individualMemorialFragment;
                case 1:
                    return familyMemorialFragment;
                default:
                    return groupMemorialFragment;


            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from AppVariables keys in the same order as getItem; null is reached
            // only for positions outside 0 to 2.
            switch (position) {
                case 0:
                    return UIApplication.AppVariables.get("memorialIndividuals");
                case 1:
                    return UIApplication.AppVariables.get("memorialFamilies");
                case 2:
                    return UIApplication.AppVariables.get("memorialGroups");
            }
            return null;
        }
    }

    /**
     * Implemented by the host to open a memorial's detail page or start creation; both calls
     * originate in a child listing.
     */
    public interface OnFragmentInteractionListener {
        void launchDetailMemorial(Memorial memorial);
        void loadCreateNewMemorial();
    }
}

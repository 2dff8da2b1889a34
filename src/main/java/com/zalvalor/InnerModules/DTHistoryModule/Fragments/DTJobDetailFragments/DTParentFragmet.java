/*
 * Hosts a tabbed pager for one job with a detail tab and two risk assessment tabs, pickup and
 * delivery. The job id arrives in the jobId argument. The nested Adapter copies it into each
 * child's arguments along with the tab title as fragmentType, which the assessment fragment uses
 * to pick its data column. One RAPickUpCheckListFragment class serves both assessment tabs, and
 * only that title tells them apart.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Fragments.DTJobDetailFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.List;

public class DTParentFragmet extends Fragment {


    private static final String ARG_JOB_ID = "jobId";
    private String mJobID;

    public DTParentFragmet() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJobID = getArguments().getString(ARG_JOB_ID);
        }
        MyHelper.dthFragmentLocation = "JobRaParentFragment";
        // Retaining the instance keeps mJobID across activity re-creation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dt_parent_fragmet, container, false);
        initializeViews(view);
        return view;
    }


    private void initializeViews(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager, so the tabs are created from the
        // adapter's page titles.
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.result_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // mJobID must already be set by onCreate, because Adapter copies it once at construction
        // and puts that value into every page.
        Adapter adapter = new Adapter(getChildFragmentManager(), mJobID);
        adapter.addFragment(new DTHJobDetailFragment(), "Job Detail");

        // The "delivery" title on the next line, for example, yields arguments {jobId,
        // fragmentType="delivery"}, so that tab reads the delivery column.
        adapter.addFragment(new RAPickUpCheckListFragment(), "pickup");
        adapter.addFragment(new RAPickUpCheckListFragment(), "delivery");

        viewPager.setAdapter(adapter);
    }

    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        String jobId = "";

        public Adapter(FragmentManager fm, String jobId) {
            super(fm);
            this.jobId=jobId;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are kept in parallel lists, so a page's index equals its title's
         * index. Calling this replaces any arguments already set on the fragment.
         */
        public void addFragment(Fragment fragment, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("jobId",jobId);
            bundle.putString("fragmentType", title);
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}

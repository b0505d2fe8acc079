/*
 * Hosts the FAQ as tabbed pages: a ViewPager fed by FaqPagerAdapter, whose fragments live in the
 * child fragment manager, and a TabLayout kept in step with it in both directions.
 */
package app.exercise.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.common.FitLog;

import app.ui.FaqPagerAdapter;

import pl.zenteno.android.fitwoman.R;

public class FaqWrapperFragment extends Fragment {

    public final String TAG = FitLog.buildTag("FAQWrapperFragment");
    public View rootView;
    public ViewPager pager;
    public TabLayout tabs;
    /**
     * Index of the last selected tab; setupTabs resets it to 0, so each new view opens on the
     * first page.
     */
    public int selectedTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frag_faq_wrapper, container, false);
        findViews();
        setupTabs();
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, marking it as handled so it is not passed on.
        return true;
    }

    public final void findViews() {
        this.pager = rootView.findViewById(R.id.view_pager);
        this.tabs = rootView.findViewById(R.id.tab_layout);
    }

    public final void setupTabs() {
        selectedTab = 0;
        // The child fragment manager ties the FAQ page fragments to this fragment's lifecycle
        // rather than to the activity.
        FaqPagerAdapter adapter = new FaqPagerAdapter(getChildFragmentManager(), getContext());
        this.pager.setAdapter(adapter);
        this.tabs.setupWithViewPager(pager);
        // Added alongside setupWithViewPager, so swipes also update the selected tab.
        this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabs));
        this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stores tab.getPosition() as selectedTab and moves the pager to that same index.
                selectedTab = tab.getPosition();
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Moves to selectedTab, which is always 0 at this point, so each new view starts on the
        // first tab.
        this.pager.setCurrentItem(this.selectedTab, true);
    }
}

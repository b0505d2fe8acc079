/*
 * Pages FAQ entries into one or two tabs. The constructor parses the bundled faq_app JSON once and
 * records only whether a second tab is needed. getCount, getPageTitle and getItem all derive the
 * tab layout from that flag.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.FaqItem;

import app.exercise.ui.FaqFragment;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import pl.zenteno.android.fitwoman.R;

import app.common.AppConstants;
import app.common.AppUtils;

public class FaqPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public boolean hasSecondTab = false;
    public Context context;

    public FaqPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        int resourceId = context.getResources().getIdentifier("faq_app", "raw", context.getPackageName());
        String faqRaw = AppUtils.readRawResource(context, resourceId);
        ArrayList<FaqItem> faqItems = AppConstants.gson.fromJson(faqRaw, new TypeToken<ArrayList<FaqItem>>() {
        }.getType());
        // A null or empty parse result leaves a single tab.
        if (faqItems != null && !faqItems.isEmpty()) {
            for (int i = 0; i < faqItems.size(); i++) {
                // Any item with category 1 adds a second tab, and the scan stops at the first such
                // item.
                if (faqItems.get(i).getCategory() == 1) {
                    hasSecondTab = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return hasSecondTab ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String[] fullNames = context.getResources().getStringArray(R.array.faq_tabs_full);
        // A single tab takes its title from the short names array, and two tabs take theirs from
        // the full names.
        String[] names = getCount() == 1 ? context.getResources().getStringArray(R.array.faq_tabs_short) : fullNames;
        return names[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                // With two tabs the first page is newInstance(1) and the second newInstance(0);
                // with one tab the only page is newInstance(0).
                if (hasSecondTab) {
                    return FaqFragment.newInstance(1);
                } else {
                    return FaqFragment.newInstance(0);
                }
            }
            case 1: {
                return FaqFragment.newInstance(0);
            }
            default: {
                return FaqFragment.newInstance(0);
            }
        }
    }
}

/*
 * Shows the FAQ entries of one category and filters them by question text as the user types in a
 * search field. onCreate parses the faq_app raw JSON resource with Gson and keeps only the entries
 * whose section id equals the category passed to newInstance; that list becomes both items and
 * allItems. onCreateView binds the views and builds the first adapter. Each text change then runs
 * filterFaq, which recomputes items from allItems, replaces the adapter and updates the empty
 * view.
 */
package app.exercise.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import app.common.AppConstants;
import app.common.AppUtils;

import app.ui.FaqAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.data.FaqItem;

import pl.zenteno.android.fitman.views.GridRecyclerView;
import pl.zenteno.android.fitwoman.R;

public class FaqFragment extends Fragment {
    public View rootView;
    public int categoryId;
    /**
     * The list the adapter shows; after an empty query it is the very same list as allItems.
     */
    public ArrayList<FaqItem> items;
    /**
     * Entries of this category as loaded in onCreate; filtering reads it but never adds to it.
     */
    public ArrayList<FaqItem> allItems;
    public TextView emptyView;
    public GridRecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    public static FaqFragment newInstance(int categoryId)
    {
        Bundle args = new Bundle();
        args.putInt(AppConstants.faqSectionExtra, categoryId);
        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without a faqSectionExtra value the category defaults to 0.
        this.categoryId = getArguments().getInt(AppConstants.faqSectionExtra, 0);

        // The resource is looked up by name at run time rather than through R.raw.
        int faqRawResource = getActivity().getResources().getIdentifier("faq_app", "raw", getActivity().getPackageName());

        String rawResource = AppUtils.readRawResource(getActivity(), faqRawResource);
        ArrayList<FaqItem> faqItems = AppConstants.gson.fromJson(rawResource, new TypeToken<ArrayList<FaqItem>>(){}.getType());

        this.items = new ArrayList<>();
        // A null or empty parse result leaves items empty, and the empty view then shows.
        if(faqItems != null && !faqItems.isEmpty())
        {
            for (FaqItem faqItem : faqItems) {
                if(faqItem.getSectionId() == categoryId)
                {
                    this.items.add(faqItem);
                }
            }
        }
        allItems = this.items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frag_faq, container, false);
        findViews();
        setupRecycler();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no selection is passed on to the activity or to other
        // fragments.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        final AutoCompleteTextView searchText = ((AutoCompleteTextView) searchView.findViewById(R.id.search_src_text));
        try {
            searchText.setCursorVisible(true);
            // Filtering runs after every change, with no minimum length; clearing the field brings
            // back the whole category.
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    filterFaq(searchText.getText().toString().trim());
                }
            });
            // Sets TextView's private mCursorDrawableRes to 0 by reflection. The watcher is added
            // before this step, so a failure is only printed and search still works.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void updateEmptyState() {
        if(this.items.isEmpty() || items == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void filterFaq(String query) {
        filterItems(query);
        // The adapter is rebuilt rather than notified, because filterItems may have replaced the
        // items list it was built on.
        setupRecycler();
        updateEmptyState();
    }

    public final void findViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.tv_empty_view);
        recyclerView.setHasFixedSize(true);
    }

    public final void setupRecycler() {
        // One column, so a GridLayoutManager here behaves as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new FaqAdapter(getActivity(), this.items);
        recyclerView.setAdapter(adapter);
    }

    public final void filterItems(String query) {

        // A non-blank query starts a new list, so matches are never added into allItems; a blank
        // one shows the whole category again.
        if(query != null && !query.trim().isEmpty())
        {
            this.items = new ArrayList<>();
        }
        else
        {
            this.items = allItems;
        }
        for (FaqItem faqItem : this.allItems) {
            if(query != null && !query.trim().isEmpty())
            {
                // A case-insensitive substring test on the question only; filterFaq passes a
                // trimmed query, so "how " and "how" match the same entries.
                if(faqItem.getQuestion().toLowerCase().contains(query.toLowerCase()))
                {
                    this.items.add(faqItem);
                }
            }
        }
    }
}

/*
 * Lists exercises grouped into body-part sections, either in a two-column grid or a one-column
 * list, with a menu that filters by one body part or by all of them and a search field that
 * narrows the list by exercise name. onCreateView reads the saved layout mode, binds the views and
 * starts LoadExercisesTask, which fills sections and exercises off the main thread before any
 * adapter is built. Every later change follows the same path: a menu filter, search text,
 * collapsing the search or a layout toggle. filterExercises rebuilds both lists from
 * ExerciseRepository, updateAdapter wraps a fresh grid or list adapter in a SectionedAdapter, and
 * updateEmptyView swaps between the list and the empty message. filterId and the search query
 * together hold the current filter, and each path reuses them.
 */
package app.exercise.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;

import app.ui.ExerciseGridAdapter;
import app.ui.ExerciseListAdapter;
import app.ui.SectionedAdapter;

import analytics.Analytics;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.data.ExerciseRepository;
import app.data.ExerciseSection;

import app.model.Exercise2;

import pl.zenteno.android.fitman.analytics.TrackingEvent;
import pl.zenteno.android.fitman.views.GridRecyclerView;
import pl.zenteno.android.fitwoman.R;

public class ExercisesFragment extends Fragment{
    public final String tag = FitLog.buildTag("ExercisesFragment");
    public View rootView;
    public GridRecyclerView recyclerView;
    public TextView emptyView;
    public SearchView searchView;
    public FloatingActionButton fab;
    public FrameLayout loadingSpinner;
    /**
     * Section headers, each holding the index in exercises where its body part starts; it is
     * rebuilt together with exercises, so the two always describe the same list.
     */
    public ArrayList<ExerciseSection> sections;
    public ArrayList<Exercise2> exercises;
    public MenuItem checkedMenuItem;
    /**
     * True shows the two-column grid and false the one-column list; the value is persisted under
     * AppConstants.gridViewKey.
     */
    public boolean gridMode;
    public SharedPreferences prefs;
    /**
     * Item id of the selected filter menu entry; 0 means all body parts and 1 to 11 mean a single
     * body part.
     */
    public int filterId;
    /** The search field's listener; each search tap replaces the one added before. */
    public TextWatcher searchWatcher;

    private void toggleLayout(View view)
    {
        // Flips the mode and saves it at once, so the choice survives the next onCreateView; the
        // icon and adapter are then rebuilt to match.
        gridMode = !gridMode;
        prefs.edit().putBoolean(AppConstants.gridViewKey, gridMode).apply();
        updateToggleIcon();
        updateAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_exercises, container, false);
        // Must precede initViews, because updateToggleIcon reads gridMode.
        loadLayoutPreference();
        initViews();
        new LoadExercisesTask().execute();

        fab.setOnClickListener(this::toggleLayout);
        return rootView;
    }

    public final void loadLayoutPreference() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no saved preference the grid is used.
        this.gridMode = prefs.getBoolean(AppConstants.gridViewKey, true);
    }

    public final void initViews() {
        loadingSpinner = rootView.findViewById(R.id.fr_loading_spinner);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        fab = rootView.findViewById(R.id.fab);
        emptyView = rootView.findViewById(R.id.tv_empty_view);
        // This is repeated in updateAdapter after each layout manager swap.
        recyclerView.setHasFixedSize(true);
        updateToggleIcon();
    }

    public final synchronized void updateAdapter()
    {
        // Called before the SectionedAdapter is created, because it also sets the layout manager
        // that matches the chosen adapter.
        RecyclerView.Adapter recyclerViewAdapter = getRecyclerViewAdapter();
        // A new wrapper is built on every update, so section offsets always come from the current
        // sections list rather than from an older adapter.
        SectionedAdapter sectionAdapter = new SectionedAdapter(getActivity(), R.layout.section, R.id.section_text, recyclerView, recyclerViewAdapter);
        sectionAdapter.setSections(sections);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * This also replaces the layout manager: two columns with the grid adapter when gridMode is
     * true, one column with the list adapter otherwise.
     */
    private RecyclerView.Adapter getRecyclerViewAdapter() {
        RecyclerView.Adapter recyclerViewAdapter;
        if(gridMode) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new ExerciseGridAdapter(getActivity(), exercises, sections);
        }
        else
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerViewAdapter = new ExerciseListAdapter(getActivity(), exercises, sections);
        }
        return recyclerViewAdapter;
    }

    /**
     * Filter exercises according to the filter id
     * @param query query
     * @param filterId filter id
     */
    public final synchronized void filterExercises(String query, int filterId) {

        // For a single body part the loop runs from filterId to filterId, so only that body part
        // is read.
        int stopIndex = filterId;

        if(filterId == 0) {
            // Filter 0 widens the range to body parts 1 through 11.
            filterId = 1;
            stopIndex = 11;
        }
        // Both lists are replaced with new ones instead of being cleared, so an adapter built
        // earlier keeps the lists it was given.
        this.sections = new ArrayList<>();
        this.exercises = new ArrayList<>();
        Context context = getContext();
        // Without an attached context nothing is loaded and both lists stay empty.
        if(context != null) {
            int lastExercisesCount = 0;
            for (int i = filterId; i <= stopIndex; i++) {
                ArrayList<Exercise2> exercises = ExerciseRepository.getInstance(context).getExercisesForBodyPart(i);
                if (exercises.isEmpty()) {
                    continue;
                }

                // Matching is a case-insensitive substring test on the name: the query "squat"
                // matches "Jump Squat". A null or empty query takes every exercise of the body
                // part.
                if (query != null && !query.isEmpty()) {
                    for (Exercise2 exercise : exercises) {
                        if (exercise.name.toLowerCase()
                                .contains(query.toLowerCase())) {
                            this.exercises.add(exercise);
                        }
                    }
                } else {
                    this.exercises.addAll(exercises);
                }
                // A section is added only when this body part added at least one exercise. For
                // example, if body part 1 adds 3, body part 2 adds 0 and body part 3 adds 2,
                // sections start at offsets 0 and 3.
                if (this.exercises.size() > lastExercisesCount) {
                    String category = ExerciseRepository.getInstance(context).getBodyPartName(i);
                    // With a null name no section is added and lastExercisesCount is not moved, so
                    // the next section starts at the earlier offset and also covers these
                    // exercises.
                    if (category != null) {
                        String title = buildSectionTitle(lastExercisesCount, category);
                        ExerciseSection section = new ExerciseSection(lastExercisesCount, title, i);
                        this.sections.add(section);
                        lastExercisesCount = this.exercises.size();
                    }
                }
            }
        }
    }

    public final String buildSectionTitle(int lastExercisesCount, String category) {
        String title = category;
        // Only the section at offset 0 gets the intro text, two newlines and then the category.
        // isAdded is checked because getString needs the fragment to be attached, and this can run
        // on the loading thread.
        if(lastExercisesCount == 0 && isAdded()) {
            try {
                String headerText = getString(R.string.exercises_header_text);
                headerText += "\n";
                headerText += "\n";
                headerText += category;
                title = headerText;
            } catch (Exception ex) {

            }
        }
        return title;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_exercises, menu);
        // Item id 0 is what filterExercises reads as every body part, so this "all" entry is
        // checked first and becomes the starting filterId.
        menu.add(R.id.group_id, 0, 0, R.string.menu_ex_all);
        menu.getItem(1).setCheckable(true);
        menu.getItem(1).setChecked(true);
        checkedMenuItem = menu.getItem(1);
        // Adds one checkable item per body part, with item id 1 to 11, which is the same value
        // filterExercises passes to the repository.
        for(int i = 1; i <= 11; i++)
        {
            menu.add(R.id.group_id, i, 0, AppConstants.bodyPartLabels.get(i));
            menu.getItem(i+1).setCheckable(true);
        }
        // Makes the group exclusive, so checking one filter unchecks the others.
        menu.setGroupCheckable(R.id.group_id, true, true);

        filterId = checkedMenuItem.getItemId();
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the query and reloading with the current filterId restores the
                // unsearched list for that filter.
                searchView.setQuery(null, true);
                filterExercises(searchView.getQuery().toString(), filterId);
                updateAdapter();
                updateEmptyView();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_search) {
            // Each tap on the search item installs a fresh watcher; removing the old one first
            // keeps one reload per text change instead of one per earlier tap.
            Analytics.trackEvent(requireContext(), TrackingEvent.EXERCISES_SEARCH);
            final AutoCompleteTextView searchText = ((AutoCompleteTextView) this.searchView.findViewById(R.id.search_src_text));
            try {
                searchText.setCursorVisible(true);
                searchText.removeTextChangedListener(searchWatcher);
                searchText.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Under three trimmed characters only an error is shown and the list is
                        // left as it is: "ab " trims to 2 and is rejected, while "abs" reloads.
                        if (searchText.getText().toString().trim().length() < 3) {
                            searchText.setError(Html.fromHtml(getString(R.string.min_three_chars)));
                        } else {
                            searchText.setError(null);
                            reloadWithQuery(searchText.getText().toString().trim());
                        }
                    }
                });
                // Sets TextView's private mCursorDrawableRes to 0 by reflection. The watcher is
                // attached before this, so a failure here is caught and only logged without losing
                // the search.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchText, 0);
            }
            catch (Exception ex)
            {
                FitLog.logError(tag, "exception");
            }

        } else {
            // Any other item is taken as a body-part filter whose item id is the body part. The
            // current search text is kept, so the filter and the search combine.
            checkedMenuItem.setChecked(false);
            String query = searchView.getQuery().toString();
            filterExercises(query, item.getItemId());
            updateAdapter();
            updateEmptyView();
            item.setChecked(true);
            // Stored after filtering, so later searches and the search collapse reuse this body
            // part.
            filterId = item.getItemId();
            Analytics.trackEvent(requireContext(), TrackingEvent.EXERCISES_MENU);
        }
        return true;
    }

    public final void reloadWithQuery(String query) {
        filterExercises(query, filterId);
        updateAdapter();
        updateEmptyView();
    }

    /**
     * Filtering runs off the main thread with no query and filter 0. The adapter is built and the
     * spinner hidden in onPostExecute, on the main thread. filterExercises and updateAdapter hold
     * the fragment's lock, so a filter or search on the main thread meanwhile waits for whole
     * lists.
     */
    public class LoadExercisesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

            super.onPreExecute();
            AppUtils.updateLoadingState(loadingSpinner, null, true);
        }

        @Override
        public Void doInBackground(Void... args) {
            // Both lists may still be null before this finishes, which updateEmptyView treats as
            // empty.
            filterExercises(null, 0);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateAdapter();
            AppUtils.updateLoadingState(loadingSpinner, null, false);
        }
    }

    public final void updateToggleIcon()
    {
        // The drawable is named after the other mode: grid mode shows the list icon, and list mode
        // shows the grid icon.
        if(gridMode)
        {
            fab.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.cwiczenia_widok_lista_24dp));
        }
        else
        {
            fab.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.cwiczenia_widok_grid_24dp));
        }

    }

    public final void updateEmptyView() {
        // A null list is treated like an empty one, so this can run before loading has finished.
        if(this.exercises == null || this.exercises.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}

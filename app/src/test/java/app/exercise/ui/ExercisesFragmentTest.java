/*
 * Opens the exercise catalogue in MainActivity and checks the sectioned RecyclerView, the
 * grid/list toggle kept across a new activity, the body-part filter in the toolbar menu, the
 * search field and the SelectedExercisesActivity pager that a tapped card opens. Each test starts
 * a new MainActivity, navigates to the catalogue and idles the looper. It lays the list out tall
 * enough to bind every row, then reads rows by adapter position, where section headers and
 * exercises share positions.
 */
package app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.common.AppConstants;
import app.data.ExerciseSection;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitwoman.R;

/**
 * The exercise catalogue as the drawer opens it: sections, grid/list toggle, body-part filter,
 * search, and the pages a tapped exercise opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Marks the intro dialog as already shown before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConstants.introDialogShownKey, true).apply();
        // The loading task then runs at once instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void gridOfSectionsTogglesToListAndKeepsTheChoice() {
        MainActivity activity = openCatalogue();
        ExercisesFragment fragment = fragment(activity);
        RecyclerView list = laidOut(activity);

        // The catalogue opens as a two-column grid with 11 body-part sections.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(11, fragment.sections.size());
        // Only the first header puts the catalogue header text, then a blank line, before its
        // section title.
        assertEquals(context.getString(R.string.exercises_header_text) + "\n\nUda", text(list, 0, R.id.section_text));
        assertEquals("Przysiad", text(list, 1, R.id.tv_title));
        // Six thigh exercises, then the glutes' header.
        assertEquals("Pośladki", text(list, 7, R.id.section_text));

        // The FAB switches to one column, and the rows then use a layout with tv_exercise instead
        // of tv_title.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Przysiad", text(laidOut(activity), 1, R.id.tv_exercise));

        // A new start keeps the list, and the FAB brings the grid back.
        MainActivity restarted = openCatalogue();
        RecyclerView restartedList = laidOut(restarted);
        assertEquals(1, ((GridLayoutManager) restartedList.getLayoutManager()).getSpanCount());
        assertEquals("Przysiad", text(restartedList, 1, R.id.tv_exercise));
        restarted.findViewById(R.id.fab).performClick();
        assertEquals(2, ((GridLayoutManager) restartedList.getLayoutManager()).getSpanCount());
        // The second toggle sets gridMode back to true.
        assertTrue(fragment(restarted).gridMode);
    }

    @Test
    public void tappedExerciseOpensItsBodyPartPagesAtThatExercise() {
        MainActivity activity = openCatalogue();
        // Position 10: the third glutes exercise (headers at 0 and 7), also listed under thighs.
        RecyclerView.ViewHolder holder = laidOut(activity).findViewHolderForAdapterPosition(10);
        assertEquals("Wykroki z hantlami", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the card, not the row, starts the pages activity.
        holder.itemView.findViewById(R.id.card_view).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedExercisesActivity.class.getName(), intent.getComponent().getClassName());
        SelectedExercisesActivity pages = Robolectric.buildActivity(SelectedExercisesActivity.class, intent).setup().get();
        // Idling lets the pager build its pages before children are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = pages.findViewById(R.id.view_pager);
        assertEquals("Pośladki", pages.getTitle().toString());
        // The pager holds the six glutes exercises and opens at index 2, the one tapped. Page
        // titles count from 1.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Ćwiczenie 3", pager.getAdapter().getPageTitle(2).toString());

        View page = null;
        // The pager keeps only a few pages as children, in no fixed order, so the page is found by
        // its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ("Wykroki z hantlami".equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString())) {
                page = child;
            }
        }
        assertTrue(((TextView) page.findViewById(R.id.tv_description)).getText().toString().startsWith("Z hantlami w dłoniach"));
        assertEquals("Hantle", ((TextView) page.findViewById(R.id.tv_equipment)).getText().toString());
        // An exercise listed under two body parts shows them on separate lines.
        assertEquals("Uda\nPośladki", ((TextView) page.findViewById(R.id.tv_body_parts)).getText().toString());
        ViewFlipper images = page.findViewById(R.id.view_flipper_images);
        assertEquals(2, images.getChildCount());
        // The flipper holds one view per image, and each shows its position counting from 1.
        assertEquals("2", ((TextView) images.getChildAt(1).findViewById(R.id.tv_position)).getText().toString());
    }

    @Test
    public void bodyPartFilterAndSearchNarrowTheList() {
        MainActivity activity = openCatalogue();
        ExercisesFragment fragment = fragment(activity);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Abdomen (id 8) from the options menu.
        menu.performIdentifierAction(8, 0);
        // Checking one body part unchecks item 0, so only one filter is active at a time.
        assertTrue(menu.findItem(8).isChecked());
        assertFalse(menu.findItem(0).isChecked());
        assertEquals(names("Deska", "Brzuszki", "Przysiad ze sztangą", "Unoszenie nóg w zwisie"), names(fragment));
        // Four exercises plus their one header give 5 rows.
        assertEquals(5, laidOut(activity).getAdapter().getItemCount());

        // Item 0 clears the body-part filter before the search opens.
        menu.performIdentifierAction(0, 0);
        menu.performIdentifierAction(R.id.action_search, 0);
        AutoCompleteTextView search = activity.findViewById(R.id.search_src_text);
        // A second tap on search keeps a single listener on the field.
        int watchers = shadowOf(search).getWatchers().size();
        menu.performIdentifierAction(R.id.action_search, 0);
        assertEquals(watchers, shadowOf(search).getWatchers().size());
        search.setText("wy");
        // Two letters raise the minimum-length error and leave the list unfiltered: 61 rows, 11
        // headers and 50 exercises.
        assertEquals(context.getString(R.string.min_three_chars), search.getError().toString());
        assertEquals(61, laidOut(activity).getAdapter().getItemCount());

        // Sections only for body parts with a match.
        search.setText("WYKROK");
        // Search ignores case: "WYKROK" matches "Wykroki". The same exercise is listed under two
        // body parts, so 2 names and 4 rows.
        assertNull(search.getError());
        assertEquals(names("Wykroki z hantlami", "Wykroki z hantlami"), names(fragment));
        assertEquals(2, fragment.sections.size());
        assertEquals("Pośladki", fragment.sections.get(1).getTitle());
        assertEquals(4, laidOut(activity).getAdapter().getItemCount());

        // Back: no match on the back, so the empty text shows.
        menu.performIdentifierAction(3, 0);
        assertEmpty(activity, true);

        menu.performIdentifierAction(0, 0);
        search.setText("xyz");
        assertEmpty(activity, true);
        assertEquals(context.getString(R.string.no_exercises), ((TextView) activity.findViewById(R.id.tv_empty_view)).getText().toString());

        // Closing the search brings the whole catalogue back.
        menu.findItem(R.id.action_search).collapseActionView();
        assertEmpty(activity, false);
        assertEquals(61, laidOut(activity).getAdapter().getItemCount());
    }

    private MainActivity openCatalogue() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo(R.id.menu_exercises, true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ExercisesFragment fragment(MainActivity activity) {
        return (ExercisesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lays the list out tall enough to bind every row. */
    private static RecyclerView laidOut(MainActivity activity) {
        // At 1080 by 40000 px every one of the 61 rows is bound. Otherwise
        // findViewHolderForAdapterPosition returns null for rows off screen.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    private static String text(RecyclerView list, int position, int viewId) {
        // Throws NullPointerException if no row is bound at that position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    private static List<String> names(ExercisesFragment fragment) {
        List<String> list = new ArrayList<>();
        // Reads the fragment's filtered exercises, which hold no section headers.
        for (int i = 0; i < fragment.exercises.size(); i++) {
            list.add(fragment.exercises.get(i).name);
        }
        return list;
    }

    private static void assertEmpty(MainActivity activity, boolean empty) {
        // The empty text and the list swap visibility together, checked both ways.
        assertEquals(empty, activity.findViewById(R.id.tv_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(empty, activity.findViewById(R.id.recycler_view).getVisibility() == View.GONE);
    }
}

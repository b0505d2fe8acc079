/*
 * Opens MainActivity at its FAQ section under Robolectric and checks it end to end: the tab
 * titles, one answer open at a time in the first tab's list, the search filter, and the second
 * tab's questions. Each RecyclerView is forced through measure and layout by laidOut before any
 * row is read, because Robolectric has no view holders until then. question and assertAnswerOpen
 * then read bound rows by adapter position, where position 0 is the title row.
 */
package app.exercise.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppConstants;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitwoman.R;

/**
 * The FAQ from the drawer: tabs, questions with one answer open, and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqWrapperFragmentTest {

    @Test
    public void tabsOfQuestionsOneAnswerOpenAndSearch() {
        // The intro flag is written before the activity is built, so the activity's setup already
        // sees it set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppConstants.introDialogShownKey, true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo(R.id.menu_faq, true);
        // Idling the main looper runs the posted navigation, so the FAQ views exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // One title per tab, in order; assertArrayEquals also compares lengths, so an extra or
        // missing tab fails the check.
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertArrayEquals(activity.getResources().getStringArray(R.array.faq_tabs_full), titles);

        // First tab: the five training questions after the title row, the first one open.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Child 0 of the pager is taken as the first page's view.
        RecyclerView list = laidOut(pager.getChildAt(0).findViewById(R.id.recycler_view));
        // Six rows are the title row plus five questions, which is why question positions start at
        // 1.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Jak często trenować?", question(list, 1));
        assertAnswerOpen(list, 1);

        // Clicking row 3's header opens its answer and closes row 1's; the list is laid out again
        // so the rows are rebound before they are read.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_top).performClick();
        assertAnswerOpen(laidOut(list), 3);

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Performing the search action expands it, which puts its text field into the activity's
        // view tree.
        menu.performIdentifierAction(R.id.action_search, 0);
        AutoCompleteTextView search = activity.findViewById(R.id.search_src_text);
        // Upper-case "PLAN" still finds a question written in lower case, and the list shrinks to
        // the title row plus that one match.
        search.setText("PLAN");
        list = laidOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Który plan wybrać na początek?", question(list, 1));
        // An empty query brings back all six rows.
        search.setText("");
        assertEquals(6, laidOut(list).getAdapter().getItemCount());

        // Second tab: the app questions.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The FAQ wrapper sits in fragment_container, and its child fragment manager holds one
        // FaqFragment per page, so index 1 is the second tab's.
        FaqFragment second = (FaqFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().get(1);
        assertEquals(0, second.categoryId);
        assertEquals("Jak zmienić datę treningu?", question(laidOut(second.recyclerView), 1));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 20000 size fits every row, so each adapter position has a holder;
        // otherwise findViewHolderForAdapterPosition returns null for rows left off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static String question(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_question)).getText().toString();
    }

    private static void assertAnswerOpen(RecyclerView list, int open) {
        // Starts at 1 to skip the title row; the open answer must be VISIBLE and every other
        // answer GONE, and the message names the failing position.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View answer = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_answer);
            assertEquals("answer " + i, i == open ? View.VISIBLE : View.GONE, answer.getVisibility());
        }
    }
}

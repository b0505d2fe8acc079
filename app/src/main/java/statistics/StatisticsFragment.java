/*
 * Shows the current plan's name, its start date and one row per exercise total. onCreateView
 * inflates the layout, builds a StatisticsPresenter over a model reading PrefsRepository, attaches
 * this view and asks the presenter to load. The fragment answers the StatisticsView methods with
 * the seconds prefix, the plan, the days and the rendering of the result.
 */
package statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppConstants;
import app.data.ExerciseRepository;
import app.db.DayRepository;
import app.model.ExerciseCategory;
import app.prefs.PrefsRepository;
import app.statistics.StatisticsModel;
import app.statistics.StatisticsPresenter;
import app.statistics.StatisticsPresenterContract;
import app.statistics.StatisticsView;

import greendao.database.Day;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

import pl.zenteno.android.fitwoman.R;

/**
 * Totals of each exercise of the current plan over its done days.
 */
public class StatisticsFragment extends Fragment implements StatisticsView {

    public View rootView;
    public StatisticsPresenterContract presenter;
    public TextView planText;
    public TextView startDateText;
    public LinearLayout statisticsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_statistics, container, false);
        planText = rootView.findViewById(R.id.tv_plan);
        startDateText = rootView.findViewById(R.id.tv_start_date);
        statisticsContainer = rootView.findViewById(R.id.ll_statistics);

        presenter = new StatisticsPresenter(new StatisticsModel(new PrefsRepository(requireContext())));
        // The view is attached before loadStatistics, so the presenter already has this view while
        // it loads.
        presenter.attach(this);
        presenter.loadStatistics();
        return rootView;
    }

    @Override
    public String secondsPrefix() {
        return getString(R.string.seconds_start_letters);
    }

    @Override
    public ExerciseCategory currentPlan() {
        // The plan id comes from the presenter, so this needs onCreateView to have set presenter
        // first.
        return ExerciseRepository.getInstance(requireContext()).getPlan(presenter.planId());
    }

    /**
     * The done days. Changing or restarting a plan removes every day, so these all belong to the
     * current plan since its start date.
     */
    @Override
    public List<Day> days() {
        List<Day> doneDays = new ArrayList<>();
        for (Day day : DayRepository.getAllDays(requireContext())) {
            // Only days with status 1 are kept; every other status is left out of the totals.
            if (day.getStatus() == 1) {
                doneDays.add(day);
            }
        }
        return doneDays;
    }

    @Override
    public void showStatistics(int planId, DateTime startDate, LinkedHashMap<String, String> exerciseStats, ArrayList<String> exerciseNames) {
        ExerciseCategory plan = ExerciseRepository.getInstance(requireContext()).getPlan(planId);
        // An unknown plan id shows an empty name instead of failing.
        planText.setText(getString(R.string.statistics_plan, plan != null ? plan.getName() : ""));
        startDateText.setText(getString(R.string.statistics_start_date, startDate.toString(AppConstants.dateLongFormatter)));
        // Clearing first means a second call replaces the rows instead of adding to them.
        statisticsContainer.removeAllViews();
        // Rows follow the order of exerciseNames, not the map, and each total is looked up by that
        // name.
        for (String name : exerciseNames) {
            View row = getLayoutInflater().inflate(R.layout.item_statistic, statisticsContainer, false);
            ((TextView) row.findViewById(R.id.tv_exercise)).setText(name);
            ((TextView) row.findViewById(R.id.tv_total)).setText(exerciseStats.get(name));
            statisticsContainer.addView(row);
        }
    }
}

/*
 * Binds exercise names to text-only list rows. Tapping a title maps its position to an
 * ExerciseSection, each covering the exercises from its firstPosition onward. It then starts
 * SelectedExercisesActivity with the section's body part and the exercise name, as the grid
 * adapter does.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.ExerciseSection;

import java.util.ArrayList;

import app.model.Exercise2;

import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitwoman.R;

import app.common.AppConstants;

public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.ExerciseListViewHolder> {
    public Context context;
    public ArrayList<Exercise2> exercises;
    /**
     * Sections whose firstPosition values are indices into exercises, one per body-part range.
     */
    public ArrayList<ExerciseSection> sections;

    public ExerciseListAdapter(Context context,
                               ArrayList<Exercise2> exercises,
                               ArrayList<ExerciseSection> sections) {
        this.context = context;
        this.exercises = exercises;
        this.sections = sections;
    }
    @Override
    public int getItemCount() {
        // One row per exercise; sections add no rows of their own.
        return exercises.size();
    }

    @Override
    public void onBindViewHolder(ExerciseListViewHolder holder, int position) {
        final Exercise2 exercise = exercises.get(position);
        holder.title.setText(exercise.name);
        // Only the title is clickable, and the lambda keeps the position from bind time for the
        // section lookup.
        holder.title.setOnClickListener(view -> onItemClick(position, exercise, view));
    }

    /**
     * Same lookup as the grid: each section runs from its firstPosition up to the next, the last
     * open-ended, so sections must be sorted. Nothing opens for an index before the first start.
     */
    private void onItemClick(int index, Exercise2 clickedExercise, View view) {
        // Loops until the first matching section, so an empty sections list opens nothing.
        for (int i = 0; i < sections.size(); i++) {
            ExerciseSection section = sections.get(i);
            if (i != sections.size() - 1) {
                ExerciseSection nextSection = sections.get(i + 1);
                if (index >= section.firstPosition && index < nextSection.firstPosition) {
                    startExerciseActivity(section, clickedExercise.name);
                    break;
                }
            } else {
                if (index >= section.firstPosition) {
                    startExerciseActivity(section, clickedExercise.name);
                    break;
                }
            }
        }
    }

    @Override
    public ExerciseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.list_item_exercise, parent, false);
        ExerciseListViewHolder viewHolder = new ExerciseListViewHolder(view);
        return viewHolder;
    }

    public final void startExerciseActivity(ExerciseSection section, String exerciseName) {
        Intent intent = new Intent(context, SelectedExercisesActivity.class);
        // areDayExercisesExtra is false; the exercise is opened by name within the section's body
        // part.
        intent.putExtra(AppConstants.areDayExercisesExtra, false);
        intent.putExtra(AppConstants.bodyPartIdExtra, section.bodyPartId);
        intent.putExtra(AppConstants.exerciseNameToOpenExtra, exerciseName);
        context.startActivity(intent);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; it caches the row's
     * title view.
     */
    public class ExerciseListViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ExerciseListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_exercise);
        }
    }
}

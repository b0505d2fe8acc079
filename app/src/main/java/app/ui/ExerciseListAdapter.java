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

/**
 * Text-only exercise list; clicks open the same activity as ExerciseGridAdapter.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.ExerciseListViewHolder> {
    public Context context;
    public ArrayList<Exercise2> exercises;
    public ArrayList<ExerciseSection> exerciseGroups;

    public ExerciseListAdapter(Context context,
                               ArrayList<Exercise2> exercises,
                               ArrayList<ExerciseSection> exerciseGroups) {
        this.context = context;
        this.exercises = exercises;
        this.exerciseGroups = exerciseGroups;
    }
    @Override
    public int getItemCount() {
        return exercises.size();
    }

    @Override
    public void onBindViewHolder(ExerciseListViewHolder holder, int position) {
        final Exercise2 exercise = exercises.get(position);
        holder.title.setText(exercise.name);
        // Only the title text is clickable, not the whole row.
        holder.title.setOnClickListener(view -> onItemClick(position, exercise, view));
    }

    /**
     * Same lookup as the grid: each group runs from its startIndex up to the next, the last
     * open-ended, so groups must be sorted. Nothing opens for an index before the first start.
     */
    private void onItemClick(int index, Exercise2 clickedExercise, View view) {
        for (int i = 0; i < exerciseGroups.size(); i++) {
            ExerciseSection exerciseGroup = exerciseGroups.get(i);
            if (i != exerciseGroups.size() - 1) {
                ExerciseSection nextExerciseGroup = exerciseGroups.get(i + 1);
                if (index >= exerciseGroup.firstPosition && index < nextExerciseGroup.firstPosition) {
                    startExerciseActivity(exerciseGroup, clickedExercise.name);
                    break;
                }
            } else {
                if (index >= exerciseGroup.firstPosition) {
                    startExerciseActivity(exerciseGroup, clickedExercise.name);
                    break;
                }
            }
        }
    }

    @Override
    public ExerciseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_exercise, parent, false);
        ExerciseListViewHolder viewHolder = new ExerciseListViewHolder(view);
        return viewHolder;
    }

    public final void startExerciseActivity(ExerciseSection exerciseGroup, String exerciseName) {
        Intent intent = new Intent(context, SelectedExercisesActivity.class);
        // areDayExercisesExtra is false; the exercise is opened by name within the group's body
        // part.
        intent.putExtra(AppConstants.areDayExercisesExtra, false);
        intent.putExtra(AppConstants.bodyPartIdExtra, exerciseGroup.bodyPartId);
        intent.putExtra(AppConstants.exerciseNameToOpenExtra, exerciseName);
        context.startActivity(intent);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ExerciseListViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ExerciseListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_exercise);
        }
    }
}

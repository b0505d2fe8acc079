package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import data.ExerciseGroup;

import java.util.ArrayList;

import model.Exercise2;

import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitwoman.R;

import app.common.AppConstants;

import y8.c_2;
import y8.d_2;

/**
 * Grid of exercise cards; a click opens SelectedExercisesActivity for the body part of the group
 * containing the card.
 */
public class ExerciseGridAdapter extends RecyclerView.g_2<ExerciseGridAdapter.ExerciseGridViewHolder> {
    public Context context;
    public ArrayList<Exercise2> exercises;
    public ArrayList<ExerciseGroup> exerciseGroups;
    public d_2 imageLoader;
    public c_2 imageOptions;

    public ExerciseGridAdapter(Context context, ArrayList<Exercise2> exercises,
                               ArrayList<ExerciseGroup> exerciseGroups) {
        this.context = context;
        this.exercises = exercises;
        this.exerciseGroups = exerciseGroups;
        initImageLoader();
    }

    public final void initImageLoader() {
        imageLoader = d_2.g();
        imageOptions = new c_2.b_2()
                .y(ImageScaleType.EXACTLY)
                .u();
    }

    @Override
    public int c() {
        return exercises.size();
    }

    @Override
    public void j(ExerciseGridViewHolder holder, int position) {
        final Exercise2 exercise = exercises.get(position);
        holder.title.setText(exercise.name);
        // Without images the ImageView is left as it was, so a recycled holder keeps its previous
        // image.
        if (exercise.images != null && !exercise.images.isEmpty()) {
            // Middle image: 5 images give index 2, and 4 also give 2, the later of the two
            // middles.
            int imgId = (int) Math.floor(exercise.images.size() / 2);
            // getIdentifier returns 0 for an unknown name, and that 0 goes into the URI unchanged.
            int exerciseImage = context.getResources().getIdentifier(exercise.images.get(imgId), "drawable",
                    context.getPackageName());
            imageLoader.d("drawable://" + exerciseImage, holder.image, imageOptions);
        }
        CardView cardView = ExerciseGridViewHolder.getCardView(holder);
        // position is captured at bind time.
        cardView.setOnClickListener(view -> onItemClick(position, exercise, view));
    }

    /**
     * Groups must be in ascending startIndex order; each owns indices up to the next group's
     * start, the last open-ended. Starts 0, 5, 12: index 7 is in the second, 20 in the third. An
     * index before the first start opens nothing.
     */
    private void onItemClick(int index, Exercise2 clickedExercise, View view) {
        for (int i = 0; i < exerciseGroups.size(); i++) {
            ExerciseGroup exerciseGroup = exerciseGroups.get(i);
            if (i != exerciseGroups.size() - 1) {
                ExerciseGroup nextExerciseGroup = exerciseGroups.get(i + 1);
                if (index >= exerciseGroup.startIndex && index < nextExerciseGroup.startIndex) {
                    startExerciseActivity(exerciseGroup, clickedExercise.name);
                    break;
                }
            } else {
                if (index >= exerciseGroup.startIndex) {
                    startExerciseActivity(exerciseGroup, clickedExercise.name);
                    break;
                }
            }
        }
    }

    @Override
    public ExerciseGridViewHolder l(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.grid_item_exercise, parent, false);
        ExerciseGridViewHolder viewHolder = new ExerciseGridViewHolder(view);
        return viewHolder;
    }

    /**
     * areDayExercisesExtra is false here; the activity gets the group's body part and the exercise
     * name to open.
     */
    public final void startExerciseActivity(ExerciseGroup exerciseGroup, String exerciseName) {
        Intent intent = new Intent(context, SelectedExercisesActivity.class);
        intent.putExtra(AppConstants.areDayExercisesExtra, false);
        intent.putExtra(AppConstants.bodyPartIdExtra, exerciseGroup.bodyPartId);
        intent.putExtra(AppConstants.exerciseNameToOpenExtra, exerciseName);
        context.startActivity(intent);
    }

    public static class ExerciseGridViewHolder extends RecyclerView.a0_2 {
        public ImageView image;
        public final TextView title;
        public CardView card;

        public ExerciseGridViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            image = itemView.findViewById(R.id.iv_exercise);
            card = itemView.findViewById(R.id.card_view);
        }

        public static CardView getCardView(ExerciseGridViewHolder holder) {
            return holder.card;
        }
    }
}

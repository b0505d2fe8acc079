/*
 * Binds exercises to cards with a title and an image loaded through the shared ImageLoader, using
 * options built once in initImageLoader. The exercises list and the sections list share one index
 * space: each section's firstPosition is an index into exercises. A click uses the card's bound
 * position to find its section.
 */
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

import app.data.ExerciseSection;

import java.util.ArrayList;

import app.model.Exercise2;

import pl.zenteno.android.fitman.activities.SelectedExercisesActivity;
import pl.zenteno.android.fitwoman.R;

import app.common.AppConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of exercise cards; a click opens SelectedExercisesActivity for the body part of the section
 * containing the card.
 */
public class ExerciseGridAdapter extends RecyclerView.Adapter<ExerciseGridAdapter.ExerciseGridViewHolder> {
    public Context context;
    /**
     * Indexed by adapter position; its size is the item count.
     */
    public ArrayList<Exercise2> exercises;
    /**
     * Sections whose firstPosition values split exercises into body-part ranges.
     */
    public ArrayList<ExerciseSection> sections;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    public ExerciseGridAdapter(Context context, ArrayList<Exercise2> exercises,
                               ArrayList<ExerciseSection> sections) {
        this.context = context;
        this.exercises = exercises;
        this.sections = sections;
        initImageLoader();
    }

    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // EXACTLY is the scale type for every image, and the same options object is reused on
        // every bind.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    @Override
    public void onBindViewHolder(ExerciseGridViewHolder holder, int position) {
        final Exercise2 exercise = exercises.get(position);
        holder.title.setText(exercise.name);
        // Without images the ImageView is cleared, so a recycled holder does not keep its previous
        // image.
        if (exercise.images != null && !exercise.images.isEmpty()) {
            // The middle image is shown at index size / 2, so 5 images give index 2 and 4 images
            // also give 2.
            int imageIndex = exercise.images.size() / 2;
            // Image entries are drawable names, resolved to a resource id within the app package.
            int imageResourceId = context.getResources().getIdentifier(exercise.images.get(imageIndex), "drawable",
                    context.getPackageName());
            imageLoader.displayImage("drawable://" + imageResourceId, holder.image, imageOptions);
        } else {
            imageLoader.displayImage(null, holder.image, imageOptions);
        }
        // The lambda keeps the position from bind time, and onItemClick uses it to pick the
        // section.
        holder.card.setOnClickListener(view -> onItemClick(position, exercise, view));
    }

    /**
     * Sections must be in ascending firstPosition order; each owns indices up to the next section's
     * start, the last open-ended. Starts 0, 5, 12: index 7 is in the second, 20 in the third. An
     * index before the first start opens nothing.
     */
    private void onItemClick(int index, Exercise2 clickedExercise, View view) {
        // Only the first matching section opens an activity; the clicked view is not used.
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
    public ExerciseGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.grid_item_exercise, parent, false);
        ExerciseGridViewHolder viewHolder = new ExerciseGridViewHolder(view);
        return viewHolder;
    }

    /**
     * areDayExercisesExtra is false here; the activity gets the section's body part and the exercise
     * name to open.
     */
    public final void startExerciseActivity(ExerciseSection section, String exerciseName) {
        Intent intent = new Intent(context, SelectedExercisesActivity.class);
        intent.putExtra(AppConstants.areDayExercisesExtra, false);
        intent.putExtra(AppConstants.bodyPartIdExtra, section.bodyPartId);
        intent.putExtra(AppConstants.exerciseNameToOpenExtra, exerciseName);
        context.startActivity(intent);
    }

    /**
     * Static holder caching the title, image and card views, looked up once per inflated item.
     */
    public static class ExerciseGridViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public final TextView title;
        public CardView card;

        public ExerciseGridViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            image = itemView.findViewById(R.id.iv_exercise);
            card = itemView.findViewById(R.id.card_view);
        }
    }
}

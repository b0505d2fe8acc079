/*
 * Shows one exercise of a training day as a page: its name, series count, repeats and one picture,
 * and a tap on the description area opens a dialog with the full text. newInstance stores the
 * exercise position, plan id and day number in the arguments. onCreate reads them, asks
 * ExerciseRepository for the plan and keeps the exercise list of the matching day group.
 * onCreateView then inflates the layout, binds views through findViews, fills them from the
 * exercise at position and hands the middle image to the shared ImageLoader. onCreate must run
 * first, so that exercises and the image loader are set when the view is built.
 */
package app.exercise.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.common.AppConstants;
import app.common.FitLog;

import java.util.ArrayList;
import java.util.List;

import app.data.ExerciseRepository;

import app.model.Exercise2;
import app.model.ExerciseGroup;

import pl.zenteno.android.fitwoman.R;

public class ExercisePagerFragment extends Fragment {
    /**
     * The three EXTRA keys carry the factory arguments through the fragment's Bundle and are
     * prefixed with AppConstants.appId; newInstance writes them and onCreate reads them back.
     */
    public static final String EXTRA_EXERCISE_POSITION = AppConstants.appId + "EXTRA_EXERCISE_POSITION";
    public static final String EXTRA_PLAN_ID = AppConstants.appId + "EXTRA_PLAN_ID";
    public static final String EXTRA_DAY_NUMBER = AppConstants.appId + "EXTRA_DAY_NUMBER";
    public static final String TAG = FitLog.buildTag("ExercisePagerFragment");
    public View rootView;
    public TextView exerciseView;
    public TextView seriesCountView;
    public TextView repeatsCountView;
    public TextView repeatsWordView;
    public ImageView imageView;
    public LinearLayout descriptionLayout;
    /**
     * Index into exercises of the exercise this page shows; onCreateView uses it without a bounds
     * check, so it must be below the size of the day's list.
     */
    public int position;
    public int planId;
    public int dayNumber;
    /**
     * Exercises of the first plan group whose day number equals dayNumber; it stays null when no
     * group matches.
     */
    public ArrayList<Exercise2> exercises;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    private void showDescriptionDialog(final Exercise2 exercise, View v)
    {
        final Dialog descriptionDialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, because Android refuses
        // window features once content has been set.
        descriptionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        descriptionDialog.setContentView(R.layout.dialog_exercise_description);
        TextView understandButton = descriptionDialog.findViewById(R.id.tv_understand);
        TextView contentTextView = descriptionDialog.findViewById(R.id.tv_content);
        contentTextView.setText(exercise.description);
        // The only way to close the dialog from its own layout is the "understand" text, which
        // dismisses it.
        understandButton.setOnClickListener(view -> descriptionDialog.dismiss());
        descriptionDialog.show();
    }

    public static ExercisePagerFragment newInstance(int position, int planId, int dayNumber)
    {
        ExercisePagerFragment fragment = new ExercisePagerFragment();
        // Values go into the arguments Bundle rather than fields, so they are still there when
        // Android re-creates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_EXERCISE_POSITION, position);
        bundle.putInt(EXTRA_PLAN_ID, planId);
        bundle.putInt(EXTRA_DAY_NUMBER, dayNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle args = getArguments();
        if(args != null)
        {
            // Missing keys fall back to position 0, plan 0 and day 1.
            this.position = args.getInt(EXTRA_EXERCISE_POSITION, 0);
            this.planId = args.getInt(EXTRA_PLAN_ID, 0);
            this.dayNumber = args.getInt(EXTRA_DAY_NUMBER, 1);
        }
        // Groups are scanned in list order and the first match wins, so a later group with the
        // same day number is never used.
        List<ExerciseGroup> exerciseGroups = ExerciseRepository.getInstance(getActivity()).getPlan(planId).getGroups();
        for (ExerciseGroup exerciseGroup : exerciseGroups) {
            if(exerciseGroup.getDayNumber() == this.dayNumber)
            {
                this.exercises = exerciseGroup.getExercises();
                break;
            }
        }
        // Done here rather than in onCreateView, so that imageLoader and imageOptions exist before
        // any image is requested.
        initImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_exercise_pager, container, false);
        this.rootView = rootView;
        findViews();
        final Exercise2 exercise = exercises.get(position);
        this.exerciseView.setText(exercise.name);

        String reps = exercise.repeats;
        // Timed exercises store the unit in the repeats text, for example "30 sec", so the
        // separate repeats word is hidden; a plain count such as "12" keeps it visible.
        if(reps.contains("sek") || reps.contains("sec"))
        {
            repeatsWordView.setVisibility(View.GONE);
        }
        this.repeatsCountView.setText(reps);
        this.seriesCountView.setText(String.valueOf(exercise.seriesCount));

        List<String> images = exercise.images;
        if(images != null && !images.isEmpty()) {
            // Picks the middle image. Integer division rounds down: 3 images give index 1, 4 give
            // index 2.
            int imageIndex = images.size() / 2;
            String imageName = images.get(imageIndex);
            int imageResourceId = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
            imageLoader.displayImage("drawable://" + imageResourceId, this.imageView, imageOptions);
        }
        // The listener captures this page's exercise, so the dialog always shows the text of the
        // exercise being displayed.
        this.descriptionLayout.setOnClickListener(view -> showDescriptionDialog(exercise, view));
        return rootView;
    }

    public final void initImageLoader() {
        // Every call returns the same shared loader; only the options object is new for each
        // fragment.
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public final void findViews() {
        this.exerciseView = this.rootView.findViewById(R.id.tv_exercise);
        this.repeatsCountView = this.rootView.findViewById(R.id.tv_repeats_count);
        this.repeatsWordView = this.rootView.findViewById(R.id.tv_repeats_word);
        this.seriesCountView = this.rootView.findViewById(R.id.tv_series_count);
        this.imageView = this.rootView.findViewById(R.id.iv_exercise);
        this.descriptionLayout = this.rootView.findViewById(R.id.ll_description);
    }
}

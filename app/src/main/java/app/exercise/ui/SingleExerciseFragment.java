/*
 * Shows the full detail of one exercise: title, description, equipment, body parts and a flipper
 * with all of its images and their page numbers. newInstance packs the lookup values into the
 * arguments. onCreate uses them to fetch the exercise either from a plan's training day or from a
 * body part's list, and onCreateView turns its fields into text and image pages. Equipment ids
 * become labels through AppConstants.equipmentLabels, and body part ids become names through
 * ExerciseRepository. exercise must be set in onCreate before onCreateView reads it.
 */
package app.exercise.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

import pl.zenteno.android.fitwoman.R;

public class SingleExerciseFragment extends Fragment {
    /**
     * The key text ends in EXTRA_EXERCISE_ID, but it stores the position of the exercise in its
     * list and not an id.
     */
    public static final String EXTRA_EXERCISE_INDEX = AppConstants.appId + "EXTRA_EXERCISE_ID";
    public static final String TAG = FitLog.buildTag("SingleExerciseFragment");

    public View rootView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView equipmentView;
    public TextView bodyPartsView;
    public ViewFlipper imagesFlipper;
    public Exercise2 exercise;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    /**
     * exerciseIndex indexes an exercise list. Pass trainingDayNumber -1 to index the body part's
     * list. Any other value indexes that day's group in the given plan.
     */
    public static SingleExerciseFragment newInstance(int exerciseIndex, int trainingPlanId, int trainingDayNumber, int bodyPartId)
    {
        Bundle args = new Bundle();
        args.putInt(EXTRA_EXERCISE_INDEX, exerciseIndex);
        args.putInt(AppConstants.selectedTrainingPlanIdKey, trainingPlanId);
        args.putInt(AppConstants.trainingDayNumberExtra, trainingDayNumber);
        args.putInt(AppConstants.bodyPartIdExtra, bodyPartId);
        SingleExerciseFragment fragment = new SingleExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so loadImages finds the loader ready.
        initImageLoader();

        // Absent keys read as 0, so a caller must pass -1 explicitly to get the body-part lookup.
        int exerciseIndex = getArguments().getInt(EXTRA_EXERCISE_INDEX);
        int dayNumber = getArguments().getInt(AppConstants.trainingDayNumberExtra);
        int bodyPartId = getArguments().getInt(AppConstants.bodyPartIdExtra);
        int planId =  getArguments().getInt(AppConstants.selectedTrainingPlanIdKey);

        if(dayNumber != -1) {
            // Takes the group for planId and dayNumber from the repository; exerciseIndex must lie
            // within that group's list.
            List<Exercise2> exercises = ExerciseRepository.getInstance(getActivity()).getExerciseGroup(planId, dayNumber).getExercises();
            exercise = exercises.get(exerciseIndex);
        } else {
            List<Exercise2> exercises = ExerciseRepository.getInstance(getActivity()).getExercisesForBodyPart(bodyPartId);
            exercise = exercises.get(exerciseIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_single_exercise, container, false);
        findViews();

        titleView.setText(exercise.name);
        // The description is trimmed, so leading or trailing blank lines in the data are not
        // shown.
        descriptionView.setText(exercise.description.trim());

        StringBuilder stringBuilder = new StringBuilder();
        // Each equipment id is mapped to a string resource id and then to its text, and the labels
        // are joined with newlines and no trailing newline: ids [3, 7] give "label3\nlabel7".
        for(int i = 0; i < exercise.equipment.size(); i ++)
        {
            Integer equipmentId = exercise.equipment.get(i);
            stringBuilder.append(getString(AppConstants.equipmentLabels.get(equipmentId)));
            if(i != exercise.equipment.size() - 1)
            {
                stringBuilder.append("\n");
            }
        }
        equipmentView.setText(stringBuilder.toString());

        ArrayList<Integer> bodyParts = exercise.bodyParts;
        StringBuilder bodyPartsStringBuilder = new StringBuilder();
        // A null or empty body-part list leaves the text empty instead of failing; body part ids
        // are turned into names joined by newlines in the same way as equipment.
        if(bodyParts != null && !bodyParts.isEmpty()) {
            for (int i = 0; i < bodyParts.size(); i++) {
                Integer bodyPartId = bodyParts.get(i);
                bodyPartsStringBuilder.append(ExerciseRepository.getInstance(getActivity()).getBodyPartName(bodyPartId));
                if (i != bodyParts.size() - 1) {
                    bodyPartsStringBuilder.append("\n");
                }
            }
        }
        bodyPartsView.setText(bodyPartsStringBuilder.toString());

        loadImages();

        return rootView;
    }

    public final void loadImages() {
        FitLog.logDebug(TAG, "exercise.images.size() is " + exercise.images.size());
        // One flipper page per image, in list order, each numbered from 1: two images give pages
        // labelled "1" and "2".
        for (int i = 0; i < exercise.images.size(); i++) {
            String imageName = exercise.images.get(i);
            View pageView = View.inflate(getActivity(), R.layout.item_image, null);
            ImageView imageView = pageView.findViewById(R.id.iv_exercise);
            TextView pageTextView = pageView.findViewById(R.id.tv_position);
            pageTextView.setText(String.valueOf(i+1));
            int imageResourceId = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
            this.imageLoader.displayImage("drawable://" + imageResourceId, imageView, imageOptions);
            imagesFlipper.addView(pageView);
        }
        // With one image or none there is nothing to flip between, so the in and out animations
        // are cleared.
        if(exercise.images.size() <= 1)
        {
            imagesFlipper.setInAnimation(null);
            imagesFlipper.setOutAnimation(null);
        }
    }

    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Each fragment builds its own options object, but every call returns the same shared
        // loader.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public final void findViews() {
        titleView = rootView.findViewById(R.id.tv_title);
        bodyPartsView = rootView.findViewById(R.id.tv_body_parts);
        equipmentView = rootView.findViewById(R.id.tv_equipment);
        descriptionView = rootView.findViewById(R.id.tv_description);
        imagesFlipper = rootView.findViewById(R.id.view_flipper_images);
    }

}

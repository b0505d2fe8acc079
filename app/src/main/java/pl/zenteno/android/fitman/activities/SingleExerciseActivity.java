/*
 * Shows one exercise found by the name in the intent: title, description, equipment and body
 * parts, an image flipper, and a collapsing toolbar with only an up arrow. onCreate reads the
 * exercise first and, when none is found, calls onBackPressed without setting any layout.
 * Otherwise the image loader is prepared before the layout and views, and the equipment and
 * body-part fields are parsed from JSON arrays of ids into newline-separated labels.
 * addExerciseImages and then setupToolbar finish the screen.
 */
package pl.zenteno.android.fitman.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import greendao.database.Exercise;
import greendao.database.Image;

import app.common.AppConstants;
import app.data.ExerciseRepository;
import app.db.ExerciseDbHelper;
import app.db.ImageDbHelper;

import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.fitwoman.R;

public class SingleExerciseActivity extends BaseActivity {

    public String exerciseName;
    public Exercise exercise;

    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;
    public TextView descriptionText;
    public ViewFlipper imagesFlipper;
    public TextView titleText;
    public TextView bodyPartsText;
    public TextView equipmentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExerciseFromIntent();

        if (exercise == null) {
            onBackPressed();
        } else {
            // imageLoader and displayOptions must exist before addExerciseImages uses them.
            initImageLoader();
            setContentView(R.layout.activity_single_exercise);
            findViews();

            titleText.setText(exercise.getName());
            descriptionText.setText(exercise.getDescription().trim());

            // Equipment is stored as a JSON array of ids, such as "[2,4]", which parses to [2, 4];
            // each id maps through equipmentLabels to a string resource, and the labels join with
            // newlines, none after the last.
            ArrayList<Integer> equipmentList = AppConstants.gson.fromJson(exercise.getEquipment(), new TypeToken<ArrayList<Integer>>() {
            }.getType());

            String equipmentString = "";
            for (int i = 0; i < equipmentList.size(); i++) {
                int equipmentId = equipmentList.get(i);
                equipmentString += getString(AppConstants.equipmentLabels.get(equipmentId));
                if (i != equipmentList.size() - 1) {
                    equipmentString += "\n";
                }
            }
            equipmentText.setText(equipmentString);

            String bodyParts = "";
            ArrayList<Integer> bodyPartList = AppConstants.gson.fromJson(exercise.getBodyParts(), new TypeToken<ArrayList<Integer>>() {
            }.getType());

            // A null or empty body-part list leaves the text empty; Gson's fromJson gives null for
            // null input.
            if (bodyPartList != null && !bodyPartList.isEmpty()) {
                for (int i = 0; i < bodyPartList.size(); i++) {
                    Integer bodyPartId = bodyPartList.get(i);
                    // Each body part name is looked up in ExerciseRepository by id.
                    bodyParts += ExerciseRepository.getInstance(getApplicationContext()).getBodyPartName(bodyPartId);

                    if (i != bodyPartList.size() - 1) {
                        bodyParts += "\n";
                    }
                }
            }
            bodyPartsText.setText(bodyParts);

            addExerciseImages();
            setupToolbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void addExerciseImages() {
        // Images belong to the exercise by its id and are added in the order returned.
        List<Image> images = ImageDbHelper.getImagesForExercise(getApplicationContext(), exercise.getId());
        for (int i = 0; i < images.size(); i++) {
            String imageRes = images.get(i).getName();
            View imageView = View.inflate(getApplicationContext(), R.layout.item_image, null);
            ImageView exerciseImage = imageView.findViewById(R.id.iv_exercise);
            TextView position = imageView.findViewById(R.id.tv_position);
            // Each image is labelled with its 1-based position.
            position.setText(String.valueOf(i + 1));
            // The image name is resolved to a drawable id by resource name in this package;
            // getIdentifier returns 0 when no drawable has that name.
            int drawableId = getResources().getIdentifier(imageRes, "drawable", getApplicationContext().getPackageName());
            imageLoader.displayImage("drawable://" + drawableId, exerciseImage, displayOptions);
            imagesFlipper.addView(imageView);
        }
        // With zero or one image there is nothing to flip to, so the in and out animations are
        // removed.
        if (images.size() <= 1) {
            imagesFlipper.setInAnimation(null);
            imagesFlipper.setOutAnimation(null);
        }
    }

    public final void setupToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // The collapsing title is transparent when expanded and set empty, so the name shows only
        // in tv_title.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_black));
        collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_black));
        collapsingToolbarLayout.setTitle("");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp_accent);
            actionBar.setTitle("");
        }
    }

    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // EXACTLY scales to the target size, and RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public final void findViews() {
        titleText = findViewById(R.id.tv_title);
        bodyPartsText = findViewById(R.id.tv_body_parts);
        equipmentText = findViewById(R.id.tv_equipment);
        descriptionText = findViewById(R.id.tv_description);
        imagesFlipper = findViewById(R.id.view_flipper_images);
    }

    /**
     * exerciseNameKey holds the exercise name. Without it, exerciseName and exercise stay null.
     */
    public final void readExerciseFromIntent() {
        if (getIntent().hasExtra(AppConstants.exerciseNameKey)) {
            exerciseName = getIntent().getStringExtra(AppConstants.exerciseNameKey);
        }

        if (exerciseName != null) {
            exercise = ExerciseDbHelper.getExerciseByName(getApplicationContext(), exerciseName);
        }
    }
}

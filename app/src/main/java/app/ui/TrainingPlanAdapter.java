/*
 * Shows the training plans as cards with an image, a name and a star, and the selected plan's card
 * also shows a progress bar and a percentage. The selected plan id, the reminder settings and the
 * stored days are read from default shared preferences and the repositories when the adapter is
 * built. Tapping a card opens the plan's detail screen, while tapping the star of another plan
 * asks for confirmation and then switches plans. A switch restarts the plan data, resets and
 * reschedules the days, reloads the date range, saves the new choice and start date, and rebinds
 * the list.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import greendao.database.Day;

import java.util.ArrayList;
import java.util.List;

import app.common.AppConstants;
import app.common.AppUtils;
import app.exercise.ui.PlanFragment;

import app.model.ExerciseCategory;

import app.db.DatabaseHelper;
import app.db.DayRepository;
import app.db.PlanRestarter;

import app.data.ExerciseRepository;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import pl.zenteno.android.fitman.activities.PlanDetailsActivity;
import pl.zenteno.android.fitwoman.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrainingPlanAdapter extends RecyclerView.Adapter<TrainingPlanAdapter.PlanViewHolder> {

  public PlanFragment fragment;
  public RecyclerView recyclerView;
  public ImageLoader imageLoader;
  public DisplayImageOptions imageOptions;
  public SharedPreferences prefs;
  /**
   * The reminder offset is taken from AppConstants.intervalOffsets at the position saved in
   * preferences, and the first entry is used when nothing is saved.
   */
  public long reminderTimeMillis;
  /**
   * Id of the plan with the filled star. The constructor replaces it from preferences, with 0 as
   * the default when nothing is stored.
   */
  public int selectedPlanId = -1;
  public boolean remindersEnabled;
  /**
   * First and last stored day, cut to midnight. Together they bound the range passed to
   * DayRepository.getProgress.
   */
  public DateTime startDate;
  public DateTime endDate;

  public ArrayList<ExerciseCategory> plans;
  public List<Day> days;

  public final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // All cards share this listener, so the tapped card's position is looked up from its view at
      // click time.
      int itemPosition = recyclerView.getChildAdapterPosition(view);
      int planId = plans.get(itemPosition).getId();
      Intent showPlanDetailsIntent =
          new Intent(fragment.getContext(), PlanDetailsActivity.class);
      showPlanDetailsIntent.putExtra(AppConstants.planIdExtra, planId);
      // Started through the fragment with request code 400, so the fragment receives the result.
      fragment.startActivityForResult(showPlanDetailsIntent, 400);
    }
  };

  public TrainingPlanAdapter(PlanFragment fragment, RecyclerView recyclerView) {
    this.fragment = fragment;
    this.recyclerView = recyclerView;
    initImageOptions();
    prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
    selectedPlanId = prefs.getInt(AppConstants.selectedTrainingPlanIdKey, 0);
    remindersEnabled = prefs.getBoolean(AppConstants.remindersOnKey, true);
    int reminderTimeOffsetPos = prefs.getInt(AppConstants.selectedReminderTimePositionKey, 0);
    reminderTimeMillis = AppConstants.intervalOffsets.get(reminderTimeOffsetPos);
    plans = ExerciseRepository.getInstance(fragment.getContext()).getTrainingPlans();
    days = DayRepository.getAllDays(fragment.getContext());

    // With no stored days, endDate is today at midnight and startDate stays null.
    endDate = DateTime.now().withTimeAtStartOfDay();
    if (days != null && !days.isEmpty()) {
      // The days come by date, so endDate is taken from the last entry and startDate from the
      // first. Both are cut to midnight so progress is counted in whole calendar days.
      Day lastDay = days.get(days.size() - 1);
      Day firstDay = days.get(0);
      if (lastDay != null) {
        endDate = new DateTime(lastDay.getDate()).withTimeAtStartOfDay();
        startDate = new DateTime(firstDay.getDate()).withTimeAtStartOfDay();
      }
    }
  }

  @Override
  public void onBindViewHolder(final PlanViewHolder holder, int position) {
    final ExerciseCategory exerciseCategory = plans.get(position);
    // Resolves the plan's image name to a drawable id in this package at bind time, then loads it
    // through the image loader's drawable scheme.
    int imgId =
        fragment.getResources().getIdentifier(exerciseCategory.getImageName(), "drawable",
            fragment.getContext().getPackageName());
    imageLoader.displayImage("drawable://" + imgId, holder.planImage, imageOptions);
    holder.planName.setText(exerciseCategory.getName());
    if (exerciseCategory.getId() == selectedPlanId) {
      holder.selectionIcon.setImageResource(R.drawable.ic_star_24dp_accent);
      holder.progressContainer.setVisibility(View.VISIBLE);
      // The bar's maximum is the total day count, and its progress is the value getProgress
      // returns for the start and end dates.
      holder.progressBar.setMax((int) DayRepository.getDayCount(fragment.getContext()));
      holder.progressBar.setProgress(DayRepository.getProgress(fragment.getContext(), startDate, endDate));
      // The multiplication comes before the integer division so small ratios survive. For example,
      // 7 of 28 days gives 7*100/28 = 25%, whereas 7/28*100 would give 0. No stored day gives 0%.
      holder.progressText.setText((days.isEmpty() ? 0 : holder.progressBar.getProgress() * 100 / days.size()) + "%");
    } else {
      holder.selectionIcon.setImageResource(R.drawable.ic_star_border_28dp_black_disabled);
      holder.progressContainer.setVisibility(View.GONE);
    }
    // The star and the card have separate listeners, so tapping the star picks a plan while
    // tapping elsewhere on the card opens its details.
    holder.selectionIcon.setOnClickListener(view -> onPlanClicked(exerciseCategory, view));
  }

  private void onPlanClicked(ExerciseCategory exerciseCategory, View view) {
    // Choosing the plan that is already selected only shows a short message, and nothing changes.
    if (exerciseCategory.getId() == selectedPlanId) {
      Snackbar
          .make(view, R.string.this_is_your_plan, Snackbar.LENGTH_SHORT)
          .setAction("Action", null).show();
    } else {
      showChangePlanDialog(exerciseCategory);
    }
  }

  @Override
  public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_training_plan, parent, false);
    cv.setOnClickListener(itemClickListener);
    return new PlanViewHolder(cv);
  }

  @Override
  public int getItemCount() {
    return plans.size();
  }

  public class PlanViewHolder extends RecyclerView.ViewHolder {
    public TextView planName;
    public ImageView planImage;
    public ImageView selectionIcon;
    public ProgressBar progressBar;
    public TextView progressText;
    public LinearLayout progressContainer;

    public PlanViewHolder(View itemView) {
      super(itemView);
      planName = itemView.findViewById(R.id.tv_plan_type);
      progressText = itemView.findViewById(R.id.tv_progress);
      planImage = itemView.findViewById(R.id.iv_plan);
      selectionIcon = itemView.findViewById(R.id.iv_selection_status);
      progressContainer = itemView.findViewById(R.id.ll_progress_bar);
      progressBar = itemView.findViewById(R.id.progress_bar);
    }
  }

  public final void initImageOptions() {
    imageLoader = ImageLoader.getInstance();
    // Images are cached neither in memory nor on disk, and a failed load falls back to a fixed
    // drawable. NONE_SAFE leaves images unscaled unless they are too large to display.
    imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(false)
        .showImageOnFail(R.drawable.img_easy)
        .imageScaleType(ImageScaleType.NONE_SAFE)
        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
  }

  public final void showChangePlanDialog(final ExerciseCategory exerciseCategory) {
    final Dialog dialog = new Dialog(fragment.getContext());

    // requestFeature must come before setContentView, so the title is removed first.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    // Reuses the intro dialog layout, and its two buttons are relabelled as change and cancel
    // below.
    dialog.setContentView(R.layout.dialog_intro);

    TextView understand = dialog.findViewById(R.id.tv_understand);
    TextView openCalendar = dialog.findViewById(R.id.tv_open_calendar);
    TextView content = dialog.findViewById(R.id.tv_content);
    content.setText(fragment.getString(R.string.sure_to_change_plan_start) + " " + exerciseCategory.getName() + "? " +
        fragment.getString(R.string.sure_to_change_plan_end));
    understand.setText(R.string.change_plan_caps);
    openCalendar.setText(R.string.cancel_caps);
    understand.setOnClickListener(view -> confirmPlanChange(exerciseCategory, dialog, view));
    openCalendar.setOnClickListener(view -> dismissDialog(dialog, view));

    dialog.show();
  }

  public static void dismissDialog(Dialog dialog, View view) {
    dialog.dismiss();
  }

  private void confirmPlanChange(ExerciseCategory exerciseCategory, Dialog dialog, View view) {
    // The new id is set first because rescheduleDays below reads selectedPlanId.
    selectedPlanId = exerciseCategory.getId();

    if (remindersEnabled) {
      // Alarms are rescheduled with false as the second argument before the plan data is reset.
      // They are rescheduled again, with reminders on, after the new plan is saved.
      AppUtils.rescheduleAlarms(fragment.getContext(), false, reminderTimeMillis);
    }
    // The days are reread only after restart, reset and rescheduleDays have run, so the list and
    // the date range below belong to the new plan.
    new PlanRestarter(DatabaseHelper.getInstance(fragment.getContext())).restart();
    DayRepository.resetDays(fragment.getContext());
    AppUtils.rescheduleDays(fragment.getContext(), selectedPlanId, false);
    // The new plan's days and date range, read as the constructor reads them, for the rebind below.
    days = DayRepository.getAllDays(fragment.getContext());
    endDate = new DateTime(days.get(days.size() - 1).getDate()).withTimeAtStartOfDay();
    startDate = new DateTime(days.get(0).getDate()).withTimeAtStartOfDay();

    // Saves the new plan id, sets the start date to today in the compact format, and overwrites
    // the stored last-notification day id with a fixed value.
    prefs.edit()
        .putInt(AppConstants.selectedTrainingPlanIdKey, selectedPlanId)
        .putString(AppConstants.startDateKey, LocalDate.now().toString(AppConstants.dateCompactFormatter))
        .putLong(AppConstants.lastNotificationDayIdKey, -2L)
        .apply();
    if (remindersEnabled) {
      AppUtils.rescheduleAlarms(fragment.getContext(), remindersEnabled, reminderTimeMillis);
    }
    // Rebinding moves the filled star and the progress view to the newly chosen card.
    notifyDataSetChanged();
    dialog.dismiss();
  }
}

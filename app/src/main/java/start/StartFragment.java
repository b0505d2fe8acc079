/*
 * Loads the training days, resets and reschedules the plan when the last training day has passed
 * or no next day is found, and then shows the next day's date, name, number icon and exercise
 * pager. The fields trainingDays, closestTrainingDay, lastTrainingDate, level and
 * daysUntilTraining are shared between the background load, the lifecycle callbacks and the click
 * handlers, and the methods that write them synchronize on the fragment. onCreate has to inject
 * before onCreateView, and onCreateView has to load preferences and bind views before any
 * configuration runs. A start tap opens TrainingPlayerActivity only when the next training is
 * today; otherwise it shows a dialog.
 */
package start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.CirclePageIndicator;

import greendao.database.Day;

import analytics.Analytics;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.db.DatabaseHelper;
import app.db.DayRepository;
import app.db.PlanRestarter;
import app.di.AppComponent;
import app.events.StartCalendarEvent;
import app.model.TrainingProgress;
import app.presenter.StartPresenter;
import app.presenter.StartView;
import app.ui.PlanPagerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.TrainingPlayerActivity;
import pl.zenteno.android.fitman.analytics.TrackingEvent;
import pl.zenteno.android.fitman.root.App;
import pl.zenteno.android.fitwoman.R;

/**
 * Start screen for the next training day. Data is loaded on an AsyncTask and the views are
 * configured in onPostExecute.
 */
public class StartFragment extends Fragment implements StartView {

    public static final String TAG = FitLog.buildTag("StartFragment");

    public StartPresenter presenter;

    //所有的訓練日
    public List<Day> trainingDays;
    //以當前日期計算下次訓練
    public Day closestTrainingDay;
    //最後訓練日
    public DateTime lastTrainingDate;
    //訓練基礎等級
    public int level;

    /**
     * Set in loadPreferences from the default SharedPreferences. refreshData and
     * updateStartButtonIcon write through it, so they need onCreateView to have run first.
     */
    public SharedPreferences preferences;
    /**
     * Comes from the stored start date or, if none is stored, the current time. refreshData
     * replaces it with the start of today and saves it.
     */
    public DateTime startDate;
    //訓練與當前日期差距
    public int daysUntilTraining = -1;
    /**
     * Holds the last page chosen in the exercise pager, as reported by onPageSelected.
     */
    public int selectedPage;
    public View rootView;
    public FloatingActionButton startButton;
    public TextView whenTrainingText;
    public TextView whatTrainingText;
    public ImageView dayNumberImage;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    /**
     * Taken from AppConstants.intervalOffsets at the stored position and passed on to
     * AppUtils.rescheduleAlarms.
     */
    public long reminderDelay;
    public boolean reminderEnabled;
    /**
     * Set by onActivityResult and consumed in onResume, so the views are reconfigured only while
     * the fragment is added.
     */
    public boolean needsRefresh = false;

    /**
     * Starts a full load every time the activity is created, so the views are configured on each
     * recreation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FitLog.logDebug(TAG, "onActivityCreated");

        //初始化訓練日
        if(getContext() != null) {
            //預設需要確認是否需要排程
            new LoadTrainingDataTask().execute();
        }else{
            FitLog.logError(TAG, "onActivityCreated context == null");
        }
    }

    /**
     * Neither requestCode nor resultCode is checked, so any activity returning to this fragment
     * re-reads the next training day.
     */
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        FitLog.logDebug(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        //重新取得訓練日
        //確認訓練日是否存在
        closestTrainingDay = DayRepository.getClosestTrainingDay(getContext(), lastTrainingDate);

        //若無訓練日找，則需要重新取得訓練日
        if(closestTrainingDay == null){
            // Rebuilds the whole plan and also sets closestTrainingDay again from the new
            // schedule.
            refreshData();
        }

        //資料變更，後續需要重新顯示資料
        needsRefresh = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FitLog.logDebug(TAG, "onConfigurationChanged");

        //重新取得訓練日
        if(getContext() != null) {
            // Runs the same background load as onActivityCreated, so the views are configured
            // again after the change.
            new LoadTrainingDataTask().execute();
        }else{
            FitLog.logError(TAG, "onActivityCreated context == null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which calls presenter.attachView.
        AppComponent.builder()
                .appComponent(App.from(getActivity()).getAppComponent())
                .build()
                .inject(this);
    }

    //最早期創建畫面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FitLog.logDebug(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_start, container, false);

        //載入偏好設定
        loadPreferences();
        //綁定畫面元件
        bindViews();
        //將本身交給presenter
        presenter.attachView(this);

        startButton.setOnClickListener(this::onStartClick);
        // Starts at -123 until the pager reports a selected page.
        selectedPage = -123;

        return rootView;
    }


    @Override
    public void onResume() {
        FitLog.logDebug(TAG, "onResume");
        super.onResume();

        //若資料需要重新顯示則更新資料
        if(needsRefresh && isAdded()){
            configureClosestTrainingView();
            needsRefresh = false;
        }
    }

    /**
     * Takes the menu item at index 2 of the navigation view and selects it. The cast means the
     * fragment must be hosted by MainActivity.
     */
    private void openCalendarTab(View v) {
        //Get Menu
        MenuItem item = ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(2);
        ((MainActivity) getActivity()).onNavigationItemSelected(item);
    }

    /**
     * Handler for the too-soon dialog button. It posts a StartCalendarEvent on the default
     * EventBus instead of navigating directly.
     */
    public static void onCheckCalendarClicked(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new StartCalendarEvent());
    }


    /**
     * Reads daysUntilTraining, which only buildTrainingCountText sets. Until the views are
     * configured it keeps its initial -1, so a tap then shows the too-soon dialog. Every path
     * through the zero-days branch ends in launchTrainingPlayer. The first-day path goes through
     * startTraining and does not track TRAINING_START.
     */
    private synchronized void onStartClick(final View v) {
        //若非訓練日則顯示訊息告知
        if(daysUntilTraining == 0) {
            //確認訓練日是否存在
            if(closestTrainingDay == null || trainingDays == null || trainingDays.isEmpty()) {
                Analytics.trackEvent(requireContext(), TrackingEvent.TRAINING_START);
                launchTrainingPlayer();
            }else{
                // Compares by reference (==), not equals, so this holds only when both values are
                // the same Day object.
                if (closestTrainingDay == trainingDays.get(0)) {
                    //第一天訓練
                    startTraining();
                } else {
                    //非第一天訓練
                    Analytics.trackEvent(requireContext(), TrackingEvent.TRAINING_START);
                    launchTrainingPlayer();
                }
            }
        }else{
            // Covers both future days and negative values, meaning a training date that has
            // already passed.
            AppUtils.showAlertDialog((AppCompatActivity) getActivity(), R.string.attention, R.string.too_soon_for_training,
                    R.string.check_calendar_caps, R.string.understand_caps,
                    StartFragment::onCheckCalendarClicked);
        }
    }

    /**
     * Only dismisses the dialog; the view argument exists so the method fits the click-listener
     * lambda.
     */
    public static void dismissDialog(final Dialog dialog, final View v) {
        dialog.dismiss();
    }

    private void openCalendarFromDialog(final Dialog dialog, final View v) {
        dialog.dismiss();
        ((MainActivity) getActivity()).navigateTo(R.id.menu_calendar, true);
    }

    /**
     * Takes no arguments, so the fragment's state comes entirely from preferences and the
     * database.
     */
    public static StartFragment newInstance() {
        return new StartFragment();
    }

    //更新開始按紐圖式
    public final void updateStartButtonIcon() {
        // Needs daysUntilTraining to be current, which is why configureClosestTrainingView builds
        // the count text before calling this.
        FitLog.logDebug(TAG, "checkIfProgressIsDone");

        //訓練日為null或訓練日期非現在確無訓練進度
        if(closestTrainingDay == null || daysUntilTraining != 0 || getContext() == null){
            FitLog.logDebug(TAG, "checkIfProgressIsDone else closestTrainingDay == null");
            startButton.setImageResource(R.drawable.trening_white_24dp);
            preferences.edit().putString(AppConstants.todaysTrainingProgressKey, null).apply();
            return;
        }
        //取得訓練進度
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String progressStr = sp.getString(AppConstants.todaysTrainingProgressKey, null);

        //無訓練進度
        if(progressStr == null) {
            FitLog.logDebug(TAG, "checkIfProgressIsDone else progressStr == null");
            startButton.setImageResource(R.drawable.trening_white_24dp);
            return;
        }

        //有訓練進度
        FitLog.logDebug(TAG, "checkIfProgressIsDone progressStr != null");
        // The stored progress is JSON parsed with the shared Gson instance. It counts as today's
        // only if both its date and its day id match closestTrainingDay.
        final TrainingProgress progress = AppConstants.gson.fromJson(progressStr, TrainingProgress.class);
        //判斷訓練日與訓練進度是否吻合
        if(closestTrainingDay.getDate() != null &&
           new DateTime(closestTrainingDay.getDate()).isEqual(progress.getDate()) &&
           closestTrainingDay.getId().equals(progress.getDayId())){
            //現在訓練日有訓練進度
            startButton.setImageResource(R.drawable.ic_pause_24dp);
            FitLog.logDebug(TAG, "checkIfProgressIsDone closestTrainingDay.getDate()).isEqual");
        }else{
            //現在訓練日無訓練進度
            FitLog.logDebug(TAG, "checkIfProgressIsDone else !closestTrainingDay.getDate()).isEqual");
            // Progress that belongs to another day is cleared, and that day is reset through
            // PlanRestarter at the current level.
            startButton.setImageResource(R.drawable.trening_white_24dp);
            sp.edit().putString(AppConstants.todaysTrainingProgressKey, null).apply();
            new PlanRestarter(DatabaseHelper.getInstance(requireContext())).resetDay(level, progress.getDayId());
        }
    }

    /**
     * Rebuilds the plan from today. Level is clamped to at most 2, so 3 becomes 2 and 0 stays 0.
     * It then resets all days, reschedules them and saves the level and start date.
     * hasPassedLastTrainingDay runs before getClosestTrainingDay because it sets the
     * lastTrainingDate that the lookup takes. It is called from doInBackground as well as from the
     * main thread.
     */
    public final void refreshData() {
        //選擇基礎訓練表等級，限制2,超過從頭開始
        level = level > 2 ? 2 : level;
        //取消已設定的提醒
        if(reminderEnabled) {
            AppUtils.rescheduleAlarms(getContext(), false, reminderDelay);
        }
        //重設訓練計畫
        new PlanRestarter(DatabaseHelper.getInstance(getContext())).resetAllDays();

        //重設訓練日
        DayRepository.resetDays(getActivity());
        //新建日期排程表
        AppUtils.rescheduleDays(getActivity(), level, true);
        //基礎日期即為現在時間
        startDate = DateTime.now().withTimeAtStartOfDay();
        //儲存資訊，確認第幾個訓練表
        preferences.edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, level)
                .putLong(AppConstants.lastNotificationDayIdKey, -2)
                .putString(AppConstants.startDateKey, startDate.toString(AppConstants.dateCompactFormatter))
                .apply();

        //重取訓練日
        trainingDays = DayRepository.getTrainingDays(getActivity());
        //判斷是否過最後訓練日(可以重新初始化的)
        hasPassedLastTrainingDay();
        //下次訓練日
        closestTrainingDay = DayRepository.getClosestTrainingDay(getContext(), lastTrainingDate);
        // Alarms are registered again only after the new schedule exists, so they follow the
        // rebuilt days.
        if(reminderEnabled) {
            AppUtils.rescheduleAlarms(getActivity(), reminderEnabled, reminderDelay);
        }


    }

    //配置最有可能的訓練日UI顯示
    public final synchronized void configureClosestTrainingView() {
        //最近訓練日存在
        if (closestTrainingDay != null) {
            // buildTrainingCountText must run before updateStartButtonIcon, because it sets the
            // daysUntilTraining that the icon check reads.
            FitLog.logDebug(TAG, "configureClosestTrainingView closestTrainingDay != null");

            //距離下次訓練時間
            whenTrainingText.setText(buildTrainingCountText());
            //顯示最貼近的訓練表排程設定名稱
            whatTrainingText.setText(AppUtils.getTrainingName(getContext(), level, closestTrainingDay.getTrainingDayNumber()));
            //顯示訓練日編號圖示
            dayNumberImage.setImageResource(AppUtils.trainingDayDrawable(closestTrainingDay.getTrainingDayNumber()));
            //切換至calendar tab
            rootView.findViewById(R.id.iv_calendar).setOnClickListener((v) -> openCalendarTab(v));
            //獲取調片檢視
            viewPager.setAdapter(new PlanPagerAdapter(getChildFragmentManager(), getContext(), level, closestTrainingDay.getTrainingDayNumber()));
            // Each configuration adds another listener to the same pager. Every listener only
            // stores the selected position.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageSelected(int pos) {
                    selectedPage = pos;
                }
            });
            // The indicator is bound after the adapter is set, so it reflects the new page count.
            pageIndicator.setViewPager(viewPager);
            updateStartButtonIcon();
        //訓練日不存在
        }else {
            // With no next day, the plan is rebuilt on the calling thread and the intro dialog is
            // shown. The views are not filled in during this call.
            FitLog.logDebug(TAG, "configureClosestTrainingView closestTrainingDay == null");

            //訓練等級限制2，超過訓練從頭開始(包含訓練日)
            refreshData();
            showIntroDialog();
        }
    }

    /**
     * Counts whole days from the start of today to the day's date. For example, a date two days
     * ahead gives 2 and yesterday gives -1.
     */
    public final int daysUntilTraining() {
        if(closestTrainingDay != null){
            //相隔多少天
            return Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), new DateTime(closestTrainingDay.getDate())).getDays();
        }
        // No training day gives 0, the same value as a training today.
        return 0;
    }

    /**
     * The count is stored before any string lookup. If getString throws, for example while the
     * fragment is detached, daysUntilTraining is still updated and the text is empty.
     */
    public final String buildTrainingCountText() {
        try {
            //現在與訓練日差距
            daysUntilTraining = daysUntilTraining();
            if(daysUntilTraining == 0) {
                return getString(R.string.training_is_today);
            } else {
                // For example, 3 gives the training_in_days text, then 3, then the unit returned
                // by AppUtils.getDayUnit for 3.
                return getString(R.string.training_in_days) + " " + daysUntilTraining + " " + AppUtils.getDayUnit(getActivity(), daysUntilTraining);
            }
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * Requires rootView to be inflated, so it is called only from onCreateView after inflation.
     */
    public final void bindViews() {
        startButton = rootView.findViewById(R.id.fab_start_training);
        whenTrainingText = rootView.findViewById(R.id.tv_when_training);
        whatTrainingText = rootView.findViewById(R.id.tv_what_training);
        dayNumberImage = rootView.findViewById(R.id.iv_training_day_number);
        viewPager = rootView.findViewById(R.id.vp_exercises);
        pageIndicator = rootView.findViewById(R.id.page_indicator);
    }

    /**
     * Defaults when nothing is stored: level 0, reminders on, and the first reminder offset.
     */
    public final void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String startDateString = preferences.getString(AppConstants.startDateKey, null);
        if(startDateString != null) {
            // A stored date is parsed at the start of that day. A missing one falls back to the
            // current time without truncation.
            startDate = LocalDate.parse(startDateString, AppConstants.dateCompactFormatter).toDateTimeAtStartOfDay();
        }else{
            startDate = DateTime.now();
        }
        level = preferences.getInt(AppConstants.selectedTrainingPlanIdKey, 0);
        reminderEnabled = preferences.getBoolean(AppConstants.remindersOnKey, true);
        int reminderDelayPos = preferences.getInt(AppConstants.selectedReminderTimePositionKey, 0);
        reminderDelay = AppConstants.intervalOffsets.get(reminderDelayPos);
    }


    
    //判斷是否實超訓練日
    public final boolean hasPassedLastTrainingDay() {
        // Also sets lastTrainingDate. Returns true only when today is strictly after the last
        // training day's date. For example, a last day of yesterday gives true and a last day of
        // today gives false.
        if(trainingDays != null && !trainingDays.isEmpty()){
            // Takes the final element as the last training day, so the result depends on the order
            // returned by getTrainingDays.
            Day lastTrainingDay = trainingDays.get(trainingDays.size() - 1);
            if(lastTrainingDay != null) {
                lastTrainingDate = new DateTime(lastTrainingDay.getDate()).withTimeAtStartOfDay();
                //今天已在最後訓練日之後
                return !DateTime.now().withTimeAtStartOfDay().isBefore(lastTrainingDate) &&
                        !DateTime.now().withTimeAtStartOfDay().isEqual(lastTrainingDate);
            }
        }
        // In this case lastTrainingDate keeps its previous value, possibly null, which
        // getClosestTrainingDay then receives.
        return false;
    }

    public final void showIntroDialog() {
        // Any exception, such as a missing context or a host that is not MainActivity, is
        // swallowed and no dialog appears.
        try {
            final Dialog dialog = new Dialog(requireContext(), R.style.AppCompatAlertDialogStyle);
            // requestFeature has to precede setContentView, or Android throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            //點擊對話框外部時不關閉
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_intro);

            //關閉對話框
            final TextView understandButton = dialog.findViewById(R.id.tv_understand);
            //開啟行事曆分頁
            final TextView openCalendarButton = dialog.findViewById(R.id.tv_open_calendar);
            //顯示應用程式運作行為
            final TextView welcomeTextView = dialog.findViewById(R.id.tv_content);

            // The plan name comes from MainActivity for the current, possibly clamped, level.
            String planName = ((MainActivity) getActivity()).getPlanName(level);
            welcomeTextView.setText(getString(R.string.intro_selected_training_start) + " " + planName + " " + getString(R.string.intro_selected_training_end));
            understandButton.setOnClickListener((v) -> dismissDialog(dialog, v));
            openCalendarButton.setOnClickListener((v) -> openCalendarFromDialog(dialog, v));

            dialog.show();
        }catch(Exception e) {
            // 無法顯示對話框時略過
        }
    }

    /**
     * Goes straight to launchTrainingPlayer, with no analytics call.
     */
    public final void startTraining() {
        //開始訓練
        launchTrainingPlayer();
    }

    /**
     * The extras carry the day number, the plan level and the day id of closestTrainingDay.
     */
    public final void launchTrainingPlayer() {
        // Reads closestTrainingDay, so without a training day nothing is opened.
        if (closestTrainingDay == null) return;
        Intent intent = new Intent(getActivity(), TrainingPlayerActivity.class);
        intent.putExtra(AppConstants.trainingDayNumberExtra, closestTrainingDay.getTrainingDayNumber());
        intent.putExtra(AppConstants.planIdExtra, level);
        intent.putExtra(AppConstants.thisTrainingDayIdExtra, closestTrainingDay.getId());
        // The result comes back through onActivityResult, which re-reads the next day and marks
        // the views for refresh.
        startActivityForResult(intent, 100);
    }


    /**
     * An inner class, so it can read and write the fragment's fields and lock on the fragment.
     */
    public class LoadTrainingDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // Held while the fields are read and written here, so onActivityResult and a start tap
            // on the main thread wait for the whole load, and the plan is reset only once.
            synchronized (StartFragment.this) {
                //取得訓練日
                trainingDays = DayRepository.getTrainingDays(getContext());
                //當前時間已經超出訓練日需要重新排施排程
                if(hasPassedLastTrainingDay()){
                    refreshData();
                }
                //需要再次確認下次訓練日
                try {
                    // requireContext throws once the fragment is detached. The catch below keeps
                    // the task running to onPostExecute, which then skips configuration.
                    closestTrainingDay = DayRepository.getClosestTrainingDay(requireContext(), lastTrainingDate);
                    //訓練日為null
                    if(closestTrainingDay == null){
                        refreshData();
                    }
                } catch (Exception e) {
                    // A failure here leaves closestTrainingDay unchanged, and
                    // configureClosestTrainingView then handles it, including a null value.
                    e.printStackTrace();
                }
            }
            return null;
        }

        //UI setup
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached while the task ran, so views are configured only
            // while it is still added.
            if(isAdded()){
                // Runs on the main thread, so the view setters and the intro dialog are safe to
                // call from here.
                configureClosestTrainingView();
            }
        }
    }
}

/*
 * Shows how much data the device used over a chosen date range, as a total with an animated
 * counter and progress bar above a per-app list. onCreate registers the view-model observers and
 * then requests the first launch date. When that date arrives, the views are set up and, if usage
 * access is granted, a default range is fetched. Fetch results come back as Loading, Success or
 * Error states that switch between the shimmer placeholder, the counter, the list and the empty
 * text. The date button opens a range picker; a confirmed pick is cut to whole days, written on
 * the button and fetched the same way.
 */
package com.ixnebex.speedtesttv.ui.datausage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.datausage.DataUsageAdapter;
import app.datausage.DataUsageViewModel;
import app.speedtest.model.AppDataUsage;
import app.speedtest.model.DataUsageAll;
import app.system.AppLog;
import app.system.CsvFormat;
import app.system.DateUtils;
import app.system.PermissionHelper;
import app.system.ScreenUtils;
import app.views.ViewIds;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.ixnebex.speedtesttv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import util.Resource;

public final class DataUsageActivity extends AppCompatActivity {

   
    /**
     * Caches each view id found by findCachedView, so each view is looked up only once; nothing in
     * this class clears it.
     */
    public Map<Integer, View> viewCache=new LinkedHashMap();
    private DataUsageViewModel viewModel;
    private DataUsageAdapter adapter;
    /**
     * Locale date-only format; normalizeRange formats and re-parses through it to drop the time of
     * day.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance();
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM, yyyy");
    /**
     * Null until the view model's first-launch-date observer fires; computeStartDate and
     * applyDefaultRange read it, so they may only run after that.
     */
    private Date firstLaunchDate;
    /**
     * Last range confirmed in the picker, in raw picker milliseconds, handed back as the picker's
     * initial selection; null until the first confirm.
     */
    private Pair<Long, Long> selectedRange;

    static {
        new DataUsageActivity.Companion(null);
    }

    /**
     * Counts the number shown from 0 up to the size's number part over 2 seconds and fills the
     * progress bar in proportion. The number part must parse as a float, and the caller only calls
     * this when it is above zero.
     */
    private final  void animateUsageValue( kotlin.Pair<String, String> sizeParts) {
        float total = Float.parseFloat(sizeParts.getFirst());
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, total);
        valueAnimator.setDuration(2000L);
        valueAnimator.addUpdateListener(animation -> {
            ((TextView) this.findCachedView(ViewIds.usageValueText)).setText(CsvFormat.formatDecimal(Double.parseDouble(animation.getAnimatedValue().toString()), 2));
            // Percentage of the way to the total, e.g. an animated value of 6.25 towards 12.5
            // gives 50.
            float progress = Float.parseFloat(animation.getAnimatedValue().toString()) * 100 / total;
            ((ProgressBar) this.findCachedView(ViewIds.usageProgress)).setProgress((int) progress);
        });

        // On end the bar is pinned at 100 and the text is set to the size string as given,
        // replacing the last animated value.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ProgressBar) findCachedView(ViewIds.usageProgress)).setProgress(100);
                TextView tvCount = (TextView) findCachedView(ViewIds.usageValueText);
                tvCount.setText(String.format(sizeParts.getFirst(), 2));
            }
        });

        valueAnimator.start();
    }

    /**
     * Fills the list and empty text, logs the total and the sum of the per-app totals, then sets
     * the unit and either animates the number or shows a zero state.
     */
    private final  void showDataUsage(DataUsageAll data) {
        if (adapter != null) {
            adapter.setItems(data.getAppDataUsages());
        }

        kotlin.Pair<String, String> totalSize = CsvFormat.toSizeParts(data.getTotalDataUsage().getTotalBytes());
        // Empty text and list are switched as opposites, so exactly one of them is shown.
        setEmptyVisible(data.getAppDataUsages().isEmpty());
        setListVisible(!data.getAppDataUsages().isEmpty());

        AppLog.log("DataUsageActivity", "displayDataUsage() Total - " + totalSize.getFirst() + " " + totalSize.getSecond());
        
        // This per-app sum feeds only the log line below.
        long appByteSum = 0;
        for (AppDataUsage app : data.getAppDataUsages()){
            appByteSum +=  app.getDataUsage().getTotalBytes();
        }
        AppLog.log ("DataUsageActivity", "displayDataUsage() Apps - " +  CsvFormat.formatBytes(appByteSum));
        

        // A zero total skips the animation, whose progress step divides by the total.
        if (Double.parseDouble(totalSize.getFirst()) > 0) {
            ((TextView) findCachedView(ViewIds.usageUnitText)).setText(totalSize.getSecond());
            this.animateUsageValue(totalSize);
        } else {
            ((TextView) findCachedView(ViewIds.usageUnitText)).setText(getString(R.string.byte_str));
            ((ProgressBar) findCachedView(ViewIds.usageProgress)).setProgress(100);
            ((TextView) findCachedView(ViewIds.usageValueText)).setText("0.00");
        }
    }
    
    /**
     * Days can be picked only from computeStartDate onwards and before the end of the month; the
     * calendar opens at the start date's month and its last month is bounded by now.
     */
    private final CalendarConstraints buildDatePickerConstraints() {
        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        ArrayList<CalendarConstraints.DateValidator> validators = new ArrayList<>();
        
        Date startDate = computeStartDate();
        Date endDate = DateUtils.INSTANCE.getEndOfMonth();
        validators.add(DateValidatorPointForward.from(startDate.getTime()));
        validators.add(DateValidatorPointBackward.before(endDate.getTime()));

        long openAt = DateUtils.INSTANCE.getFirstDayOfMonthMillis(startDate);
        Date now = DateUtils.INSTANCE.getNow();
        
        constraintsBuilder.setOpenAt(openAt);
        constraintsBuilder.setEnd(now.getTime());
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(validators));

        return constraintsBuilder.build();
    }

    /**
     * The later of the first day of the month three months back and the first launch date, so an
     * app first launched within that window never offers days before its first launch. Needs
     * firstLaunchDate to be set.
     */
    private final Date computeStartDate() {
        Date windowStart = DateUtils.INSTANCE.getFirstDayOfMonth(DateUtils.INSTANCE.subtractMonths(new Date(), 3));
        return ComparisonsKt.maxOf(windowStart, this.firstLaunchDate);
    }

    private final  void setupAdapter() {
        DataUsageAdapter dataUsageAdapter = new DataUsageAdapter();
        this.adapter = dataUsageAdapter;
        ((RecyclerView) findCachedView(ViewIds.appUsageList)).setAdapter(dataUsageAdapter);
    }

    /**
     * Runs each time the first-launch-date observer fires, so every emission makes a new adapter
     * and a new button listener.
     */
    private final  void initViews() {
        ((TextView) findCachedView(ViewIds.usageValueText)).setText("0");
        ((TextView) findCachedView(ViewIds.usageUnitText)).setText("Byte");
        setupAdapter();
        setListVisible(false);
        
        ((AppCompatButton) findCachedView(ViewIds.dateRangeButton)).setOnClickListener( view ->{
            // The raw pick is kept for reopening the picker; only the normalized copy is fetched.
            showDateRangePicker(selectedRange, it -> {
                selectedRange = it;
                applySelectedRange(normalizeRange(it));
                return Unit.INSTANCE;
            });
        });

    }


    private final boolean hasUsageAccess() {
        return PermissionHelper.isUsageStatsAllowed(this);
    }

    /**
     * Default range runs from the later of DateUtils.getEndOfFirstDay() and the first launch date
     * to the end of the month.
     */
    private final  void applyDefaultRange() {
        long defaultStart = Math.max(DateUtils.INSTANCE.getEndOfFirstDay().getTime(), this.firstLaunchDate.getTime());
        long defaultEnd = DateUtils.INSTANCE.getEndOfMonth().getTime();
        applySelectedRange(normalizeRange(new Pair(Long.valueOf(defaultStart), Long.valueOf(defaultEnd))));
    }

    /**
     * Formatting then parsing with the date-only format cuts each end to midnight of its local
     * day, e.g. 14:30 becomes 00:00; the end is then moved to the end of that day so the whole
     * last day is covered.
     */
    private final Pair<Date, Date> normalizeRange(Pair<Long, Long> pickerRange) {
        try {
            Date start = dateFormat.parse(dateFormat.format(new Date(pickerRange.first)));
            Date end = dateFormat.parse(dateFormat.format(new Date(pickerRange.second)));
            Date endOfDay = DateUtils.INSTANCE.toEndOfDay(end);
            return new Pair(start, endOfDay);
        } catch (Throwable thrown) {
            // parse throws the checked ParseException; rethrowUnchecked passes it on unwrapped
            // without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    @SuppressLint({"SetTextI18n"})
    private final  void applySelectedRange(Pair<Date, Date> range) {
        // Without usage access only a toast is shown, and the label and fetch are skipped.
        if (!hasUsageAccess()) {
            CsvFormat.showToast(this, R.string.please_enable_usage_access);
        }else {
            updateDateLabel(range);
            // Below API level M a toast replaces the fetch, though the label has already been
            // updated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.viewModel.fetchDataUsage(range);
            } else {
                CsvFormat.showToast(this, R.string.unable_to_show_data_usage);
            }
        }
    }

    /**
     * A single day shows one full date, a whole month shows the month and year, and anything else
     * shows both full dates joined by a dash.
     */
    private final  void updateDateLabel(Pair<Date, Date> range) {
        String dateText;
        if (DateUtils.INSTANCE.isSameDay(range.first, range.second)) {
            dateText = fullDateFormat.format(range.first);
        } else if (DateUtils.INSTANCE.isWholeMonth(range.first, range.second)) {
            dateText = monthYearFormat.format(range.first);
        } else {
            dateText = fullDateFormat.format(range.first) + " - " + fullDateFormat.format(range.second);
        }
        ((AppCompatButton) findCachedView(ViewIds.dateRangeButton)).setText(dateText);
    }

    /**
     * Loading drives the shimmer from its own flag, while both Success and Error end loading
     * before they show the data or a toast.
     */
    private final  void observeViewModel() {
        this.viewModel.getUsageResult().observe(this, state -> {
            if (state instanceof Resource.Success) {
                setLoading(false);
                showDataUsage((DataUsageAll) ((Resource.Success) state).getData());
            } else if (state instanceof Resource.Error) {
                setLoading(false);
                CsvFormat.showToast(this, R.string.failed_to_load_data_usage);
            } else if (state instanceof Resource.Loading) {
                setLoading(((Resource.Loading) state).getLoading());
            }
        });

        
        // This emission starts the screen: it stores the date that the picker bounds and the
        // default range depend on, then builds the views.
        this.viewModel.getFirstLaunchDate().observe(this, date -> {
            firstLaunchDate = date;
            initViews();
            if (hasUsageAccess()) {
                applyDefaultRange();
            } else {
                CsvFormat.showToast(this, R.string.please_enable_usage_access);
            }
        });
    }

    /**
     * Hiding fades the shimmer to alpha 0 over 500 ms instead of removing it, so it stays in the
     * layout.
     */
    private final  void setShimmerVisible(boolean visible) {
        if (visible) {
            ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).setAlpha(1.0F);
            ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).startShimmer();
        } else {
            ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).stopShimmer();
            ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).animate().alpha(0.0F).setDuration(500);
        }
    }

    /**
     * Showing fades the list in over 500 ms; hiding is instant and scrolls back to the top, so the
     * next results start at the first row.
     */
    private final   void setListVisible( boolean visible) {
        if (visible) {
            ((RecyclerView) findCachedView(ViewIds.appUsageList)).animate().alpha(1.0F).setDuration(500);
        } else {
            ((RecyclerView) findCachedView(ViewIds.appUsageList)).setAlpha(0.0F);
            ((RecyclerView) findCachedView(ViewIds.appUsageList)).scrollToPosition(0);
        }
    }

    /**
     * A confirm with either end missing shows a toast and leaves the stored range unchanged; a
     * null callback is skipped.
     */
    private final  void showDateRangePicker( Pair<Long, Long> selectedRange,  Function1<? super Pair<Long, Long>, Unit> onConfirm) {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker().setCalendarConstraints(buildDatePickerConstraints()).setSelection(selectedRange).setTheme(R.style.ThemeOverlay_MaterialComponents_MaterialCalendar);
        MaterialDatePicker<Pair<Long, Long>> datePicker = builder.build();

        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public final void onPositiveButtonClick( Pair<Long, Long> it) {
                
                if (it.first != null && it.second != null) {
                    if (onConfirm != null) {
                        onConfirm.invoke(it);
                    }
                } else {
                    CsvFormat.showToast(DataUsageActivity.this,  R.string.please_select_date_range);
                }
            }
        });
        datePicker.show(getSupportFragmentManager(), "");
    }

    /**
     * While loading, the list, empty text and counter are hidden and the shimmer runs; when
     * loading ends, only the counter comes back, and showDataUsage decides the list and empty
     * text.
     */
    private final  void setLoading(boolean loading) {
        if (loading) {
            setListVisible(false);
            setEmptyVisible(false);
        }
        setProgressVisible(!loading);
        setShimmerVisible(loading);
    }

    private final  void setEmptyVisible( boolean visible) {
        if (visible) {
            ((TextView) findCachedView(ViewIds.emptyText)).setVisibility(View.VISIBLE);
        }else {
            ((TextView) findCachedView(ViewIds.emptyText)).setVisibility(View.GONE);

        }
    }

    private final  void setProgressVisible( boolean visible) {
        ((ProgressBar) findCachedView(ViewIds.usageProgress)).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findCachedView(ViewIds.usageValueText)).setVisibility(visible ? View.VISIBLE : View.GONE);
        ((TextView) findCachedView(ViewIds.usageUnitText)).setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding also blanks the number, unit and bar, so the next result starts from an empty
        // counter.
        if (!visible) {
            ((TextView) findCachedView(ViewIds.usageValueText)).setText("");
            ((TextView) findCachedView(ViewIds.usageUnitText)).setText("");
            ((ProgressBar) findCachedView(ViewIds.usageProgress)).setProgress(0);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ScreenUtils.INSTANCE.enableFullScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView( R.layout.activity_data_usage);
        this.viewModel = new ViewModelProvider(this).get(DataUsageViewModel.class);
        // Observers are registered before the fetch so that its result is seen.
        observeViewModel();
        this.viewModel.fetchFirstLaunchDate();
    }

    /**
     * A missing id returns null and is not cached, so it is looked up again on the next call;
     * callers cast and use the result directly, so each id must exist in the layout.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View found = findViewById(id);
            if (found == null) {
                return null;
            }
            viewCache.put(id, found);
            return found;
        }
        return view;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

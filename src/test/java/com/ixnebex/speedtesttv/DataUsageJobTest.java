/*
 * Robolectric tests of the usage-access screen, the data-usage screen and DataUsageSaveWorker.
 * They run against apps installed on the shadow package manager, traffic recorded through
 * ShadowNetstatsServiceManager and usage-stats AppOps modes set on the shadow AppOpsManager. The
 * first test checks the hand-over once access is granted. The second traces totals and per-app
 * rows for this month, last month and an empty day. The third checks the CSV rows the worker
 * writes for yesterday, written once across two runs.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.ixnebex.speedtesttv.background.DataUsageSaveWorker;
import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageActivity;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.system.DateUtils;
import prefs.AppPreferences;

/** Usage-access screen, data-usage screen and the daily data-usage save. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageJobTest {

    static final long HOUR = 3_600_000L;
    static final long KB = 1024;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        TvHost.newProcess();
        // Clears recorded traffic before each test, so each one sees only the usage it adds.
        ShadowNetstatsServiceManager.clearUsage();
    }

    @Test
    public void usageAccessScreenHandsOverOnceAccessIsGranted() {
        // MODE_DEFAULT counts as no usage access, so the screen stays and shows its steps.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityController<DataUsageSettingsActivity> controller =
                Robolectric.buildActivity(DataUsageSettingsActivity.class).setup();
        Activity screen = controller.get();
        assertEquals(app.getString(R.string.data_usage_settings_steps),
                ((TextView) screen.findViewById(R.id.steps_tv)).getText().toString());

        screen.findViewById(R.id.open_settings_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // checkActivities(true) makes Robolectric require a started activity to resolve; with no
        // settings app installed the second click fails and the screen shows a toast instead.
        shadowOf(app).checkActivities(true); // no settings app to open
        screen.findViewById(R.id.open_settings_btn).performClick();
        assertEquals(app.getString(R.string.unable_to_open_setting), ShadowToast.getTextOfLatestToast());

        // Resuming without access keeps the screen open. Once MODE_ALLOWED is set, the next resume
        // starts DataUsageActivity and finishes this screen.
        controller.pause().resume();
        assertFalse(screen.isFinishing());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertEquals(DataUsageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dataUsageScreenListsAppsWithTrafficAndTheTotalForARange() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Calendar month = Calendar.getInstance();
        month.setTime(DateUtils.INSTANCE.getFirstDayOfMonth(new Date()));
        Calendar lastMonth = (Calendar) month.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // Puts the first launch at the start of last month, which the later pick of last month
        // relies on.
        AppPreferences.prefs(app).edit().putLong("first_launch", lastMonth.getTimeInMillis()).commit();
        install("com.example.alpha", "Alpha", 10101);
        install("com.example.beta", "Beta", 10102);
        install("com.example.gamma", "Gamma", 10103);
        long now = month.getTimeInMillis() + 60_000;
        // Alpha has 1536 + 512 = 2048 KB, shown as 2.00 MB, and Beta has 768 KB. Uid -5 adds 200 +
        // 56 = 256 KB, listed as Tethering. The total is 2048 + 768 + 256 = 3072 KB, shown as 3.00
        // MB.
        ShadowNetstatsServiceManager.addWifiUsage(10101, now, 1536 * KB, 512 * KB);
        ShadowNetstatsServiceManager.addWifiUsage(10102, now, 768 * KB, 0);
        ShadowNetstatsServiceManager.addWifiUsage(-5, now, 200 * KB, 56 * KB);
        // Beta's 1000 + 24 = 1024 bytes last month show as 1.00 KB once that month is picked.
        ShadowNetstatsServiceManager.addWifiUsage(10102, lastMonth.getTimeInMillis() + HOUR, 1000, 24);

        AppCompatActivity screen = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        TextView unit = screen.findViewById(R.id.usage_unit_tv);
        // Totals arrive from background work, so the checks wait until the unit text reads MB.
        await(() -> "MB".contentEquals(unit.getText()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Gamma has no traffic and gets no row.
        assertShown(screen, new SimpleDateFormat("MMM, yyyy").format(month.getTime()), "3.00",
                "Alpha 2.00 MB", "Beta 768.00 KB", "Tethering 256.00 KB");

        Date start = lastMonth.getTime();
        // Picking last month from its first to its last day leaves only Beta's 1024 bytes.
        lastMonth.set(Calendar.DAY_OF_MONTH, lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        pick(screen, start, lastMonth.getTime());
        await(() -> "KB".contentEquals(unit.getText()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertShown(screen, new SimpleDateFormat("MMM, yyyy").format(start), "1.00", "Beta 1.00 KB");

        // 36 hours after the month's start is noon on its second day, which has no traffic, so the
        // total is 0.00 bytes and the empty text shows.
        Date quietDay = new Date(start.getTime() + 36 * HOUR);
        pick(screen, quietDay, quietDay);
        await(() -> "Byte".contentEquals(unit.getText()));
        assertShown(screen, new SimpleDateFormat("MMM dd, yyyy").format(quietDay), "0.00");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_tv).getVisibility());

        // With access revoked the pick is refused with a toast, and the label and total stay at
        // the quiet day's.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        pick(screen, start, start);
        assertEquals(app.getString(R.string.please_enable_usage_access), ShadowToast.getTextOfLatestToast());
        assertShown(screen, new SimpleDateFormat("MMM dd, yyyy").format(quietDay), "0.00");
    }

    @Test
    public void workerWritesTheDaysCsvRowsOnce() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dayFormat.format(new Date(System.currentTimeMillis() - 24 * HOUR));
        // date is yesterday in the default zone's format and day is that date's parsed start in
        // milliseconds; every input below is placed relative to it.
        long day = dayFormat.parse(date).getTime();
        AppPreferences.prefs(app).edit().putLong("first_launch", day + HOUR).commit();
        install("com.example.alpha", "Alpha", 10101);
        // Yesterday's 1000 + 24 = 1024 bytes for Alpha appear as its row and again as
        // total_data_usage; the 5000 bytes at day + 24 h fall on today and are not written.
        ShadowNetstatsServiceManager.addWifiUsage(10101, day + 2 * HOUR, 1000, 24);
        ShadowNetstatsServiceManager.addWifiUsage(10101, day + 24 * HOUR, 5000, 0); // today: not finished
        // A single foreground record for Alpha, 60000 ms in front and last used at day + 3 h,
        // becomes its app_usage.csv row.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.alpha").setFirstTimeStamp(day + 2 * HOUR)
                        .setLastTimeStamp(day + 3 * HOUR).setTotalTimeInForeground(60_000).setLastTimeUsed(day + 3 * HOUR)
                        .build());

        // Two runs that still leave one row per item show that a day already written is not
        // appended again.
        for (int run = 0; run < 2; run++) {
            OneTimeWorkRequest request = OneTimeWorkRequest.from(DataUsageSaveWorker.class);
            workManager.enqueue(request);
            await(() -> isSucceeded(workManager, request));
        }
        // Each file starts with a header line and has no newline after its last row.
        assertEquals("date,app_id,app_name,usage\n" + date + ",com.example.alpha,Alpha,1024\n"
                + date + ",total_data_usage,total_data_usage,1024", read("data_usage.csv"));
        assertEquals("date,app_id,app_name,app_usage,last_used\n" + date + ",com.example.alpha,Alpha,60000,"
                + (day + 3 * HOUR), read("app_usage.csv"));
    }

    private static boolean isSucceeded(WorkManager workManager, OneTimeWorkRequest request) {
        try {
            // Blocks on the work-info future; a failure to get it is wrapped in an unchecked
            // exception so the check can run inside await's condition.
            return workManager.getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String read(String name) throws Exception {
        // Both CSV files are read from the usage folder under the app's files directory.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "usage/" + name).toPath()));
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats mode for this app's own uid and package; the tests switch it
        // between DEFAULT, ALLOWED and IGNORED.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** An installed app holding INTERNET. */
    static void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Traffic added with addWifiUsage is recorded under this uid, which ties it to the app's
        // name.
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Picks a range as a user would: opens the picker, types both days in its text mode, confirms. */
    private static void pick(AppCompatActivity screen, Date start, Date end) {
        // Opens the range picker, switches it to text input through its header toggle, types both
        // dates, then confirms; idling after each step lets the dialog apply it.
        screen.findViewById(R.id.date_range_btn).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken to be the picker dialog.
        View picker = ((DialogFragment) shown.get(shown.size() - 1)).requireDialog().getWindow().getDecorView();
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        ShadowLooper.idleMainLooper();
        // Dates are typed in the default locale's short date pattern with all whitespace removed.
        SimpleDateFormat format = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.SHORT, Locale.getDefault())).toLocalizedPattern().replaceAll("\\s+", ""));
        ((TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_range_start))
                .getEditText().setText(format.format(start));
        ((TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_range_end))
                .getEditText().setText(format.format(end));
        ShadowLooper.idleMainLooper();
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertShown(Activity screen, String label, String total, String... rows) {
        assertEquals(label, ((TextView) screen.findViewById(R.id.date_range_btn)).getText().toString());
        assertEquals(total, ((TextView) screen.findViewById(R.id.usage_value_tv)).getText().toString());
        ViewGroup list = screen.findViewById(R.id.app_usage_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as its name, a space and its usage text, and the list must equal the
            // given rows in order and count.
            shown.add(((TextView) row.findViewById(R.id.app_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_usage_tv)).getText());
        }
        assertEquals(List.of(rows), shown);
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms of looper time and 50 ms of real sleep, about 50 seconds,
        // before the final assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

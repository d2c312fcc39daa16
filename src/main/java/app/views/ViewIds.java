/*
 * Gathers resource ids of the speed-test and results screens, the report row, the data-usage
 * screen and its permission screen under one class. Each constant holds the R.id value of one
 * view, and callers read the ids from here.
 */
package app.views;

import com.ixnebex.speedtesttv.R;

/** View ids the screens and adapters look up through this holder. */
public final class ViewIds {
    // speed-test and results screens
    public static final int dataUsageLayout = R.id.layout_show_data_usage;
    public static final int ottImage = R.id.iv_show_data_usage;
    public static final int settingsImage = R.id.settings_iv;

    // row_report_data
    public static final int textDateOrCount = R.id.text_date_or_count;
    public static final int textIsp = R.id.text_isp;
    public static final int textDownload = R.id.text_download;
    public static final int textUpload = R.id.text_upload;
    public static final int textFocusLabel = R.id.text_focus_label;
    public static final int textFocusCaption = R.id.text_focus_caption;

    // activity_data_usage
    public static final int usageValueText = R.id.usage_value_tv;
    public static final int usageUnitText = R.id.usage_unit_tv;
    public static final int usageProgress = R.id.usage_progress;
    public static final int appUsageList = R.id.app_usage_list;
    public static final int dateRangeButton = R.id.date_range_btn;
    public static final int shimmerLayout = R.id.shimmer_layout;
    public static final int emptyText = R.id.empty_tv;

    // activity_data_usage_permission_settings
    public static final int stepsText = R.id.steps_tv;
    public static final int openSettingsButton = R.id.open_settings_btn;

    /**
     * Only static fields are held, and the private constructor prevents instances.
     */
    private ViewIds() {
    }
}

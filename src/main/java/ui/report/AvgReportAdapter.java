/*
 * RecyclerView adapter that shows a list of ReportData rows: a date or a count, the ISP, and
 * download and upload speeds. onCreateViewHolder inflates the row layout, keeps the parent's
 * context for color lookups and attaches a focus listener that recolors the row's labels.
 * onBindViewHolder fills the fields from the list entry at the given position. setData swaps in a
 * new list and redraws every row.
 */
package ui.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.speedtest.model.ReportData;
import app.system.AppLog;
import app.system.CsvFormat;

import com.ixnebex.speedtesttv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.views.ViewIds;

public final class AvgReportAdapter extends RecyclerView.Adapter<AvgReportAdapter.ReportViewHolder> {

    /**
     * Pattern is day-month-two-digit year, then 12-hour time with an AM/PM marker.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy,hh:mm a");

    public Context context;
    private List<ReportData> reportData;
    /**
     * Value 2 switches the first column from date to count.
     */
    private final int reportType;

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }

    public AvgReportAdapter(List<ReportData> listReportData, int reportType) {
        this.reportData = listReportData;
        this.reportType = reportType;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Throws an uninitialized-property exception when no context has been stored yet;
     * onCreateViewHolder stores it before any row exists.
     */
    public final Context getContext() {
        Context context = this.context;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.log("AvgReportAdapter", "onCreateViewHolder()");
        // Stores the context so resolveColor can look up colors later, when focus changes.
        setContext(parent.getContext());

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_data, parent, false);
        final ReportViewHolder holder = new ReportViewHolder(view);
        // Gaining focus paints all six labels in the highlight color, and losing it paints them
        // white.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> applyTextColors(v, hasFocus));
        return holder;
    }

    private void applyTextColors(View itemView, boolean hasFocus) {
        ((TextView) itemView.findViewById(ViewIds.textDateOrCount)).setTextColor(resolveColor(hasFocus));
        ((TextView) itemView.findViewById(ViewIds.textIsp)).setTextColor(resolveColor(hasFocus));
        ((TextView) itemView.findViewById(ViewIds.textDownload)).setTextColor(resolveColor(hasFocus));
        ((TextView) itemView.findViewById(ViewIds.textUpload)).setTextColor(resolveColor(hasFocus));
        ((TextView) itemView.findViewById(ViewIds.textFocusLabel)).setTextColor(resolveColor(hasFocus));
        ((TextView) itemView.findViewById(ViewIds.textFocusCaption)).setTextColor(resolveColor(hasFocus));
    }

    /**
     * Reads the context on each call, so it depends on onCreateViewHolder having run first.
     */
    private int resolveColor(boolean hasFocus) {
        if (hasFocus) {
            return ContextCompat.getColor(this.getContext(), R.color.report_header_icon);
        }
        return ContextCompat.getColor(this.getContext(), R.color.white);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // Any failure while binding, such as a position outside the list, is logged and swallowed.
        // Fields that were not reached keep the values the recycled row showed before.
        try {
            ReportData item = reportData.get(position);
            AppLog.log("AvgReportAdapter", "onBindViewHolder(" + position + ") - " + item);

            // Report type 2 shows the count, and a null count shows "0". Any other type shows the
            // date.
            if (reportType == 2) {
                // Show count value
                TextView textView = holder.itemView.findViewById(ViewIds.textDateOrCount);
                Integer count = item.getCount();
                // Unboxing is guarded because getCount may return null.
                textView.setText(String.valueOf(count != null ? count.intValue() : 0));
            } else {
                // Show formatted date
                Long date = item.getDate();
                // When the date is null, the field is cleared, so a recycled row shows no old date.
                TextView dateView = holder.itemView.findViewById(ViewIds.textDateOrCount);
                if (date != null) {
                    dateView.setText(dateFormat.format(new Date(date)));
                } else {
                    dateView.setText("");
                }
            }

            ((TextView) holder.itemView.findViewById(ViewIds.textIsp)).setText(item.getIsp());

            ((TextView) holder.itemView.findViewById(ViewIds.textDownload)).setText(
                    CsvFormat.formatDecimal(item.getDlSpeed(), 1));

            ((TextView) holder.itemView.findViewById(ViewIds.textUpload)).setText(
                    CsvFormat.formatDecimal(item.getUlSpeed(), 1));

        } catch (Exception ex) {
            AppLog.log("AvgReportAdapter", "onBindViewHolder() - " + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list setData stored last.
        return reportData.size();
    }

    /**
     * Replaces the list reference rather than copying entries, so later changes to the caller's
     * list show up on the next bind.
     */
    public final void setData(List<ReportData> list) {
        reportData = list;
        // Redraws every row because no finer change information is given.
        notifyDataSetChanged();
    }

    public final class ReportViewHolder extends RecyclerView.ViewHolder {
        public ReportViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows either the test history or the per-ISP averages in one list, chosen by the report_type
 * extra. Any value other than 2, including a missing extra, gives the history. The repository is
 * read on the IO dispatcher inside lifecycleScope, so the work is cancelled with the activity. The
 * adapter receives the report type as well as the rows.
 */
package com.ixnebex.speedtesttv.ui.report

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixnebex.speedtesttv.R
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.report.AvgReportAdapter

// Report screen: "report_type" 1 lists MY RESULT (test history), 2 MY AVERAGE (per-ISP averages).
class ReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // A missing extra defaults to 1, the history.
        val reportType = intent.getIntExtra(REPORT_TYPE, REPORT_MY_RESULT)
        val titleRes = if (reportType == REPORT_MY_AVERAGE) {
            R.string.report_my_average
        } else {
            R.string.report_my_result
        }
        findViewById<TextView>(R.id.report_title_tv).setText(titleRes)
        lifecycleScope.launch {
            // The database is read off the main thread; the list is shown back on it.
            val reports = withContext(Dispatchers.IO) {
                val repository = CommonRepository.getInstance(applicationContext)
                if (reportType == REPORT_MY_AVERAGE) {
                    repository.getIspStatistics()
                } else {
                    repository.getHistory()
                }
            }
            val reportList = findViewById<RecyclerView>(R.id.report_list)
            // The adapter is set only after loading, so the list stays empty until the rows
            // arrive.
            reportList.adapter = AvgReportAdapter(reports, reportType)
        }
    }

    companion object {
        private const val REPORT_TYPE = "report_type"
        private const val REPORT_MY_RESULT = 1
        private const val REPORT_MY_AVERAGE = 2
    }
}

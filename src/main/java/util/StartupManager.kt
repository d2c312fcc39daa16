package util

import android.content.Context
import app.system.RepositoryFactory
import com.ixnebex.speedtesttv.repo.CommonRepository
import logfile.LogFileManager

/**
 * Start-up work of the app process.
 */
class StartupManager private constructor(private val context: Context) {

    companion object : RepositoryFactory<StartupManager, Context>(::StartupManager) {
        /**
         * 1 MiB: 1024 * 1024 = 1,048,576 bytes.
         */
        private const val MAX_LOG_BYTES = 1024 * 1024L
    }

    /** Opens the diagnostic log and stores the first launch date on the first start. */
    fun initialize() {
        // Building the log manager sets LogFileManager.current, so AppLog has a target from
        // start-up on.
        LogFileManager.getInstance(context)
        CommonRepository.getInstance(context).saveFirstLaunchDate()
    }

    /** Starts the diagnostic log afresh when it has grown past its limit without being uploaded. */
    fun refresh() {
        val logFile = LogFileManager.getInstance(context)
        // The length on disk excludes lines still buffered in the writer.
        if (logFile.getLogFile().length() > MAX_LOG_BYTES) {
            logFile.clear()
        }
    }
}

package system

import android.content.Context
import android.util.Log
import app.system.RepositoryFactory
import logfile.LogFileManager

/**
 * Crash breadcrumbs: log lines and recorded errors go to the diagnostic log file.
 */
class CrashReporter private constructor(context: Context) {

    companion object : RepositoryFactory<CrashReporter, Context>(::CrashReporter)

    private val logFile = LogFileManager.getInstance(context)

    fun log(message: String) {
        logFile.append("CrashReporter: $message")
    }

    fun recordError(error: Throwable) {
        // The full stack trace, causes included, goes in as one multi-line entry under a single
        // timestamp.
        logFile.append("CrashReporter: ${Log.getStackTraceString(error)}")
    }

    fun flush() {
        // Appended lines reach the disk only when flushed.
        logFile.flush()
    }
}

package app.system

import android.util.Log
import logfile.LogFileManager

/**
 * Debug log of the app: each line goes to logcat and to the diagnostic log file.
 */
object AppLog {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
        // Skipped when no log file is current. Logcat still gets the line.
        LogFileManager.current?.append("$tag: $msg")
    }

    @JvmStatic
    fun e(tag: String, error: Throwable, msg: String) {
        Log.e(tag, msg, error)
        // In the file, the stack trace follows the message on its own lines.
        LogFileManager.current?.append("$tag: $msg\n${Log.getStackTraceString(error)}")
    }
}

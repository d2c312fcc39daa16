/*
 * Appends timestamped lines to one log file under the app's files directory through a writer
 * opened on first use, and can flush, empty or measure that file. Each new instance sets current
 * to itself so AppLog can reach it. Append, flush and clear are synchronized so lines from several
 * threads do not interleave.
 */
package logfile

import android.content.Context
import app.system.RepositoryFactory
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The on-disk diagnostic log (files/logs/diag_log.txt) that AppLog and CrashReporter write and
 * ServerConnectionInfoWorker uploads.
 */
class LogFileManager private constructor(context: Context) {

    companion object : RepositoryFactory<LogFileManager, Context>(::LogFileManager) {
        /** The log of this process, once created; AppLog writes to it. */
        @Volatile
        var current: LogFileManager? = null
            private set
    }

    private val logFile = File(File(context.filesDir, "logs"), "diag_log.txt")
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private var writer: Writer? = null

    init {
        logFile.parentFile?.mkdirs()
        current = this
    }

    fun getLogFile(): File = logFile

    @Synchronized
    fun append(line: String) {
        // Append mode keeps the lines already in the file; new text stays buffered in the writer
        // until flush or clear.
        val out = writer ?: FileWriter(logFile, true).also { writer = it }
        out.append(timeFormat.format(Date())).append(' ').append(line).append('\n')
    }

    @Synchronized
    fun flush() {
        writer?.flush()
    }

    @Synchronized
    fun clear() {
        writer?.close()
        writer = null
        logFile.writeText("")
    }

    fun isEmpty(): Boolean {
        // Flushing first makes buffered lines count in the file length.
        flush()
        return logFile.length() == 0L
    }
}

/*
 * Runs network throughput tests by streaming data to or from a URL on an IO-dispatched coroutine
 * and discarding the bytes. start launches either download or upload in the worker's scope, and
 * both loops poll the shared SupervisorJob, so they stop once cancel() has cancelled it. A
 * cancelled job cannot become active again, so after cancel() this instance cannot run new tests
 * and a fresh worker is needed.
 */
package speedtest

import app.system.AppLog.log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Speed test helper
 */
class SpeedTestWorker {
    /**
     * Parent of every test coroutine. Its isActive flag is the stop signal that both loops poll,
     * and as a SupervisorJob it keeps one failing child from cancelling the others.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    companion object {
        private const val TAG = "SpeedTestWorker"

        const val SPEED_TEST_DOWNLOAD = 1
        const val SPEED_TEST_UPLOAD = 2

        const val UPLOAD_DATA_LENGTH = 1024 * 1000 * 1000
        // Each upload write sends 10 * 1168 = 11,680 zero bytes.
        const val UPLOAD_BUFFER_LENGTH = 10 * 1168

        // Read buffer for downloads. It is overwritten on each read and its contents are never
        // inspected.
        private const val DOWNLOAD_BUFFER_LENGTH = 1460000
    }

    /**
     * Null-safe. Closes whichever connection download or upload opened last.
     */
    private fun disconnect(connection: URLConnection?) {
        connection?.let {
            if (it is HttpsURLConnection) {
                it.disconnect()
            } else {
                (it as HttpURLConnection).disconnect()
            }
        }
    }

    private fun download(url: String) {
        val threadName = Thread.currentThread().name
        log(TAG, "downloader() [$threadName] started. [$url]")
        var connection: URLConnection? = null
        try {
            // Each pass opens a new connection and drains it. When the server ends one response,
            // the download starts again, until cancellation or an error.
            while (true) {
                try {
                    // Check if job is canceled
                    if (!job.isActive) {
                        log(TAG, "downloader() [$threadName] [completed].")
                        break
                    }

                    // Set connection
                    connection = if (url.startsWith("https")) {
                        URL(url).openConnection() as HttpsURLConnection
                    } else {
                        URL(url).openConnection() as HttpURLConnection
                    }

                    // Connect
                    connection.connect()

                    // Read stream
                    connection.inputStream.use {
                        val buffer = ByteArray(DOWNLOAD_BUFFER_LENGTH)
                        // Try to download data
                        while (job.isActive && it.read(buffer) > 0) {
                            // Do nothing
                        }
                    }
                } catch (e: Exception) {
                    // Any failure ends the test for good; nothing is retried.
                    log(TAG, "downloader() [$threadName] stopped with Exception. Error - $e")
                    break
                }
            }
        } finally {
            // Disconnect
            disconnect(connection)
        }
    }

    private fun upload(url: String) {
        val threadName = Thread.currentThread().name
        log(TAG, "uploader() [$threadName] started. [$url]")
        var connection: HttpURLConnection? = null
        try {
            // Checked only once. If cancel() has already run, no connection is opened and only the
            // completion line is logged.
            if (job.isActive) {
                // Set connection
                connection = if (url.startsWith("https")) {
                    URL(url).openConnection() as HttpsURLConnection
                } else {
                    URL(url).openConnection() as HttpURLConnection
                }
                // Fixed request body length of 1,024,000,000 bytes
                connection.setFixedLengthStreamingMode(UPLOAD_DATA_LENGTH)
                // Enable writing the request body
                connection.doOutput = true

                // Using stream
                connection.outputStream.use { outputStream ->
                    val buffer = ByteArray(UPLOAD_BUFFER_LENGTH)
                    // Try to upload data
                    while (job.isActive) {
                        outputStream.write(buffer, 0, UPLOAD_BUFFER_LENGTH)
                        outputStream.flush()
                    }
                }
            }
            log(TAG, "uploader() [$threadName] [completed].")
        } catch (e: Exception) {
            log(TAG, "uploader() [$threadName] stopped with Exception. Error - $e")
        } finally {
            // Disconnect
            disconnect(connection)
        }
    }

    /**
     * Cancellation is cooperative. The loops notice it at their next isActive check, so a read or
     * write already in progress finishes first.
     */
    fun cancel() {
        // Cancel
        job.cancel()
        log(TAG, "cancel() stopped...")
    }

    fun start(url: String, type: Int) {
        // Launch on background
        scope.launch {
            // An unknown type only logs, and the coroutine ends at once.
            when (type) {
                SPEED_TEST_DOWNLOAD -> {
                    // Download data
                    download(url)
                }

                SPEED_TEST_UPLOAD -> {
                    // Upload data
                    upload(url)
                }

                else -> {
                    // Do not know what to do
                    log(TAG, "start() unknown speed test.")
                }
            }
        }
    }
}

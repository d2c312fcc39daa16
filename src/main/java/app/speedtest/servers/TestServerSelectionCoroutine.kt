/*
 * Probes candidate servers at the same time on the IO dispatcher and times each one until it gets
 * an HTTP 200 response. Servers with a measured latency are passed to onServerResponse. The first
 * checkServer call also starts one timeout, and when it fires, stop cancels the probes and
 * onTimeout runs. A shared mutex keeps the response callbacks and the timeout callback from
 * running at once.
 */
package app.speedtest.servers

import app.system.AppLog
import app.speedtest.model.ServerInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal class TestServerSelectionCoroutine(
    private val useHttps: Boolean = true,
    private val onServerResponse: (ServerInfo) -> Unit,
    private val timeoutMillis: Long = 5000, // 5 seconds
    private val onTimeout: () -> Unit
) {
    private var pendingTimer: Deferred<Unit>? = null
    /**
     * Makes sure only the first checkServer call starts the timeout.
     */
    private var timerStarted = false
    /**
     * Parent job of every probe: cancelling it in stop ends all probes together and makes later
     * result checks see it as cancelled.
     */
    private val connectionJob = Job()
    private val connectionScope = CoroutineScope(Dispatchers.IO) + connectionJob
    private val mutex = Mutex()
    private val timerJob = Job()
    private val timerScope = CoroutineScope(Dispatchers.Main) + timerJob

    fun stop() {
        if (connectionJob.isActive) {
            connectionJob.cancel()

            AppLog.log(TAG, "server selection stopped. ")
        }
    }

    private fun startTimer(timeout: Long = timeoutMillis) {
        timerScope.launch {
            pendingTimer = async(Dispatchers.IO) {
                delay(timeout)
                stop()
                // Because stop runs before the locked onTimeout, a probe that takes the lock after
                // the timeout sees the job as cancelled and reports nothing.
                mutex.withLock {
                    onTimeout()
                }
            }
        }
    }

    fun checkServer(serverInfo: ServerInfo) {

        if (!timerStarted)  {
            timerStarted = true
            startTimer()
        }

        connectionScope.launch {

            try {
                AppLog.log(TAG, "checkServerConnection - [${serverInfo.url}]")

                val startTime = System.currentTimeMillis()
                val connection: HttpURLConnection =
                    if (useHttps)
                        URL(serverInfo.url).openConnection() as HttpsURLConnection
                    else
                        URL(serverInfo.url).openConnection() as HttpURLConnection

                connection.connect()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // The time covers opening the connection, connecting and reading the response
                    // code. For example, a start at 1000 and a response at 1120 gives 120 ms.
                    val latency = System.currentTimeMillis() - startTime
                    connection.disconnect()
                    serverInfo.latency = latency
                } else {
                    AppLog.log(
                        TAG,
                        "URL Response code- ${connection.responseCode} | URL - ${serverInfo.url}"
                    )
                    connection.disconnect()
                    // The value -1 marks a failed probe, and the check below filters it out.
                    serverInfo.latency = -1
                }
            } catch (e: Exception) {
                AppLog.log(TAG, "URL Response Error - $e | URL - ${serverInfo.url}")
                e.printStackTrace()
                serverInfo.latency = -1
            }
            mutex.withLock {
                // Failed servers, and probes that finish after stop, are logged but never
                // reported.
                if (serverInfo.latency != -1L && !connectionJob.isCancelled) {
                    onServerResponse(serverInfo)
                }
                AppLog.log(TAG, "URL Response - $serverInfo")
            }
        }

    }


    companion object {
        private const val TAG = "TestServerSelectionCoroutine"
    }
}

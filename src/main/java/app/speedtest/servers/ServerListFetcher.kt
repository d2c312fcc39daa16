/*
 * Posts a fixed form body to server-list URLs over HTTPS, parses each JSON reply into a
 * ServerListInfo, and passes the result to one listener. Each fetchServerList call runs on its own
 * IO coroutine and reports its own result with the flag false. The first call also starts a
 * five-second timer that reports the latest stored list with the flag true. Both paths call the
 * listener, so it must be set before the first fetch, and stop cancels the fetch and timer jobs.
 */
package app.speedtest.servers

import app.speedtest.model.ServerInfo
import app.speedtest.model.ServerListInfo
import app.system.AppLog
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class ServerListFetcher(private val postData: String) {

    /**
     * Separate supervisor jobs let stop cancel fetches and the timer independently, and one
     * failing child does not cancel its siblings.
     */
    private val fetchJob = SupervisorJob()
    private val fetchScope = CoroutineScope(Dispatchers.IO + fetchJob)
    private val timerJob = SupervisorJob()
    private val timerScope = CoroutineScope(Dispatchers.Default + timerJob)
    private var timerDeferred: Deferred<Unit>? = null
    /**
     * Holds the last non-null parsed list, which the timer callback reads.
     */
    private var serverList: ServerListInfo? = null
    /**
     * Called with (list, true) by the timer and with (list or null, false) after each fetch; being
     * lateinit, it throws if read before it is set.
     */
    private lateinit var onServerListReceived: suspend (ServerListInfo?, Boolean) -> Unit

    /**
     * Starts the timer only once, on the first fetch, however many URLs are fetched afterwards.
     */
    private var started = false

    fun setServerListReceivedListener(onServerListReceived: suspend (ServerListInfo?, Boolean) -> Unit) {
        this.onServerListReceived = onServerListReceived
    }

    fun fetchServerList(url: String) {
        if (!started) {
            started = true
            startTimer()
        }

        fetchScope.launch {

            AppLog.log(
                "FetchTestServerListCoroutine", "URL - $url"
            )

            var info: ServerListInfo? = null
            var connection: HttpsURLConnection? = null

            try {

                connection = URL(url).openConnection() as HttpsURLConnection

                connection.apply {
                    doOutput = true
                    requestMethod = "POST"
                    connectTimeout = 5000
                    readTimeout = 5000
                    setRequestProperty("Accept", "application/json;charset=UTF-8")
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                }

                // use closes the output stream after writing, so the body is sent before
                // responseCode is read.
                connection.outputStream.use {
                    val data = postData.toByteArray(Charsets.UTF_8)
                    it.write(data)
                }

                // Any status other than 200 leaves info null, so the listener receives null for
                // this URL.
                if (connection.responseCode == HttpsURLConnection.HTTP_OK) {

                    val buffReader = BufferedReader(InputStreamReader(connection.inputStream))

                    // Lines are joined without separators, and JSON parsing does not depend on the
                    // dropped newlines.
                    val data = buildString {
                        while (true) {
                            val line = buffReader.readLine() ?: break
                            this.append(line)
                        }
                    }

                    AppLog.log(
                        "FetchTestServerListCoroutine", "URL - $url"
                    )

                    AppLog.log(
                        "FetchTestServerListCoroutine", "URL Response - $data"
                    )

                    info = parseResponse(data, url)

                    // Tags the result with the URL it came from, so the listener can tell apart
                    // replies from concurrent fetches.
                    info?.url = url

                } else {
                    AppLog.log(
                        "FetchTestServerListCoroutine",
                        "fetchServerList() - HTTP CODE - ${connection.responseCode} | URL - $url"
                    )
                }
            } catch (e: Exception) {
                AppLog.log(
                    "FetchTestServerListCoroutine",
                    "fetchServerList() - $e | URL - $url"
                )
                e.printStackTrace()
            } finally {
                // Runs on success, on an error status and on an exception alike.
                connection?.disconnect()
            }

            // Stored before the callback so the timer callback reports the most recent list, or
            // null if every fetch so far failed or was rejected.
            serverList = info ?: serverList
            onServerListReceived(info, false)
        }
    }

    private fun parseResponse(
        response: String,
        url: String
    ): ServerListInfo? {
        try {
            val result = JSONObject(response)
            val isp = result.optString("ISP")
            val ip = result.optString("IP")
            val country = result.optString("country")

            val testServers = mutableListOf<ServerInfo>()

            // getJSONArray throws if domainList is missing, so the whole reply yields null, while
            // a missing ISP, IP or country only becomes an empty string through optString.
            val domainList = result.getJSONArray("domainList")
            for (i in 0 until domainList.length()) {
                val domainName = domainList.optJSONObject(i).optString("ip")
                // Entries without dl or ul fall back to these default file names.
                val dl = domainList.optJSONObject(i).optString("dl", "50MB.bin")
                val ul = domainList.optJSONObject(i).optString("ul", "150MB.bin")

                testServers.add(ServerInfo(domainName, -1L, dl, ul))
            }

            return ServerListInfo(ip, isp, testServers, "", country, ArrayList())
        } catch (e: Exception) {
            AppLog.log(
                "FetchTestServerListCoroutine",
                "parseResponse() - Error - $e"
            )
            e.printStackTrace()
        }
        return null
    }

    // Reports the current (possibly still empty) server list once the timeout elapses
    private fun startTimer(timeout: Long = 5000) {
        timerScope.launch {
            timerDeferred = async(Dispatchers.IO) {
                // The delay counts from the first fetch, so a fetch slower than the timeout is
                // absent from the timer report but is still reported on its own with false.
                delay(timeout)
                onServerListReceived(serverList, true)
            }
        }
    }

    fun stop() {
        // Cancelling a job is permanent, so after stop any new launch in these scopes is cancelled
        // at once and this instance cannot fetch again.
        if (fetchJob.isActive) {
            fetchJob.cancel()
            AppLog.log(
                "FetchTestServerListCoroutine",
                "fetch server list stopped. "
            )
        }

        if (timerJob.isActive) {
            timerJob.cancel()
            AppLog.log(
                "FetchTestServerListCoroutine",
                "fetch server timer stopped. "
            )
        }
    }
}

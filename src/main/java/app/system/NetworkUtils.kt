/*
 * Reads the state of the active network through ConnectivityManager and WifiManager, and measures
 * latency by running the system ping tool. capabilities feeds the transport checks in
 * isWifiConnected and getNetworkType. pingDefault takes its host from the SERVER_SETTING system
 * property and passes it to pingHost. The object keeps no state, and the same callback instance
 * must be passed to unregister as was registered.
 */
package app.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import app.speedtest.model.PingResult
import java.net.URI
import kotlin.math.abs

/**
 * Network state of the device and ping measurements.
 */
object NetworkUtils {

    /**
     * Five replies give up to five round-trip times and four differences between them for the
     * jitter.
     */
    private const val PING_COUNT = 5

    /** The server setting; its host is the default ping target. */
    const val SERVER_SETTING = "netpulse.server"

    private fun capabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    /**
     * Pings the host with the system ping tool: ping is the mean round trip and jitter the mean
     * change between round trips, both in ms; packetLoss is the lost share in percent ("100" when
     * nothing answered).
     */
    fun pingHost(host: String): PingResult {
        val times = ArrayList<Double>()
        var packetLoss = "100"
        try {
            // One request is sent every 0.2 s, and each reply is awaited at most 2 s. Errors are
            // merged into the output so one reader drains both streams. The call blocks until ping
            // exits.
            val process = ProcessBuilder("ping", "-c", "$PING_COUNT", "-i", "0.2", "-W", "2", host)
                .redirectErrorStream(true).start()
            // Each output line is matched on its own: reply lines add a time and the summary line
            // sets the loss.
            process.inputStream.bufferedReader().forEachLine { line ->
                Regex("time=([0-9.]+)").find(line)?.let { times.add(it.groupValues[1].toDouble()) }
                // The summary overwrites the default, so a run that ends before printing it still
                // reports "100".
                Regex("([0-9.]+)% packet loss").find(line)?.let { packetLoss = it.groupValues[1] }
            }
            process.waitFor()
        } catch (e: Exception) {
            AppLog.log("NetworkUtils", "pingHost($host) - $e")
        }
        // When no reply was parsed, the parsed loss is dropped and "100" is reported with "N.A."
        // for ping and jitter.
        if (times.isEmpty()) {
            return PingResult("N.A.", "N.A.", "100", host)
        }
        // Times 20, 30 and 25 give changes of 10 and 5, so jitter is 7.5, rounded to 8, and ping
        // is 25. A single time has no pairs, so the NaN average becomes 0.
        val jitter = times.zipWithNext { a, b -> abs(b - a) }.average().takeIf { !it.isNaN() } ?: 0.0
        return PingResult("${Math.round(times.average())}", "${Math.round(jitter)}", packetLoss, host)
    }

    fun pingDefault(): PingResult? = pingHost(URI(System.getProperty(SERVER_SETTING) ?: "https://www.google.com").host)

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean =
        capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun registerNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        context.getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(callback)
    }

    fun unregisterNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        context.getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(callback)
    }

    fun getNetworkType(context: Context): String {
        // With no active network or no capabilities, the result is "NA". Wi-Fi is checked first,
        // so a network with several transports reports WiFi.
        val capabilities = capabilities(context) ?: return "NA"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
            else -> "NA"
        }
    }

    fun getWifiRssi(context: Context): Int =
        context.applicationContext.getSystemService(WifiManager::class.java).connectionInfo.rssi

    fun getDnsServers(context: Context): List<String> {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // Addresses without a host string are dropped. With no link properties, the result is an
        // empty list.
        return manager.getLinkProperties(manager.activeNetwork)?.dnsServers?.mapNotNull { it.hostAddress } ?: emptyList()
    }
}

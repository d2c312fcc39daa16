/*
 * Checks the rules under a speed test against the app's own classes. ServerListFetcher's parsing
 * and its timer are tested against a one-off local HTTPS server. SpeedTestService's speed window
 * is tested by calling its calculateSpeed through reflection. The server-selection outcome on
 * SpeedTestActivity is tested with three, one and no answering servers, and with no internet. The
 * start of a test is seen through this class's own EventBus subscriber, which sets started. Other
 * outcomes are read from the app's log file or from the title of the latest dialog.
 */
package com.ixnebex.speedtesttv

import android.net.NetworkCapabilities
import android.widget.TextView
import app.speedtest.model.ServerListInfo
import app.speedtest.model.SpeedTestTask
import app.speedtest.servers.ServerListFetcher
import com.ixnebex.speedtesttv.ui.SpeedTestActivity
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import events.EventBusHelper
import events.SpeedTestStartEvent
import java.io.FileInputStream
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import logfile.LogFileManager
import network.NetworkMonitor
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import speedtest.SpeedTestListener
import speedtest.SpeedTestService
import speedtest.SpeedTestWorker

/** The rules the speed test rests on: server list, server selection, speed window, no internet. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestRulesTest {

    private lateinit var host: TvHost
    private var started = false

    @Before
    fun setUp() {
        host = TvHost()
    }

    @After
    fun tearDown() {
        // Undoes the registration that startWith makes.
        EventBusHelper.unregister(this)
        host.close()
    }

    @Subscribe
    fun onStart(event: SpeedTestStartEvent) {
        started = true
    }

    /** Answers one server-list POST with each body in turn; the lists, then the timer's when asked. */
    private fun fetch(vararg bodies: String, timer: Boolean = false): List<ServerListInfo?> {
        val password = "changeit".toCharArray()
        // The key store holds the certificate the local HTTPS server presents.
        val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream("target/stub.p12").use { load(it, password) } }
        val tls = SSLContext.getInstance("TLS")
        tls.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers, null, null)
        // Port 0 lets the system pick a free port, which is read back from server.address when the
        // URL is built.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        // The n-th request gets bodies[n], so requests are answered in the order they arrive.
        var next = 0
        server.createContext("/") { exchange ->
            val body = bodies[next++]
            exchange.requestBody.readBytes()
            // The content length comes from String.length, which matches the byte count only
            // because these bodies are all ASCII.
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.write(body.toByteArray())
            exchange.close()
        }
        server.start()
        try {
            // Carries each callback's list and failover flag from the fetcher's thread to this
            // one.
            val answers = LinkedBlockingQueue<Pair<ServerListInfo?, Boolean>>()
            val fetcher = ServerListFetcher("app=TV_ANDR2&os=android")
            fetcher.setServerListReceivedListener { list, failover -> answers.add(list to failover) }
            val lists = bodies.map {
                fetcher.fetchServerList("https://127.0.0.1:${server.address.port}/")
                // Each body takes one fetch and one callback within five seconds, and that
                // callback must have failover false; a missing answer makes !! throw.
                answers.poll(5, TimeUnit.SECONDS)!!.also { assertFalse(it.second) }.first
            }.toMutableList()
            // With timer set, one more callback must arrive within six seconds with failover true,
            // raised by the fetcher on its own after the fetches.
            if (timer) lists += answers.poll(6, TimeUnit.SECONDS)!!.also { assertTrue(it.second) }.first
            fetcher.stop()
            return lists
        } finally {
            // Stops the server at once, even when an assertion above has failed.
            server.stop(0)
        }
    }

    @Test
    fun serverListNeedsDomainListAndDefaultsFileNames() {
        // A body without domainList yields a null list.
        assertNull(fetch("""{"ISP":"A","IP":"1.2.3.4","country":"X"}""").single())
        val list = fetch("""{"ISP":"A","IP":"1.2.3.4","country":"X","domainList":[{"ip":"https://a/"},{"ip":"https://b/","dl":"1MB.bin","ul":"2MB.bin"}]}""").single()!!
        assertEquals("A", list.isp)
        assertEquals("1.2.3.4", list.ip)
        // The first entry has no dl or ul and gets the default names, while the second keeps its
        // own.
        assertEquals(listOf("50MB.bin", "1MB.bin"), list.list.map { it.payloadDownload })
        assertEquals(listOf("150MB.bin", "2MB.bin"), list.list.map { it.payloadUpload })
    }

    @Test
    fun timerKeepsTheListWhenALaterFetchFails() {
        val (good, failed, timed) = fetch("""{"ISP":"A","IP":"1.2.3.4","domainList":[{"ip":"https://a/"}]}""", "{}", timer = true)
        assertNull(failed)
        // The failed "{}" fetch yields null, yet the timer's callback hands back the very instance
        // of the first good list.
        assertSame(good!!, timed)
    }

    @Test
    fun speedIsSixSampleWindowAndPeakIsKept() {
        val calls = mutableListOf<Pair<String, Double>>()
        val service = SpeedTestService()
        // Every listener call is recorded as its method name and its first argument, which is cast
        // to Double.
        service.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SpeedTestListener::class.java)) { _, method, args ->
            calls += method.name to (args[0] as Double)
            null
        } as SpeedTestListener)
        // calculateSpeed is reached through reflection; setAccessible lets the test call it
        // whatever its visibility.
        val calculate = SpeedTestService::class.java.getDeclaredMethod("calculateSpeed", SpeedTestTask::class.java)
        calculate.isAccessible = true
        // Twenty one-second slots; the first six hold 1,000,000 bytes each, the rest zero.
        val samples = LongArray(20)
        samples.fill(1_000_000, 0, 6)
        val task = SpeedTestTask(mutableListOf(), 1, 3, 0, 0, 100, 5, 0, 0, 15, samples, false, SpeedTestWorker())
        calculate.invoke(service, task)
        // The peak is reported in Mbit/s (8.0) and the average in kbit/s. With index 6 the average
        // drops to 6666.67, which is 5,000,000 bytes × 8 / 6 s: the window then holds five full
        // samples.
        task.index = 6
        calculate.invoke(service, task)
        // 6 MB in six seconds is 8 Mbit/s (8000 kbit/s); without the oldest second 6.67, the peak stays 8
        assertEquals(listOf("onPeakSpeed" to 8.0, "onAverageSpeed" to 8000.0, "onPeakSpeed" to 8.0, "onAverageSpeed" to 6666.67), calls)
    }

    /** Starts a test with the given number of answering test servers; true once it started. */
    private fun startWith(answering: Int): Boolean {
        // Sets how many of the local test servers reply during server selection.
        host.server.answeringTestServers = answering
        // Lets onStart see this run's SpeedTestStartEvent.
        EventBusHelper.register(this)
        host.launch(SpeedTestActivity::class.java)
        NetworkMonitor.start(host.app)
        // The monitor is stopped whether or not the test started within 20 seconds.
        return host.runUntil({ started }, 20_000).also { NetworkMonitor.stop(host.app) }
    }

    /**
     * Flushes first so that buffered lines are in the file before it is read.
     */
    private fun log() = LogFileManager.getInstance(host.app).run { flush(); getLogFile().readText() }

    @Test
    fun threeAnsweringServersStartTheTest() {
        assertTrue(startWith(3))
        assertFalse(log().contains("init Fallback"))
    }

    @Test
    fun fewerServersGoToTheFallback() {
        assertTrue(startWith(1))
        assertTrue(log().contains("Test Servers failed. init Fallback."))
    }

    @Test
    fun noAnsweringServerEndsInServerFailure() {
        // With no server answering, no test starts and the latest dialog carries the
        // server-failure title.
        assertFalse(startWith(0))
        assertEquals(host.app.getString(R.string.server_failure), dialogTitle())
    }

    @Test
    fun noInternetEndsInMessage() {
        // Replaces the host's connection with Ethernet lacking NET_CAPABILITY_INTERNET, so even
        // three answering servers give no start.
        host.connect(NetworkCapabilities.TRANSPORT_ETHERNET, false)
        assertFalse(startWith(3))
        assertEquals(host.app.getString(R.string.oops_no_internet_connection), dialogTitle())
    }

    private fun dialogTitle() =
        (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message_title_tv)).text.toString()
}

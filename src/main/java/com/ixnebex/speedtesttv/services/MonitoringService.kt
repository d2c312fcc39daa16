package com.ixnebex.speedtesttv.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.installations.FirebaseInstallations
import com.ixnebex.speedtesttv.R
import com.ixnebex.speedtesttv.main.NetpulseTvApp
import com.ixnebex.speedtesttv.repo.CommonRepository
import com.ixnebex.speedtesttv.utils.AppException
import events.EventBus
import events.PingFinishEvent
import events.PingStartEvent
import events.SpeedSampleEvent
import events.SpeedTestExceptionEvent
import events.SpeedTestFinishEvent
import events.SpeedTestStartEvent
import events.TaskFinishEvent
import events.TaskStartEvent
import events.TestStoppedEvent
import events.TopSpeedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.speedtest.model.IntermediateData
import app.speedtest.model.PingResult
import app.speedtest.model.ServerConfig
import app.speedtest.model.ServerInfo
import app.speedtest.model.ServerListInfo
import app.speedtest.model.SpeedDiagnostic
import app.speedtest.model.SpeedTest
import app.speedtest.servers.ServerListFetcher
import app.speedtest.servers.TestServerSelectionCoroutine
import speedtest.SpeedTestListener
import speedtest.SpeedTestService
import system.AppInfo
import app.system.AppLog
import system.CrashReporter
import app.system.DeviceInfo
import system.InternetChecker
import app.system.NetworkUtils
import system.SpeedTestMapper
import work.WorkScheduler
import java.util.concurrent.atomic.AtomicBoolean
import prefs.AppPreferences
import prefs.SpeedTestPreferences

class MonitoringService : Service() {

    private lateinit var speedTestService: SpeedTestService
    private lateinit var repository: CommonRepository
    private lateinit var speedDiagnostic: SpeedDiagnostic
    private lateinit var speedTest: SpeedTest
    private lateinit var serviceJob: Job
    private lateinit var serviceScope: CoroutineScope
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    private var testStartTime: Long = 0
    private var testFinishTime: Long = 0
    private var packetLoss: String? = null
    private lateinit var speedTestListener: SpeedTestListener

    override fun onCreate() {
        super.onCreate()

        // log crash
        CrashReporter.getInstance(applicationContext).log("Monitoring Service : onCreate() start.")

        AppLog.log("MonitoringService", "onCreate()")

        // SupervisorJob keeps one failed child coroutine from cancelling the others; cancelling it
        // in onDestroy ends all of them.
        serviceJob = SupervisorJob()
        serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

        //init
        repository = CommonRepository.getInstance(applicationContext)
        speedTest = SpeedTest()
        speedDiagnostic = SpeedDiagnostic()
        speedTestService = SpeedTestService()

        // set FSM state created
        AppPreferences.getInstance(this).setStatus(1)

        setupNetworkChangeCallback()

        setupSpeedTestListener()

        // Must run in onCreate before any early stopSelf, since a service started in the
        // foreground on Android O and later has to call startForeground promptly.
        startForegroundIfNeeded()

        // start server selection for speed test
        if (InternetChecker.isConnected(applicationContext)) {
            WorkScheduler.schedule(applicationContext, "sync_data_usage")
            startServerSelection()
        } else {
            EventBus.post(SpeedTestExceptionEvent(AppException.NoInternetConnectionException()))
            stopSelf()
        }

        CrashReporter.getInstance(applicationContext).log("Monitoring Service : onCreate() end.")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()

        AppLog.log("MonitoringService", "onDestroy()")

        // Stop the test before clearing the listener and cancelling the scope, so no callback
        // reaches a torn-down service.
        if (speedTestService.isRunning()) {
            speedTestService.stopTest(false)
        }
        speedTestService.clearListener()
        serviceJob.cancel()
        NetworkUtils.unregisterNetworkCallback(this, networkCallback)
        // no test runs once the service is gone
        AppPreferences.getInstance(this).setStatus(-1)

        NetpulseTvApp.trackEvent(this, "MONITORING SERVICE")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.log("MonitoringService", "onStartCommand()")

        // log crash
        CrashReporter.getInstance(applicationContext).log("Monitoring Service : onStartCommand() start.")


        // log crash
        CrashReporter.getInstance(applicationContext).log("Monitoring Service : onStartCommand() end.")

        // Return START_NOT_STICKY to prevent automatic service restart
        return START_NOT_STICKY
    }

    /**
     * Starts the service in the foreground for devices running Android O (API 26) and above.
     */
    private fun startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
            // The id 101 must stay unique among this app's notifications; the channel has to exist
            // before this call.
            startForeground(101, buildForegroundNotification())
        }
    }

    /**
     * Initiates server selection by fetching the server list and selecting the fastest servers.
     * If successful, it starts the speed test.
     */
    private fun startServerSelection() {
        launchInServiceScope {
            selectServers(
                servers = getApplicationServerList(),
                onSuccess = { serverList ->
                    selectFastestTestServers(true, serverList) { serverConfig ->
                        // Successfully selected servers, start speed test
                        speedTestService.startTest(serverConfig)
                    }
                }
            )
        }
    }

    /**
     * Registers a network callback that reports a lost connection and stops the service.
     */
    private fun setupNetworkChangeCallback() {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                AppLog.log("MonitoringService", "setupNetworkChangeCallback() - onAvailable()")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                AppLog.log("MonitoringService", "setupNetworkChangeCallback() - onLost()")
                EventBus.post(SpeedTestExceptionEvent(AppException.NoInternetConnectionException()))
                stopSelf()
            }
        }
        NetworkUtils.registerNetworkCallback(this, networkCallback)
    }

    /**
     * Launches a coroutine within the service's scope that stops any running speed test
     * on the IO dispatcher and then runs the given block.
     */
    private fun launchInServiceScope(block: () -> Unit) {
        // The previous test is stopped on IO and the loop spins until it reports not running, so a
        // new selection never overlaps a running test; this blocks an IO thread while it waits.
        serviceScope.launch {
            // Perform any cleanup
            withContext(Dispatchers.IO) {
                speedTestService.stopTest(false)
                while (speedTestService.isRunning()) {
                    // Wait for the test to stop
                }
            }
            // Call the block once cleanup is done
            block()
        }
    }

    private fun setupSpeedTestListener() {
        speedTestListener = object : SpeedTestListener {
            override fun onTestStarted(serverConfig: ServerConfig) {
                testStartTime = System.currentTimeMillis()

                EventBus.post(SpeedTestStartEvent())
            }

            override fun onPingResult(pingResult: PingResult) {
                speedTest.ping = pingResult.ping
                speedTest.jitter = pingResult.jitter
                packetLoss = pingResult.packetLoss

                EventBus.post(PingFinishEvent(pingResult))
            }

            override fun onTaskStarted(type: Int) {
                EventBus.post(TaskStartEvent(type))
            }

            override fun onTaskComplete(type: Int) {
                EventBus.post(TaskFinishEvent(type))
            }

            override fun onAllTasksComplete(serverConfig: ServerConfig) {
                AppLog.log("MonitoringService", "onTestFinish()")

                testFinishTime = System.currentTimeMillis()

                // Saving runs on IO and ends with stopSelf, so the service's lifetime is one test.
                saveResultAndStartSync()
            }


            override fun onTestStopped(isComplete: Boolean) {
                EventBus.post(TestStoppedEvent())
            }

            override fun onSampleTaken() {
                speedTest.ramUsageDuringTest = DeviceInfo.getMemoryUsage(applicationContext).usedRam
            }

            override fun onError(exception: AppException) {
                EventBus.post(SpeedTestExceptionEvent(exception))

                // log error
                CrashReporter.getInstance(applicationContext).recordError(exception)

                // Every reported test error ends the service after it is published and recorded.
                stopSelf()
            }

            override fun onAverageSpeed(speed: Double, type: Int) {
                EventBus.post(SpeedSampleEvent(speed, type))
            }

            override fun onIntervalSpeed(
                speedKbits: Long,
                elapsedSec: Int,
                direction: Int,
                peakSpeed: Double,
                threads: Int
            ) {
                // store diagnostic data
                addDiagnosticSample(direction, elapsedSec, peakSpeed, threads)
            }

            override fun onPingStarted() {
                EventBus.post(PingStartEvent())
            }

            override fun onPeakSpeed(speed: Double, direction: Int) {

                // 1 is download, anything else upload
                if (direction == 1)
                    speedTest.downloadSpeed = speed
                else
                    speedTest.uploadSpeed = speed

                EventBus.post(TopSpeedEvent(speed, direction))
            }
        }

        //set callback
        speedTestService.setListener(speedTestListener)
        AppLog.log("MonitoringService", "setupSpeedTestListener()")
    }

    /**
     * Fetches the server list and passes it to onSuccess, or a default server list on timeout.
     */
    private fun selectServers(servers: Array<String>, onSuccess: (ServerListInfo) -> Unit) {

        val isDelivered = AtomicBoolean(false)
        val mutex = Mutex()

        // A fresh SpeedTest per selection so no values remain from an earlier run; device details
        // are filled right after.
        speedTest = SpeedTest()

        populateDeviceDetails()

        val serverListFetcher = ServerListFetcher("app=TV_ANDR2&os=android")

        // Several fetches started below report into this one callback; the mutex makes them run
        // one at a time, and isDelivered lets only the first usable outcome call onSuccess. Later
        // lists, or later failovers, are ignored.
        serverListFetcher.setServerListReceivedListener { serverList, isFailover ->
            // Runs sequentially due to suspending mutex
            mutex.withLock {

                // A null list without the failover flag leaves isDelivered false, so a later
                // response can still succeed.
                if (!isDelivered.get()) {

                    serverList?.let {
                        isDelivered.set(true)

                        AppLog.log("MonitoringService", "fetchServerList() - success")
                        speedTest.isp = it.isp
                        speedTest.ip = it.ip
                        speedTest.apiUrl = it.url
                        SpeedTestPreferences.getInstance(applicationContext).setTestCountry(it.country)

                        serverListFetcher.stop()
                        if (!serviceJob.isCancelled) {
                            onSuccess(it)
                        }

                        return@withLock
                    }

                    // Failover hands on a placeholder list whose ip is "N.A.", which
                    // selectFastestTestServers takes as the cue to go straight to the fallback
                    // path.
                    if(isFailover) {
                        isDelivered.set(true)

                        AppLog.log("MonitoringService", "fetchServerList() - timeout")
                        val serverListInfo = createFailedServerListInfo()

                        // Unlike the success branch, this call is not guarded by
                        // serviceJob.isCancelled, so it may run after the service scope was
                        // cancelled.
                        onSuccess(serverListInfo)

                        serverListFetcher.stop()

                        return@withLock
                    }
                }
            }
        }

        // start fetching server list
        for (server in servers) {
            serverListFetcher.fetchServerList(server)
        }
    }

    /**
     * Fallback server selection: checks the latency of the servers in the list while a ping
     * detects a missing internet connection.
     */
    private fun selectFastestTestServersFallback(
        useHttps: Boolean,
        serverList: ServerListInfo,
        onSuccess: (ServerConfig) -> Unit
    ) {

        // Written by the IO ping below and read by the selector's timeout callback, so the timeout
        // can tell a dead connection from slow servers.
        var ping: PingResult? = null

        serviceScope.launch {
            val fallbackSelector = TestServerSelectionCoroutine(useHttps, { serverInfo ->
                serverList.fastestServerList.add(serverInfo)
            }, timeoutMillis = 6_000L, {
                // timeout
                if (ping?.packetLoss == "100") {
                    AppLog.log("MonitoringService", "TestServerSelectionCoroutine() - timeout [No Internet]")
                } else {
                    AppLog.log(
                        "MonitoringService", "TestServerSelectionCoroutine() - timeout - "
                                + "${serverList.fastestServerList}"
                    )

                    // The fallback accepts a single responsive server, where the primary path
                    // needed three.
                    if (serverList.fastestServerList.size >= 1) {
                        if (!serviceJob.isCancelled) {
                            onSuccess(createServerConfiguration(serverList))
                        }
                    } else {   // fallback too failed. Show error
                        AppLog.log("MonitoringService", "TestServerSelectionCoroutine() - TestServerFailedException")
                        val exception = AppException.TestServerFailedException()
                        EventBus.post(SpeedTestExceptionEvent(exception))
                        stopSelf()
                    }
                }
            })

            //check for internet availability
            async(Dispatchers.IO) {
                ping = NetworkUtils.pingDefault()
                if (ping?.packetLoss == "100") {
                    AppLog.log("MonitoringService", "selectFastestTestServersFallback() ping - $ping")
                    fallbackSelector.stop()
                    EventBus.post(SpeedTestExceptionEvent(AppException.NoInternetConnectionException()))
                    stopSelf()
                    return@async
                }
            }.start()

            // wait some time before fallback selection
            delay(1_000)

            // fallback servers
            serverList.list.forEach {
                fallbackSelector.checkServer(it)
            }
        }
    }

    private fun selectFastestTestServers(useHttps: Boolean, serverList: ServerListInfo, onSuccess: (ServerConfig) -> Unit) {

        //set server details to speedTest object
        speedTest.isp = serverList.isp
        speedTest.ip = serverList.ip
        speedTest.apiUrl = serverList.url

        // "N.A." is the marker set by createFailedServerListInfo when no server list arrived in
        // time.
        if(serverList.ip == "N.A.") {
            AppLog.log("MonitoringService", "selectFastestTestServers() - API Servers failed. init Fallback.")

            selectFastestTestServersFallback(useHttps, serverList, onSuccess)

            return
        }

        val selector = TestServerSelectionCoroutine(useHttps, { serverInfo ->
            serverList.fastestServerList.add(serverInfo)
        }) {
            AppLog.log(
                "MonitoringService", "TestServerSelectionCoroutine() - timeout - "
                        + "${serverList.fastestServerList}"
            )

            // At least three measured servers are needed here, matching the three download and
            // upload URLs taken in createServerConfiguration; fewer sends the run to the fallback,
            // which accepts one.
            if (serverList.fastestServerList.size >= 3) {
                if (!serviceJob.isCancelled) {
                    onSuccess(createServerConfiguration(serverList))
                }
            } else {
                AppLog.log("MonitoringService", "selectFastestTestServers() - Test Servers failed. init Fallback.")
                // The fallback list is rebuilt as the servers that did answer, followed by the
                // default servers, and fastestServerList is emptied so the fallback measures
                // everything again from scratch.
                serverList.list.clear()
                if (serverList.fastestServerList.isNotEmpty()) {
                    serverList.list.addAll(serverList.fastestServerList)
                }
                serverList.list.addAll(createDefaultServerList())
                serverList.fastestServerList.clear()
                AppLog.log("MonitoringService", "selectFastestTestServers() - Default Test Servers - "+serverList.list)
                selectFastestTestServersFallback(useHttps, serverList, onSuccess)
            }
        }

        // check latency for each server
        for (server in serverList.list) {
            selector.checkServer(server)
        }
    }


    private fun createServerConfiguration(serverList: ServerListInfo): ServerConfig {

        //get the list of servers and sort them by latency
        val sortedServerList = serverList.fastestServerList.sortedBy { it.latency }.toSet()

        //logging servers for test
        for (sortServer in sortedServerList) {
            AppLog.log("MonitoringService", "createServerConfiguration() - $sortServer")
        }

        // Generate the server details string
        val serverDetailsBuilder = StringBuilder()
        for (server in sortedServerList) {
            // Each server adds "url,latency," so the string ends with a trailing comma, e.g. two
            // servers give "a,12,b,30,".
            serverDetailsBuilder.append("${server.url},${server.latency},")
        }

        speedTest.serverDetails = serverDetailsBuilder.toString()

        fillConnectionDetails()

        // get config
        return ServerConfig(
            serverList.ip, //isp ip address
            serverList.isp, //internet service provider
            sortedServerList
                .take(3) //automatically stops at 3 if fewer than 3 exist
                .map { it.url + it.payloadDownload },
            sortedServerList
                .take(3) //automatically stops at 3 if fewer than 3 exist
                .map { it.url + it.payloadUpload },
            15, // test duration in seconds
            if (sortedServerList.isEmpty())
                emptyList()
            else
                listOf(sortedServerList.first().url)
        ).also { AppLog.log("MonitoringService", "createServerConfiguration() - $it") }
    }

    /**
     * Creates and returns a failed server list with default servers when no valid server is found.
     */
    private fun createFailedServerListInfo(): ServerListInfo {

        val list = createDefaultServerList()

        return ServerListInfo("N.A.", "N.A.", list, "N.A.", "N.A.", ArrayList())
    }

    /**
     * Builds the list of default test servers.
     */
    private fun createDefaultServerList(): MutableList<ServerInfo> {

        return getDefaultTestServerList()
                .map { server ->
                    ServerInfo(
                        server,
                        -1L,
                        "50MB.bin",
                        "150MB.bin"
                    )
                }
                .toMutableList()
    }

    /**
     * Saves the speed test results to the repository and applies any diagnostic data.
     * Marks the service state as finished and stops the service once the result is saved.
     */
    private fun saveResultAndStartSync() {
        // save test result
        serviceScope.launch(Dispatchers.IO) {

            // set FSM state finished
            AppPreferences.getInstance(applicationContext).setStatus(2)
            // Flushed before saving so logs up to this point are kept if the save fails.
            CrashReporter.getInstance(applicationContext).flush()

            applyDiagnostic(speedDiagnostic)

            // save to local db
            val result = repository.saveSpeedTest(SpeedTestMapper.toEntity(speedTest))

            EventBus.post(SpeedTestFinishEvent(result))

            stopSelf()

        }
    }

    /**
     * Builds the ongoing notification shown while the service runs in the foreground.
     */
    private fun buildForegroundNotification(): Notification {
        val builder = NotificationCompat.Builder(this, "MonitoringService")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.speed_test_in_progress))
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorNewBg))
            .setOngoing(true)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)

        with(builder.build()) {
            // Assigning flags replaces every flag the builder set, leaving only
            // FLAG_ONGOING_EVENT.
            flags = Notification.FLAG_ONGOING_EVENT
            return this
        }
    }

    private fun createNotificationChannel() {
        val name = getString(R.string.app_name)
        val channel = NotificationChannel(
            "MonitoringService",
            name,
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            enableLights(false)
            enableVibration(false)
        }

        val manager = getSystemService(
            NotificationManager::class.java
        )
        manager?.createNotificationChannel(channel)
    }

    /**
     * Populates the speedTest object with initial device and system information, such as RAM details,
     * Firebase ID, and display metrics.
     */
    private fun populateDeviceDetails() {
        val ramInfo = DeviceInfo.getMemoryUsage(applicationContext)

        speedTest.maxRam = ramInfo.totalRam
        speedTest.ramUsageBeforeTest = ramInfo.usedRam

        // The Firebase id arrives asynchronously and may be set after the result is saved, or
        // never if the task fails.
        FirebaseInstallations.getInstance().id
            .addOnSuccessListener { id ->
                speedTest.fcmId = id
                AppLog.log(
                    "MonitoringService",
                    "fillPreSpeedTestDetails() FirebaseId - $id"
                )
            }

        speedTest.osVersion = Build.VERSION.RELEASE
        speedTest.make = Build.MANUFACTURER
        speedTest.model = Build.MODEL
        speedTest.app = getString(R.string.app_name)
        speedTest.appVersion = AppInfo.getVersionName(applicationContext)
        speedTest.screenResolution = DeviceInfo.getScreenResolution(applicationContext)
        speedTest.screenDpi = DeviceInfo.getDensityDpi(applicationContext)
    }

    /**
     * Sets connection-related details in the speedTest object, such as connection type and Wi-Fi signal strength.
     */
    private fun fillConnectionDetails() {
        val connectionType = NetworkUtils.getNetworkType(applicationContext)
        speedTest.connectivityType = connectionType
        speedTest.requestFrom = "TV_ANDR2"

        AppLog.log(
            "MonitoringService",
            "fillSpeedTestConnectionData() - connectionType - $connectionType"
        )

        // Signal level is filled only for Wi-Fi; other connection types leave it unset.
        if (connectionType == "WiFi") {
            speedTest.signalLevel = NetworkUtils.getWifiRssi(applicationContext).toString()
        }
    }

    private fun addDiagnosticSample(direction: Int, elapsedSec: Int, speed: Double, threads: Int) {
        // Directions other than 1 and 2 are dropped.
        when (direction) {
            1 -> {
                // Add sample to download diagnostics
                speedDiagnostic.listDiagDL.add(IntermediateData(elapsedSec, speed, threads))
            }
            2 -> {
                // Add sample to upload diagnostics
                speedDiagnostic.listDiagUL.add(IntermediateData(elapsedSec, speed, threads))
            }
        }
    }

    private fun applyDiagnostic(diagnostic: SpeedDiagnostic) {
        // update 'speedtest' obj
        speedTest.timestamp = System.currentTimeMillis()
        speedTest.dns = NetworkUtils.getDnsServers(applicationContext)
        speedTest.speedDiagnostic = diagnostic
    }

    /**
     * Both lists come from native code, and the library has to be loaded before these are called.
     */
    private external fun getApplicationServerList(): Array<String>

    private external fun getDefaultTestServerList(): Array<String>
}

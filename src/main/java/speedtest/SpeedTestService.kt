/*
 * Runs a network throughput test: a download task, then an upload task, with speed measured from
 * the device-wide TrafficStats byte counters rather than from the workers themselves. startTest
 * marks the service running and builds a main-thread coroutine scope. It then pings the first
 * download host for at least one second, creates the two tasks and runs them in turn from a queue.
 * Each task starts its worker on its servers and subscribes to a one-second interval that samples
 * counters, computes speeds and reports them to the listener. When the interval finishes, the task
 * completes and the next is polled. stopTest cancels the job and subscriptions, clears the queue
 * and marks the state complete.
 */
package speedtest

import android.net.TrafficStats
import app.speedtest.model.ServerConfig
import app.speedtest.model.SpeedTestTask
import app.system.AppLog
import app.system.NetworkUtils
import app.system.round2Digit
import com.ixnebex.speedtesttv.utils.AppException
import java.net.URL
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SpeedTestService {

    private var state: AtomicInteger = AtomicInteger(STATE_DEFAULT)

    private var listener: SpeedTestListener? = null

    private var disposables: CompositeDisposable? = null

    private lateinit var speedTestServiceScope: CoroutineScope

    private var speedTestServiceJob: Job? = null

    private var taskQueue: Queue<SpeedTestTask>? = null

    private var currentTask: SpeedTestTask? = null

    private lateinit var serverConfig: ServerConfig

    /**
     * Starts at -1.0 so the first non-negative peak replaces it; reset for each task and on stop.
     */
    private var peakSpeed: Double = -1.0

    /**
     * Time of the previous sample; captureIntervalSpeed uses the gap since it as the interval
     * length, then moves it forward.
     */
    private var startTime: Long = 0
    private var lastSampleTime: Long = 0

    private fun setState(newState: Int) {
        state.set(newState)
    }

    fun getState(): Int = state.get()

    fun isRunning(): Boolean = getState() == STATE_RUNNING

    private fun initCoroutines() {
        speedTestServiceJob = Job()
        // Main dispatcher, so listener callbacks and the action run on the main thread; a fresh
        // job per test lets stopTest cancel only this run.
        speedTestServiceScope = CoroutineScope(Dispatchers.Main + speedTestServiceJob!!)
        disposables = CompositeDisposable()
    }

    fun clearListener() {
        listener = null
    }

    fun setListener(listener: SpeedTestListener?) {
        this.listener = listener
    }

    @Synchronized
    fun startTest(serverConfig: ServerConfig): Boolean {
        var startFlag = true

        // A new job and CompositeDisposable are built on each start, because a disposed
        // CompositeDisposable disposes anything later added to it.
        if (!isRunning()) {
            AppLog.log(TAG, "startTest() - started...")
            this.serverConfig = serverConfig
            setState(STATE_RUNNING)
            initCoroutines()

            runPingCheck(serverConfig) {
                listener?.onTestStarted(serverConfig)
                createTasks(serverConfig)
                runNextTask()
            }
        } else {
            startFlag = false
            AppLog.log(TAG, "startTest() - Test already running...")
        }

        return startFlag
    }

    fun stopTest(isComplete: Boolean) {

        AppLog.log(TAG, "stopTest() - stopped...")
        peakSpeed = -1.0
        startTime = 0
        lastSampleTime = 0

        // Cancelling the job stops any pending ping or delayed task start, and disposing the
        // subscriptions stops the interval before doOnComplete can queue the next task.
        speedTestServiceJob?.cancel()
        disposables?.dispose()
        currentTask?.let { completeTask(task = it) }

        taskQueue?.clear()

        setState(STATE_COMPLETE)

        listener?.onTestStopped(isComplete)
    }

    private fun runPingCheck(serverConfig: ServerConfig, action: () -> Unit) {
        pingCheckSingleServer(serverConfig, action)
    }

    private fun runNextTask() {
        // poll returns null once the queue is empty, which leads to the all-complete branch.
        currentTask = taskQueue?.poll()
        if (currentTask != null) {
            val task = currentTask!!
            postDelay(delayInMs = currentTask!!.delayBeforeTest) {
                startTask(task = task)
            }

        } else {
            setState(STATE_COMPLETE)
            listener?.onAllTasksComplete(serverConfig = serverConfig)
        }
    }

    private fun startTask(task: SpeedTestTask) {
        AppLog.log(TAG, "startSpeedTestTask(${task.type}) - start")

        peakSpeed = -1.0
        listener?.onTaskStarted(task.type)
        // get initial data
        task.dataOld = getTrafficBytes(type = task.type)
        startTime = System.currentTimeMillis()

        // The interval emits 0, 1, 2… a second apart, first after one second, and take limits it
        // to testDuration samples before doOnComplete runs.
        disposables?.add(
            Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(task.testDuration.toLong())
                .doOnComplete {
                    AppLog.log(TAG, "startSpeedTestTask(${task.type}) - complete")
                    completeTask(task = task)
                    runNextTask()
                }
                .subscribe({ interval ->
                    AppLog.log(TAG, "startSpeedTestTask(${task.type}) - interval : $interval")
                    recordSample(task, interval?.toInt() ?: 0)
                }, { error ->
                    AppLog.e(
                        TAG,
                        error,
                        "startSpeedTestTask(${task.type}) - error : $error"
                    )
                    listener?.onError(AppException.UnknownException("startSpeedTestTask() - $error"))
                })
        )

        scheduleDownloads(task)
    }

    @Synchronized
    private fun scheduleDownloads(task: SpeedTestTask) {
        // Starts one worker per server until the task completes or currThreads reaches maxThreads,
        // so each call adds at most one worker per server.
        task.serverList.forEach {
            if (!task.isComplete && task.currThreads < task.maxThreads) {
                task.workerThread.start(it, task.type)
                task.currThreads++
            }
        }
    }

    private fun createTasks(serverConfig: ServerConfig) {
        val taskDownload = SpeedTestTask(
            serverConfig.listDownloadUrl.toMutableList(),
            TASK_TYPE_DOWNLOAD,
            serverConfig.listDownloadUrl.size * 3,
            0, 0, 100, 5, 0, 0,
            serverConfig.testDuration,
            LongArray(serverConfig.testDuration + 5) { 0 },
            false, SpeedTestWorker()
        )

        val taskUpload = SpeedTestTask(
            serverConfig.listUploadUrl.toMutableList(),
            TASK_TYPE_UPLOAD,
            serverConfig.listUploadUrl.size * 4,
            0, 0, 1000, 5, 0, 0,
            serverConfig.testDuration,
            LongArray(serverConfig.testDuration + 5) { 0 },
            false, SpeedTestWorker()
        )

        taskQueue = LinkedList<SpeedTestTask>(mutableListOf(taskDownload, taskUpload))
    }

    private fun recordSample(task: SpeedTestTask, interval: Int) {

        task.dataNew = getTrafficBytes(type = task.type)
        val bytesInInterval = task.dataNew - task.dataOld
        task.dataOld = task.dataNew

        // Keeps a late sample from writing past the array; the sample still counts toward speeds.
        if (task.index < task.dataArray.size) {
            task.dataArray[task.index] = bytesInInterval
        }

        calculateSpeed(task)
        captureIntervalSpeed(bytesInInterval, task = task, time = interval)

        // Incremented after calculateSpeed, so that method's window ends at the slot just written.
        task.index++
        task.currCompletedTime++

        val mod = task.currCompletedTime % 2

        // Fires on even counts below 8, e.g. counts 2, 4 and 6, adding workers early in the task.
        if (mod == 0 && task.currCompletedTime < 8) {
            listener?.onSampleTaken()
            scheduleDownloads(task)
        }
    }

    private fun captureIntervalSpeed(bytesInInterval: Long, task: SpeedTestTask, time: Int) {

        val endTime = System.currentTimeMillis()
        lastSampleTime = endTime

        // Bytes per millisecond equals kilobytes per second: 2,500,000 bytes in 1000 ms gives 2500
        // kB/s, or 20000 kbit/s; integer division truncates.
        val timeTaken = endTime - startTime
        startTime = endTime

        val speedInKB: Long
        var speedInKbits: Long = 0

        try {
            speedInKB = bytesInInterval / timeTaken
            speedInKbits = speedInKB * 8

            AppLog.log(TAG, "SPEED - time:$timeTaken  | speedInKB: $speedInKB | speedInKbits: $speedInKbits")
        } catch (e: Exception) {
            AppLog.log(TAG, "captureIntervalSpeedData() - $e")
            e.printStackTrace()
        }

        listener?.onIntervalSpeed(speedInKbits, time, task.type, peakSpeed, task.currThreads)
    }

    // Sums the last six samples and reports the peak and average speed
    private fun calculateSpeed(task: SpeedTestTask) {
        // start with data from 5 sec back
        val startIndex = task.index - 5
        // Six slots, index-5 through index inclusive. Example: 6,000,000 bytes gives kiloBytes
        // 6000 and megaBytes 6. The average is 48000/6 = 8000 kbit/s and peakMax is 48/6 = 8.0
        // Mbit/s, so the two values use different units.
        val endIndex = task.index

        var bytes: Long = 0

        for (i in startIndex..endIndex) {

            bytes = bytes + task.dataArray[i]
        }

        val kiloBytes = (bytes / 1000.0).round2Digit()
        val megaBytes = (kiloBytes / 1000.0).round2Digit()

        val mBits = ((megaBytes * 8.0).round2Digit())
        val speedAverage = ((kiloBytes * 8.0).round2Digit() / 6.0).round2Digit()
        val peakMax = (mBits / 6.0).round2Digit()

        // The peak only rises within a task, since peakSpeed is reset only when a task starts or
        // the test stops.
        if (peakSpeed < peakMax) {
            peakSpeed = peakMax
        }

        listener?.onPeakSpeed(peakSpeed, task.type)
        listener?.onAverageSpeed(speedAverage, task.type)

        AppLog.log(TAG, "calculateSpeed($startIndex to $endIndex) - $peakMax")
    }

    private fun completeTask(task: SpeedTestTask) {
        task.isComplete = true
        task.workerThread.cancel()
        // clear, unlike dispose, leaves the container usable for the next task's interval.
        disposables?.clear()
        listener?.onTaskComplete(task.type)
    }

    private fun getTrafficBytes(type: Int): Long {
        return when (type) {
            TASK_TYPE_DOWNLOAD -> {
                TrafficStats.getTotalRxBytes()
            }
            TASK_TYPE_UPLOAD -> {
                TrafficStats.getTotalTxBytes()
            }
            else -> 0
        }
    }

    private fun pingCheckSingleServer(serverConfig: ServerConfig, action: () -> Unit) {
        speedTestServiceScope.launch {
            listener?.onPingStarted()
            // run minimum ping check for 1 sec
            val pingMinTimerJob = launch { delay(1000L) }
            val pingResult = withContext(Dispatchers.IO) {
                // Needs at least one download URL; first() throws on an empty list, and action
                // then never runs.
                val url = URL(serverConfig.listDownloadUrl.first())
                NetworkUtils.pingHost(url.host)
            }
            pingMinTimerJob.join()
            listener?.onPingResult(pingResult)

            action()
        }
    }

    private fun postDelay(delayInMs: Long, action: () -> Unit) {
        // Runs in the service scope, so stopTest's cancel also drops a start that is still
        // waiting.
        speedTestServiceScope.launch {
            delay(delayInMs)
            action()
        }
    }

    companion object {
        private const val TAG = "SpeedTestService"

        private const val STATE_DEFAULT = 0
        private const val STATE_RUNNING = 1
        private const val STATE_COMPLETE = 2

        private const val TASK_TYPE_DOWNLOAD = 1
        private const val TASK_TYPE_UPLOAD = 2
    }
}

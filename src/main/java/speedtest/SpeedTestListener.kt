/*
 * Declares the callbacks a running test reports through; an implementer must supply every one,
 * since none has a default body. The same numeric type code tells download and upload apart in the
 * task and speed callbacks.
 */
package speedtest

import app.speedtest.model.PingResult
import app.speedtest.model.ServerConfig
import com.ixnebex.speedtesttv.utils.AppException

/**
 * What SpeedTestService reports while a test runs; type is 1 for download, 2 for upload.
 */
interface SpeedTestListener {
    fun onTestStarted(serverConfig: ServerConfig)
    fun onPingStarted()
    fun onPingResult(pingResult: PingResult)
    fun onTaskStarted(type: Int)
    fun onSampleTaken()
    fun onIntervalSpeed(speedKbits: Long, time: Int, type: Int, peakSpeed: Double, threads: Int)
    fun onPeakSpeed(speed: Double, type: Int)
    fun onAverageSpeed(speed: Double, type: Int)
    fun onTaskComplete(type: Int)
    fun onAllTasksComplete(serverConfig: ServerConfig)
    fun onTestStopped(isComplete: Boolean)
    fun onError(exception: AppException)
}

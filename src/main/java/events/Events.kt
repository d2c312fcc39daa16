package events

import app.speedtest.model.PingResult
import com.ixnebex.speedtesttv.utils.AppException

// Events of a speed test, posted by MonitoringService and read by the speed-test screen.

class SpeedTestStartEvent

class PingStartEvent

class PingFinishEvent(val result: PingResult)

/** task: 1 download, 2 upload. */
class TaskStartEvent(val task: Int)

/**
 * Carries the same task number as TaskStartEvent, where 1 is download and 2 is upload.
 */
class TaskFinishEvent(val task: Int)

/** testType: 1 download, 2 upload. */
class TopSpeedEvent(val speed: Double, val testType: Int)

class SpeedSampleEvent(val speed: Double, val type: Int)

class TestStoppedEvent

class SpeedTestExceptionEvent(val exception: AppException)

class SpeedTestFinishEvent(val speedTestId: Long)

class SpeedTestCancelEvent

class AdDisplayEvent

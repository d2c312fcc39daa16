/*
 * Reads figures of the device from the system: boot time, RAM, screen size and density. Each call
 * reads fresh values and nothing is kept between calls.
 */
package app.system

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import app.speedtest.model.RamInfo

/**
 * Figures of the device the test runs on.
 */
object DeviceInfo {

    /**
     * elapsedRealtime counts milliseconds since boot, including sleep, so subtracting it from the
     * wall clock gives the boot moment in epoch milliseconds.
     */
    fun getBootTime(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    /** Total and used RAM in MB. */
    fun getMemoryUsage(context: Context): RamInfo {
        val memoryInfo = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java).getMemoryInfo(memoryInfo)
        // Integer division truncates: a totalMem of 4000000000 bytes gives "3814".
        val mb = 1024 * 1024
        return RamInfo("${memoryInfo.totalMem / mb}", "${(memoryInfo.totalMem - memoryInfo.availMem) / mb}")
    }

    fun getScreenResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    fun getDensityDpi(context: Context): String = context.resources.displayMetrics.densityDpi.toString()
}

/*
 * Enqueues a DataUsageSaveWorker run repeating every day, named and tagged by the given tag.
 */
package work

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.ixnebex.speedtesttv.background.DataUsageSaveWorker
import java.util.concurrent.TimeUnit

/**
 * Enqueues the daily data-usage save under the given tag, once.
 */
object WorkScheduler {
    fun schedule(context: Context, tag: String) {
        val request = PeriodicWorkRequestBuilder<DataUsageSaveWorker>(1, TimeUnit.DAYS).addTag(tag).build()
        // With KEEP, scheduling again under the same tag leaves the existing work and its timing
        // in place instead of replacing it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

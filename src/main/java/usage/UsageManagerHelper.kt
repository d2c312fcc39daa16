/*
 * Gathers per-app Wi-Fi traffic and foreground-usage figures from the platform's
 * NetworkStatsManager and UsageStatsManager and turns them into CSV row objects. getAppList builds
 * one AppDataUsage per uid among installed packages that hold INTERNET permission. The public
 * methods then fill either byte counts or usage stats into those records. Tethering and
 * removed-app traffic are added as extra pseudo-app records keyed by platform uid constants. Daily
 * data-usage exports end with a device-wide summary row. Queries that throw are logged and leave
 * zeroed or previous counts in place.
 */
package usage

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import app.speedtest.model.AppDataUsage
import app.speedtest.model.AppUsageCsv
import app.speedtest.model.DataUsageCsv
import app.speedtest.model.DataUsageDetails
import app.system.AppLog.log
import app.system.RepositoryFactory

/**
 * Instances are built only through the companion's RepositoryFactory, which is handed the private
 * constructor.
 */
class UsageManagerHelper private constructor(private val context: Context) {

    companion object : RepositoryFactory<UsageManagerHelper, Context>(::UsageManagerHelper) {

        /**
         * Platform uid under which traffic of uninstalled apps is grouped.
         */
        private const val UID_REMOVE_APPS = NetworkStats.Bucket.UID_REMOVED
        private const val UID_TETHERING = NetworkStats.Bucket.UID_TETHERING

        /**
         * Marker used as both the package name and the app name of the device-wide total row.
         */
        private const val TOTAL_USAGE = "total_data_usage"

        /**
         * Lets callers tell the pseudo-app records apart from real apps.
         */
        fun isRemovedAppsUid(uid: Int) = uid == UID_REMOVE_APPS

        fun isTetheringUid(uid: Int) = uid == UID_TETHERING

    }

    /**
     * Recomputed from zero by each getAppsDataUsage call. It holds the value of the most recent
     * call.
     */
    var usageTotal = 0L

    private val networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
    private val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager


    /**
     * Reads its window from appData.dataUsage, so those timestamps must be set before the call.
     * Always queries Wi-Fi. Buckets are summed: rx/tx buckets of 100/20 and 50/5 give rx 150, tx
     * 25 and total 175. If the query throws, the record keeps its previous counts.
     */
    private fun fillDataUsage(appData: AppDataUsage): AppDataUsage {
        try {
            val networkStats = networkStatsManager.queryDetailsForUid(
                ConnectivityManager.TYPE_WIFI,
                null,
                appData.dataUsage.startTimeStamp,
                appData.dataUsage.endTimeStamp,
                appData.uid
            )
            var rxBytes = 0L
            var txBytes = 0L
            val bucket = NetworkStats.Bucket()
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket)
                rxBytes += bucket.rxBytes
                txBytes += bucket.txBytes
            }
            networkStats.close()

            appData.dataUsage.apply {
                this.rxBytes = rxBytes
                this.txBytes = txBytes
                totalBytes = rxBytes + txBytes
            }
        } catch (e: Exception) {
            log("UsageManagerHelper", "fillDataUsage() - $e")
        }
        return appData
    }

    private fun getAppDetailDataUsage(
        appData: AppDataUsage,
        startTimeStamp: Long,
        endTimeStamp: Long,
        networkType: Int
    ): AppDataUsage {
        // The timestamps are stored before the query, so the record carries its window even if the
        // query throws.
        appData.dataUsage.startTimeStamp = startTimeStamp
        appData.dataUsage.endTimeStamp = endTimeStamp
        try {
            val networkStats = networkStatsManager.queryDetailsForUid(
                networkType,
                null,
                startTimeStamp,
                endTimeStamp,
                appData.uid
            )
            var rxBytes = 0L
            var txBytes = 0L
            val bucket = NetworkStats.Bucket()
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket)
                rxBytes += bucket.rxBytes
                txBytes += bucket.txBytes
            }
            networkStats.close()

            appData.dataUsage.apply {
                this.rxBytes = rxBytes
                this.txBytes = txBytes
                totalBytes = rxBytes + txBytes
            }
        } catch (e: Exception) {
            log("UsageManagerHelper", "getAppDetailDataUsage() - $e")
        }
        return appData
    }

    /**
     * Queries the installed packages at call time and returns new records on every call.
     */
    private fun getAppList(): MutableList<AppDataUsage> {
        val packageManager = context.packageManager
        val packageList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        log("UsageManagerHelper", "All packages - ${packageList.size}")

        // Keep one package per uid
        val uniquePackages: MutableList<PackageInfo> = packageList
            .groupBy { it.applicationInfo.uid }
            .map { it.value[0] }.toMutableList()
        log("UsageManagerHelper", "Filtered duplicate packages - ${uniquePackages.size}")

        val appList = ArrayList<AppDataUsage>(uniquePackages.size)
        uniquePackages.forEach { info ->
            if (packageManager.checkPermission(
                    Manifest.permission.INTERNET,
                    info.packageName
                ) == PackageManager.PERMISSION_DENIED
            ) return@forEach
            info.apply {
                val appData =
                    AppDataUsage(
                        "",
                        versionName ?: "",
                        packageName ?: "",
                        applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                        applicationInfo.uid,
                        this,
                        DataUsageDetails(),
                        null
                    )
                // The record is added before the label lookup, so a package whose ApplicationInfo
                // cannot be found stays in the list with an empty name.
                appList.add(appData)
                var applInfo: ApplicationInfo? = null
                try {
                    applInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                // Check application
                if (applInfo == null) {
                    return@forEach
                }
                // Set application name
                val appName = packageManager.getApplicationLabel(applInfo)
                appData.name = appName.toString()
            }
        }
        log("UsageManagerHelper", "Final packages - ${appList.size}")
        return appList
    }

    /**
     * Pseudo-app for the traffic of uninstalled apps. Its dataUsage carries the window that
     * fillDataUsage reads.
     */
    private fun getRemovedAppsUsage(startTimeStamp: Long, endTimeStamp: Long): AppDataUsage {
        return fillDataUsage(
            AppDataUsage(
                "Removed Apps", "", "", false, UID_REMOVE_APPS, null,
                DataUsageDetails(0L, 0L, 0L, startTimeStamp, endTimeStamp), null
            )
        )
    }

    /**
     * Pseudo-app for tethered traffic, built the same way as the removed-apps record.
     */
    private fun getTetheringUsage(startTimeStamp: Long, endTimeStamp: Long): AppDataUsage {
        return fillDataUsage(
            AppDataUsage(
                "Tethering", "", "", false, UID_TETHERING, null,
                DataUsageDetails(0L, 0L, 0L, startTimeStamp, endTimeStamp), null
            )
        )
    }

    fun getAppsDataUsage(
        startTimeStamp: Long,
        endTimeStamp: Long
    ): List<AppDataUsage> {
        usageTotal = 0L
        // onEach changes each record in place and returns the same mutable list, which is why the
        // also block can append to it.
        return getAppList().onEach {
            getAppDetailDataUsage(it, startTimeStamp, endTimeStamp, ConnectivityManager.TYPE_WIFI)
            // Added after the Wi-Fi query. A failed query adds the record's existing total, which
            // is zero for a fresh record.
            usageTotal += it.dataUsage.totalBytes
        }.also {
            // Add tethering data usage
            it.add(getTetheringUsage(startTimeStamp, endTimeStamp))
            // Sum removed apps data usage
            it.add(getRemovedAppsUsage(startTimeStamp, endTimeStamp))
        }
    }

    fun getDailyUsage(
        date: String,
        startTimeStamp: Long,
        endTimeStamp: Long
    ): List<AppUsageCsv> {
        // Get apps data usage
        val appsDataUsage = getAppsWithUsageStats(startTimeStamp, endTimeStamp)
            .filter { it.appUsage?.totalTimeInForeground ?: 0L > 0L } // Filter active apps
            .sortedWith(ForegroundTimeComparator()) // Sort by foreground

        // Save in CSV
        return appsDataUsage.map {
            // The last two fields are foreground time and last-used time, as UsageStats reports
            // them in milliseconds.
            AppUsageCsv(
                date,
                it.packageName,
                it.name,
                it.appUsage?.totalTimeInForeground ?: 0L,
                it.appUsage?.lastTimeUsed ?: 0L,
            )
        }
    }

    fun getAppsWithUsageStats(startTimeStamp: Long, endTimeStamp: Long): List<AppDataUsage> {
        // The aggregated map is keyed by package name. Packages missing from it get a null
        // appUsage.
        val usageStats = usageStatsManager.queryAndAggregateUsageStats(startTimeStamp, endTimeStamp)
        return getAppList().onEach {
            it.appUsage = usageStats[it.packageName]
        }
    }

    fun getDailyDataUsage(date: String, startTimeStamp: Long, endTimeStamp: Long): MutableList<DataUsageCsv> {
        // Drops zero-byte records, which includes apps whose query failed and pseudo-apps with no
        // traffic.
        val appsDataUsage = getAppsDataUsage(startTimeStamp, endTimeStamp)
            .filter { it.dataUsage.totalBytes > 0L } // Filter "Zero" data usage
        // Save in CSV
        return appsDataUsage.map {
            DataUsageCsv(
                date,
                it.packageName,
                it.name,
                it.dataUsage.totalBytes,
            )
        }.toMutableList().also {
            // Save total data usage
            getTotalUsageRecord(date, startTimeStamp, endTimeStamp).let { dataUsage ->
                it.add(dataUsage)
            }
        }
    }

    /**
     * The network type is the caller's choice. querySummaryForDevice returns one aggregated
     * bucket, whose counts are added to the zeroed record. If it fails, the zeros remain.
     */
    fun getTotalMobileDataUsage(startTimeStamp: Long, endTimeStamp: Long, networkType: Int): DataUsageDetails {
        return DataUsageDetails(0L, 0L, 0L, startTimeStamp, endTimeStamp).also { dataUsage ->
            try {
                networkStatsManager.querySummaryForDevice(
                    networkType,
                    null,
                    startTimeStamp,
                    endTimeStamp
                ).let {
                    dataUsage.rxBytes += it.rxBytes
                    dataUsage.txBytes += it.txBytes
                    dataUsage.totalBytes += it.txBytes + it.rxBytes
                }
            } catch (e: Exception) {
                log("UsageManagerHelper", "getTotalMobileDataUsage() - $e")
            }
        }
    }

    /**
     * Unlike the summary, this walks every detail bucket across all uids and sums them. If it
     * fails, the record stays zeroed.
     */
    fun getTotalDataUsage(startTimeStamp: Long, endTimeStamp: Long, networkType: Int): DataUsageDetails {
        return DataUsageDetails(0L, 0L, 0L, startTimeStamp, endTimeStamp).also { dataUsage ->
            try {
                val networkStats = networkStatsManager.queryDetails(
                    networkType,
                    null,
                    startTimeStamp,
                    endTimeStamp,
                )
                var rxBytes = 0L
                var txBytes = 0L
                val bucket = NetworkStats.Bucket()
                while (networkStats.hasNextBucket()) {
                    networkStats.getNextBucket(bucket)
                    rxBytes += bucket.rxBytes
                    txBytes += bucket.txBytes
                }
                networkStats.close()

                dataUsage.apply {
                    this.rxBytes = rxBytes
                    this.txBytes = txBytes
                    totalBytes = rxBytes + txBytes
                }
            } catch (e: Exception) {
                log("UsageManagerHelper", "getTotalDataUsage() - $e")
            }
        }
    }

    /**
     * Always queries Wi-Fi, which is the same network the per-app rows are measured on.
     */
    fun getTotalUsageRecord(date: String, startTimeStamp: Long, endTimeStamp: Long): DataUsageCsv {
        // Get data usage
        val bytesTotal =
            getTotalMobileDataUsage(startTimeStamp, endTimeStamp, ConnectivityManager.TYPE_WIFI).totalBytes
        return DataUsageCsv(
            date,
            TOTAL_USAGE,
            TOTAL_USAGE,
            bytesTotal,
        )
    }

    /**
     * Sorts in descending order of foreground time. For 5000 and 2000 ms, compareValues(2000,
     * 5000) is negative, so the 5000 ms app comes first. compareValues ranks null below any value,
     * so with the arguments swapped, records without usage stats go last.
     */
    internal class ForegroundTimeComparator : Comparator<AppDataUsage> {
        override fun compare(o1: AppDataUsage, o2: AppDataUsage): Int {
            return compareValues(o2.appUsage?.totalTimeInForeground, o1.appUsage?.totalTimeInForeground)
        }
    }
}

package entity

/**
 * One row of the speed_test table, in the column order of DatabaseService_Impl's schema.
 */
data class SpeedTest(
    val id: Long,
    val requestFrom: String,
    val timestamp: Long,
    val ip: String,
    val isp: String,
    val dlSpeed: Double,
    val ulSpeed: Double,
    val osVersion: String,
    val make: String,
    val model: String,
    val app: String,
    val appVersion: String,
    val connectivityType: String,
    val connectivityTech: String,
    val signalLevel: String,
    val latitude: String,
    val longitude: String,
    val fcmId: String,
    val scrRes: String,
    val scrDpi: String,
    val maxRam: String,
    val ramUsageBeforeTest: String,
    val ramUsageDuringTest: String,
    val ping: String,
    val jitter: String,
    val dns: String,
    val apiUrl: String,
    val serverDetails: String,
    val speedDiagnostic: String,
    val isSync: Boolean,
    val syncAttemptCount: Int
)

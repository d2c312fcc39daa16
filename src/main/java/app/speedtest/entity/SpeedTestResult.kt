package app.speedtest.entity

/**
 * A saved test as the results screen shows it.
 */
data class SpeedTestResult(
    val downloadSpeed: Double,
    val uploadSpeed: Double,
    val ping: String,
    val jitter: String,
    val operatorName: String,
    val ipAddress: String
)

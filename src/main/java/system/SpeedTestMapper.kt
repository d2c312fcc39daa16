/*
 * Copies a model test field by field into a new entity row, flattening the two fields that are not
 * plain values.
 */
package system

import app.speedtest.model.SpeedTest
import com.google.gson.Gson

/**
 * Maps a finished test to its database row.
 */
object SpeedTestMapper {
    /**
     * The row id is passed as 0. The DNS entries are joined with commas, so servers a and b become
     * "a,b", and the diagnostic object is stored as its Gson JSON text. Each new row starts
     * unsynced with zero sync attempts.
     */
    fun toEntity(speedTest: SpeedTest) = entity.SpeedTest(
        0,
        speedTest.requestFrom,
        speedTest.timestamp,
        speedTest.ip,
        speedTest.isp,
        speedTest.downloadSpeed,
        speedTest.uploadSpeed,
        speedTest.osVersion,
        speedTest.make,
        speedTest.model,
        speedTest.app,
        speedTest.appVersion,
        speedTest.connectivityType,
        speedTest.connectivityTech,
        speedTest.signalLevel,
        speedTest.latitude,
        speedTest.longitude,
        speedTest.fcmId,
        speedTest.screenResolution,
        speedTest.screenDpi,
        speedTest.maxRam,
        speedTest.ramUsageBeforeTest,
        speedTest.ramUsageDuringTest,
        speedTest.ping,
        speedTest.jitter,
        speedTest.dns.joinToString(","),
        speedTest.apiUrl,
        speedTest.serverDetails,
        Gson().toJson(speedTest.speedDiagnostic),
        false,
        0
    )
}

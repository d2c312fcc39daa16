package com.ixnebex.speedtesttv;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's traffic counters on this host: the bytes received and sent over loopback, read
 * from /proc/net/dev, where the stand-in servers run.
 */
@Implements(TrafficStats.class)
public class ShadowLoopbackTrafficStats {

    @Implementation
    protected static long getTotalRxBytes() {
        return loopback(0);
    }

    @Implementation
    protected static long getTotalTxBytes() {
        return loopback(8);
    }

    /** Column of the "lo" line of /proc/net/dev: 0 received bytes, 8 sent bytes. */
    private static long loopback(int column) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                // Trimmed and split on colons and whitespace, "lo: 123 4 ..." becomes ["lo",
                // "123", "4", ...]. The name is at index 0, received bytes at 1 and sent bytes at
                // 9, hence column + 1.
                String[] parts = line.trim().split("[:\\s]+");
                if (parts[0].equals("lo")) {
                    return Long.parseLong(parts[column + 1]);
                }
            }
        } catch (Exception e) {
            // An unreadable file fails the test rather than reporting no traffic.
            throw new IllegalStateException(e);
        }
        // With no "lo" line, the value TrafficStats gives for missing counters is returned.
        return TrafficStats.UNSUPPORTED;
    }
}

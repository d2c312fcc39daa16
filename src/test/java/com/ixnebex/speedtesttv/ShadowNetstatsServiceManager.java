package com.ixnebex.speedtesttv;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network stats on this host. Robolectric 4.18.1 publishes no "netstats" service on
 * SDK 35 (and has no NetworkStatsManager shadow), so getSystemService(NETWORK_STATS_SERVICE)
 * throws. This publishes one, answering from the Wi-Fi traffic fed with addWifiUsage; the real
 * NetworkStatsManager and NetworkStats read it through the service's binder interface.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowNetstatsServiceManager extends ShadowServiceManager {

    private static final long HOUR = 3_600_000L;
    /** Fed traffic: {uid, hour start, received bytes, sent bytes}. */
    private static final List<long[]> wifi = new CopyOnWriteArrayList<>();
    /**
     * One binder answers every lookup; it is made lazily under the class lock that getService
     * holds.
     */
    private static IBinder binder;
    private static volatile long heldStart = Long.MIN_VALUE;
    private static volatile CountDownLatch release;

    /** Adds Wi-Fi traffic of a uid (an app's, or -4 removed apps, -5 tethering) in the hour from time. */
    public static void addWifiUsage(int uid, long time, long rxBytes, long txBytes) {
        wifi.add(new long[] {uid, time, rxBytes, txBytes});
    }

    public static void clearUsage() {
        wifi.clear();
        heldStart = Long.MIN_VALUE;
    }

    /** Queries from start wait until release is counted down, as slow ones would. */
    public static void hold(long start, CountDownLatch release) {
        // The latch is stored before the start, and both are volatile, so a query that sees the
        // new start also sees its latch.
        ShadowNetstatsServiceManager.release = release;
        heldStart = start;
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        // Every other service name is answered as Robolectric normally would.
        if (!Context.NETWORK_STATS_SERVICE.equals(name)) {
            return ShadowServiceManager.getService(name);
        }
        if (binder == null) {
            Binder service = new Binder();
            // Attaching the interface makes queryLocalInterface return the Service, so the
            // platform's Stub.asInterface calls it directly without parcelling.
            service.attachInterface(new Service(), INetworkStatsService.Stub.DESCRIPTOR);
            binder = service;
        }
        return binder;
    }

    /** The fed traffic a query sees: Wi-Fi only, of the uid (or all when null), from start to end. */
    private static List<long[]> traffic(NetworkTemplate template, Integer uid, long start, long end) {
        try {
            // Only a query starting exactly at the held start waits; all others go straight
            // through. The interruption is rethrown unchecked because the binder methods declare
            // no checked exceptions.
            if (start == heldStart) release.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        List<long[]> found = new ArrayList<>();
        for (long[] row : wifi) {
            // Only Wi-Fi templates see rows. A row counts when its hour start lies in [start,
            // end), so a row starting at end belongs to the next window.
            if (template.getMatchRule() == NetworkTemplate.MATCH_WIFI && (uid == null || row[0] == uid)
                    && row[1] >= start && row[1] < end) {
                found.add(row);
            }
        }
        // Rows come back in time order, whatever order they were fed in.
        found.sort(Comparator.comparingLong(row -> row[1]));
        return found;
    }

    private static final class Service extends INetworkStatsService.Default {
        @Override
        public INetworkStatsSession openSession() {
            return new Session();
        }

        @Override
        public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
            return new Session();
        }
    }

    private static final class Session extends INetworkStatsSession.Default {
        @Override
        public NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 1);
            for (long[] row : traffic(template, null, start, end)) {
                // There is one entry per fed row, carrying only bytes; packet and operation counts
                // stay 0.
                stats.insertEntry(new NetworkStats.Entry(null, (int) row[0], NetworkStats.SET_DEFAULT,
                        NetworkStats.TAG_NONE, NetworkStats.METERED_NO, NetworkStats.ROAMING_NO,
                        NetworkStats.DEFAULT_NETWORK_YES, row[2], 0, row[3], 0, 0));
            }
            return stats;
        }

        @Override
        public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag,
                int fields, long start, long end) {
            // One-hour buckets match the hourly rows that addWifiUsage feeds.
            NetworkStatsHistory.Builder history = new NetworkStatsHistory.Builder(HOUR, 1);
            for (long[] row : traffic(template, uid, start, end)) {
                // The bucket starts at the row's hour, with no active time; only received and sent
                // bytes are set.
                history.addEntry(new NetworkStatsHistory.Entry(row[1], 0, row[2], 0, row[3], 0, 0));
            }
            return history.build();
        }

        @Override
        public int[] getRelevantUids() {
            // Every fed uid is listed once, even when its rows fall outside a query's window.
            return wifi.stream().mapToInt(row -> (int) row[0]).distinct().toArray();
        }
    }
}

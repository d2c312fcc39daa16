/*
 * Holds the outcome of a ping test as four non-null strings: ping, jitter, packet loss and host.
 * Values left out default to "N.A." for ping and jitter, "100" for packet loss and an empty string
 * for host. host has no getter and is read here only by equals, hashCode and toString.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PingResult {
    private final String ping;
    private final String jitter;
    private final String packetLoss;
    private final String host;

    public PingResult(String ping, String jitter, String packetLoss, String host) {
        Intrinsics.checkNotNullParameter(ping, "ping");
        Intrinsics.checkNotNullParameter(jitter, "jitter");
        Intrinsics.checkNotNullParameter(packetLoss, "packetLoss");
        Intrinsics.checkNotNullParameter(host, "host");
        this.ping = ping;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
        this.host = host;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public PingResult(String ping, String jitter, String packetLoss, String host, int mask, DefaultConstructorMarker marker) {
        // Example: mask 12 sets bits 4 and 8, so packetLoss becomes "100" and host becomes ""
        // while ping and jitter keep the strings passed in.
        this((mask & 1) != 0 ? "N.A." : ping, (mask & 2) != 0 ? "N.A." : jitter, (mask & 4) != 0 ? "100" : packetLoss, (mask & 8) != 0 ? "" : host);
    }

    public final String getPing() {
        return this.ping;
    }

    public final String getJitter() {
        return this.jitter;
    }

    public final String getPacketLoss() {
        return this.packetLoss;
    }

    public PingResult() {
        // 15 sets all four bits, giving ping "N.A.", jitter "N.A.", packetLoss "100" and host "".
        this(null, null, null, null, 15, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PingResult)) {
            return false;
        }
        PingResult other = (PingResult) o;
        if (!Intrinsics.areEqual(this.ping, other.ping)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.jitter, other.jitter)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packetLoss, other.packetLoss)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.host, other.host)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields fold in the same order that equals compares them, and any int overflow wraps.
        return ((this.ping.hashCode() * 31 + this.jitter.hashCode()) * 31 + this.packetLoss.hashCode()) * 31 + this.host.hashCode();
    }

    @Override
    public String toString() {
        return "PingResult(ping=" + this.ping + ", jitter=" + this.jitter + ", packetLoss=" + this.packetLoss + ", host=" + this.host + ")";
    }
}

/*
 * Pairs a ping value and a jitter value as non-null strings, with "N.A." taking the place of
 * either one when it is left out. Equality and hashing use both strings.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PingJitter {
    private final String ping;
    private final String jitter;

    public PingJitter(String ping, String jitter) {
        Intrinsics.checkNotNullParameter(ping, "ping");
        Intrinsics.checkNotNullParameter(jitter, "jitter");
        this.ping = ping;
        this.jitter = jitter;
    }

    public final String getJitter() {
        return this.jitter;
    }

    public final String getPing() {
        return this.ping;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public PingJitter(String ping, String jitter, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "N.A." : ping, (mask & 2) != 0 ? "N.A." : jitter);
    }

    public PingJitter() {
        // 3 sets bits 1 and 2, so both ping and jitter become "N.A."; the nulls passed here never
        // reach the null checks.
        this(null, null, 3, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PingJitter)) {
            return false;
        }
        PingJitter other = (PingJitter) o;
        if (!Intrinsics.areEqual(this.ping, other.ping)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.jitter, other.jitter)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: ping "N.A." and jitter "N.A." fold the same string hash h twice, giving h * 31
        // + h, which is h * 32.
        return this.ping.hashCode() * 31 + this.jitter.hashCode();
    }

    @Override
    public String toString() {
        return "PingJitter(ping=" + this.ping + ", jitter=" + this.jitter + ")";
    }
}

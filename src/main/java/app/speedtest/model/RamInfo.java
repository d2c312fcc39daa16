/*
 * Holds total and used memory as non-null display strings, each defaulting to "NA" when left out.
 * Two accessors, usedRam() and getUsedRam(), return the same field, and equals, hashCode and
 * toString cover both fields.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RamInfo {
    private final String totalRam;
    private final String usedRam;

    public RamInfo(String totalRam, String usedRam) {
        Intrinsics.checkNotNullParameter(totalRam, "totalRam");
        Intrinsics.checkNotNullParameter(usedRam, "usedRam");
        this.totalRam = totalRam;
        this.usedRam = usedRam;
    }

    public final String usedRam() {
        return this.usedRam;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public RamInfo(String totalRam, String usedRam, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "NA" : totalRam, (mask & 2) != 0 ? "NA" : usedRam);
    }

    public RamInfo() {
        // 3 sets bits 1 and 2, so both totalRam and usedRam become "NA".
        this(null, null, 3, null);
    }

    public final String getTotalRam() {
        return this.totalRam;
    }

    public final String getUsedRam() {
        return this.usedRam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RamInfo)) {
            return false;
        }
        RamInfo other = (RamInfo) o;
        if (!Intrinsics.areEqual(this.totalRam, other.totalRam)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.usedRam, other.usedRam)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: with both fields set to "NA", the hash is h * 31 + h for the hash h of "NA",
        // which is h * 32.
        return this.totalRam.hashCode() * 31 + this.usedRam.hashCode();
    }

    @Override
    public String toString() {
        return "RamInfo(totalRam=" + this.totalRam + ", usedRam=" + this.usedRam + ")";
    }
}

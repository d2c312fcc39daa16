/*
 * An immutable value object holding two long timestamps, four double rates and an int thread
 * count, built either from the full constructor or, through the mask constructor, with per-field
 * defaults. Every field takes part in equals, hashCode and toString, so two instances are equal
 * only when all seven fields match. hashCode folds the same fields in the same order, so equal
 * instances hash alike.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActiveResult {
    private final double speedDL;
    private final double speedUL;
    public final double getSpeedDL() {
        return this.speedDL;
    }
    public final double getSpeedUL() {
        return this.speedUL;
    }
    public final double getTopSpeedDL() {
        return this.topSpeedDL;
    }
    private final double topSpeedDL;
    public final double getTopSpeedUL() {
        return this.topSpeedUL;
    }
    private final double topSpeedUL;
    public final long getTsDL() {
        return this.tsDL;
    }
    private final long tsDL;
    public final long getTsUL() {
        return this.tsUL;
    }
    private final long tsUL;
    /**
     * Has no getter; being private, it is read only by equals, hashCode and toString.
     */
    private final int numOfThreads;

    public ActiveResult(long tsDL, long tsUL, double speedDL, double speedUL, double topSpeedDL, double topSpeedUL, int numOfThreads) {
        this.tsDL = tsDL;
        this.tsUL = tsUL;
        this.speedDL = speedDL;
        this.speedUL = speedUL;
        this.topSpeedDL = topSpeedDL;
        this.topSpeedUL = topSpeedUL;
        this.numOfThreads = numOfThreads;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public ActiveResult(long tsDL, long tsUL, double speedDL, double speedUL, double topSpeedDL, double topSpeedUL, int numOfThreads, int mask, DefaultConstructorMarker marker) {
        // Bits map to parameters in declaration order: 1 tsDL, 2 tsUL, 4 speedDL, 8 speedUL, 16
        // topSpeedDL, 32 topSpeedUL, 64 numOfThreads. The timestamps default to -1L and everything
        // else to zero.
        this((mask & 1) != 0 ? -1L : tsDL,
                (mask & 2) != 0 ? -1L : tsUL,
                (mask & 4) != 0 ? 0.0D : speedDL,
                (mask & 8) != 0 ? 0.0D : speedUL,
                (mask & 16) != 0 ? 0.0D : topSpeedDL,
                (mask & 32) != 0 ? 0.0D : topSpeedUL,
                (mask & 64) != 0 ? 0 : numOfThreads);
    }

    public ActiveResult() {
        // Mask 127 sets all seven bits, so every value passed here is replaced: the result has
        // tsDL and tsUL of -1L, not 0L, with zero speeds and zero threads.
        this(0L, 0L, 0.0D, 0.0D, 0.0D, 0.0D, 0, 127, null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ActiveResult)) {
            return false;
        } else {
            ActiveResult other = (ActiveResult)obj;
            if (this.tsDL != other.tsDL) {
                return false;
            } else if (this.tsUL != other.tsUL) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.speedDL, (Object) other.speedDL)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.speedUL, (Object) other.speedUL)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.topSpeedDL, (Object) other.topSpeedDL)) {
                return false;
            } else {
                return Intrinsics.areEqual((Object) this.topSpeedUL, (Object) other.topSpeedUL) && this.numOfThreads == other.numOfThreads;
            }
        }
    }

    public int hashCode() {
        int result = Long.hashCode(this.tsDL);
        // Standard multiply-by-31 fold, one field per step in constructor order; int overflow
        // wraps silently, which does no harm to a hash.
        result = (result * 31 + Long.hashCode(this.tsUL)) * 31 + Double.hashCode(this.speedDL);
        result = (result * 31 + Double.hashCode(this.speedUL)) * 31 + Double.hashCode(this.topSpeedDL);
        return (result * 31 + Double.hashCode(this.topSpeedUL)) * 31 + this.numOfThreads;
    }

    public String toString() {
        return "ActiveResult(tsDL=" + this.tsDL + ", tsUL=" + this.tsUL + ", speedDL=" + this.speedDL + ", speedUL=" + this.speedUL + ", topSpeedDL=" + this.topSpeedDL + ", topSpeedUL=" + this.topSpeedUL + ", numOfThreads=" + this.numOfThreads + ")";
    }
}

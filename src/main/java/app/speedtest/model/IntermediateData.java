/*
 * Records one point of a speed measurement: a second index, the average speed at that point and a
 * thread count, all final. It is Serializable so that SpeedDiagnostic can write each entry to a
 * Parcel with writeSerializable. equals and hashCode cover all three fields.
 */
package app.speedtest.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IntermediateData implements Serializable {
    private final int second;
    private final double avgSpeed;
    private final int numOfThreads;

    public IntermediateData(int second, double avgSpeed, int numOfThreads) {
        this.second = second;
        this.avgSpeed = avgSpeed;
        this.numOfThreads = numOfThreads;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public IntermediateData(int second, double avgSpeed, int numOfThreads, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : second, (mask & 2) != 0 ? 0.0d : avgSpeed, (mask & 4) != 0 ? 0 : numOfThreads);
    }

    public IntermediateData() {
        // 7 sets bits 1, 2 and 4, so all three fields take their defaults of 0, 0.0 and 0.
        this(0, 0.0d, 0, 7, null);
    }

    public final int getSecond() {
        return this.second;
    }

    public final double getAvgSpeed() {
        return this.avgSpeed;
    }

    public final int getNumOfThreads() {
        return this.numOfThreads;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntermediateData)) {
            return false;
        }
        IntermediateData other = (IntermediateData) o;
        if (this.second != other.second) {
            return false;
        }
        // Doubles are compared through Intrinsics.areEqual rather than with ==.
        if (!Intrinsics.areEqual((Object) this.avgSpeed, (Object) other.avgSpeed)) {
            return false;
        }
        return this.numOfThreads == other.numOfThreads;
    }

    @Override
    public int hashCode() {
        // Example: second 2, avgSpeed 0.0 and numOfThreads 4 gives a Double.hashCode(0.0) of 0, so
        // the hash is (2 * 31 + 0) * 31 + 4, which is 1926. Double.hashCode agrees with the boxed
        // Double.equals used above, under which NaN equals NaN and 0.0 differs from -0.0.
        return (this.second * 31 + Double.hashCode(this.avgSpeed)) * 31 + this.numOfThreads;
    }

    public String toString() {
        return "IntermediateData(second=" + this.second + ", avgSpeed=" + this.avgSpeed + ", numOfThreads=" + this.numOfThreads + ")";
    }
}

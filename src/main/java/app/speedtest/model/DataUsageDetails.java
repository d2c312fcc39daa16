/*
 * Holds one byte-count sample: received, sent and total bytes plus a start and an end timestamp,
 * all as long values that setters can change after construction. Instances are built empty, in
 * full, or through the mask constructor, which zeroes chosen fields, and equals, hashCode and
 * toString cover all five fields.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataUsageDetails {
    private long rxBytes;
    private long txBytes;
    private long totalBytes;
    private long startTimeStamp;
    /**
     * Every field, this one included, defaults to 0 when left out, and nothing here checks that
     * the end lies after the start.
     */
    private long endTimeStamp;

    public DataUsageDetails(long rxBytes, long txBytes, long totalBytes, long startTimeStamp, long endTimeStamp) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.totalBytes = totalBytes;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
    }

    public final long getEndTimeStamp() {
        return this.endTimeStamp;
    }

    public final long getRxBytes() {
        return this.rxBytes;
    }

    public final long getStartTimeStamp() {
        return this.startTimeStamp;
    }

    public final long getTotalBytes() {
        return this.totalBytes;
    }

    public final long getTxBytes() {
        return this.txBytes;
    }

    public final void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public final void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public final void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    /**
     * totalBytes is stored on its own: setRxBytes and setTxBytes leave it unchanged, so a caller
     * that changes either of them must set the total as well.
     */
    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public final void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public DataUsageDetails(long rxBytes, long txBytes, long totalBytes, long startTimeStamp, long endTimeStamp, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 sets bits 2 and 4, so txBytes and totalBytes become 0 while rxBytes,
        // startTimeStamp and endTimeStamp keep the values passed in; mask 31 zeroes all five.
        this((mask & 1) != 0 ? 0L : rxBytes, (mask & 2) != 0 ? 0L : txBytes, (mask & 4) != 0 ? 0L : totalBytes, (mask & 8) != 0 ? 0L : startTimeStamp, (mask & 16) != 0 ? 0L : endTimeStamp);
    }

    public DataUsageDetails() {
        this(0,0,0,0,0 );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataUsageDetails)) {
            return false;
        }
        DataUsageDetails other = (DataUsageDetails) o;
        if (this.rxBytes != other.rxBytes) {
            return false;
        }
        if (this.txBytes != other.txBytes) {
            return false;
        }
        if (this.totalBytes != other.totalBytes) {
            return false;
        }
        if (this.startTimeStamp != other.startTimeStamp) {
            return false;
        }
        return this.endTimeStamp == other.endTimeStamp;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the upper and lower 32 bits of each value together, and the running
        // value is multiplied by 31 before each next field, with int overflow wrapping. Example:
        // rxBytes 1 and every other field 0 gives 1 times 31 to the fourth, which is 923521.
        // Because every field has a setter, the hash changes whenever any setter runs.
        return (((Long.hashCode(this.rxBytes) * 31 + Long.hashCode(this.txBytes)) * 31 + Long.hashCode(this.totalBytes)) * 31 + Long.hashCode(this.startTimeStamp)) * 31 + Long.hashCode(this.endTimeStamp);
    }

    @Override
    public String toString() {
        return "DataUsageDetails(rxBytes=" + this.rxBytes + ", txBytes=" + this.txBytes + ", totalBytes=" + this.totalBytes + ", startTimeStamp=" + this.startTimeStamp + ", endTimeStamp=" + this.endTimeStamp + ")";
    }
}

/*
 * Groups a list of AppDataUsage records with one DataUsageDetails total, and both must be
 * non-null. The mask constructor supplies an empty list, a newly built DataUsageDetails, or both.
 * equals and hashCode compare the list element by element and then the total.
 */
package app.speedtest.model;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DataUsageAll {
    private List<AppDataUsage> appDataUsages;
    private DataUsageDetails totalDataUsage;

    public final List<AppDataUsage> getAppDataUsages() {
        return this.appDataUsages;
    }

    public final DataUsageDetails getTotalDataUsage() {
        return this.totalDataUsage;
    }

    public DataUsageAll(List<AppDataUsage> appDataUsages, DataUsageDetails totalDataUsage) {
        Intrinsics.checkNotNullParameter(appDataUsages, "appDataUsages");
        Intrinsics.checkNotNullParameter(totalDataUsage, "totalDataUsage");
        this.appDataUsages = appDataUsages;
        this.totalDataUsage = totalDataUsage;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public DataUsageAll(List appDataUsages, DataUsageDetails totalDataUsage, int mask, DefaultConstructorMarker marker) {
        // Bit 1 defaults the list to Kotlin's shared read-only empty list, so calling add on a
        // defaulted list throws UnsupportedOperationException; bit 2 builds a new DataUsageDetails
        // through its own mask constructor with mask 31.
        this((mask & 1) != 0 ? CollectionsKt.emptyList() : appDataUsages,
                (mask & 2) != 0 ? new DataUsageDetails(0L, 0L, 0L, 0L, 0L, 31, null) : totalDataUsage);
    }

    public DataUsageAll() {
        // Mask 3 sets both bits, so the result holds an empty list and a newly built total rather
        // than nulls.
        this(null, null, 3, null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DataUsageAll)) {
            return false;
        } else {
            DataUsageAll other = (DataUsageAll)obj;
            if (!Intrinsics.areEqual(this.appDataUsages, other.appDataUsages)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.totalDataUsage, other.totalDataUsage);
            }
        }
    }

    public String toString() {
        return "DataUsageAll(appDataUsages=" + this.appDataUsages + ", totalDataUsage=" + this.totalDataUsage + ")";
    }

    public int hashCode() {
        // Example: with an empty list, whose List.hashCode is 1, the result is 31 plus the total's
        // hash.
        return this.appDataUsages.hashCode() * 31 + this.totalDataUsage.hashCode();
    }
}

/*
 * A per-app record combining a name, version, package name, system flag and uid with an optional
 * Android PackageInfo and UsageStats and a required DataUsageDetails. Only name and appUsage have
 * setters; the other fields cannot be changed from outside after construction. The mask
 * constructor supplies defaults for any of the eight parameters. equals and hashCode cover every
 * field, and a null packageInfo or appUsage hashes as 0.
 */
package app.speedtest.model;

import android.app.usage.UsageStats;
import android.content.pm.PackageInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppDataUsage {
    private String name;
    /**
     * This field and isSystemApp have no getters; being private, they are read only by equals,
     * hashCode and toString.
     */
    private String version;
    private String packageName;
    private boolean isSystemApp;
    private int uid;
    /**
     * The only final field; it may be null, as may appUsage.
     */
    private final PackageInfo packageInfo;
    private DataUsageDetails dataUsage;

    public final UsageStats getAppUsage() {
        return this.appUsage;
    }

    /**
     * Accepts null; hashCode maps a null value to 0, and equals compares it through areEqual.
     */
    public final void setAppUsage(UsageStats appUsage) {
        this.appUsage = appUsage;
    }

    private UsageStats appUsage;
    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        // Rejects null so that name stays non-null for hashCode, which dereferences it directly.
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }
    public final DataUsageDetails getDataUsage() {
        return this.dataUsage;
    }
    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }
    public final int getUid() {
        return this.uid;
    }
    public final String getPackageName() {
        return this.packageName;
    }

    public AppDataUsage(String name, String version, String packageName, boolean isSystemApp, int uid, PackageInfo packageInfo, DataUsageDetails dataUsage, UsageStats appUsage) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // dataUsage must be non-null, while packageInfo and appUsage may be null.
        Intrinsics.checkNotNullParameter(dataUsage, "dataUsage");
        this.name = name;
        this.version = version;
        this.packageName = packageName;
        this.isSystemApp = isSystemApp;
        this.uid = uid;
        this.packageInfo = packageInfo;
        this.dataUsage = dataUsage;
        this.appUsage = appUsage;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public AppDataUsage(String name, String version, String packageName, boolean isSystemApp, int uid, PackageInfo packageInfo, DataUsageDetails dataUsage, UsageStats appUsage, int mask, DefaultConstructorMarker marker) {
        // Bits 1 through 128 select the parameters in order. The defaults are empty strings,
        // false, uid 0, a null PackageInfo and UsageStats, and a DataUsageDetails built through
        // its own mask constructor with mask 31; each call creates a new one, so defaulted
        // instances do not share it.
        this((mask & 1) != 0 ? "" : name,
                (mask & 2) != 0 ? "" : version,
                (mask & 4) != 0 ? "" : packageName,
                (mask & 8) != 0 ? false : isSystemApp,
                (mask & 16) != 0 ? 0 : uid,
                (mask & 32) != 0 ? null : packageInfo,
                (mask & 64) != 0 ? new DataUsageDetails(0L, 0L, 0L, 0L, 0L, 31, null) : dataUsage,
                (mask & 128) != 0 ? null : appUsage);
    }

    public AppDataUsage() {
        // Mask 255 sets all eight bits, so every null passed here is replaced before the null
        // checks run.
        this(null, null, null, false, 0, null, null, null, 255, null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AppDataUsage)) {
            return false;
        } else {
            AppDataUsage other = (AppDataUsage)obj;
            if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.version, other.version)) {
                return false;
            } else if (!Intrinsics.areEqual(this.packageName, other.packageName)) {
                return false;
            } else if (this.isSystemApp != other.isSystemApp) {
                return false;
            } else if (this.uid != other.uid) {
                return false;
            } else if (!Intrinsics.areEqual(this.packageInfo, other.packageInfo)) {
                return false;
            } else if (!Intrinsics.areEqual(this.dataUsage, other.dataUsage)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.appUsage, other.appUsage);
            }
        }
    }

    public int hashCode() {
        int result = this.name.hashCode();
        result = (result * 31 + this.version.hashCode()) * 31 + this.packageName.hashCode();
        byte systemApp = this.isSystemApp ? (byte)1 : (byte)0;
        result = (result * 31 + systemApp) * 31 + this.uid;
        int shifted = result * 31;
        int packageInfoHash = this.packageInfo == null ? 0 : this.packageInfo.hashCode();
        // Each step multiplies the running result by 31 before adding the next field, so fields
        // later in the order change the hash by smaller multiples; a null packageInfo or appUsage
        // adds 0.
        result = (shifted + packageInfoHash) * 31 + this.dataUsage.hashCode();
        int appUsageHash = this.appUsage == null ? 0 : this.appUsage.hashCode();
        return result * 31 + appUsageHash;
    }

    public String toString() {
        return "AppDataUsage(name=" + this.name + ", version=" + this.version + ", packageName=" + this.packageName + ", isSystemApp=" + this.isSystemApp + ", uid=" + this.uid + ", packageInfo=" + this.packageInfo + ", dataUsage=" + this.dataUsage + ", appUsage=" + this.appUsage + ")";
    }
}

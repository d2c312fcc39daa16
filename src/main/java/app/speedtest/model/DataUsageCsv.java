/*
 * An immutable per-app usage row made of a date string, app id, app name and one long usage value,
 * which toCsv renders as a single CSV line beginning with a newline. The three strings go through
 * CsvFormat.appendString in that order, and usage is appended as a plain decimal number with no
 * CsvFormat call after it. equals and hashCode cover all four fields.
 */
package app.speedtest.model;

import app.system.CsvFormat;
import kotlin.jvm.internal.Intrinsics;

public final class DataUsageCsv {
    private final String date;
    private final String appId;
    private final String appName;
    private final long usage;

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getDate() {
        return this.date;
    }

    public final long getUsage() {
        return this.usage;
    }

    public DataUsageCsv(String date, String appId, String appName, long usage) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appName, "appName");
        this.date = date;
        this.appId = appId;
        this.appName = appName;
        this.usage = usage;
    }

    public final StringBuilder toCsv() {
        StringBuilder sb = new StringBuilder();

        // The newline leads rather than trails, so concatenated rows each sit on their own line
        // and the output ends without a line break.
        sb.append('\n');
        CsvFormat.appendString(sb, this.getDate());
        CsvFormat.appendString(sb, this.getAppId());
        CsvFormat.appendString(sb, this.getAppName());
        // usage is the last column and is written with StringBuilder.append directly, in the same
        // way as lastUsed in AppUsageCsv.toCsv.
        sb.append(this.getUsage());
        return sb;
    }

    public String toString() {
        return "DataUsageCsv(date=" + this.date + ", appId=" + this.appId + ", appName=" + this.appName + ", usage=" + this.usage + ")";
    }

    public int hashCode() {
        // The date's hash is multiplied by 31 three times, so it carries the largest weight; usage
        // adds Long.hashCode, which XORs the value's upper and lower 32 bits.
        return ((this.date.hashCode() * 31 + this.appId.hashCode()) * 31 + this.appName.hashCode()) * 31 + Long.hashCode(this.usage);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DataUsageCsv)) {
            return false;
        } else {
            DataUsageCsv other = (DataUsageCsv)obj;
            if (!Intrinsics.areEqual(this.date, other.date)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appId, other.appId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appName, other.appName)) {
                return false;
            } else {
                return this.usage == other.usage;
            }
        }
    }
}

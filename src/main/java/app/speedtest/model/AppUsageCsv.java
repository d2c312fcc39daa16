/*
 * An immutable row of per-app usage figures: a date string, app id, app name, a long usage value
 * and a long last-used value. toCsv turns the row into one CSV line by writing a leading newline
 * and then the fields in a fixed order, passing the three strings through CsvFormat.appendString
 * and appUsage through CsvFormat.appendLong. equals and hashCode cover all five fields.
 */
package app.speedtest.model;

import app.system.CsvFormat;
import kotlin.jvm.internal.Intrinsics;

public final class AppUsageCsv {
    private final String date;
    private final String appId;
    private final String appName;
    private final long appUsage;
    private final long lastUsed;

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final long getAppUsage() {
        return this.appUsage;
    }

    public final String getDate() {
        return this.date;
    }

    public final long getLastUsed() {
        return this.lastUsed;
    }

    public AppUsageCsv(String date, String appId, String appName, long appUsage, long lastUsed) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appName, "appName");
        this.date = date;
        this.appId = appId;
        this.appName = appName;
        this.appUsage = appUsage;
        this.lastUsed = lastUsed;
    }

    public final StringBuilder toCsv() {
        StringBuilder sb = new StringBuilder();

        // The newline comes before the fields, so rows appended one after another each start on
        // their own line, and a returned builder never ends with a line break.
        sb.append('\n');
        // The order of these calls sets the column order: date, appId, appName, appUsage, then
        // lastUsed.
        CsvFormat.appendString(sb, this.getDate());
        CsvFormat.appendString(sb, this.getAppId());
        CsvFormat.appendString(sb, this.getAppName());
        CsvFormat.appendLong(sb, this.getAppUsage());
        // lastUsed, the last column, is appended with StringBuilder.append directly rather than
        // through CsvFormat, so it is written as a plain decimal number.
        sb.append(this.getLastUsed());
        return sb;
    }

    public String toString() {
        return "AppUsageCsv(date=" + this.date + ", appId=" + this.appId + ", appName=" + this.appName + ", appUsage=" + this.appUsage + ", lastUsed=" + this.lastUsed + ")";
    }

    public int hashCode() {
        int result = ((this.date.hashCode() * 31 + this.appId.hashCode()) * 31 + this.appName.hashCode()) * 31 + Long.hashCode(this.appUsage);
        return result * 31 + Long.hashCode(this.lastUsed);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AppUsageCsv)) {
            return false;
        } else {
            AppUsageCsv other = (AppUsageCsv)obj;
            if (!Intrinsics.areEqual(this.date, other.date)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appId, other.appId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appName, other.appName)) {
                return false;
            } else if (this.appUsage != other.appUsage) {
                return false;
            } else {
                return this.lastUsed == other.lastUsed;
            }
        }
    }
}

/*
 * Holds one report row: a nullable date, a nullable count, a non-null isp name, and download and
 * upload speeds as doubles. Only isp is checked for null at construction, so date or count may be
 * absent, and equals and hashCode both handle that case.
 */
package app.speedtest.model;

import kotlin.jvm.internal.Intrinsics;

public final class ReportData {
    private final Long date;
    private final Integer count;
    private final String isp;
    private final double dlSpeed;
    private final double ulSpeed;

    public ReportData(Long date, Integer count, String isp, double dlSpeed, double ulSpeed) {
        // date and count are boxed and not checked, so null passes through for either of them.
        Intrinsics.checkNotNullParameter(isp, "isp");
        this.date = date;
        this.count = count;
        this.isp = isp;
        this.dlSpeed = dlSpeed;
        this.ulSpeed = ulSpeed;
    }

    public final Long getDate() {
        return this.date;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final String getIsp() {
        return this.isp;
    }

    public final double getDlSpeed() {
        return this.dlSpeed;
    }

    public final double getUlSpeed() {
        return this.ulSpeed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReportData)) {
            return false;
        }
        ReportData other = (ReportData) o;
        // date and count are compared with Intrinsics.areEqual, which must accept null because these fields can
        // be null.
        if (!Intrinsics.areEqual(this.date, other.date)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.count, other.count)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.isp, other.isp)) {
            return false;
        }
        // Boxing the doubles makes this comparison use Double.equals, so NaN speeds compare equal
        // and 0.0 differs from -0.0, which matches Double.hashCode below.
        if (!Intrinsics.areEqual((Object) this.dlSpeed, (Object) other.dlSpeed)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.ulSpeed, (Object) other.ulSpeed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Long date = this.date;
        // A null date adds 0, and so does a null count below, so a row with both null hashes the
        // same as one whose date and count both hash to 0. Example: with date and count both null,
        // the first two steps give 0 before isp is folded in.
        int result = (date == null ? 0 : date.hashCode()) * 31;
        Integer count = this.count;
        return (((result + (count != null ? count.hashCode() : 0)) * 31 + this.isp.hashCode()) * 31 + Double.hashCode(this.dlSpeed)) * 31 + Double.hashCode(this.ulSpeed);
    }

    @Override
    public String toString() {
        return "ReportData(date=" + this.date + ", count=" + this.count + ", isp=" + this.isp + ", dlSpeed=" + this.dlSpeed + ", ulSpeed=" + this.ulSpeed + ")";
    }
}

/*
 * A serializable ad configuration record that Gson maps from pf_id, pg_id, ad_click_disable and
 * banner_sizes, holding a platform id, a page id, a click-disable flag and a list of AdBannerSize
 * entries. The two ids are final; the flag and the list are not, though neither has a setter. The
 * mask constructor can default only the flag, and equals and hashCode cover all four fields.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdData implements Serializable {
    @Expose
    @SerializedName("pf_id")
    private final String platformId;
    public final String getPlatformId() {
        return this.platformId;
    }
    @Expose
    @SerializedName("pg_id")
    private final String pageId;
    public final String getPageId() {
        return this.pageId;
    }
    /**
     * Has no getter; being private, it is read only by equals, hashCode and toString.
     */
    @Expose
    @SerializedName("ad_click_disable")
    private boolean isAdClickDisable;
    @Expose
    @SerializedName("banner_sizes")
    private List<AdBannerSize> bannerSizes;

    public final List<AdBannerSize> getBannerSizes() {
        return this.bannerSizes;
    }

    public AdData(String platformId, String pageId, boolean isAdClickDisable, List<AdBannerSize> bannerSizes) {
        Intrinsics.checkNotNullParameter(platformId, "platformId");
        Intrinsics.checkNotNullParameter(pageId, "pageId");
        Intrinsics.checkNotNullParameter(bannerSizes, "bannerSizes");
        this.platformId = platformId;
        this.pageId = pageId;
        this.isAdClickDisable = isAdClickDisable;
        this.bannerSizes = bannerSizes;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public AdData(String platformId, String pageId, boolean isAdClickDisable, List bannerSizes, int mask, DefaultConstructorMarker marker) {
        // Only bit 4 is honoured, defaulting isAdClickDisable to false; the other parameters pass
        // through unchanged, so nulls for them still fail the main constructor's checks.
        this(platformId, pageId, (mask & 4) != 0 ? false : isAdClickDisable, bannerSizes);
    }

    public String toString() {
        return "AdData(platformId=" + this.platformId + ", pageId=" + this.pageId + ", isAdClickDisable=" + this.isAdClickDisable + ", bannerSizes=" + this.bannerSizes + ")";
    }

    public int hashCode() {
        int result = this.platformId.hashCode();
        result = (result * 31 + this.pageId.hashCode()) * 31;
        // The flag adds 1 for true and 0 for false before the final multiply, so two instances
        // that differ only in the flag have hashCodes exactly 31 apart.
        byte clickDisable = this.isAdClickDisable ? (byte)1 : (byte)0;
        return (result + clickDisable) * 31 + this.bannerSizes.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdData)) {
            return false;
        } else {
            AdData other = (AdData)obj;
            if (!Intrinsics.areEqual(this.platformId, other.platformId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.pageId, other.pageId)) {
                return false;
            } else if (this.isAdClickDisable != other.isAdClickDisable) {
                return false;
            } else {
                // Compares the banner-size lists element by element in order, using
                // AdBannerSize.equals.
                return Intrinsics.areEqual(this.bannerSizes, other.bannerSizes);
            }
        }
    }
}

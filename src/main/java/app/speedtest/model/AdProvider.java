/*
 * A serializable ad-source record that Gson maps from as_id, as_name, is_sdk, ad_click_disable,
 * max_display_count_per_day and banners, ending in an optional list of AdBanner entries. The three
 * strings must be non-null, while the banner list may be null and setBanners can replace it at any
 * time. The mask constructor supplies defaults, and equals and hashCode cover all six fields, with
 * a null list hashing as 0.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdProvider implements Serializable {
    public final String getIsAdClickDisable() {
        return this.isAdClickDisable;
    }
    @Expose
    @SerializedName("as_id")
    private String id;
    public final String getId() {
        return this.id;
    }
    @Expose
    @SerializedName("as_name")
    private String name;
    public final String getName() {
        return this.name;
    }
    @Expose
    @SerializedName("is_sdk")
    private int isSdk;
    public final int getIsSdk() {
        return this.isSdk;
    }
    /**
     * Held as a String, not a boolean; its mask default is "0".
     */
    @Expose
    @SerializedName("ad_click_disable")
    private String isAdClickDisable;

    /**
     * Accepts null, matching the nullable field; both equals and hashCode allow a null list.
     */
    public final void setBanners(List<AdBanner> banners) {
        this.banners = banners;
    }

    @Expose
    @SerializedName("max_display_count_per_day")
    private int maxDisplayCountPerDay;
    public final int getMaxDisplayCountPerDay() {
        return this.maxDisplayCountPerDay;
    }
    @Expose
    @SerializedName("banners")
    private List<AdBanner> banners;

    public final List<AdBanner> getBanners() {
        return this.banners;
    }
    public AdProvider(String id, String name, int isSdk, String isAdClickDisable, int maxDisplayCountPerDay, List<AdBanner> banners) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(isAdClickDisable, "isAdClickDisable");
        this.id = id;
        this.name = name;
        this.isSdk = isSdk;
        this.isAdClickDisable = isAdClickDisable;
        this.maxDisplayCountPerDay = maxDisplayCountPerDay;
        this.banners = banners;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public AdProvider(String id, String name, int isSdk, String isAdClickDisable, int maxDisplayCountPerDay, List banners, int mask, DefaultConstructorMarker marker) {
        // Defaults are empty id and name, isSdk 1, isAdClickDisable "0", maxDisplayCountPerDay 0
        // and a null banner list; bits 1 through 32 select those parameters in order.
        this((mask & 1) != 0 ? "" : id,
                (mask & 2) != 0 ? "" : name,
                (mask & 4) != 0 ? 1 : isSdk,
                (mask & 8) != 0 ? "0" : isAdClickDisable,
                (mask & 16) != 0 ? 0 : maxDisplayCountPerDay,
                (mask & 32) != 0 ? null : banners);
    }

    public AdProvider() {
        // Mask 63 sets all six bits, so the result has empty id and name, isSdk 1 rather than the
        // 0 passed here, isAdClickDisable "0", a zero daily count and a null banner list.
        this(null, null, 0, null, 0, null, 63, null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdProvider)) {
            return false;
        } else {
            AdProvider other = (AdProvider)obj;
            if (!Intrinsics.areEqual(this.id, other.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            } else if (this.isSdk != other.isSdk) {
                return false;
            } else if (!Intrinsics.areEqual(this.isAdClickDisable, other.isAdClickDisable)) {
                return false;
            } else if (this.maxDisplayCountPerDay != other.maxDisplayCountPerDay) {
                return false;
            } else {
                // A null list equals only another null list; otherwise the lists compare element
                // by element using AdBanner.equals.
                return Intrinsics.areEqual(this.banners, other.banners);
            }
        }
    }

    public int hashCode() {
        int result = this.id.hashCode();
        result = (result * 31 + this.name.hashCode()) * 31 + this.isSdk;
        result = (result * 31 + this.isAdClickDisable.hashCode()) * 31 + this.maxDisplayCountPerDay;
        int shifted = result * 31;
        // A null list adds 0 while an empty list adds 1, following the List.hashCode contract, so
        // the two cases hash differently as well as being unequal.
        int bannersHash = this.banners == null ? 0 : this.banners.hashCode();
        return shifted + bannersHash;
    }

    public String toString() {
        return "AdProvider(id=" + this.id + ", name=" + this.name + ", isSdk=" + this.isSdk + ", isAdClickDisable=" + this.isAdClickDisable + ", maxDisplayCountPerDay=" + this.maxDisplayCountPerDay + ", banners=" + this.banners + ")";
    }
}

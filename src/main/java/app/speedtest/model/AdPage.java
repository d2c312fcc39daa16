/*
 * A serializable page record that Gson maps from pg_id, pg_name, app_screen_name, display_ad and
 * banner_sizes, linking a page to its list of AdBannerSize entries. It declares no constructor and
 * no setters, so a new instance starts with id 0 and null strings and list. Getters cover every
 * field except name, and equals and hashCode cover all five fields.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class AdPage implements Serializable {
    @Expose
    @SerializedName("pg_id")
    private int id;
    @Expose
    @SerializedName("pg_name")
    private String name;
    @Expose
    @SerializedName("app_screen_name")
    private String screenName;
    @Expose
    @SerializedName("display_ad")
    private String displayAd;
    @Expose
    @SerializedName("banner_sizes")
    private List<AdBannerSize> bannerSizes;

    public final List<AdBannerSize> getBannerSizes() {
        return this.bannerSizes;
    }

    public final String getDisplayAd() {
        return this.displayAd;
    }

    public final int getId() {
        return this.id;
    }

    public final String getScreenName() {
        return this.screenName;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdPage)) {
            return false;
        } else {
            AdPage other = (AdPage)obj;
            if (this.id != other.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.screenName, other.screenName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.displayAd, other.displayAd)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.bannerSizes, other.bannerSizes);
            }
        }
    }

    public int hashCode() {
        int result = Integer.hashCode(this.id);
        // Requires name, screenName, displayAd and bannerSizes to be non-null, or it throws
        // NullPointerException; equals, by contrast, compares nulls through areEqual without
        // throwing.
        result = (result * 31 + this.name.hashCode()) * 31 + this.screenName.hashCode();
        return (result * 31 + this.displayAd.hashCode()) * 31 + this.bannerSizes.hashCode();
    }

    public String toString() {
        return "AdPage(id=" + this.id + ", name=" + this.name + ", screenName=" + this.screenName + ", displayAd=" + this.displayAd + ", bannerSizes=" + this.bannerSizes + ")";
    }
}

/*
 * A serializable record that Gson maps from pf_id and pages, tying a platform id to its list of
 * AdPage entries. Equality compares the id first and then the pages list element by element.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class AdPriority implements Serializable {
    @Expose
    @SerializedName("pf_id")
    private int platformId;
    @Expose
    @SerializedName("pages")
    private List<AdPage> pages;

    public final List<AdPage> getPages() {
        return this.pages;
    }

    public final int getPlatformId() {
        return this.platformId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdPriority)) {
            return false;
        } else {
            AdPriority other = (AdPriority)obj;
            if (this.platformId != other.platformId) {
                return false;
            } else {
                return Intrinsics.areEqual(this.pages, other.pages);
            }
        }
    }

    public String toString() {
        return "AdPriority(platformId=" + this.platformId + ", pages=" + this.pages + ")";
    }

    public int hashCode() {
        int result = Integer.hashCode(this.platformId);
        // Requires pages to be non-null; an instance whose list was never assigned throws here.
        return result * 31 + this.pages.hashCode();
    }
}

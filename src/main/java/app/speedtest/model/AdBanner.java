/*
 * A serializable ad-banner record that Gson maps from the JSON keys ab_id, banner_img_url,
 * banner_click_url and priority. The constructors require non-null strings, and the mask
 * constructor fills defaults for any field. Equality and hashing cover all four fields, including
 * id, which has no getter.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdBanner implements Serializable {
    @Expose
    @SerializedName("ab_id")
    private String id;
    public final int getPriority() {
        return this.priority;
    }
    public final String getClickUrl() {
        return this.clickUrl;
    }
    public final String getImageUrl() {
        return this.imageUrl;
    }
    @Expose
    @SerializedName("banner_click_url")
    private String clickUrl;
    @Expose
    @SerializedName("banner_img_url")
    private String imageUrl;
    @Expose
    @SerializedName("priority")
    private int priority;

    public AdBanner(String id, String imageUrl, String clickUrl, int priority) {
        // The three strings must be non-null here because hashCode dereferences them without a
        // null guard.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        Intrinsics.checkNotNullParameter(clickUrl, "clickUrl");
        this.id = id;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.priority = priority;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public AdBanner(String id, String imageUrl, String clickUrl, int priority, int mask, DefaultConstructorMarker marker) {
        // Defaults are id "0", empty image and click URLs and priority 0; bits 1, 2, 4 and 8
        // select id, imageUrl, clickUrl and priority.
        this((mask & 1) != 0 ? "0" : id,
                (mask & 2) != 0 ? "" : imageUrl,
                (mask & 4) != 0 ? "" : clickUrl,
                (mask & 8) != 0 ? 0 : priority);
    }

    public AdBanner() {
        // Mask 15 sets all four bits, so the nulls passed here never reach the null checks; the
        // result has id "0", empty URLs and priority 0.
        this(null, null, null, 0, 15, null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdBanner)) {
            return false;
        } else {
            AdBanner other = (AdBanner)obj;
            if (!Intrinsics.areEqual(this.id, other.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.imageUrl, other.imageUrl)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.clickUrl, other.clickUrl) && this.priority == other.priority;
            }
        }
    }

    public int hashCode() {
        // hashCode assumes all three strings are non-null; a null string field makes it throw
        // NullPointerException, while equals compares nulls without throwing.
        int result = this.id.hashCode();
        result = (result * 31 + this.imageUrl.hashCode()) * 31 + this.clickUrl.hashCode();
        return result * 31 + this.priority;
    }

    public String toString() {
        return "AdBanner(id=" + this.id + ", imageUrl=" + this.imageUrl + ", clickUrl=" + this.clickUrl + ", priority=" + this.priority + ")";
    }
}

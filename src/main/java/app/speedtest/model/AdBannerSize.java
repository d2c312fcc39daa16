/*
 * A serializable record pairing a banner size with its list of AdProvider entries, mapped by Gson
 * from bs_id, banner_size and ad_sources. The list is the only field with a setter: setSyveFen
 * replaces it, and copy or copy$default build a new instance with chosen fields changed. Equality
 * and hashing cover id, size and the list, so replacing the list or changing its contents changes
 * both.
 */
package app.speedtest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class AdBannerSize implements Serializable {
    @Expose
    @SerializedName("bs_id")
    private int id;
    public final int getId() {
        return this.id;
    }
    @Expose
    @SerializedName("banner_size")
    private String size;
    public final String getSize() {
        return this.size;
    }
    @Expose
    @SerializedName("ad_sources")
    private List<AdProvider> syveFen;
    /**
     * Returns the stored list reference itself, so a caller that modifies it also changes this
     * object's equality and hashCode.
     */
    public final List<AdProvider> getSyveFen() {
        return this.syveFen;
    }

    public final void setSyveFen(List<AdProvider> syveFen) {
        // Rejects null so syveFen stays non-null for hashCode and equals.
        Intrinsics.checkNotNullParameter(syveFen, "<set-?>");
        this.syveFen = syveFen;
    }

    public AdBannerSize(int id, String size, List<AdProvider> syveFen) {
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(syveFen, "syveFen");
        this.id = id;
        this.size = size;
        this.syveFen = syveFen;
    }

    public final AdBannerSize copy(int id, String size, List<AdProvider> syveFen) {
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(syveFen, "syveFen");
        // Builds a fresh instance but passes the same list reference, so the copy and the original
        // see the same list contents.
        return new AdBannerSize(id, size, syveFen);
    }

    // Copies source, keeping its value for every argument whose bit is set in mask.
    public static AdBannerSize copy$default(AdBannerSize source, int id, String size, List syveFen, int mask, Object marker) {
        // Example: mask 5 (bits 1 and 4) keeps the source's id and list and takes only the new
        // size argument, because bit 2 is clear.
        if ((mask & 1) != 0) {
            id = source.id;
        }

        if ((mask & 2) != 0) {
            size = source.size;
        }

        if ((mask & 4) != 0) {
            syveFen = source.syveFen;
        }

        // Goes through copy, so a null size or list, whether passed in or taken from the source,
        // still fails copy's null checks.
        return source.copy(id, size, syveFen);
    }

    public String toString() {
        return "AdBannerSize(id=" + this.id + ", size=" + this.size + ", syveFen=" + this.syveFen + ")";
    }

    public int hashCode() {
        // size and syveFen must be non-null here; Gson-built objects may skip the constructor
        // checks.
        int result = Integer.hashCode(this.id);
        result = result * 31 + this.size.hashCode();
        return result * 31 + this.syveFen.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdBannerSize)) {
            return false;
        } else {
            AdBannerSize other = (AdBannerSize)obj;
            if (this.id != other.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.size, other.size)) {
                return false;
            } else {
                // List equality is element by element in order, using AdProvider.equals.
                return Intrinsics.areEqual(this.syveFen, other.syveFen);
            }
        }
    }
}

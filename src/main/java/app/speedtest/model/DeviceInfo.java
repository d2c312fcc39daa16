/*
 * Describes a device by four non-null strings, fixed at construction: the operating system, its
 * version, the maker and the model. The no-argument constructor fills them through the mask
 * constructor, so os becomes "Android" and the other three become empty strings. equals, hashCode
 * and toString use all four.
 */
package app.speedtest.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    private final String os;
    private final String osVersion;
    private final String make;
    private final String model;

    /**
     * Each Intrinsics.checkNotNullParameter call throws when its argument is null, so no field can
     * hold null, and hashCode can call hashCode on each field without a check.
     */
    public DeviceInfo(String os, String osVersion, String make, String model) {
        Intrinsics.checkNotNullParameter(os, "os");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(make, "make");
        Intrinsics.checkNotNullParameter(model, "model");
        this.os = os;
        this.osVersion = osVersion;
        this.make = make;
        this.model = model;
    }

    public final String getMake() {
        return this.make;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getOs() {
        return this.os;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public DeviceInfo(String os, String osVersion, String make, String model, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "Android" : os, (mask & 2) != 0 ? "" : osVersion, (mask & 4) != 0 ? "" : make, (mask & 8) != 0 ? "" : model);
    }

    public DeviceInfo() {
        // 15 is binary 1111, that is bits 1, 2, 4 and 8, so every null passed here is replaced by
        // its default before the checked constructor sees it.
        this(null, null, null, null, 15, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) o;
        // Intrinsics.areEqual is an equals that tolerates null. Both sides are known to be
        // non-null here, so it reduces to String.equals, which is case-sensitive.
        if (!Intrinsics.areEqual(this.os, other.os)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.osVersion, other.osVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.make, other.make)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.model, other.model)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ((this.os.hashCode() * 31 + this.osVersion.hashCode()) * 31 + this.make.hashCode()) * 31 + this.model.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo(os=" + this.os + ", osVersion=" + this.osVersion + ", make=" + this.make + ", model=" + this.model + ")";
    }
}

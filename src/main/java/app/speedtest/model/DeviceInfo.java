package app.speedtest.model;

import pb.g_2;
import pb.k_2;

/**
 * Immutable device description; the constructor rejects null for all four strings.
 */
public final class DeviceInfo {
    private final String os;
    private final String osVersion;
    private final String make;
    private final String model;

    public DeviceInfo(String os, String osVersion, String make, String model) {
        k_2.f(os, "os");
        k_2.f(osVersion, "osVersion");
        k_2.f(make, "make");
        k_2.f(model, "model");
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
    public /* synthetic */ DeviceInfo(String os, String osVersion, String make, String model, int mask, g_2 marker) {
        // Bit 1 defaults os to "Android", bits 2, 4 and 8 default osVersion, make and model to
        // empty strings.
        this((mask & 1) != 0 ? "Android" : os, (mask & 2) != 0 ? "" : osVersion, (mask & 4) != 0 ? "" : make, (mask & 8) != 0 ? "" : model);
    }

    public DeviceInfo() {
        // Mask 15 sets all four bits, so the null placeholders are all replaced before the null
        // checks run.
        this((String)null, (String)null, (String)null, (String)null, 15, (g_2)null);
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
        if (!k_2.a(this.os, other.os)) {
            return false;
        }
        if (!k_2.a(this.osVersion, other.osVersion)) {
            return false;
        }
        if (!k_2.a(this.make, other.make)) {
            return false;
        }
        if (!k_2.a(this.model, other.model)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on every field without a null guard, relying on the constructor's
        // non-null checks.
        return ((this.os.hashCode() * 31 + this.osVersion.hashCode()) * 31 + this.make.hashCode()) * 31 + this.model.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo(os=" + this.os + ", osVersion=" + this.osVersion + ", make=" + this.make + ", model=" + this.model + ")";
    }
}

/*
 * Holds the result of one network speed test together with device, connection and app details, and
 * moves it between Android components as a Parcelable. The fields fall into two groups. The first
 * group runs from id to speedDiagnostic. The second group, from os to deviceId, carries @Expose
 * and Gson JSON keys. A Kotlin-style mask constructor fills unset arguments with placeholder
 * defaults such as "NA", -1.0 and "N.A.". The no-arg constructor goes through it with every
 * default applied. writeToParcel and CREATOR must read and write fields in the same order, because
 * a Parcel stores values by position only.
 */
package app.speedtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedTest implements Parcelable {
    /**
     * Set only through a constructor and has no setter, so it stays fixed for the object's life; a
     * Parcel round trip carries it over unchanged.
     */
    private final long id;
    private long timestamp;
    private String ip;
    private String isp;
    private double downloadSpeed;
    private double uploadSpeed;
    private int syncAttemptCount;
    private String requestFrom;
    private String serverDetails;
    private SpeedDiagnostic speedDiagnostic;
    @Expose
    @SerializedName("os")
    private String os;
    @Expose
    @SerializedName("os_version")
    private String osVersion;
    @Expose
    @SerializedName("make")
    private String make;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("app")
    private String app;
    @Expose
    @SerializedName("app_version")
    private String appVersion;
    @Expose
    @SerializedName("connectivity_type")
    private String connectivityType;
    @Expose
    @SerializedName("connectivity_tech")
    private String connectivityTech;
    @Expose
    @SerializedName("signal_level")
    private String signalLevel;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("fcm_id")
    private String fcmId;
    @Expose
    @SerializedName("scr_res")
    private String screenResolution;
    @Expose
    @SerializedName("scr_dpi")
    private String screenDpi;
    @Expose
    @SerializedName("max_ram")
    private String maxRam;
    @Expose
    @SerializedName("ram_usage_before_test")
    private String ramUsageBeforeTest;
    @Expose
    @SerializedName("ram_usage_during_test")
    private String ramUsageDuringTest;
    @Expose
    @SerializedName("ping")
    private String ping;
    @Expose
    @SerializedName("jitter")
    private String jitter;
    /**
     * Stored as given, with no copy. A Parcel round trip rebuilds it with createStringArrayList,
     * so the receiving side always gets an ArrayList.
     */
    @Expose
    @SerializedName("dns")
    private List<String> dns;
    @Expose
    @SerializedName("api_url")
    private String apiUrl;
    @Expose
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Rebuilds a SpeedTest from a Parcel by reading values in exactly the order writeToParcel
     * wrote them. Adding, removing or reordering a field on one side only shifts every later read
     * onto the wrong value.
     */
    public static final Creator<SpeedTest> CREATOR = new Creator<SpeedTest>() {
        @Override
        public final SpeedTest createFromParcel(Parcel parcel) {
            // Each read feeds the primary constructor by position. The two readLong calls are id
            // and then timestamp, and the nested SpeedDiagnostic is read in place by its own
            // CREATOR at the same point where writeToParcel wrote it.
            return new SpeedTest(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    SpeedDiagnostic.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString()
            );
        }

        // Lets Parcel allocate a typed array when reading arrays of this class; the slots start as
        // null.
        @Override
        public final SpeedTest[] newArray(int size) {
            return new SpeedTest[size];
        }
    };

    /**
     * Assigns every argument as given, with no null checks and no defaults. Callers who want
     * placeholders must use the mask constructor or the no-arg constructor.
     */
    public SpeedTest(long id, long timestamp, String ip, String isp,
                     double downloadSpeed, double uploadSpeed, int syncAttemptCount,
                     String requestFrom, String serverDetails,
                     SpeedDiagnostic speedDiagnostic, String os,
                     String osVersion, String make, String model,
                     String app, String appVersion, String connectivityType,
                     String connectivityTech, String signalLevel,
                     String latitude, String longitude, String fcmId,
                     String screenResolution, String screenDpi,
                     String maxRam, String ramUsageBeforeTest,
                     String ramUsageDuringTest, String ping,
                     String jitter, List<String> dns,
                     String apiUrl, String deviceId) {
        this.id = id;
        this.timestamp = timestamp;
        this.ip = ip;
        this.isp = isp;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.syncAttemptCount = syncAttemptCount;
        this.requestFrom = requestFrom;
        this.serverDetails = serverDetails;
        this.speedDiagnostic = speedDiagnostic;
        this.os = os;
        this.osVersion = osVersion;
        this.make = make;
        this.model = model;
        this.app = app;
        this.appVersion = appVersion;
        this.connectivityType = connectivityType;
        this.connectivityTech = connectivityTech;
        this.signalLevel = signalLevel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fcmId = fcmId;
        this.screenResolution = screenResolution;
        this.screenDpi = screenDpi;
        this.maxRam = maxRam;
        this.ramUsageBeforeTest = ramUsageBeforeTest;
        this.ramUsageDuringTest = ramUsageDuringTest;
        this.ping = ping;
        this.jitter = jitter;
        this.dns = dns;
        this.apiUrl = apiUrl;
        this.deviceId = deviceId;
    }

    public final String getRamUsageDuringTest() { return ramUsageDuringTest; }
    public final String getRequestFrom() { return requestFrom; }
    public final String getScreenDpi() { return screenDpi; }
    public final String getScreenResolution() { return screenResolution; }
    public final String getServerDetails() { return serverDetails; }
    public final String getSignalLevel() { return signalLevel; }
    public final SpeedDiagnostic getSpeedDiagnostic() { return speedDiagnostic; }
    /**
     * Milliseconds or seconds are not fixed here; the value is whatever the caller passed or set.
     */
    public final long getTimestamp() { return timestamp; }
    public final double getUploadSpeed() { return uploadSpeed; }

    /**
     * Setters change the object in place. Every one of these fields takes part in equals and
     * hashCode, so changing one while the object is a HashMap key or HashSet member leaves it in
     * the wrong bucket.
     */
    public final void setApiUrl(String value) { apiUrl = value; }
    public final void setApp(String value) { app = value; }
    public final void setAppVersion(String value) { appVersion = value; }
    public final void setConnectivityType(String value) { connectivityType = value; }
    public final void setDns(List<String> value) { dns = value; }
    public final void setDownloadSpeed(double value) { downloadSpeed = value; }
    public final void setFcmId(String value) { fcmId = value; }
    public final void setIp(String value) { ip = value; }
    public final void setIsp(String value) { isp = value; }
    public final void setJitter(String value) { jitter = value; }
    public final void setMake(String value) { make = value; }
    public final void setMaxRam(String value) { maxRam = value; }
    public final void setModel(String value) { model = value; }
    public final void setOsVersion(String value) { osVersion = value; }
    public final void setPing(String value) { ping = value; }
    public final void setRamUsageBeforeTest(String value) { ramUsageBeforeTest = value; }
    public final void setRamUsageDuringTest(String value) { ramUsageDuringTest = value; }
    public final void setRequestFrom(String value) { requestFrom = value; }
    public final void setScreenDpi(String value) { screenDpi = value; }
    public final void setScreenResolution(String value) { screenResolution = value; }
    public final void setServerDetails(String value) { serverDetails = value; }
    public final void setSignalLevel(String value) { signalLevel = value; }
    /**
     * writeToParcel and hashCode call methods on this value directly, so it must not be set to
     * null before either runs.
     */
    public final void setSpeedDiagnostic(SpeedDiagnostic value) { speedDiagnostic = value; }
    public final void setTimestamp(long value) { timestamp = value; }
    public final void setUploadSpeed(double value) { uploadSpeed = value; }

    public final String getApiUrl() { return apiUrl; }
    public final String getApp() { return app; }
    public final String getAppVersion() { return appVersion; }
    public final String getConnectivityTech() { return connectivityTech; }
    public final String getConnectivityType() { return connectivityType; }
    public final List<String> getDns() { return dns; }
    public final double getDownloadSpeed() { return downloadSpeed; }
    public final String getFcmId() { return fcmId; }
    public final String getIp() { return ip; }
    public final String getIsp() { return isp; }
    public final String getJitter() { return jitter; }
    public final String getLatitude() { return latitude; }
    public final String getLongitude() { return longitude; }
    public final String getMake() { return make; }
    public final String getMaxRam() { return maxRam; }
    public final String getModel() { return model; }
    public final String getOsVersion() { return osVersion; }
    public final String getPing() { return ping; }
    public final String getRamUsageBeforeTest() { return ramUsageBeforeTest; }

    // Applies the default value of every argument whose bit is set in defaultsMask.
    public SpeedTest(long id, long timestamp, String ip, String isp,
                     double downloadSpeed, double uploadSpeed, int syncAttemptCount,
                     String requestFrom, String serverDetails,
                     SpeedDiagnostic speedDiagnostic, String os,
                     String osVersion, String make, String model,
                     String app, String appVersion, String connectivityType,
                     String connectivityTech, String signalLevel,
                     String latitude, String longitude, String fcmId,
                     String screenResolution, String screenDpi,
                     String maxRam, String ramUsageBeforeTest,
                     String ramUsageDuringTest, String ping,
                     String jitter, List<String> dns,
                     String apiUrl, String deviceId,
                     int defaultsMask, DefaultConstructorMarker marker) {
        // Each bit of defaultsMask matches one argument in order, from bit 0 for id to bit 31 for
        // deviceId. 0x80000000 is the int sign bit, so all 32 arguments can be masked. For
        // example, a mask of 0x30 keeps every argument except downloadSpeed and uploadSpeed, and
        // both of those become -1.0. The marker argument is never read; it only keeps this
        // signature distinct from the primary constructor.
        this((defaultsMask & 1) != 0 ? 0L : id,
                (defaultsMask & 2) != 0 ? 0L : timestamp,
                (defaultsMask & 4) != 0 ? "NA" : ip,
                (defaultsMask & 8) != 0 ? "NA" : isp,
                (defaultsMask & 0x10) != 0 ? -1.0 : downloadSpeed,
                (defaultsMask & 0x20) != 0 ? -1.0 : uploadSpeed,
                (defaultsMask & 0x40) != 0 ? 0 : syncAttemptCount,
                (defaultsMask & 0x80) != 0 ? "" : requestFrom,
                (defaultsMask & 0x100) != 0 ? "NA" : serverDetails,
                (defaultsMask & 0x200) != 0 ? new SpeedDiagnostic(null, null, 3, null) : speedDiagnostic,
                (defaultsMask & 0x400) != 0 ? "Android" : os,
                (defaultsMask & 0x800) != 0 ? "NA" : osVersion,
                (defaultsMask & 0x1000) != 0 ? "NA" : make,
                (defaultsMask & 0x2000) != 0 ? "NA" : model,
                (defaultsMask & 0x4000) != 0 ? "NA" : app,
                (defaultsMask & 0x8000) != 0 ? "NA" : appVersion,
                (defaultsMask & 0x10000) != 0 ? "NA" : connectivityType,
                (defaultsMask & 0x20000) != 0 ? "NA" : connectivityTech,
                (defaultsMask & 0x40000) != 0 ? "NA" : signalLevel,
                (defaultsMask & 0x80000) != 0 ? "NA" : latitude,
                (defaultsMask & 0x100000) != 0 ? "NA" : longitude,
                (defaultsMask & 0x200000) != 0 ? "NA" : fcmId,
                (defaultsMask & 0x400000) != 0 ? "NA" : screenResolution,
                (defaultsMask & 0x800000) != 0 ? "NA" : screenDpi,
                (defaultsMask & 0x1000000) != 0 ? "NA" : maxRam,
                (defaultsMask & 0x2000000) != 0 ? "NA" : ramUsageBeforeTest,
                (defaultsMask & 0x4000000) != 0 ? "NA" : ramUsageDuringTest,
                (defaultsMask & 0x8000000) != 0 ? "N.A." : ping,
                (defaultsMask & 0x10000000) != 0 ? "N.A." : jitter,
                (defaultsMask & 0x20000000) != 0 ? CollectionsKt.<String>emptyList() : dns,
                (defaultsMask & 0x40000000) != 0 ? "NA" : apiUrl,
                (defaultsMask & 0x80000000) != 0 ? "" : deviceId);
    }

    /**
     * A mask of -1 has all 32 bits set, so every zero and null passed here is replaced. The result
     * has id and timestamp 0, both speeds -1.0, ip and most strings "NA", requestFrom and deviceId
     * "", os "Android", ping and jitter "N.A.", an empty dns list and a new SpeedDiagnostic(null,
     * null, 3, null). That makes every reference field non-null.
     */
    public SpeedTest() {
        this(0L, 0L, null, null, 0.0, 0.0, 0, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null,
                null, null, null, -1, null);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Compares all fields in declaration order and stops at the first difference.
     * Intrinsics.areEqual is null-safe, so two null strings count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SpeedTest)) return false;
        SpeedTest that = (SpeedTest) other;
        if (id != that.id) return false;
        if (timestamp != that.timestamp) return false;
        if (!Intrinsics.areEqual(ip, that.ip)) return false;
        if (!Intrinsics.areEqual(isp, that.isp)) return false;
        // Boxing to Double means Double.equals semantics apply: NaN equals NaN, while 0.0 and -0.0
        // are different. This matches Double.hashCode below.
        if (!Intrinsics.areEqual((Object) downloadSpeed, (Object) that.downloadSpeed)) return false;
        if (!Intrinsics.areEqual((Object) uploadSpeed, (Object) that.uploadSpeed)) return false;
        if (syncAttemptCount != that.syncAttemptCount) return false;
        if (!Intrinsics.areEqual(requestFrom, that.requestFrom)) return false;
        if (!Intrinsics.areEqual(serverDetails, that.serverDetails)) return false;
        if (!Intrinsics.areEqual(speedDiagnostic, that.speedDiagnostic)) return false;
        if (!Intrinsics.areEqual(os, that.os)) return false;
        if (!Intrinsics.areEqual(osVersion, that.osVersion)) return false;
        if (!Intrinsics.areEqual(make, that.make)) return false;
        if (!Intrinsics.areEqual(model, that.model)) return false;
        if (!Intrinsics.areEqual(app, that.app)) return false;
        if (!Intrinsics.areEqual(appVersion, that.appVersion)) return false;
        if (!Intrinsics.areEqual(connectivityType, that.connectivityType)) return false;
        if (!Intrinsics.areEqual(connectivityTech, that.connectivityTech)) return false;
        if (!Intrinsics.areEqual(signalLevel, that.signalLevel)) return false;
        if (!Intrinsics.areEqual(latitude, that.latitude)) return false;
        if (!Intrinsics.areEqual(longitude, that.longitude)) return false;
        if (!Intrinsics.areEqual(fcmId, that.fcmId)) return false;
        if (!Intrinsics.areEqual(screenResolution, that.screenResolution)) return false;
        if (!Intrinsics.areEqual(screenDpi, that.screenDpi)) return false;
        if (!Intrinsics.areEqual(maxRam, that.maxRam)) return false;
        if (!Intrinsics.areEqual(ramUsageBeforeTest, that.ramUsageBeforeTest)) return false;
        if (!Intrinsics.areEqual(ramUsageDuringTest, that.ramUsageDuringTest)) return false;
        if (!Intrinsics.areEqual(ping, that.ping)) return false;
        if (!Intrinsics.areEqual(jitter, that.jitter)) return false;
        if (!Intrinsics.areEqual(dns, that.dns)) return false;
        if (!Intrinsics.areEqual(apiUrl, that.apiUrl)) return false;
        if (!Intrinsics.areEqual(deviceId, that.deviceId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds every field into a 31-based polynomial in the same order as equals, so equal
        // objects always hash equally. Int overflow simply wraps around.
        int result = (Long.hashCode(id)) * 31 + Long.hashCode(timestamp);
        // Calls hashCode on each reference field with no null check, so every reference field must
        // be non-null here. The no-arg constructor and the mask defaults ensure this; the primary
        // constructor and the setters do not.
        result = result * 31 + ip.hashCode();
        result = result * 31 + isp.hashCode();
        result = result * 31 + Double.hashCode(downloadSpeed);
        result = result * 31 + Double.hashCode(uploadSpeed);
        result = result * 31 + syncAttemptCount;
        result = result * 31 + requestFrom.hashCode();
        result = result * 31 + serverDetails.hashCode();
        result = result * 31 + speedDiagnostic.hashCode();
        result = result * 31 + os.hashCode();
        result = result * 31 + osVersion.hashCode();
        result = result * 31 + make.hashCode();
        result = result * 31 + model.hashCode();
        result = result * 31 + app.hashCode();
        result = result * 31 + appVersion.hashCode();
        result = result * 31 + connectivityType.hashCode();
        result = result * 31 + connectivityTech.hashCode();
        result = result * 31 + signalLevel.hashCode();
        result = result * 31 + latitude.hashCode();
        result = result * 31 + longitude.hashCode();
        result = result * 31 + fcmId.hashCode();
        result = result * 31 + screenResolution.hashCode();
        result = result * 31 + screenDpi.hashCode();
        result = result * 31 + maxRam.hashCode();
        result = result * 31 + ramUsageBeforeTest.hashCode();
        result = result * 31 + ramUsageDuringTest.hashCode();
        result = result * 31 + ping.hashCode();
        result = result * 31 + jitter.hashCode();
        result = result * 31 + dns.hashCode();
        result = result * 31 + apiUrl.hashCode();
        result = result * 31 + deviceId.hashCode();
        return result;
    }

    /**
     * Lists every field in declaration order. The nested SpeedDiagnostic and dns use their own
     * toString output.
     */
    @Override
    public String toString() {
        return "SpeedTest(id=" + id + ", timestamp=" + timestamp + ", ip=" + ip +
                ", isp=" + isp + ", downloadSpeed=" + downloadSpeed + ", uploadSpeed=" + uploadSpeed +
                ", syncAttemptCount=" + syncAttemptCount + ", requestFrom=" + requestFrom +
                ", serverDetails=" + serverDetails + ", speedDiagnostic=" + speedDiagnostic +
                ", os=" + os + ", osVersion=" + osVersion + ", make=" + make + ", model=" + model +
                ", app=" + app + ", appVersion=" + appVersion + ", connectivityType=" + connectivityType +
                ", connectivityTech=" + connectivityTech + ", signalLevel=" + signalLevel +
                ", latitude=" + latitude + ", longitude=" + longitude + ", fcmId=" + fcmId +
                ", screenResolution=" + screenResolution + ", screenDpi=" + screenDpi +
                ", maxRam=" + maxRam + ", ramUsageBeforeTest=" + ramUsageBeforeTest +
                ", ramUsageDuringTest=" + ramUsageDuringTest + ", ping=" + ping +
                ", jitter=" + jitter + ", dns=" + dns + ", apiUrl=" + apiUrl +
                ", deviceId=" + deviceId + ")";
    }

    /**
     * Writes fields in the exact order CREATOR reads them. A null string is written as a null
     * marker and read back as null by readString.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(timestamp);
        out.writeString(ip);
        out.writeString(isp);
        out.writeDouble(downloadSpeed);
        out.writeDouble(uploadSpeed);
        out.writeInt(syncAttemptCount);
        out.writeString(requestFrom);
        out.writeString(serverDetails);
        // Written inline with no null marker, which is why CREATOR reads it back unconditionally
        // with SpeedDiagnostic.CREATOR. A null speedDiagnostic fails here.
        speedDiagnostic.writeToParcel(out, flags);
        out.writeString(os);
        out.writeString(osVersion);
        out.writeString(make);
        out.writeString(model);
        out.writeString(app);
        out.writeString(appVersion);
        out.writeString(connectivityType);
        out.writeString(connectivityTech);
        out.writeString(signalLevel);
        out.writeString(latitude);
        out.writeString(longitude);
        out.writeString(fcmId);
        out.writeString(screenResolution);
        out.writeString(screenDpi);
        out.writeString(maxRam);
        out.writeString(ramUsageBeforeTest);
        out.writeString(ramUsageDuringTest);
        out.writeString(ping);
        out.writeString(jitter);
        // Paired with createStringArrayList in CREATOR; a null list round-trips as null.
        out.writeStringList(dns);
        out.writeString(apiUrl);
        out.writeString(deviceId);
    }
}

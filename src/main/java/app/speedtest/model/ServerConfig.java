/*
 * Carries the settings for a test run: an ip, a service provider name, lists of download, upload
 * and ping-test URLs, and a test duration. The constructor rejects null for every reference field,
 * and being Serializable lets the whole configuration be written as one object. Only the download
 * and upload lists and the duration have getters. Every field takes part in equals, hashCode and
 * toString.
 */
package app.speedtest.model;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ServerConfig implements Serializable {
    private String ip;
    private String serviceProvider;
    private List<String> listDownloadUrl;
    private List<String> listUploadUrl;
    private int testDuration;
    private List<String> listPingTestUrl;

    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to them show
     * up here and in equals and hashCode.
     */
    public ServerConfig(String ip, String serviceProvider, List<String> listDownloadUrl, List<String> listUploadUrl, int testDuration, List<String> listPingTestUrl) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(serviceProvider, "serviceProvider");
        Intrinsics.checkNotNullParameter(listDownloadUrl, "listDownloadUrl");
        Intrinsics.checkNotNullParameter(listUploadUrl, "listUploadUrl");
        Intrinsics.checkNotNullParameter(listPingTestUrl, "listPingTestUrl");
        this.ip = ip;
        this.serviceProvider = serviceProvider;
        this.listDownloadUrl = listDownloadUrl;
        this.listUploadUrl = listUploadUrl;
        this.testDuration = testDuration;
        this.listPingTestUrl = listPingTestUrl;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this configuration.
     */
    public final List<String> getListDownloadUrl() {
        return this.listDownloadUrl;
    }

    public final List<String> getListUploadUrl() {
        return this.listUploadUrl;
    }

    public final int getTestDuration() {
        return this.testDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerConfig)) {
            return false;
        }
        ServerConfig other = (ServerConfig) o;
        if (!Intrinsics.areEqual(this.ip, other.ip)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.serviceProvider, other.serviceProvider)) {
            return false;
        }
        // List equality compares elements in order, so the same URLs in a different order make two
        // configurations unequal.
        if (!Intrinsics.areEqual(this.listDownloadUrl, other.listDownloadUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.listUploadUrl, other.listUploadUrl)) {
            return false;
        }
        if (this.testDuration != other.testDuration) {
            return false;
        }
        if (!Intrinsics.areEqual(this.listPingTestUrl, other.listPingTestUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The int testDuration is folded in directly. Each list hash depends on every element and
        // its position, which matches the ordered comparison in equals.
        return ((((this.ip.hashCode() * 31 + this.serviceProvider.hashCode()) * 31 + this.listDownloadUrl.hashCode()) * 31 + this.listUploadUrl.hashCode()) * 31 + this.testDuration) * 31 + this.listPingTestUrl.hashCode();
    }

    @Override
    public String toString() {
        return "ServerConfig(ip=" + this.ip + ", serviceProvider=" + this.serviceProvider + ", listDownloadUrl=" + this.listDownloadUrl + ", listUploadUrl=" + this.listUploadUrl + ", testDuration=" + this.testDuration + ", listPingTestUrl=" + this.listPingTestUrl + ")";
    }
}

/*
 * Describes one test server: its URL, a measured latency, and the download and upload payload
 * strings. Only latency can change after construction. Its default in the mask constructor is -1,
 * and the no-argument constructor passes 0 but sets bit 2, so latency still ends up as -1. equals
 * and hashCode include latency, so the same server with a different measured latency counts as a
 * different value.
 */
package app.speedtest.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ServerInfo implements Serializable {
    private final String url;
    private long latency;
    private final String payloadDownload;
    private final String payloadUpload;

    public ServerInfo(String url, long latency, String payloadDownload, String payloadUpload) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(payloadDownload, "payloadDownload");
        Intrinsics.checkNotNullParameter(payloadUpload, "payloadUpload");
        this.url = url;
        this.latency = latency;
        this.payloadDownload = payloadDownload;
        this.payloadUpload = payloadUpload;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ServerInfo(String url, long latency, String payloadDownload, String payloadUpload, int mask, DefaultConstructorMarker marker) {
        // Example: mask 13 sets bits 1, 4 and 8, so url and both payloads become "" while the
        // latency passed in is kept.
        this((mask & 1) != 0 ? "" : url, (mask & 2) != 0 ? -1L : latency, (mask & 4) != 0 ? "" : payloadDownload, (mask & 8) != 0 ? "" : payloadUpload);
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getLatency() {
        return this.latency;
    }

    /**
     * Changing latency also changes what equals and hashCode return for this instance.
     */
    public final void setLatency(long latency) {
        this.latency = latency;
    }

    public final String getPayloadDownload() {
        return this.payloadDownload;
    }

    public final String getPayloadUpload() {
        return this.payloadUpload;
    }

    public ServerInfo() {
        this(null, 0L, null, null, 15, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerInfo)) {
            return false;
        }
        ServerInfo other = (ServerInfo) o;
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (this.latency != other.latency) {
            return false;
        }
        if (!Intrinsics.areEqual(this.payloadDownload, other.payloadDownload)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.payloadUpload, other.payloadUpload)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits of latency. For -1 every bit is set, so the
        // two halves cancel and that step adds 0.
        return ((this.url.hashCode() * 31 + Long.hashCode(this.latency)) * 31 + this.payloadDownload.hashCode()) * 31 + this.payloadUpload.hashCode();
    }

    @Override
    public String toString() {
        return "ServerInfo(url=" + this.url + ", latency=" + this.latency + ", payloadDownload=" + this.payloadDownload + ", payloadUpload=" + this.payloadUpload + ")";
    }
}

/*
 * Groups what is known before a test: the client ip and isp, a list of candidate ServerInfo
 * entries, a chosen url, a country, and a separate list of the fastest servers. Defaults are empty
 * strings and new empty ArrayLists, so an instance built with no arguments holds no null lists and
 * no shared lists. Only url has a setter, and the lists are held as given. Equality and hashing
 * compare all six fields, including the contents of both lists.
 */
package app.speedtest.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ServerListInfo {
    private final String ip;
    private final String isp;
    /**
     * The field is not final, but this class has no setter for it, so it keeps the list passed to
     * the constructor. Changes to that list's contents still show through getList.
     */
    private List<ServerInfo> list;
    private String url;
    private String country;
    private final List<ServerInfo> fastestServerList;

    public ServerListInfo(String ip, String isp, List<ServerInfo> list, String url, String country, List<ServerInfo> fastestServerList) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(isp, "isp");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(fastestServerList, "fastestServerList");
        this.ip = ip;
        this.isp = isp;
        this.list = list;
        this.url = url;
        this.country = country;
        this.fastestServerList = fastestServerList;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ServerListInfo(String ip, String isp, List list, String url, String country, List fastestServerList, int mask, DefaultConstructorMarker marker) {
        // Each list left out gets its own new ArrayList, so two default instances never share a
        // list. Example: mask 36 sets bits 4 and 32, giving both lists new empty ArrayLists while
        // the four strings come from the arguments.
        this((mask & 1) != 0 ? "" : ip, (mask & 2) != 0 ? "" : isp, (mask & 4) != 0 ? new ArrayList() : list, (mask & 8) != 0 ? "" : url, (mask & 16) != 0 ? "" : country, (mask & 32) != 0 ? new ArrayList() : fastestServerList);
    }

    public final String getIp() {
        return this.ip;
    }

    public final String getIsp() {
        return this.isp;
    }

    public final List<ServerInfo> getList() {
        return this.list;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        // The check uses "<set-?>" as the parameter name in its message; a null argument throws
        // and leaves url unchanged.
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }

    public final String getCountry() {
        return this.country;
    }

    public final List<ServerInfo> getFastestServerList() {
        return this.fastestServerList;
    }

    public ServerListInfo() {
        // 63 sets all six bits, 1 through 32, so every field takes its default.
        this(null, null, null, null, null, null, 63, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerListInfo)) {
            return false;
        }
        ServerListInfo other = (ServerListInfo) o;
        if (!Intrinsics.areEqual(this.ip, other.ip)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.isp, other.isp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.list, other.list)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.country, other.country)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fastestServerList, other.fastestServerList)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each list's hashCode walks its ServerInfo entries, so the cost grows with the size of
        // both lists, and a changed latency in any entry changes this hash.
        return ((((this.ip.hashCode() * 31 + this.isp.hashCode()) * 31 + this.list.hashCode()) * 31 + this.url.hashCode()) * 31 + this.country.hashCode()) * 31 + this.fastestServerList.hashCode();
    }

    @Override
    public String toString() {
        return "ServerListInfo(ip=" + this.ip + ", isp=" + this.isp + ", list=" + this.list + ", url=" + this.url + ", country=" + this.country + ", fastestServerList=" + this.fastestServerList + ")";
    }
}

/*
 * Immutable value for one way to reach an address: the Address, the Proxy and the resolved
 * InetSocketAddress, all of which the constructor requires to be non-null. Two routes are equal
 * when all three parts are equal. hashCode combines the same three parts, so equal routes hash
 * alike. toString shows only the socket address.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {
    private final Address address;
    private final Proxy proxy;
    private final InetSocketAddress socketAddress;

    public final Address getAddress() {
        return this.address;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    /**
     * True only when address.sslSocketFactory() is non-null and the proxy type is HTTP. A DIRECT
     * or SOCKS proxy gives false.
     */
    public final boolean usesHttpProxy() {
        return this.address.sslSocketFactory() != null && this.proxy.type() == Proxy.Type.HTTP;
    }

    public final InetSocketAddress getSocketAddress() {
        return this.socketAddress;
    }

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        Intrinsics.checkNotNullParameter(socketAddress, "socketAddress");
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Route) {
            Route route = (Route)other;
            if (Intrinsics.areEqual(route.address, this.address) && Intrinsics.areEqual(route.proxy, this.proxy) && Intrinsics.areEqual(route.socketAddress, this.socketAddress)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = this.address.hashCode();
        byte prime = 31;
        // Overall this gives 17*31^3 + address*31^2 + proxy*31 + socketAddress, with int overflow
        // wrapping; for part hashes 1, 2 and 3 the result is 507473.
        hash = (hash + 527) * prime;
        hash = (hash + this.proxy.hashCode()) * prime;
        hash += this.socketAddress.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = Strings.newBuilder("Route{");
        sb.append(this.socketAddress);
        sb.append('}');
        return sb.toString();
    }
}

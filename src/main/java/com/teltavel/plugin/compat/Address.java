/*
 * Value object for a connection target, compared by host, port, resolver and TLS factory. Two
 * addresses are equal only when all four match, and hashCode covers the same fields. Only the TLS
 * factory has an accessor here.
 */
package com.teltavel.plugin.compat;

import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

/**
 * Where a connection goes: the origin host and port, how its name is resolved, and the TLS socket
 * factory for an HTTPS origin (null for plain HTTP).
 */
public final class Address {
    private final String host;
    private final int port;
    private final DnsResolver dns;
    private final SSLSocketFactory sslSocketFactory;

    public Address(String host, int port, DnsResolver dns, SSLSocketFactory sslSocketFactory) {
        this.host = host;
        this.port = port;
        this.dns = dns;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * The TLS socket factory, or null when the origin is plain HTTP.
     */
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Address)) {
            return false;
        }
        Address that = (Address) other;
        // host and dns must be non-null because equals is called on them. The TLS factory is null
        // for plain HTTP, so it is compared with Objects.equals.
        return host.equals(that.host) && port == that.port && dns.equals(that.dns)
                && Objects.equals(sslSocketFactory, that.sslSocketFactory);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal addresses always give the same hash.
        return Objects.hash(host, port, dns, sslSocketFactory);
    }
}

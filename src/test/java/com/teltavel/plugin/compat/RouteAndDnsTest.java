/*
 * Checks Route equality and proxy use, and the system DNS resolver. Routes are built from an
 * Address, a proxy and a socket address. The socket address stays unresolved, so building routes
 * never needs a lookup.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class RouteAndDnsTest {
    private static final InetSocketAddress SOCKET = InetSocketAddress.createUnresolved("example.test", 443);
    private static final Proxy HTTP_PROXY = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 8080));

    private static Address address(SSLSocketFactory tls) {
        // Only the TLS factory varies between the addresses the tests build; a null factory is
        // what makes usesHttpProxy false below.
        return new Address("example.test", 443, DnsResolver.SYSTEM, tls);
    }

    @Test
    public void equalPartsMakeEqualRoutes() {
        SSLSocketFactory tls = (SSLSocketFactory) SSLSocketFactory.getDefault();
        Route route = new Route(address(tls), HTTP_PROXY, SOCKET);
        Route same = new Route(address(tls), HTTP_PROXY, SOCKET);
        assertEquals(route, same);
        // Equal routes must share a hash code so they behave as map or set keys.
        assertEquals(route.hashCode(), same.hashCode());
        assertNotEquals(route, new Route(address(tls), Proxy.NO_PROXY, SOCKET));
        // The text shows the socket address as unresolved.
        assertEquals("Route{example.test/<unresolved>:443}", route.toString());
    }

    @Test
    public void httpProxyOnlyWithTls() {
        SSLSocketFactory tls = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // usesHttpProxy needs both a TLS factory and an HTTP proxy.
        assertTrue(new Route(address(tls), HTTP_PROXY, SOCKET).usesHttpProxy());
        assertFalse(new Route(address(null), HTTP_PROXY, SOCKET).usesHttpProxy());
        assertFalse(new Route(address(tls), Proxy.NO_PROXY, SOCKET).usesHttpProxy());
    }

    @Test
    public void systemDnsResolves() {
        List<InetAddress> addresses = DnsResolver.SYSTEM.resolve("localhost");
        assertFalse(addresses.isEmpty());
        assertTrue(addresses.get(0).isLoopbackAddress());
        // Names under .invalid are reserved never to resolve, so this lookup must throw
        // UnknownHostException.
        assertThrows(UnknownHostException.class, () -> DnsResolver.SYSTEM.resolve("no-such-host.invalid"));
    }
}

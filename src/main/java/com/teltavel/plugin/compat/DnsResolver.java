/*
 * Resolves a hostname to its addresses, with a SYSTEM default that delegates to
 * InetAddress.getAllByName and returns the result as a list.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface DnsResolver {

    DnsResolver SYSTEM = new DnsResolver() {
        @Override
        public List<InetAddress> resolve(String hostname) {
            try {
                // Fails fast on a null hostname before any lookup is attempted.
                Intrinsics.checkParameterIsNotNull(hostname, "hostname");
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(hostname);
                    Intrinsics.checkExpressionValueIsNotNull(allByName, "InetAddress.getAllByName(hostname)");
                    return CollectionUtils.toList(allByName);
                } catch (NullPointerException e) {
                    UnknownHostException unknownHostException = new UnknownHostException(Strings.concat("Broken system behaviour for dns lookup of ", hostname));
                    unknownHostException.initCause(e);
                    throw unknownHostException;
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions such as UnknownHostException without declaring them.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    List<InetAddress> resolve(String hostname);
}

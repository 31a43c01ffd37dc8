/*
 * Static checks that sort platform errors into kinds.
 */
package com.teltavel.plugin.compat;

final class PlatformUtil {
    private PlatformUtil() {
    }

    /**
     * Some Android releases report a failed socket call on a closed socket as an AssertionError
     * whose message names getsockname; that is an I/O failure, not a broken assertion.
     */
    static boolean isSocketAssertion(AssertionError error) {
        String message = error.getMessage();
        // Both a cause and the getsockname text are needed; an AssertionError with no cause gives
        // false.
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }
}

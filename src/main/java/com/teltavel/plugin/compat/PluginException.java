/*
 * Plugin exception that passes a message, a cause, or both straight to BaseException.
 */
package com.teltavel.plugin.compat;

public final class PluginException extends BaseException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

}

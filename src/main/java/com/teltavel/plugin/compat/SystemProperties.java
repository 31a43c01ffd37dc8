/*
 * Reads Android system properties by running the getprop command. The constructor loads getprop's
 * whole output once into a Properties cache. getSystemProperty looks a key up there and, when it
 * is missing or empty, runs getprop for that one key and returns its first output line.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SystemProperties {
    private Properties properties;

    public SystemProperties() {
        Properties properties = new Properties();
        // Properties.load treats each "[key]: [value]" line as a key ending at the colon, so
        // cached keys and values keep their brackets. A read failure is only printed and leaves
        // the cache empty or partial.
        try (InputStream getprop = Runtime.getRuntime().exec("getprop").getInputStream()) {
            properties.load(getprop);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.properties = properties;
    }

    public String getSystemProperty(String key) {
        BufferedReader bufferedReader = null;
        String value;
        // Cached getprop output keeps keys and values wrapped in brackets
        String property = this.properties.getProperty("[" + key + "]", null);
        if (TextUtils.isEmpty(property)) {
            String readLine;
            try {
                Process exec = Runtime.getRuntime().exec("getprop " + key);
                bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
                // Only the first output line is used; it is null when getprop prints nothing.
                readLine = bufferedReader.readLine();
                bufferedReader.close();
            } catch (IOException e) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
                // A failure to start the process or read its output returns null instead of
                // throwing.
                return null;
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
                throw th;
            }
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
            value = readLine;
        } else {
            // Every '[' and ']' is removed, including any inside the value: "[1.0]" becomes "1.0".
            value = property.replace("[", "").replace("]", "");
        }
        return value;
    }
}

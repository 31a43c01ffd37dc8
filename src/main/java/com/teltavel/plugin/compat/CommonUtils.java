/*
 * Static helpers: an empty-string test, a depth-first search of an activity's view tree for
 * instances of given classes, and extracting one zip entry to a file.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(String text) {
        // Null counts as empty; a string of spaces does not.
        return text == null || text.length() == 0;
    }

    /**
     * True when the activity's window holds a view of one of the given classes.
     */
    public static boolean containsView(Activity activity, Class<?>[] classes) {
        return containsView(activity.getWindow().getDecorView(), classes);
    }

    private static boolean containsView(View view, Class<?>[] classes) {
        // A view matching any class ends the search, and isInstance matches subclasses too.
        for (Class<?> type : classes) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        // Depth first: each child's whole subtree is searched before its next sibling.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsView(group.getChildAt(i), classes)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the archive's entry named entryName to target; false when the archive has no such
     * entry or cannot be read.
     */
    public static boolean extractZipEntry(File archive, File target, String entryName) {
        try (ZipFile zipFile = new ZipFile(archive)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            // Creates any missing parent folders. If that fails, opening the output throws and the
            // method returns false.
            target.getParentFile().mkdirs();
            try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure maps to false, including a damaged archive. A partly written target
            // may be left behind.
            return false;
        }
    }
}

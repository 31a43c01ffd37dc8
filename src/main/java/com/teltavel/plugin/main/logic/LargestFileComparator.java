package com.teltavel.plugin.main.logic;

import java.io.File;
import java.util.Comparator;

// Orders files by size, largest first.
class LargestFileComparator implements Comparator<File> {
    @Override
    public int compare(File first, File second) {
        // Second against first makes the larger file sort first.
        return Long.compare(second.length(), first.length());
    }
}

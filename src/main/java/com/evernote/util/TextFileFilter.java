/*
 * Accepts only file names that end in .txt (case-sensitive), which selects the files LogCollector
 * zips.
 */
package com.evernote.util;

import java.io.File;
import java.io.FilenameFilter;

final class TextFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        return filename != null && filename.endsWith(".txt");
    }
}

/*
 * Small string helpers: list joining, literal substring replacement, blank checks and whitespace
 * normalizing, plus a readable byte-size formatter driven by the UNITS table.
 */
package com.evernote.util;

import java.util.Formatter;
import java.util.List;

public final class StringUtils {

    /**
     * Ordered by powers of 1024; formatByteSize moves one entry along for each division.
     */
    final static String[] UNITS = new String[]{"bytes", "KB", "MB", "GB", "TB"};

    /**
     * Join a list of strings with the given delimiter.
     */
    public static final String join(List strings, String s) {
        // Elements are cast to String, so a list holding other types fails with
        // ClassCastException, and StringBuilder appends a null element as the text null.
        if (strings == null || strings.size() == 0) {
            return "";
        } else {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (final String string : (List<String>) strings) {
                if (first) {
                    first = false;
                } else {
                    sb.append(s);
                }
                sb.append(string);
            }
            return sb.toString();
        }
    }


    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }


    public static final String replaceAll(String originalString, String regex, String replacer) {
        StringBuffer newStr = new StringBuffer();
        while (true) {
            // The pattern is matched as plain text, not as a regular expression, so
            // replaceAll("a.b", ".", "-") gives "a-b".
            int index = originalString.indexOf(regex);
            if (index == -1) {
                newStr.append(originalString);
                break;
            }
            newStr.append(originalString.substring(0, index) + replacer);
            originalString = originalString.substring(index + regex.length());
        }
        return newStr.toString();
    }


   public static String formatByteSize(long bytes) {
        long size = bytes;
        String unit = UNITS[0];
        for (String u : UNITS) {
            unit = u;
            if (size < 1024) {
                break;
            }
            // Integer division truncates: 1,572,864 becomes 1536 and then 1, shown as "1 MB";
            // negative input stays in bytes.
            size /= 1024;
        }
        // %,d groups digits with the default locale's separator, so 1000 is shown as "1,000
        // bytes".
        return new Formatter().format("%,d %s", size, unit).toString();
    }

    /** Trims and folds each run of white space (line breaks too) into one space. */
    public static String normalize(String str) {
        return str == null ? null : str.trim().replaceAll("\\s+", " ");
    }
}

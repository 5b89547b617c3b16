/*
 * Reads a content file whole as UTF-8, inserts text before the last closing en-note tag, and
 * writes the result back over the file. Failures are printed and reported as false.
 */
package com.evernote.client.andrcli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Adds text to a note's ENML content file, inside the closing en-note tag.
 */
final class ContentAppender {
	private static final String END_TAG = "</en-note>";

	static boolean appendText(PrintStream out, File contentFile, String text) {
		try {
			byte[] bytes = new byte[(int) contentFile.length()];
			InputStream in = new FileInputStream(contentFile);
			try {
				int off = 0, n;
				while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
					off += n;
			} finally {
				in.close();
			}
			String content = new String(bytes, "UTF-8");
			// Searches from the end for the tag; with no tag the text goes at the very end.
			// Example: "<en-note>a</en-note>" plus "b" gives "<en-note>ab</en-note>".
			int end = content.lastIndexOf(END_TAG);
			content = end < 0 ? content + text
					: content.substring(0, end) + text + content.substring(end);
			// Opening truncates the file, so from here until write completes the old content
			// exists only in memory.
			OutputStream os = new FileOutputStream(contentFile);
			try {
				os.write(content.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			out.printf("ERROR appending to %s: %s\n", contentFile, e.toString());
			return false;
		}
	}
}

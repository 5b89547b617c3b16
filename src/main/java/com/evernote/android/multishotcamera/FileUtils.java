/*
 * Copies one file's bytes into another in 1024-byte chunks, returning the number of bytes copied
 * or -1 on any I/O failure.
 */
package com.evernote.android.multishotcamera;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
	/**
	 * Creates or truncates file, then copies until read returns -1, skipping zero-length reads.
	 * The input stream is closed here whatever happens, so the caller hands over ownership. The
	 * output is synced to disk before closing.
	 */
	private static long copyStreamToFile(InputStream stream, File file) {
		FileOutputStream outputstream = null;
		long total_length = 0;
		try {
			int size = -1;
			byte[] buffer = new byte[1024];
			Log.i("FileUtils", "Copying to " + file);
			if (!file.exists())
				file.createNewFile();
			for (outputstream = new FileOutputStream(file, false);
					(size = stream.read(buffer)) >= 0; ) {
				if (size > 0) {
					total_length += size;
					outputstream.write(buffer, 0, size);
				}
			}
			outputstream.flush();
			Log.i("FileUtils", "Copied totalLength=" + total_length);
			return total_length;
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile error", e);
		} finally {
			if (outputstream != null) {
				try {
					outputstream.getFD().sync();
					outputstream.close();
				} catch (IOException e) {
				}
			}
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
		return (long) -1;
	}

	public static long copyFile(File src_file, File dest_file) {
		long result = -1;
		try {
			Log.i("FileUtils", "Copy " + src_file + " of length " +
					src_file.length() + " to " + dest_file);
			// A missing or unreadable source makes the FileInputStream constructor throw, which is
			// logged, and -1 is returned.
			result = copyStreamToFile(new FileInputStream(src_file), dest_file);
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile error", e);
		}
		return result;
	}
}

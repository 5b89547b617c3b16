/*
 * Accepts only files whose names begin with the prefix CuisineManager gives its cached category
 * JSON files.
 */
package com.evernote.util;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
	
	@Override
	public final boolean accept(File f) {
		String fileName = f.getName();
		return fileName != null && fileName.startsWith("fourSquareCategories.");
	}
}

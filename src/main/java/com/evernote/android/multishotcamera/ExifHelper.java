/*
 * Carries EXIF tag values as strings from one image file to another, and reads the rotation out of
 * in-memory JPEG data. readExif fills the public fields, and writeExif or writeExifAttributes log
 * them, set every non-null field on the target file and save it. Each tag group is gated on the
 * same API levels in both directions. getJpegOrientation walks the JPEG segments and the first
 * TIFF directory by hand, using readBytesAsInt for either byte order.
 */
package com.evernote.android.multishotcamera;

import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public final class ExifHelper {
	/**
	 * Each field holds the raw string ExifInterface gave for one tag. Null means not read or
	 * absent, and null fields other than orientation are skipped when writing.
	 */
	public String	fNumber;
	public String	gpsAltitudeRef;
	public String	gpsAltitude;
	public String	gpsDateStamp;
	public String	gpsProcessingMethod;
	public String	gpsTimeStamp;
	public String	focalLength;
	public String	dateTime;
	public String	gpsLatitude;
	public String	gpsLatitudeRef;
	public String	gpsLongitude;
	public String	gpsLongitudeRef;
	public String	make;
	public String	model;
	public String	flash;
	public String	orientation;
	public String	whiteBalance;
	public String	isoSpeedRatings;
	public String	exposureTime;

	/**
	 * Tags outside the running API level's gates are not read and keep their earlier values, so
	 * reusing one instance across files can carry values over. If the file cannot be opened, the
	 * stack trace is printed and no field changes.
	 */
	public final void readExif(String path) {
		try {
			ExifInterface exif_interface = new ExifInterface(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//11
				this.fNumber = exif_interface
						.getAttribute(ExifInterface.TAG_F_NUMBER);
				this.exposureTime = exif_interface
						.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
				this.isoSpeedRatings = exif_interface
						.getAttribute(ExifInterface.TAG_ISO);
			}
			if (Build.VERSION.SDK_INT >= 9) {
				this.gpsAltitudeRef = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
				this.gpsAltitude = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
			}
			if (Build.VERSION.SDK_INT >= 8) {
				this.gpsDateStamp = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
				this.gpsProcessingMethod = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
				this.gpsTimeStamp = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
				this.focalLength = exif_interface
						.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
			}
			if (Build.VERSION.SDK_INT >= 5) {
				this.dateTime = exif_interface
						.getAttribute(ExifInterface.TAG_DATETIME);
				this.gpsLatitude = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				this.gpsLatitudeRef = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
				this.gpsLongitude = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				this.gpsLongitudeRef = exif_interface
						.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
				this.make = exif_interface.getAttribute(ExifInterface.TAG_MAKE);
				this.model = exif_interface.getAttribute(ExifInterface.TAG_MODEL);
				this.flash = exif_interface.getAttribute(ExifInterface.TAG_FLASH);
				this.orientation = exif_interface
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				this.whiteBalance = exif_interface
						.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first three groups use the same level gates as reading, while the oldest group is logged
	 * without a level check.
	 */
	private void logExif() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//11
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_F_NUMBER, this.fNumber));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_ISO, this.isoSpeedRatings));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_EXPOSURE_TIME, this.exposureTime));
		}
		if (Build.VERSION.SDK_INT >= 9) {
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_GPS_ALTITUDE_REF, this.gpsAltitudeRef));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_GPS_ALTITUDE, this.gpsAltitude));
		}
		if (Build.VERSION.SDK_INT >= 8) {
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_GPS_DATESTAMP, this.gpsDateStamp));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_GPS_PROCESSING_METHOD, this.gpsProcessingMethod));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_GPS_TIMESTAMP, this.gpsTimeStamp));
			Log.d("Exif", String.format("%s: %s",
					ExifInterface.TAG_FOCAL_LENGTH, this.focalLength));
		}
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_DATETIME, this.dateTime));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_GPS_LATITUDE, this.gpsLatitude));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_GPS_LATITUDE_REF, this.gpsLatitudeRef));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_GPS_LONGITUDE, this.gpsLongitude));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_GPS_LONGITUDE_REF, this.gpsLongitudeRef));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_MAKE, this.make));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_MODEL, this.model));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_FLASH, this.flash));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_ORIENTATION, this.orientation));
		Log.d("Exif", String.format("%s: %s",
				ExifInterface.TAG_WHITE_BALANCE, this.whiteBalance));
	}

	public final void writeExif(String path) {
		writeExifAttributes(path, false);
	}

	/**
	 * Null fields leave the file's existing tag as it was, so a partly filled helper overrides
	 * only what it holds. Orientation is gated by need_write_orientation instead of a null check,
	 * which lets writeExif keep the file's own orientation. Open or save failures are only logged,
	 * and the caller gets no signal.
	 */
	public final void writeExifAttributes(String path,
			boolean need_write_orientation) {
		try {
			logExif();
			ExifInterface exif_interface = new ExifInterface(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//11
				if (this.fNumber != null)
					exif_interface.setAttribute(ExifInterface.TAG_F_NUMBER,
							this.fNumber);
				if (this.exposureTime != null)
					exif_interface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME,
							this.exposureTime);
				if (this.isoSpeedRatings != null)
					exif_interface.setAttribute(ExifInterface.TAG_ISO,
							this.isoSpeedRatings);
			}
			if (Build.VERSION.SDK_INT >= 9) {
				if (this.gpsAltitudeRef != null)
					exif_interface.setAttribute(
							ExifInterface.TAG_GPS_ALTITUDE_REF,
							this.gpsAltitudeRef);
				if (this.gpsAltitude != null)
					exif_interface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
							this.gpsAltitude);
			}
			if (Build.VERSION.SDK_INT >= 8) {
				if (this.gpsDateStamp != null)
					exif_interface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
							this.gpsDateStamp);
				if (this.gpsProcessingMethod != null)
					exif_interface.setAttribute(
							ExifInterface.TAG_GPS_PROCESSING_METHOD,
							this.gpsProcessingMethod);
				if (this.gpsTimeStamp != null)
					exif_interface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,
							this.gpsTimeStamp);
				if (this.focalLength != null)
					exif_interface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH,
							this.focalLength);
			}
			if (Build.VERSION.SDK_INT >= 5) {
				if (this.dateTime != null)
					exif_interface.setAttribute(ExifInterface.TAG_DATETIME,
							this.dateTime);
				if (this.gpsLatitude != null)
					exif_interface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
							this.gpsLatitude);
				if (this.gpsLatitudeRef != null)
					exif_interface.setAttribute(
							ExifInterface.TAG_GPS_LATITUDE_REF,
							this.gpsLatitudeRef);
				if (this.gpsLongitude != null)
					exif_interface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
							this.gpsLongitude);
				if (this.gpsLongitudeRef != null)
					exif_interface.setAttribute(
							ExifInterface.TAG_GPS_LONGITUDE_REF,
							this.gpsLongitudeRef);
				if (this.make != null)
					exif_interface.setAttribute(ExifInterface.TAG_MAKE, this.make);
				if (this.model != null)
					exif_interface.setAttribute(ExifInterface.TAG_MODEL,
							this.model);
				if (this.flash != null)
					exif_interface.setAttribute(ExifInterface.TAG_FLASH,
							this.flash);
				if (need_write_orientation)
					exif_interface.setAttribute(ExifInterface.TAG_ORIENTATION,
							this.orientation);
				if (this.whiteBalance != null)
					exif_interface.setAttribute(ExifInterface.TAG_WHITE_BALANCE,
							this.whiteBalance);
			}
			exif_interface.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Exif", "write exif failed!");
		}
	}

	/**
	 * Returns 0, 90, 180 or 270 degrees from the EXIF orientation tag, or 0 for null data, broken
	 * structure, a missing tag or an unsupported value. The first loop finds the EXIF APP1
	 * segment, and the rest reads the TIFF header and scans the first directory.
	 */
	public static int getJpegOrientation(byte[] data) {
		if (data == null)
			return 0;
		// get byte size of app1 segment
		int offset = 0;
		boolean found = false;
		int app1_length = 0;

		// Each pass expects a 255 prefix followed by a marker byte. Any other byte where a prefix
		// should be stops the scan with nothing found.
		while (offset + 3 < data.length) {
			if ((data[(offset++)] & 0xFF) != 255) {
				break;
			}
			int marker = data[(offset++)] & 0xFF;
			if (marker == 255) {
				offset--;
			} else {
				// Markers 216 and 1 are handled as having no length field and are skipped, while
				// 217 and 218 end the scan with nothing found.
				if ((marker == 216) || (marker == 1)) {
					continue;
				}
				if ((marker == 217) || (marker == 218)) {
					break;
				}
				// The big-endian length counts its own two bytes but not the marker, so offset +
				// length is the next prefix. Example: a marker at bytes 2-3 and a length of 16 at
				// bytes 4-5 move offset from 4 to 20.
				int length = readBytesAsInt(data, offset, 2, false);
				if ((length < 2) || (offset + length > data.length)) {
					Log.e("Exif", "Invalid length");
					return 0;
				}
				// APP1 segment starting with the "Exif\0\0" header
				if ((marker == 225) && (length >= 8)
						&& (readBytesAsInt(data, offset + 2, 4, false) == 1165519206)
						&& (readBytesAsInt(data, offset + 6, 2, false) == 0)) {
					// Adding 8 skips the two length bytes and the six-byte header, leaving offset
					// at the TIFF header. app1_length is then the TIFF data size that all later
					// offsets are checked against.
					found = true;
					offset += 8;
					app1_length = length - 8;
					break;
				}
				offset += length;
			}
		}

		if ((found) && (app1_length > 8)) {
			int orientation = 0;

			// TIFF byte order mark: "II*\0" (little endian) or "MM\0*" (big endian)
			int tag_num = readBytesAsInt(data, offset, 4, false);
			if ((tag_num != 1229531648) && (tag_num != 1296891946)) {
				Log.e("Exif", "Invalid byte order");
				return 0;
			}
			int offset_base = offset;
			boolean is_little_endian;
			if (tag_num == 1229531648)
				is_little_endian = true;
			else
				is_little_endian = false;

			// The first directory's offset is relative to the TIFF start (offset_base). Adding 2
			// skips its entry count, so offset points at the first 12-byte entry. Example: a
			// stored value of 8 becomes 10.
			offset = readBytesAsInt(data, offset + 4, 4, is_little_endian);
			offset += 2;
			// A value below 10 would place the directory inside the 8-byte header, and one above
			// app1_length would place it past the data.
			if ((offset < 10) || (offset > app1_length)) {
				Log.e("Exif", "Invalid offset");
				return 0;
			}
			int remain_size = app1_length - offset;
			offset += offset_base;
			tag_num = readBytesAsInt(data, offset - 2, 2, is_little_endian);

			// The loop stops after the last entry or when fewer than 12 bytes remain, so no entry
			// is read past the APP1 data. The value field sits 8 bytes into each entry.
			while ((tag_num-- > 0) && (remain_size >= 12)) {
				int tag = readBytesAsInt(data, offset, 2, is_little_endian);
				// 274 is the orientation tag
				if (tag != 274) {
					offset += 12;
					remain_size -= 12;
				} else {
					tag_num = readBytesAsInt(data, offset + 8, 2,
							is_little_endian);
					// Only four values map to degrees. Example: 6 returns 90. Any other value is
					// logged and returns 0, the initial orientation.
					switch (tag_num) {
					case 1:
						orientation = 0;
						break;
					case 3:
						orientation = 180;
						break;
					case 6:
						orientation = 90;
						break;
					case 8:
						orientation = 270;
						break;
					default:
						Log.i("Exif", "Unsupported orientation = " + tag_num);
						break;
					}
					return orientation;
				}
			}
			Log.i("Exif", "Orientation not found");
			return 0;
		}
		Log.i("Exif", "Orientation not found");
		return 0;
	}

	/**
	 * Reads length bytes as one int, most significant first. For little-endian data it starts at
	 * the last byte and walks backwards. Example: 0x12 0x34 gives 4660 big-endian and 13330
	 * little-endian. There is no bounds check, so callers must keep offset + length inside data.
	 */
	private static int readBytesAsInt(byte[] data, int offset, int length,
			boolean is_little_endian) {
		int accumulator = 0;
		int step = 1;
		if (is_little_endian) {
			offset += length - 1;
			step = -1;
		}
		for (; length > 0; length--) {
			accumulator = accumulator << 8 | data[offset] & 0xFF;
			offset += step;
		}
		return accumulator;
	}
}

/*
 * Service-side implementation of the image processing binder. The four JPEG transforms pass their
 * arguments straight to NativeImageUtil, and processImage hands the source file and settings to
 * ImageUtil.savePhotoByLibjpeg.
 */
package com.evernote.android.multishotcamera;

import java.io.File;

public final class ImageProcessorImpl extends ImageProcessorStub {
	@Override
	public final void rotateJpeg(String src_file_name, String dst_file_name,
			int rotate_angle) {
		NativeImageUtil.rotateJpegImage(src_file_name, dst_file_name,
				rotate_angle);
	}

	@Override
	public final void flipJpeg(String src_file_name, String dst_file_name,
			int flip) {
		NativeImageUtil.flipJpegImage(src_file_name, dst_file_name, flip);
	}

	@Override
	public final void cropJpeg(String src_file_name, String dst_file_name,
			int x, int y, int width, int height) {
		NativeImageUtil.cropJpegImage(src_file_name, dst_file_name, x, y,
				width, height);
	}

	@Override
	public final void adjustJpegQuality(String src_file_name,
			String dst_file_name, int quality) {
		NativeImageUtil.adjustJpegQuality(src_file_name, dst_file_name, quality);
	}

	/**
	 * Synchronized on this instance, so concurrent binder calls run processImage one at a time,
	 * while the transforms have no such lock. window_size is wrapped as a File, and the last
	 * argument is passed as null.
	 */
	@Override
	public final synchronized String processImage(String src_path,
			boolean save_raw_flag, boolean save_original_flag,
			int exposure_offset, boolean use_front_camera, String window_size) {
		return ImageUtil
				.savePhotoByLibjpeg(new File(src_path), save_raw_flag,
						save_original_flag, exposure_offset, use_front_camera,
						new File(window_size), null);
	}
}

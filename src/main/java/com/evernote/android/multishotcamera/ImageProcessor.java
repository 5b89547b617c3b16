/*
 * Binder interface for JPEG operations from a source path to a destination path, plus
 * processImage, which returns a String. ImageProcessorStub maps transaction codes 1 to 5 onto
 * these methods.
 */
package com.evernote.android.multishotcamera;

import android.os.IInterface;

public interface ImageProcessor extends IInterface
{
    void adjustJpegQuality(String src_file_name, String dst_file_name, int quality);

    void cropJpeg(String src_file_name, String dst_file_name, int x, int y, int width, int height);

    void flipJpeg(String src_file_name, String dst_file_name, int flip);

    String processImage(String src_path, boolean save_raw_flag, boolean save_original_flag, int rotation, boolean use_front_camera, String window_size);

    void rotateJpeg(String src_file_name, String dst_file_name, int rotation);
}

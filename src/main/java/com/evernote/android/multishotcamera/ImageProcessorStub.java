/*
 * Receiving side of the image processing binder. The constructor registers this object under the
 * service descriptor, and onTransact unpacks each incoming call by code and forwards it to the
 * ImageProcessor methods that ImageProcessorImpl supplies. Arguments are read in a fixed order, so
 * the sender must write them in that same order. Each handled call writes an empty exception
 * header to the reply before any result.
 */
package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ImageProcessorStub extends Binder implements ImageProcessor {
	/**
	 * attachInterface lets a caller in the same process get this object back directly instead of
	 * going through transactions.
	 */
	public ImageProcessorStub() {
		attachInterface(this,
				"com.evernote.android.multishotcamera.IImageProcessingService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		switch (code) {
		// This code answers a descriptor query by writing the descriptor string, with no interface
		// check.
		case 1598968902:
			reply.writeString("com.evernote.android.multishotcamera.IImageProcessingService");
			break;
		case 1:
			data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
			String src_path = data.readString();
			// Booleans travel as ints, and any nonzero value counts as true.
			boolean save_raw_flag = data.readInt() != 0;
			boolean save_original_flag = data.readInt() != 0;
			int exposure_offset = data.readInt();
			boolean use_front_camera = data.readInt() != 0;
			String backfacing = data.readString();
			String _result = processImage(src_path, save_raw_flag, save_original_flag,
					exposure_offset, use_front_camera, backfacing);
			reply.writeNoException();
			reply.writeString(_result);

			break;
		case 2:
			data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
			String src_file_name = data.readString();
			String dst_file_name = data.readString();
			int rotate_angle = data.readInt();
			rotateJpeg(src_file_name, dst_file_name, rotate_angle);
			reply.writeNoException();

			break;
		case 3:
			data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
			String src_file_name2 = data.readString();
			String dst_file_name2 = data.readString();
			int flip = data.readInt();
			flipJpeg(src_file_name2, dst_file_name2, flip);
			reply.writeNoException();

			break;
		case 4:
			data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
			String src_file_name3 = data.readString();
			String dst_file_name3 = data.readString();
			// The four ints arrive as x, y, width and height, in that order.
			int[] crop_area = new int[4];
			for (int i = 0; i < crop_area.length; ++i)
				crop_area[i] = data.readInt();
			cropJpeg(src_file_name3, dst_file_name3, crop_area[0],
					crop_area[1], crop_area[2], crop_area[3]);
			reply.writeNoException();

			break;
		case 5:
			data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
			String src_file_name4 = data.readString();
			String dst_file_name4 = data.readString();
			int quality = data.readInt();
			adjustJpegQuality(src_file_name4, dst_file_name4, quality);
			reply.writeNoException();

			break;
		default:
			// Unknown codes fall back to Binder's default handling, which supplies the return
			// value.
			result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}
}

/*
 * Grid adapter for the image sets the camera returns. addImage appends one ImageInfo per set and
 * notifies observers. getView decodes each image's full-size file at one-sixteenth resolution into
 * a new ImageView. Item IDs are list positions, while addImage returns its own running counter.
 */
package com.evernote.android.multishotcamera.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.ImageUtil.ImageSet;
import com.evernote.android.multishotcamera.MultiShotCameraActivity.ImageInfo;

import java.util.ArrayList;

public final class ImageAdapter extends BaseAdapter {

    final MultiShotDemo demo;

    LayoutInflater inflater;

    int position = 0;

    /**
     * Counts every addImage call; the value before the increment is the ID returned, so the first
     * image gets 0 and the second gets 1.
     */
    long nextId = 0;

    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

    private Context context;

    public ImageAdapter(MultiShotDemo demo, Context context) {
        this.demo = demo;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds an image to this adapter.
     * 
     * @param imageSet
     *            The image set to add.
     * @return an ID for the image
     */
    public final long addImage(ImageSet imageSet) {
        ImageInfo info = new ImageInfo(imageSet, null, -1L);
        images.add(info);
        nextId++;
        notifyDataSetChanged();
        return nextId - 1;
    }

    @Override
    public final int getCount() {
        return images.size();
    }

    @Override
    public final Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Log.d("MultiShotDemo", "position: " + position);
        // convertView is ignored, so every call creates a new ImageView and decodes the file
        // again.
        ImageView view = new ImageView(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size of 16 keeps every 16th pixel in each dimension, so a 2048x1536 image
        // decodes to a 128x96 bitmap.
        options.inSampleSize = 16;
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(position).getImageSet().fullSizedPath, options);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(8, 8, 8, 8);

        return view;
    }

}

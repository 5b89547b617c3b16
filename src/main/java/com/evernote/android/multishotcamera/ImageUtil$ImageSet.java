package com.evernote.android.multishotcamera;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains the set of images for the full sized image.  The parent full sized
 * image is the root and the smaller images are in sizes included in the thumbnails
 * list.
 * @see ImageUtil#generateThumbnails2(String, List)
 */
public class ImageUtil$ImageSet implements Parcelable {
    /**
     * The file path to the highest quality image.
     */
    public String fullSizedPath;
    
    /**
     * The file path to the highest quality image.
     */
    public String fullSizeRawPath;
    
    /**
     * List of thumbnails.
     */
    public List<ImageUtil$Thumbnail> thumbnails;
    
    /**
     * The content provider uri.  Null if the picture isn't saved to any content provider.
     */
    public Uri contentUri;
    
    /**
     * Flag to store if contentUri is set.  This is helpful for parceling.
     */
    public int contentUriFlag;
    
    /**
     * Empty strings rather than null mark unset paths, and deleteFile skips them.
     */
    public ImageUtil$ImageSet() {
    	fullSizedPath = "";
    	fullSizeRawPath = "";
        contentUri = null;
    	thumbnails = new ArrayList<ImageUtil$Thumbnail>();
    }
    
    public ImageUtil$ImageSet(String fullSizedPath) {
    	this.fullSizedPath = fullSizedPath;
    	fullSizeRawPath = "";
        contentUri = null;
    	thumbnails = new ArrayList<ImageUtil$Thumbnail>();
    }

    /**
     * Delete the files associated with the image set.
     */
    public final void deleteFiles() {
        // Removes the processed image and thumbnails only. fullSizeRawPath and contentUri are left
        // for delete2.
        deleteFile(fullSizedPath);
    	if (this.thumbnails != null && this.thumbnails.size() > 0) {
    		for (ImageUtil$Thumbnail thumbnail : this.thumbnails) {
    			deleteFile(thumbnail.path);
    		}
    	}
    	fullSizedPath = "";
        this.thumbnails.clear();
    }
    
    /**
     * Deletes all the raw and processed files and the content provider entry.
     */
    public final void delete2(ContentResolver cr) {
        // The content provider row is removed after the files.
        deleteFiles();
        deleteFile(fullSizeRawPath);
        fullSizeRawPath = "";
        if (contentUri != null) {
            cr.delete(contentUri, null, null);
            Log.d("ImageUtil", "delete content provider uri: " + contentUri.toString());
        }
    }
    
    /**
     * Null or empty paths are ignored. The result of delete isn't checked, so a missing file is
     * not an error.
     */
    private static void deleteFile(String filePath) {
        if (filePath != null && filePath.length() != 0) {
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ImageSet {")
            .append("fullSizedPath=").append(fullSizedPath)
            .append(" fullSizeRawPath=").append(fullSizeRawPath)
            .append(" thumbnails{");
        for (ImageUtil$Thumbnail thumbnail : thumbnails) {
            builder.append(thumbnail.toString());
        }
        return builder.append("}").toString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is fullSizedPath, fullSizeRawPath, thumbnails, the flag, then the uri only
		// when the flag is 1. The creator has to read in the same order. Writing also updates
		// contentUriFlag.
		dest.writeString(fullSizedPath);
		dest.writeString(fullSizeRawPath);
		dest.writeTypedList(thumbnails);
		contentUriFlag = (contentUri == null) ? 0 : 1;
		dest.writeInt(contentUriFlag);
		if (contentUriFlag > 0) {
		    contentUri.writeToParcel(dest, 0);
		}
	}
	
	public static final Parcelable.Creator CREATOR
	= new ImageSetCreator();	
}

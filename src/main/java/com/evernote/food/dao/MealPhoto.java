/*
 * Represents a meal's photo resource, adding a photo id, owning meal id, caption, order, created
 * time, photo store and original path to the base Resource. A value of -1 (null for the caption)
 * marks an unset field, and each has method tests for that marker.
 */
package com.evernote.food.dao;

import com.evernote.client.dao2.Resource;
import com.evernote.food.photo.PhotoStore;

/**
 * 照片
 */
public final class MealPhoto extends Resource {
	/**
	 * photoId, order and created start at -1 and caption at null in both constructors;
	 * mealIdValue, photoData and originalPath get no such reset.
	 */
	private long photoId;
	private long mealIdValue;
	private String caption;
	private int order;
	private long created;
	private PhotoStore photoData;
	private String originalPath;

	public MealPhoto()
	{
		initPhotoId();
		initCaption();
		initOrder();
		initCreated();
	}

	public MealPhoto(Resource resource)
	{
		super(resource);
		initPhotoId();
		initCaption();
		initOrder();
		initCreated();
	}

	public final boolean hasPhotoId()
	{
		return photoId != -1L;
	}

	public final void setPhotoId(long l)
	{
		photoId = l;
	}

	public final long getPhotoId()
	{
		return photoId;
	}

	private void initPhotoId()
	{
		photoId = -1L;
	}

	public final long getResourceId()
	{
		long l = getLocalId();
		// Still returns -1 after logging, so callers must check the value themselves.
		if(l == -1L)
			android.util.Log.d("Photo", "No resource id when there should have been one");
		return l;
	}

	public final void setMealIdValue(long l)
	{
		mealIdValue = l;
	}

	public final long getMealIdValue()
	{
		return mealIdValue;
	}

	public final boolean hasCreated()
	{
		return created != -1L;
	}

	public final long getCreated()
	{
		return created;
	}

	private void initCreated()
	{
		created = -1L;
	}

	public final boolean hasCaption()
	{
		return caption != null;
	}

	public final void setCaption(String caption)
	{
		this.caption = caption;
	}

	public final String getCaption()
	{
		return caption;
	}

	private void initCaption()
	{
		caption = null;
	}

	public final boolean hasOrder()
	{
		// An order of -1 means no position yet, and PhotoOrderComparator sorts such photos ahead
		// of any with an order of 0 or more.
		return order != -1;
	}

	public final void setOrder(int order)
	{
		this.order = order;
	}

	public final int getOrder()
	{
		return order;
	}

	private void initOrder()
	{
		order = -1;
	}

	public final void setPhotoData(PhotoStore photodata)
	{
		photoData = photodata;
	}

	public final String getOriginalPath()
	{
		return originalPath;
	}

	// Names the screens use.
	public final long getRowId() { return getId(); }
	public final int getResourceUsn() { return getUpdateSequenceNum(); }
	public final String getResourceGuid() { return getGuid(); }
	public final void setMealId(long mealId) { setMealIdValue(mealId); }
	public final void setMimeType(String mime) { setMime(mime); }
	public final void setPhotoStore(PhotoStore store) { setPhotoData(store); }
	public final void setPosition(int position) { setOrder(position); }
	/** Its data is stored here (or can be loaded). */
	public final boolean isLoadable() { return hasData() && getData().isSetBodyHash(); }
	/**
	 * True when there is no data or the data has no body hash set.
	 */
	public final boolean isUnavailable() { return !isLoadable(); }

	@Override
	public final String toString()
	{
		// Lists this class's photo fields but none of the base Resource fields.
		return (new StringBuilder("Photo [mPhotoId=")).append(photoId).append(", mMealId=").append(mealIdValue).append(", mCaption=").append(caption).append(", mOrder=").append(order).append(", mCreated=").append(created).append(", mOriginalPath=").append(originalPath).append("]").toString();
	}
}

/*
 * Holds one meal as a note, with a description, a cuisine id and name, place details in a
 * CustomPlace, and a list of MealPhoto resources kept in step with the note's resources.
 * getPhotos, addPhoto and removePhoto2 rebuild that list from getResources(), keeping only
 * MealPhoto entries sorted by order. movePhoto renumbers orders and marks the touched photos by
 * local id. takeChangedPhotos hands those photos out and clears the marks. toEnml and the date
 * formatters depend on the static template and formats that initTemplates loads.
 */
package com.evernote.food.dao;

import android.content.Context;

import com.evernote.codec.HexUtil;
import com.evernote.client.dao2.Resource;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.R;
import com.evernote.food.sync.FoodSyncTracker;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public final class Meal extends ClientNote {

	/**
	 * These are shared by every Meal and are all set together in initTemplates. getFormattedDate
	 * and formatMealDate need that call to have run, and toEnml returns null until it has.
	 */
	private static SimpleDateFormat headerFormat;
	private static String createdWithEvernote;
	private static DateFormat mediumDateFormat;
	private static com.samskivert.mustache.Template template;
	/**
	 * A value of -1 marks a meal with no id yet; hasMealId, clearMealId, isPersisted and
	 * setDirtyState all test or set this marker.
	 */
	private long mealId;
	private String description;
	private String location;
	private String title;
	/**
	 * Holds the place details plus the time zone name that getMealCalendar uses; getPlace and
	 * getMetadata return this same object.
	 */
	CustomPlace metadata = new CustomPlace();
	private List photos;
	/**
	 * Holds the local ids of photos changed since the last takeChangedPhotos; because it is a set,
	 * marking one photo twice records it once.
	 */
	private Set changedLocalIds;
	/**
	 * Starts false, so a new Meal reports isNeedsSave until setSyncedFlag(true) is called.
	 */
	private boolean synced;
	
	public Meal(){
		mealId = -1L;
		photos = new ArrayList();
		changedLocalIds = new HashSet();
	}

    /**
     * Loads only while template is null. Later calls, even with another context, keep the
     * template, formats and string from the first call.
     */
    public static void initTemplates(Context context)
    {
    	if(template == null){
    		InputStream resource = context.getResources().openRawResource(R.raw.magazine);
    		InputStreamReader reader = new InputStreamReader(resource);
    		template = com.samskivert.mustache.Mustache.compiler().compile(reader);
    		headerFormat = new SimpleDateFormat(context.getResources().getString(R.string.meal_header));
    		mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
    		createdWithEvernote = context.getResources().getString(R.string.created_with_evernote_food);
    	}
    }

	public final boolean hasMealId() {
		return mealId != -1L;
	}

	public final void setMealId(long mealId) {
		this.mealId = mealId;
	}

	public final long getMealId() {
		return mealId;
	}

	public final void clearMealId() {
		mealId = -1L;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final boolean hasDescription() {
		return description != null;
	}

	public final String getDescription() {
		return description;
	}

	public final void clearDescription() {
		description = null;
	}
	
	/**
	 * The cuisine id is stored in the location field, which every cuisine-id accessor here uses.
	 */
	public final void setCuisineId(String location) {
		this.location = location;
	}

	public final boolean hasCuisineId() {
		return location != null;
	}

	public final String getCuisineId() {
		return location;
	}

	public final void clearCuisineId() {
		location = null;
	}
	
	/**
	 * The cuisine name is stored in the title field, which is separate from the note title that
	 * getTitle and getDisplayTitle return.
	 */
	public final void setCuisineName(String title) {
		this.title = title;
	}

	public final boolean hasCuisineName() {
		return title != null;
	}

	public final String getCuisineName() {
		return title;
	}

	public final void clearCuisineName() {
		title = null;
	}

	/**
	 * Refreshes first, then returns the internal list itself, so any change a caller makes to it
	 * changes this meal's photos.
	 */
	public final List getPhotos() {
		refreshPhotos();
		return photos;
	}

	/**
	 * Returns the note's content size plus the data size of every resource that has data, whether
	 * or not it is a photo. For example, content of 1000 with resources of 200 and 300 gives 1500.
	 */
	public final int countPhotos(){
		int totalSize = getContentSize();
		List resources = getResources();
		if(resources != null){
			for(Iterator iterator = resources.iterator(); iterator.hasNext();){
				Resource resource = (Resource)iterator.next();
				if(resource.getData() != null)
					totalSize += resource.getData().getSize();
			}
		}
		return totalSize;
	}

	/**
	 * Clears photos when there are no resources. Otherwise it adds new MealPhotos, drops photos no
	 * longer present, and re-sorts, all from one snapshot of the resources.
	 */
	private synchronized void refreshPhotos() 
	{
		List resources = getResources();
		if(resources == null || resources.size() == 0){
			photos.clear();
			return;
		}
		List copy = new ArrayList(resources);
		addNewPhotos(copy);
		removeStalePhotos(copy);
		sortPhotos();
	}

	/**
	 * Skips resources that are not MealPhoto; contains uses equals, so a photo already in the list
	 * is not added twice.
	 */
	private synchronized void addNewPhotos(List resources){
		for(Iterator iterator = resources.iterator(); iterator.hasNext();){
			Resource resource = (Resource)iterator.next();
			if((resource instanceof MealPhoto) && !photos.contains(resource))
				photos.add((MealPhoto)resource);
		}
	}

	/**
	 * Removes through the iterator so the list can shrink during the loop without a
	 * ConcurrentModificationException.
	 */
	private synchronized void removeStalePhotos(List resources){
		for(Iterator iterator = photos.iterator(); iterator.hasNext();){
			MealPhoto photo = (MealPhoto)iterator.next();
			if(!resources.contains(photo))
				iterator.remove();
		}
	}

	private synchronized void sortPhotos() 
	{
		Collections.sort(photos, new PhotoOrderComparator(this));
	}

	/**
	 * Both indices must lie in 0..size-1; otherwise it logs and returns false with nothing
	 * changed. After the move, every photo from the smaller index to the end gets its list index
	 * as its order and is marked changed. With four photos, moving index 3 to 1 gives p0,p3,p1,p2,
	 * and p3, p1 and p2 get orders 1, 2 and 3.
	 */
	public final synchronized boolean movePhoto(int movingIndex, int destIndex)
	{
		android.util.Log.d("ClientNote", (new StringBuilder("movePhoto srcIndex=")).append(movingIndex).append(" dstIndex=").append(destIndex).toString());
		if(movingIndex < 0 || movingIndex >= photos.size())
		{
			android.util.Log.e("ClientNote", (new StringBuilder("movePhoto srcIndex invalid: ")).append(movingIndex).toString());
			return false;
		}
		if(destIndex < 0 || destIndex >= photos.size())
		{
			android.util.Log.e("ClientNote", (new StringBuilder("movePhoto dstIndex invalid: ")).append(destIndex).toString());
			return false;
		}
		MealPhoto photoMoved = (MealPhoto)photos.remove(movingIndex);
		photos.add(destIndex, photoMoved);
		int startingIndex = Math.min(movingIndex, destIndex);
		for(int m = startingIndex; m < photos.size() ; ++m) {
			MealPhoto photo = (MealPhoto)photos.get(m);
			if(photo != null) {
				photo.setOrder(m);
				markPhotoChanged(photo);
			}
		}
		return true;
	}

	public final synchronized void markPhotoChanged(MealPhoto photo) {
		changedLocalIds.add(photo.getLocalId());
	}

	/**
	 * Returns, in list order, the photos whose local ids were marked, then clears every mark.
	 * Marks for photos no longer in the list are dropped.
	 */
	public final synchronized List takeChangedPhotos()
	{
		Set changedLocalIdsCopy = new HashSet(changedLocalIds);
		List changedPhotos = new ArrayList();
		for(Iterator iterator = photos.iterator(); iterator.hasNext();){
			MealPhoto photo = (MealPhoto)iterator.next();
			if(changedLocalIdsCopy.contains(photo.getLocalId()))
				changedPhotos.add(photo);
		}

		changedLocalIds.clear();

		return changedPhotos;
	}

	public final String getPhotoUrl()
	{
		if(!hasContentHash())
			return null;
		else
			return HexUtil.toHex(getContentHash());
	}

	/**
	 * Adds the photo to the note's resources first, because refreshPhotos builds photos only from
	 * them.
	 */
	public final synchronized void addPhoto(MealPhoto mealPhoto){
		addResource(mealPhoto);
		refreshPhotos();
	}

	/**
	 * Also tracks the meal id in the current FoodSyncTracker set while the state is DIRTY, and
	 * untracks it for any other state; meals with no id are skipped.
	 */
	@Override
	public final void setDirtyState(DirtyState state) {
		super.setDirtyState(state);
		if(hasMealId())
			FoodSyncTracker.getCurrentSyncSet().setTracked(getMealId(), state == DirtyState.DIRTY);
	}

	public final synchronized void removePhoto2(MealPhoto mealPhoto)
	{
		boolean flag = getResources().remove(mealPhoto);
		android.util.Log.d("ClientNote", "removePhoto() id=" + mealPhoto.getLocalId() + " result=" + flag);
		refreshPhotos();
	}

	/**
	 * Returns null when there is no created time. Otherwise it uses the default zone, unless the
	 * metadata names a zone found in TimeZone.getAvailableIDs, such as "Europe/Paris"; an unknown
	 * name keeps the default.
	 */
	public final Calendar getMealCalendar()
	{
		Calendar mealCalendar = null;
		if(!hasCreated())
			return null;
		mealCalendar = Calendar.getInstance();
		mealCalendar.setTimeInMillis(getCreated());
		String tzName;
		if(metadata.hasTimeZoneName() && Arrays.asList(TimeZone.getAvailableIDs()).contains(tzName = metadata.getTimeZoneName()))
			mealCalendar.setTimeZone(TimeZone.getTimeZone(tzName));
		return mealCalendar;
	}

	public final String toEnml()
	{
		if(template == null)
		{
			android.util.Log.e("ClientNote", "Can't generate ENML because template has not been initialized");
			return null;
		}
		// Works on a copy of the photos. With no photos, photoEntries stays null, so MealEntry
		// receives null images rather than an empty list.
		List photosCopy = new ArrayList(getPhotos());
		List photoEntries = photosCopy.size() != 0 ? new ArrayList() : null;
		MealPhoto photo;
		// The update clause runs after the body assigns photo, so each photo gets one PhotoEntry
		// in list order.
		for(Iterator iterator = photosCopy.iterator(); iterator.hasNext(); photoEntries.add(new PhotoEntry(this, photo)))
			photo = (MealPhoto)iterator.next();

		MealEntry mealEntry = new MealEntry(this, photoEntries);
		String enml = template.execute(mealEntry);
		return enml;
	}

	final String formatMealDate()
	{
		if(!hasCreated())
			return "";
		Calendar mealCal = getMealCalendar();
		if(mealCal != null)
		{
			// mediumDateFormat is shared, so its zone is reset to this meal's zone on every call
			// before formatting.
			mediumDateFormat.setTimeZone(mealCal.getTimeZone());
			return mediumDateFormat.format(mealCal.getTime());
		} else
		{
			return "";
		}
	}

	public final String getFormattedDate()
	{
		// Formats in headerFormat's own zone, not the meal zone that formatMealDate uses.
		return headerFormat.format(Long.valueOf(getCreated()));
	}

	final String getDisplayTitle() {
		return hasTitle() ? getTitle() : "";
	}

	// Names the screens use.
	public final long getId() { return getMealId(); }
	/**
	 * Unlike getId, which returns the meal id, this returns the note id.
	 */
	public final long getRowId() { return getNoteId(); }
	public final boolean hasId() { return hasMealId(); }
	public final boolean isPersisted() { return hasMealId(); }
	public final long getDate() { return getCreated(); }
	public final void setDate(long date) { setCreated(date); }
	public final long getCreatedTime() { return getCreated(); }
	public final void setCreatedTime(long time) { setCreated(time); }
	public final boolean hasCreatedTime() { return hasCreated(); }
	public final long getMealTime() { return getCreated(); }
	public final void setUpdatedTime(long time) { setUpdated(time); }
	public final String getGroupTitle() { return getFormattedDate(); }
	public final String getTitleText() { return getTitle(); }
	public final boolean hasTitleText() { return hasTitle(); }
	public final void setDefaultTitle(String title) { setTitle(title); }
	public final String getText() { return getDescription(); }
	public final void setText(String text) { setDescription(text); }
	public final boolean isSetText() { return hasDescription(); }
	public final String getNotes() { return getDescription(); }
	public final String getCategory() { return getCuisineName(); }
	public final Set getTagIds() { return getTags(); }
	public final boolean hasTagIds() { return hasTags(); }
	public final int getUsn() { return getUpdateSequenceNum(); }
	public final void setUsn(int usn) { setUpdateSequenceNum(usn); }
	public final String getNoteGuid() { return getGuid(); }
	public final boolean hasContent() { return hasContentHash(); }
	public final CustomPlace getPlace() { return metadata; }
	public final void updatePhoto(MealPhoto photo) { markPhotoChanged(photo); }
	/** Known to the note service. */
	public final boolean isSynced() { return hasGuid(); }
	public final boolean isSaved() { return hasGuid(); }
	/** False once the editor has changes that are not saved yet. */
	public final void setSyncedFlag(boolean synced) { this.synced = synced; }
	/**
	 * Depends only on the synced flag, not on whether the note has a guid.
	 */
	public final boolean isNeedsSave() { return !synced; }

	public final CustomPlace getMetadata()
	{
		return metadata;
	}

	public final void setMetadata(CustomPlace meta)
	{
		// Replaces the object, so a CustomPlace fetched earlier through getPlace or getMetadata no
		// longer belongs to this meal.
		metadata = meta;
	}
}

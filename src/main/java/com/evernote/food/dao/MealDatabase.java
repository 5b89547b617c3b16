/*
 * Serves as the per-account database for meals. It hands out one MealDao as both note DAOs and one
 * DaoLocks as the resource DAOs, stores the food notebook guid as a preference, and owns a
 * CustomPlaceRepository. After each metadata download it checks that the stored food notebook
 * exists and is not a zombie. If it is not, it stores the default notebook's guid instead, and
 * only then runs the base hook.
 */
package com.evernote.food.dao;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.Dao;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.dao2.NotebookState;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.dao2.SwitchingNoteDao;
import com.evernote.client.session.LoginInfo;

public final class MealDatabase extends AndroidClientDao {
	
	/**
	 * This single instance is returned by both getNoteDao and getAndroidNoteDao.
	 */
	protected MealDao		mealSyncHandler	= new MealDao(this);
	/**
	 * Returned as the ResourceDao by getLinkedNotebookDao2, getResourceDao and getMealSyncState.
	 */
	protected DaoLocks	mealSyncState = new DaoLocks(this);
	private CustomPlaceRepository photoStore;
	
	
	@Override
	public final ResourceDao getResourceDao() {
		return getLinkedNotebookDao2();
	}
	
	public MealDatabase(LoginInfo info, DaoConfig daoConfig) {
		super(info, daoConfig);
		this.photoStore=new CustomPlaceRepository(this);
	}
	
	@Override
	public final Dao getNoteDao() {
		return mealSyncHandler;
	}
	
	@Override
	public final NoteDao getAndroidNoteDao() {
		return mealSyncHandler;
	}
	
	@Override
	public final ResourceDao getLinkedNotebookDao2() {
		return mealSyncState;
	}
	
	/**
	 * Looks up the account's note DAO through the provider rather than using this object's field.
	 * A SwitchingNoteDao is asked for its evernote.food.meal DAO, and anything that is not a
	 * MealDao yields null.
	 */
	public final MealDao getTagDao2() {
		Dao dao = AndroidClientDaoProvider.forAccount(getLoginInfo()).getNoteDao();
		if (dao instanceof SwitchingNoteDao)
			dao = ((SwitchingNoteDao)dao).daoForContentClass("evernote.food.meal");
		if (dao instanceof MealDao)
			return (MealDao)dao;
		return null;
	}
	
	public final DaoLocks getMealSyncState() {
		return mealSyncState;
	}
	
	public final void setFoodNotebookGuid(SQLiteDatabase sQLiteDatabase, String guid) {
		setPref(sQLiteDatabase, "FoodNotebookGuid", guid);
	}
	
	public final String getFoodNotebookGuid(SQLiteDatabase sQLiteDatabase) {
		return getPref(sQLiteDatabase, "FoodNotebookGuid");
	}

	public final CustomPlaceRepository getPhotoStore(){
		return photoStore;
	}

	@Override
	public final void postMetadataDownloadHook(SQLiteDatabase sQLiteDatabase) throws MediaStateException, ClientException {
		// Runs before the base hook, so the preference is settled by the time that hook starts.
		ensureFoodNotebook(sQLiteDatabase);
		super.postMetadataDownloadHook(sQLiteDatabase);
	}
			
	// Falls back to the default notebook when the stored food notebook is missing or unusable
	private void ensureFoodNotebook(SQLiteDatabase sQLiteDatabase) throws MediaStateException, ClientException {
		NotebookDao notebookDao = getNotebookDao2();
		if (notebookDao != null && !isFoodNotebookValid(sQLiteDatabase, notebookDao)) {
			String defaultGuid = MealDatabase.getDefaultNotebookGuid(notebookDao);
			if (defaultGuid != null)
				setFoodNotebookGuid(sQLiteDatabase, defaultGuid);
		}
	}

	private static String getDefaultNotebookGuid(NotebookDao notebookDao) throws MediaStateException, ClientException {
		return notebookDao.getGuidById(notebookDao.getDefaultNotebookId());
	}

	/**
	 * Treated as invalid when no guid is stored, no row matches it, the row has no state, or the
	 * state is ZOMBIE.
	 */
	private boolean isFoodNotebookValid(SQLiteDatabase sQLiteDatabase, NotebookDao notebookDao) { 
		String foodNotebookGuid = getFoodNotebookGuid(sQLiteDatabase);
		if (foodNotebookGuid != null) {
			NotebookRow notebookRow = notebookDao.findByGuid(sQLiteDatabase, foodNotebookGuid);
			if (notebookRow != null && notebookRow.hasState() && notebookRow.getState() != NotebookState.ZOMBIE)
				return true;
		}
		return false;
	}
}

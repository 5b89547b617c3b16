/*
 * Extends the generic resource DAO so that note resources load as MealPhoto objects, and meal
 * photos can be stored, deleted, decoded and searched. A photo is two rows: the resource, whose
 * bytes sit under the account's data directory keyed by note id and body-hash hex, and a photos
 * row joined to it by resource_id. Recognition files beside the resource data are parsed into
 * photo_words, which searchMealIds queries by word prefix. Writes that touch both tables run in
 * one transaction.
 */
package com.evernote.food.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.evernote.android.multishotcamera.ImageUtil.ImageSet;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.Resource;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.codec.HexUtil;
import com.evernote.food.photo.PhotoSizer;
import com.evernote.food.photo.ResizeMode;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The photo store: meal photos are resources of the meal's note plus a photos row (meal, caption,
 * order); recognition words of the photos go to photo_words for search.
 */
public final class DaoLocks extends ResourceDao {
    public static final String LOG_TAG = "PhotoDao";
    /** Held while decoding or resizing a full-size photo. */
    public static final Object photoLock = new Object();
    public static Context appContext;

    private final MealDatabase mealDatabase;

    public DaoLocks(MealDatabase mealDatabase) {
        super(mealDatabase);
        this.mealDatabase = mealDatabase;
    }

    /** Resources of notes come back as MealPhotos, with their photos row when there is one. */
    @Override
    public final Resource readRow(SQLiteDatabase db, Cursor pos) {
        // Every resource read through this DAO is wrapped, even one that has no photos row.
        MealPhoto photo = new MealPhoto(super.readRow(db, pos));
        Cursor c = db.query("photos", null, "resource_id=?", new String[]{Long.toString(photo.getId())}, null, null, null);
        try {
            // Only the first photos row is used; without one, the photo fields stay as MealPhoto
            // leaves them.
            if (c.moveToFirst()) {
                photo.setPhotoId(c.getLong(c.getColumnIndexOrThrow("photo_id")));
                photo.setMealIdValue(c.getLong(c.getColumnIndexOrThrow("meal_id")));
                photo.setCaption(getStringOrNull(c, "caption"));
                int ordering = c.getColumnIndexOrThrow("ordering");
                // A NULL ordering is read as -1.
                photo.setOrder(c.isNull(ordering) ? -1 : c.getInt(ordering));
            }
        } finally {
            c.close();
        }
        return photo;
    }

    private static ContentValues photoValues(MealPhoto photo) {
        ContentValues values = new ContentValues();
        values.put("resource_id", photo.getId());
        values.put("meal_id", photo.getMealIdValue());
        values.put("caption", photo.getCaption());
        values.put("ordering", photo.getOrder());
        // created is written only when set, so an update keeps an existing created value instead
        // of clearing it.
        if (photo.hasCreated()) {
            values.put("created", photo.getCreated());
        }
        return values;
    }

    public static long insertPhoto(SQLiteDatabase db, MealPhoto photo) {
        // Returns the new row id, which the stream-taking savePhoto stores as the photo id.
        return db.insertOrThrow("photos", null, photoValues(photo));
    }

    public static void savePhoto(SQLiteDatabase db, MealPhoto photo) {
        // Matches by photo_id, so the photo must already have been inserted; the resource itself
        // is not touched.
        db.update("photos", photoValues(photo), "photo_id=?", new String[]{Long.toString(photo.getPhotoId())});
    }

    public static void removeMealPhotos(SQLiteDatabase db, long mealId, long noteId) {
        // Removes photo rows by meal and words by note; resources are not deleted here.
        db.delete("photos", "meal_id=?", new String[]{Long.toString(mealId)});
        db.delete("photo_words", "note_id=?", new String[]{Long.toString(noteId)});
    }

    /** Stores the photo's bytes as a new resource of its meal's note, then its photos row. */
    public final void savePhoto(MealPhoto photo, InputStream stream, ImageSet imageSet) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // Both inserts share the transaction: if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back.
        db.beginTransaction();
        try {
            createWithStream(db, photo, stream);
            // Comes after createWithStream because the row's resource_id is taken from
            // photo.getId().
            photo.setPhotoId(insertPhoto(db, photo));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void deletePhoto(MealPhoto photo) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The photos row and the recognition words go before the resource itself, all between
            // beginTransaction and endTransaction.
            db.delete("photos", "photo_id=?", new String[]{Long.toString(photo.getPhotoId())});
            db.delete("photo_words", "resource_id=?", new String[]{Long.toString(photo.getId())});
            deleteById(photo.getId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private File dataDir() {
        // The account's data directory, the root of every resource file path below.
        return new File(mealDatabase.getLoginInfo().getDataDir());
    }

    /** The photo's bytes, by resource id. */
    public final InputStream openPhotoStream(long resourceId) throws Exception {
        Resource resource = getById(resourceId);
        // The file is found by note id plus the hex of the body hash, with the "data" suffix.
        return openInput(dataDir(), resource.getNoteId(), HexUtil.toHex(resource.getData().getBodyHash()), "data");
    }

    /** Decodes the photo at the size of the kind; null when its data is not here. */
    public final Bitmap loadBitmap(MealPhoto photo, ResizeMode kind) {
        try {
            // Without data or a body hash, no file name can be built.
            if (!photo.hasData() || !photo.getData().isSetBodyHash()) {
                return null;
            }
            File file = resourceFile(false, dataDir(), photo.getNoteId(), HexUtil.toHex(photo.getData().getBodyHash()), "data");
            // A missing file also gives null rather than an error.
            if (!file.exists()) {
                return null;
            }
            synchronized (photoLock) {
                return PhotoSizer.decodeThumbnail(file, kind, 0);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't load photo " + photo, e);
            return null;
        }
    }

    public final Bitmap loadPhotoBitmap(MealPhoto photo, ResizeMode kind) {
        // Same as loadBitmap.
        return loadBitmap(photo, kind);
    }

    public final Bitmap getBitmap(MealPhoto photo, ResizeMode kind) {
        // Same as loadBitmap.
        return loadBitmap(photo, kind);
    }

    /** Ids of the meals with a photo whose recognition holds a word starting with a term. */
    public final Set searchMealIds(List terms) {
        Set ids = new HashSet();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Each term runs its own query and the ids are merged, so a meal matches when any term
            // matches: terms "sal" and "tom" find meals with a word starting with either.
            for (Iterator it = terms.iterator(); it.hasNext();) {
                Cursor c = db.rawQuery("SELECT DISTINCT photos.meal_id FROM photo_words JOIN photos ON photos.resource_id=photo_words.resource_id WHERE photo_words.word LIKE ?",
                        new String[]{it.next() + "%"});
                try {
                    while (c.moveToNext()) {
                        // The HashSet keeps one entry for a meal found by several terms or photos.
                        ids.add(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
        } catch (MediaStateException e) {
            // The ids found before the failure are still returned.
            Log.e(LOG_TAG, "Can't search photo words", e);
        }
        return ids;
    }

    /** Indexes, in the background, the recognition of photos not indexed yet. */
    public final void refresh() {
        // Starts a new thread on every call; calls are not merged.
        new Thread(new MissingRecoFetchTask(this)).start();
    }

    /** Reads the cached recognition of each photo that has no words yet into photo_words. */
    public final void fetchMissingReco() throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // Reads only cached recognitions of photo resources that have no words yet, so a resource
        // that has words is not read again.
        Cursor c = db.rawQuery("SELECT resources._id, resources.note_id, resources.res_hash FROM resources JOIN photos ON photos.resource_id=resources._id"
                + " WHERE resources.recoalt_cached=1 AND resources.recoalt_type=1 AND NOT EXISTS (SELECT 1 FROM photo_words WHERE photo_words.resource_id=resources._id)", null);
        try {
            while (c.moveToNext()) {
                long resourceId = c.getLong(0);
                long noteId = c.getLong(1);
                File reco = resourceFile(false, dataDir(), noteId, HexUtil.toHex(c.getBlob(2)), "reco");
                // A missing recognition file is skipped, and a later call tries it again.
                if (!reco.exists()) {
                    continue;
                }
                // Each t element of the recognition XML is one word.
                NodeList words = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(reco).getElementsByTagName("t");
                // A recognition with no t elements inserts nothing, so it is read again on every
                // call.
                for (int i = 0; i < words.getLength(); i++) {
                    Element word = (Element) words.item(i);
                    ContentValues values = new ContentValues();
                    values.put("resource_id", resourceId);
                    values.put("note_id", noteId);
                    // Lowercased, so stored words match lowercase search terms.
                    values.put("word", word.getTextContent().toLowerCase());
                    // The w attribute holds the weight; 0 when it is absent.
                    values.put("weight", word.hasAttribute("w") ? Integer.parseInt(word.getAttribute("w")) : 0);
                    db.insert("photo_words", null, values);
                }
            }
        } finally {
            c.close();
        }
    }
}

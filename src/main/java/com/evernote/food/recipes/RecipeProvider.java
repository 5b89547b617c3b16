/*
 * Serves note HTML, attachment files, a bundled script and icon images to other components by
 * content URI, using a shared static UriMatcher to turn each URI pattern into an integer code.
 * openAssetFile answers the script and icon codes straight from the app's raw resources and passes
 * every other URI to openFile. openFile uses the current account's DAO session to make sure the
 * note's ENML or the resource file is present locally, downloading it when needed, and then opens
 * the resulting path as a file descriptor. getType reports MIME types for the same codes, and
 * query, insert, delete and update do nothing.
 */
package com.evernote.food.recipes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.Resource;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.food.R;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.NoteDao;
import com.evernote.util.MimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RecipeProvider extends ContentProvider {

    private static final String TAG = "RecipeProvider";

    /**
     * Root of every URI this provider matches; its authority must equal the one passed to addURI
     * in the static block.
     */
    public static final Uri baseUri = Uri.parse("content://com.evernote.food.recipe");

    public static final Uri notesUri = Uri.withAppendedPath(baseUri, "notes");
    public static final Uri resourcesUri = Uri.withAppendedPath(baseUri, "resources");

    /**
     * Filled once by the static block; an unmatched URI gives NO_MATCH, which falls through
     * openAssetFile's switch to openFile and makes getType throw.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int NOTE_CONTENT_HTML = 1000;
    private static final int NOTE_CONTENT_HTML_GUID = 1001;
    private static final int NOTE_CONTENT_HTML_SCALE = 1002;
    private static final int NOTE_CONTENT_HTML_SCALE_GUID = 1003;
    private static final int NOTE_CONTENT_HTML_CONTENT = 1022;
    private static final int RESOURCE_DATA = 1100;       // Open resource
    private static final int NOTE_JS = 20000;
    private static final int AUDIO_ICON = 20002;
    private static final int ATTACHMENT_ICON = 20003;
    private static final int VIDEO_ICON = 20004;
    private static final int VIDEO_ICON_LARGE = 20005;



    static {
        // Match HTML content
        uriMatcher.addURI("com.evernote.food.recipe", "notes/#/content/html", NOTE_CONTENT_HTML);
        uriMatcher.addURI("com.evernote.food.recipe", "notes/#/content/html/contentclass", NOTE_CONTENT_HTML_CONTENT);
        // The wildcard fifth segment carries the encoded parameters that openFile splits apart,
        // e.g. notes/12/content/html/abc gives note id 12 and the single parameter abc.
        uriMatcher.addURI("com.evernote.food.recipe", "notes/#/content/html/*", NOTE_CONTENT_HTML_GUID);
        // The scale variants take the same path as the html ones in openFile, differing only by
        // setting scaleVersion.
        uriMatcher.addURI("com.evernote.food.recipe", "notes/#/content/scale", NOTE_CONTENT_HTML_SCALE);
        uriMatcher.addURI("com.evernote.food.recipe", "notes/#/content/scale/*", NOTE_CONTENT_HTML_SCALE_GUID);

        // Resource data
        uriMatcher.addURI("com.evernote.food.recipe", "resources/#/data", RESOURCE_DATA);

        // Note script
        uriMatcher.addURI("com.evernote.food.recipe", "notejs", NOTE_JS);

        // Audio icon
        uriMatcher.addURI("com.evernote.food.recipe", "audioicon", AUDIO_ICON);

        // Attachment icon
        uriMatcher.addURI("com.evernote.food.recipe", "attachmenticon", ATTACHMENT_ICON);

        // Video icon
        uriMatcher.addURI("com.evernote.food.recipe", "videoicon", VIDEO_ICON);

        // Large video icon
        uriMatcher.addURI("com.evernote.food.recipe", "videoiconlarge", VIDEO_ICON_LARGE);

    }

    /**
     * No setup is done here; accounts and sessions are looked up on each call to openFile and
     * getType.
     */
    @Override
    public boolean onCreate() {
        return false;  
    }

    /**
     * Rows are neither queried nor written; the provider only hands out files and MIME types.
     */
    @Override  
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;  
    }  
  
    @Override  
    public Uri insert(Uri uri, ContentValues values) {
        return null;  
    }  
  
    @Override  
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;  
    }  
  
    @Override  
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;  
    }

    /**
     * Opens the script and icon codes as descriptors into the app's raw resources, turning any
     * failure into FileNotFoundException; every other code goes to openFile and is wrapped as a
     * descriptor starting at offset 0.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

        switch (uriMatcher.match(uri)) {
            case NOTE_JS: {
                try {
                    Log.d(TAG, "opening note_script file");
                    AssetFileDescriptor fdMan = getContext().getResources().openRawResourceFd(R.raw.js_note_script);
                    return fdMan;

                } catch (Exception excex) {
                    Log.e(TAG, "Error opening file", excex);
                }
                // Reached only when the open above failed, so callers see a missing file and the
                // cause appears only in the log.
                throw new FileNotFoundException();
            }

            case AUDIO_ICON: {
                try {
                    Log.d(TAG, "opening audio icon resource");
                    AssetFileDescriptor fdMan = getContext().getResources().openRawResourceFd(R.drawable.play_circle);
                    return fdMan;

                } catch (Exception excex) {
                    Log.e(TAG, "Error opening file", excex);
                }
                throw new FileNotFoundException();
            }

            // These two codes share one icon, while VIDEO_ICON_LARGE uses its own overlay
            // drawable.
            case ATTACHMENT_ICON:
            case VIDEO_ICON: {
                try {
                    Log.d(TAG, "opening attachment icon resource");
                    AssetFileDescriptor fdMan = getContext().getResources().openRawResourceFd(R.drawable.ic_editor_bar_file);
                    return fdMan;

                } catch (Exception excex) {
                    Log.e(TAG, "Error opening file", excex);
                }
                throw new FileNotFoundException();
            }

            case VIDEO_ICON_LARGE: {
                try {
                    Log.d(TAG, "opening attachment icon resource");
                    AssetFileDescriptor fdMan = getContext().getResources().openRawResourceFd(R.drawable.videooverlay);
                    return fdMan;

                } catch (Exception excex) {
                    Log.e(TAG, "Error opening file", excex);
                }
                throw new FileNotFoundException();
            }
        }


        // The length is unknown, so readers take the file from the start to its end.
        ParcelFileDescriptor fd = openFile(uri, mode);
        return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }


    /**
     * Resolves the URI to a local path through the current account's DAO session and opens it
     * read-only for mode r or write-only for mode w. It returns null when there is no account or
     * the session lookup throws, and throws FileNotFoundException when no path is found or the
     * file cannot be opened.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looked up on every call, so the file served follows whichever account is current at that
        // moment.
        final AccountInfo account = AccountManager2.getInstance().getCurrentAccount();
        if (account == null) {
            Log.e(TAG, "openFile error no account info");
            return null;
        }

        DaoSession daoSession = null;

        try {
            daoSession = DaoLookup.getSession(account.getAccountId());
        } catch (Exception excex) {
            Log.e(TAG, "Error getting recipes", excex);
            return null;
        }

        final int match = uriMatcher.match(uri);

        Log.d(TAG, "openFile() uri=" + uri + "::mode=" + mode);

        // Stays null when the code has no case below or the DAO work throws, and that ends in
        // FileNotFoundException after the switch.
        String fileName = null;
        switch (match) {
            case NOTE_CONTENT_HTML_SCALE:
            case NOTE_CONTENT_HTML_SCALE_GUID:
            case NOTE_CONTENT_HTML:
            case NOTE_CONTENT_HTML_GUID:
            case NOTE_CONTENT_HTML_CONTENT: {


                // For notes/12/content/html/x the segments are [notes, 12, content, html, x], so
                // index 1 is the note id and index 4 the optional parameter segment.
                final List<String> pathSegments = uri.getPathSegments();
                final long noteId = Long.parseLong(pathSegments.get(1));
                List<String> parms = null;
                if (pathSegments.size() > 4) {
                    String encodedParms = pathSegments.get(4);
                    parms = new ArrayList<String>();
                    // The segment, already decoded once by getPathSegments, is split on newlines
                    // and each piece is URL-decoded again, e.g. a%20b and c become a b and c.
                    String ps[] = encodedParms.split("\n");
                    for(String parm : ps) {
                        parms.add(URLDecoder.decode(parm));
                    }
                }

                // Both scale codes set scaleVersion and only the contentclass code sets
                // contentClass; both flags go to getHtmlFilePath along with parms.
                final boolean scaleVersion = match == NOTE_CONTENT_HTML_SCALE || match ==  NOTE_CONTENT_HTML_SCALE_GUID;
                final boolean contentClass = match == NOTE_CONTENT_HTML_CONTENT;

                try {
                    final NoteDao noteDao = daoSession.getNoteDao();
                    File cachedFile = noteDao.getEnmlFile(noteId);
                    ClientNote note = noteDao.getNote(noteId);
                    // ENML is fetched only for reads, and only when the note's status is not 4 or
                    // its cached ENML file is missing. A failed download is caught by the outer
                    // catch, so fileName stays null and the method still ends in
                    // FileNotFoundException.
                    if (mode.equals("r")) {
                        if (note.getStatus() != 4 || !cachedFile.exists()) {
                            try {
                                noteDao.downloadEnml(note.getGuid());
                            } catch (Exception excex) {
                                throw new FileNotFoundException("Failed to download ENML for note, id=" + noteId + " guid=" + note.getGuid());
                            }
                        }
                    }
                    List<Resource> resources = new ArrayList<Resource>();
                    // The HTML path comes back as a string, and the checks after the switch open
                    // or create it according to the mode.
                    fileName = noteDao.getHtmlFilePath(getContext(), account.getAccountId(), noteId, parms, scaleVersion, contentClass, resources);
                } catch (Exception excex) {
                    Log.e(TAG, "Error", excex);
                }
                break;
            }

            case RESOURCE_DATA: {
                if (mode.equals("w")) {
                    throw new FileNotFoundException("Can't write to resources");
                }
                final List<String> pathSegments = uri.getPathSegments();
                final long resourceId = Long.parseLong(pathSegments.get(1));
                ResourceDao resourceDao = daoSession.getResourceDao();

                try {
                    Resource res = resourceDao.getById(resourceId);
                    // A missing local file is downloaded by guid first, and its absolute path is
                    // kept even if the download did not create it; the exists check below then
                    // rejects it for reads.
                    File f = resourceDao.getResourceFile(resourceId);
                    if (f == null) {
                        // Thrown inside the try and caught just below, so a null file leaves
                        // fileName null.
                        throw new FileNotFoundException("File:" + f);
                    }
                    if (!f.exists()) {
                        resourceDao.downloadResource(res.getGuid());
                    }
                    fileName = f.getAbsolutePath();
                } catch (Exception excex) {
                    Log.e(TAG, "Error opening resource file");
                }

                break;
            }

        }   // switch

        if (fileName == null) {
            throw new FileNotFoundException("File:" + fileName);
        }

        ParcelFileDescriptor fd = null;
        File file = new File(fileName);
        // Mode r opens read-only only when the file exists. Mode w creates an empty file if it is
        // absent and opens it write-only. Any other mode leaves fd null, which throws below.
        if (mode.equals("r")) {
            Log.i(TAG, "Reading file: " + file + " with Uri:" + uri);
            if (file.exists()) {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                throw new FileNotFoundException("File:" + file);
            }

        } else if (mode.equals("w")) {
            if (!file.exists()) {
                try {
                    // A creation failure is only logged, and the open that follows then throws
                    // FileNotFoundException itself.
                    file.createNewFile();
                } catch (IOException excex) {
                    Log.e(TAG, "Failed to create file:" + file + " from Uri: " + uri, excex);
                }
            }
            Log.i(TAG, "Writing file: " + file + " with Uri:" + uri);
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
        }

        if (fd == null) {
            throw new FileNotFoundException("File:" + file);
        }

        return fd;
    }

    /**
     * Returns a fixed type for the script and icon codes and null for note HTML. For resource data
     * it reads the stored MIME type through the default account's session and falls back to a
     * guess from the file name. Unknown URIs throw IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {

        Log.d(TAG, "getType() uri" + uri);
        switch (uriMatcher.match(uri)) {
            case NOTE_JS :
                return "text/javascript";
            case NOTE_CONTENT_HTML:
            case NOTE_CONTENT_HTML_GUID:
            case NOTE_CONTENT_HTML_CONTENT:
            case NOTE_CONTENT_HTML_SCALE:
            case NOTE_CONTENT_HTML_SCALE_GUID:
                return null;
            case AUDIO_ICON:
            case ATTACHMENT_ICON:
            case VIDEO_ICON:
            case VIDEO_ICON_LARGE:
                return "image/png";
            case RESOURCE_DATA:
                final List<String> pathSegments = uri.getPathSegments();
                final String resourceId = pathSegments.get(1);
                Log.d(TAG, "getType() res id=" + resourceId);
                // get the resource type and return
                try {
                    final AccountInfo account = AccountManager2.getInstance().getDefaultAccount();
                    DaoSession daoSession = DaoLookup.getSession(account.getAccountId());
                    if (daoSession == null) {
                        return null;
                    }
                    Resource res = daoSession.getResourceDao().getById(Long.parseLong(resourceId));
                    if (res == null) {
                        return null;
                    }
                    String mime = res.getMime();
                    // Both an empty type and application/octet-stream, in any letter case, are
                    // treated as unknown.
                    if (TextUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime)) {
                        // Try again with the file name
                        mime = MimeUtil.guessMimeType(res.getAttributes().getFileName());
                    }

                    return mime;

                } catch (Exception excex) {
                    // Any exception in the account, session or resource lookup is logged, and null
                    // is returned instead of the exception reaching the caller.
                    Log.e(TAG, "Error getting resource", excex);
                }
                return null;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

    }  
  
}

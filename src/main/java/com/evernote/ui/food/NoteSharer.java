/*
 * Shares and unshares notes with the note store and builds what a share needs: share key, note
 * URL, thumbnail URL and, for meals, description and place. startSharingNote gets a key from the
 * server through shareNoteAndGetKey, stores it locally, then calls getSharingProperties, which
 * rereads the note and turns the key into URLs. stopSharingNote2 unshares on the server and clears
 * the local key. Instances also serve as click and cancel listener for the app chooser that
 * ShareChooserTask builds, and that task and its adapter read and write these protected fields
 * directly.
 */
package com.evernote.ui.food;

import org.apache.thrift.TException;
import a.b.b_2;
import a.b.c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.client.net.NetworkUtils;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.food.R;
import com.evernote.food.dao.Meal;
import com.evernote.util.Bitly;

import java.util.Iterator;

/**
 * 
 * A class for sharing notes
 *
 * 
 */
public class NoteSharer implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
  /** Logger */
  private static final b_2 logger = c.a(NoteSharer.class);
  
  protected Context context;
  protected Activity activity;
  protected Intent shareIntent;
  protected ShareCallback callback;
  /**
   * When true, ShareChooserTask drops entries that belong to this app's own package.
   */
  protected boolean excludeOwnPackage;
  protected PackageManager packageManager;
  /**
   * Cancelled and cleared by onCancel.
   */
  protected ShareChooserTask shareTask;
  /**
   * Set by ShareChooserTask just before the chooser dialog is shown, so onClick can map a row back
   * to its app.
   */
  protected ShareChooserAdapter adapter;
  protected ProgressDialog progressDialog;
  /**
   * While true, dismissProgress leaves the progress dialog alone.
   */
  protected boolean taskDone;
  /**
   * Optional; onCancel forwards to it after cancelling the task.
   */
  protected DialogInterface.OnCancelListener cancelListener;
  
  /**
   * ShareChooserTask calls this once the app list is ready; it also clears the dialog's cancel
   * listener so a later cancel of that dialog no longer calls back.
   */
  public final void dismissProgress() {
    if (!taskDone && progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      progressDialog.setOnCancelListener(null);
    }
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the row position in the chooser list, so the adapter gives back the chosen app.
    ResolveInfo info = adapter.getItem(which);
    if (info != null) {
      // Pinning the component sends the intent straight to the chosen activity instead of letting
      // the system pick a handler.
      shareIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
      context.startActivity(shareIntent);
      if (callback != null) {
        // ShareCallback declares no method to notify
      }      
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (shareTask != null) {
      // Cancelling stops the chooser task from showing its dialog after the user has backed out.
      shareTask.cancel(true);
      shareTask = null;
    }
    if (cancelListener != null) cancelListener.onCancel(dialog);
  }

  public final void showShareFailure() {
    // The application context keeps the toast from holding a reference to the activity.
    Toast.makeText(context.getApplicationContext(), R.string.share_failure, Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Gets the sharing properties for the given note
   * @param context used to check the network when the share key has to be fetched
   * @param accountInfo account the note belongs to
   * @param id local id of the note
   * @return the NoteSharingProperties for the note, or null if the note couldn't be read
   */
  public static NoteSharingProperties getSharingProperties(Context context, AccountInfo accountInfo, long id) throws ShareException {
    // ret stays null when the note is missing or any step outside the key fetch throws; a failed
    // key fetch is logged and the method goes on without a key.
    NoteSharingProperties ret = null;
    try {
      NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(accountInfo.getLoginInfo()).getNoteDao();

      ClientNote note = noteDao.getNoteById(id);

      if(note != null) {
        final NoteAttributes noteAttrs = note.getAttributes();
        String title = note.getTitle();
        String picUrl = null;
        String noteUrl = null;
        long isSharedValue = noteAttrs.getShareDate();
        String shareKey = note.getShareKey();
        
        // A positive share date or any stored key, even an empty one, marks the note as shared; an
        // unshared note still yields properties, with null URLs.
        if (isSharedValue > 0 || shareKey != null) {
          
          // the note may be shared while no share key is stored locally,
          // so try to get it by sharing (which returns the existing one from the server)
          if (TextUtils.isEmpty(shareKey)) {
            try {
              shareKey = shareNoteAndGetKey(context, accountInfo, note);
            } catch (ShareException se) {
              logger.c("Couldn't get share key from server", se);
            }
          }
          // make urls only if we can get a shareKey
          if (!TextUtils.isEmpty(shareKey)) {
            // Example: with note store URL U, guid G and key K, noteUrl is U + "sh/G/K", and a
            // large enough image gives U + "sh/G/K/thm/note/G".
            noteUrl = buildShareUrl(accountInfo, note.getGuid(), shareKey);
            if(noteUrl != null) {
              picUrl = findSharePicUrl(accountInfo, note, shareKey);
              if(picUrl == null) {
                picUrl = defaultPicUrl();
              }              
            }            
          }
          try {
            // Shortening is best effort: any failure keeps the long URL, and an empty result is
            // ignored.
            String shortUrl = Bitly.shortenUrl(noteUrl);
            if (!TextUtils.isEmpty(shortUrl)) {
              noteUrl = shortUrl;
            }
          } catch (Exception e) {
            logger.c("Couldn't get shortened url", e);
          }
        } 
        // Meal notes get the subclass that also carries the meal description and the place name.
        ret = note instanceof Meal ?
            new PlaceSharingProperties(shareKey, title, isSharedValue, noteUrl, picUrl, ((Meal) note).getDescription(), ((Meal) note).getPlace().getName()) :
            new NoteSharingProperties(shareKey, title, isSharedValue, noteUrl, picUrl);
      }
    } catch (Exception e) {
      logger.c("Exception while querying sharing info", e);
    }
    return ret;
  }
  
  /**
   * Returns a thumbnail URL for the first resource whose MIME type starts with "image" and which
   * is over 200 pixels on both sides; a 300x150 photo is skipped. The URL holds only the note guid
   * and key, so it names the note thumbnail rather than the matching resource.
   */
  private static String findSharePicUrl(AccountInfo accountInfo, ClientNote note, String shareKey) {
    Iterator<Resource> resources = note.getResourcesIterator();
    if (resources != null) {
      while (resources.hasNext()) {
        Resource resource = resources.next();
        String mimeType = resource.getMime();
        if(mimeType != null && mimeType.startsWith("image")) {
          if(resource.getHeight() > 200 && resource.getWidth() > 200) {
            logger.a("Found pic to share");
            return String.format(accountInfo.getNoteStoreUrl() + "sh/%1$s/%2$s/thm/note/%1$s",
                note.getGuid(), shareKey);
          }
        }
      }
    }
    return null;
  }
  
  public static String buildShareUrl(AccountInfo accountInfo, String noteGuid, String shareKey) {
    return String.format(accountInfo.getNoteStoreUrl() + "sh/%s/%s", noteGuid, shareKey);
  }
  
  public static String buildResourceUrl(AccountInfo accountInfo, String noteGuid, String resGuid, String shareKey) {
    // Arguments map to note guid, share key and resource guid in that order, giving U +
    // "sh/G/K/res/R".
    return String.format(accountInfo.getNoteStoreUrl() + "sh/%1$s/%2$s/res/%3$s", noteGuid, shareKey, resGuid);
  }
  
  private static String defaultPicUrl() {
    return "https://static.example/shard/res/default-share-pic-175.png";
  }
  
  /**
   * guid is passed to getNoteById as the local note id. Only the network check throws
   * ShareException to the caller; any failure after it is logged and the method returns null.
   */
  public static NoteSharingProperties startSharingNote(Context context, AccountInfo accountInfo, long guid) throws ShareException {
    logger.a("startSharingNote() id=" + guid);
    if (NetworkUtils.isNetworkUnreachable(context)) {
      logger.a("startSharingNote() network is unreachable");
      throw new ShareException("Network Unreachable");
    }
    NoteSharingProperties result = null;
    try {
      NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(accountInfo.getLoginInfo()).getNoteDao();
      ClientNote note = noteDao.getNoteById(guid);
      String shareKey = shareNoteAndGetKey(context, accountInfo, note);
      
      if (!TextUtils.isEmpty(shareKey)) {
        // shareNoteAndGetKey has already tried a store keyed by note.getNoteId(); this stores it
        // again under the id passed in.
        noteDao.updateShareKey(guid, shareKey);
      }
      // Rereading the note makes the returned properties reflect the key just stored.
      result = getSharingProperties(context, accountInfo, guid);      

    } catch (Exception e) {
      logger.c("Exception while trying to share note", e);
    }
    logger.a("startSharingNote() - returning props: " + result);
    return result;
  }

  /**
   * Returns the server's share value, or null when the note, its guid or the session is missing or
   * the call fails. A non-empty value is also written to the local store, and a failed write still
   * returns it.
   */
  private static String shareNoteAndGetKey(Context context, AccountInfo accountInfo, ClientNote note) throws ShareException {
    String result = null;
    logger.a("startSharingNote() note=" + note);
    if (NetworkUtils.isNetworkUnreachable(context)) {
      logger.a("startSharingNote() network is unreachable");
      throw new ShareException("Network Unreachable");
    }
    SessionNoteStore noteStore = null;
    try {
      if (note != null) {
        String noteGuid = note.getGuid();

        if (noteGuid == null) {
          logger.d("Note does not have a guid yet, so can't share");
        } else {

          EvernoteSession session = SessionManager.getInstance().getSession(accountInfo.getLoginInfo());
          if (session != null) {
            noteStore = session.getNoteStore();

            result = noteStore.getShareUrl(noteGuid);
            if (!TextUtils.isEmpty(result)) {
              try {
                NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(accountInfo.getLoginInfo()).getNoteDao();
                noteDao.updateShareKey(note.getNoteId(), result);
              } catch (Exception ex) {
                logger.c("Exception while updating share key", ex);
              }
            }
          }
        }
      } else {
        logger.d("Couldn't find note in db to share");
      }
    } catch (EDAMUserException e) {
      logger.c("Can't Share Note", e);
    } catch (EDAMSystemException e) {
      logger.c("Can't Share Note", e);
    } catch (EDAMNotFoundException e) {
      logger.c("Can't Share Note", e);
    } catch (TException e) {
      logger.c("Can't Share Note", e);
    } catch (Exception e) {
      logger.c("Can't Share Note", e);
    } finally {
      // Disconnects on every path once a note store was obtained.
      if (noteStore != null) noteStore.disconnect();
    }
    return result;
  }
  
  /**
   * Returns true only after both the server call and the local key clear succeed; a note with no
   * server guid gives false.
   */
  public static boolean stopSharingNote2(Context context, AccountInfo accountInfo, long guid) throws ShareException {
    logger.a("stopSharingNote() guid=" + guid);
    if (NetworkUtils.isNetworkUnreachable(context)) {
      logger.a("stopSharingNote() network is unreachable");
      throw new ShareException("Network Unreachable");
    }
    boolean success = false;
    SessionNoteStore noteStore = null;
    try {
      NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(accountInfo.getLoginInfo()).getNoteDao();
      ClientNote note = noteDao.getNoteById(guid);
      String noteGuid = note != null ? note.getGuid() : null;

      if (noteGuid == null) {
        logger.d("Note does not have a guid yet, so can't stop sharing");
      } else {
        EvernoteSession session = SessionManager.getInstance().getSession(accountInfo.getLoginInfo());

        if (session == null) {
          logger.a("stopSharingNote() session is null");
          throw new ShareException("Session is null");
        }

        noteStore = session.getNoteStore();
        noteStore.stopSharingNote(noteGuid);
        // Clears the local share key once the server has accepted the request.
        noteDao.updateShareKey(guid, null);
        success = true;
      }
    } catch (EDAMUserException e) {
      logger.c("Can't Share Note", e);
    } catch (EDAMSystemException e) {
      logger.c("Can't Share Note", e);
    } catch (EDAMNotFoundException e) {
      logger.c("Can't Share Note", e);
    } catch (TException e) {
      logger.c("Can't Share Note", e);
    } catch (Exception e) {
      logger.c("Can't Share Note", e);
    } finally {
      if (noteStore != null) noteStore.disconnect();
    }
    return success;
  }
  
}

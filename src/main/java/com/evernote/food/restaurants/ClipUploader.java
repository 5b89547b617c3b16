/*
 * Sends a restaurant clip as a new note. upload starts a worker thread that builds the note with
 * makeNote, creates it through the active account's note store, and then reports through
 * onClipFinished. makeNote turns the place into ENML text and attaches each JPEG file as a
 * resource whose MD5 ties it to an en-media tag. The attached service is shared static state, and
 * onClipFinished stops it after every upload, whether it worked or not.
 */
package com.evernote.food.restaurants;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.codec.HexUtil;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.food.adapters.PlaceSuggestion;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** Uploads a restaurant clip (the place and its JPEG files) as a new note of the signed-in account. */
public final class ClipUploader
{
  /**
   * Set by attach. While it is null, finishing a clip stops nothing.
   */
  private static Service service;

  public static void attach(Service s)
  {
    service = s;
  }

  public final void upload(Context context, final PlaceSuggestion place, final ArrayList<String> paths)
  {
    // The network work runs on its own thread named ClipUploader, so upload returns at once.
    new Thread(new Runnable() {
      public void run()
      {
        boolean ok = false;
        SessionNoteStore noteStore = null;
        try {
          // Any exception here, including a null account or a place with no address, lands in the
          // catch below and leaves ok false.
          noteStore = SessionManager.getInstance().getSession(AccountManager2.getInstance().getAccountInfo().getLoginInfo()).getNoteStore();
          noteStore.createNote(makeNote(place, paths));
          ok = true;
        } catch (Exception e) {
          Log.e("ClipUploader", "clip upload failed", e);
        } finally {
          // The store is disconnected whether creation worked or threw.
          if (noteStore != null) noteStore.disconnect();
        }
        if (ok) {
          // Images are deleted only after a successful upload, so a failed clip keeps its files.
          for (String path : paths) new File(path).delete();
        }
        onClipFinished(place, ok);
      }
    }, "ClipUploader").start();
  }

  static Note makeNote(PlaceSuggestion place, ArrayList<String> paths) throws Exception
  {
    Note note = new Note();
    note.setTitle(place.getName());
    // ENML needs the XML header and the en-note doctype before any content.
    StringBuilder enml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
    // String.valueOf turns a null name into the text "null" instead of throwing.
    enml.append("<div>").append(TextUtils.htmlEncode(String.valueOf(place.getName()))).append("</div>");
    // Each address line becomes its own div, so a two-line address gives two divs.
    for (String line : place.getFullAddress().split("\n")) {
      enml.append("<div>").append(TextUtils.htmlEncode(line)).append("</div>");
    }
    if (!TextUtils.isEmpty(place.getPhone())) enml.append("<div>").append(TextUtils.htmlEncode(place.getPhone())).append("</div>");
    if (!TextUtils.isEmpty(place.getUrl())) enml.append("<div>").append(TextUtils.htmlEncode(place.getUrl())).append("</div>");
    for (String path : paths) {
      byte[] body = readFile(new File(path));
      byte[] hash = HexUtil.md5(body);
      Resource res = new Resource().setMime("image/jpeg").setData(new Data().setBody(body).setBodyHash(hash).setSize(body.length));
      note.addToResources(res);
      // This hex MD5 must equal the resource's body hash, because that is how the note ties this
      // tag to its image.
      enml.append("<div><en-media type=\"image/jpeg\" hash=\"").append(HexUtil.toHex(hash)).append("\"/></div>");
    }
    note.setContent(enml.append("</en-note>").toString());
    try {
      // A NullPointerException while reading the coordinates leaves the note without attributes
      // instead of failing the upload.
      note.setAttributes(new NoteAttributes().setLatitude(place.getLatitude()).setLongitude(place.getLongitude()));
    } catch (NullPointerException noLocation) {
      // a place without coordinates
    }
    return note;
  }

  private static byte[] readFile(File file) throws Exception
  {
    // The buffer is sized from the file length up front. The loop fills it until it is full or the
    // file ends, and a file that shrank leaves trailing zero bytes.
    byte[] body = new byte[(int) file.length()];
    FileInputStream in = new FileInputStream(file);
    try {
      int off = 0;
      while (off < body.length) {
        int n = in.read(body, off, body.length - off);
        if (n < 0) break;
        off += n;
      }
    } finally {
      in.close();
    }
    return body;
  }

  /** The clip is done (uploaded, or failed): the service has nothing left to do. */
  public static void onClipFinished(PlaceSuggestion place, boolean success)
  {
    Log.i("ClipUploader", "clip of " + (place != null ? place.getName() : null) + (success ? " uploaded" : " failed"));
    // Stops the attached service even after a failed upload.
    if (service != null) service.stopSelf();
  }
}

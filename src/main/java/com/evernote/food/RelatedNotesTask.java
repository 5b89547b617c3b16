/*
 * Fetches the notes in the meal note's notebook on a background thread in three stages: metadata,
 * then text snippets by HTTP POST, then thumbnails by HTTP GET with a file cache in the app cache
 * directory. After each of the first two stages, publishProgress makes the loader's callback run
 * on the UI thread, so titles and dates appear before snippets and snippets before thumbnails. A
 * successful run triggers the callback once more. The whole fetch holds RelatedNotesLoader.lock,
 * checks for cancellation between stages, and disconnects the note store in a finally block.
 */
package com.evernote.food;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.food.photo.PhotoSizer;
import com.evernote.food.photo.ResizeMode;

final class RelatedNotesTask extends AsyncTask
{
  final RelatedNotesLoader loader;

  RelatedNotesTask(RelatedNotesLoader loader)
  {
    this.loader = loader;
  }

  private Boolean fetchRelatedNotes()
  {
    // Nothing is fetched without a session, a meal, or a meal guid, and false means no final
    // callback.
    if ((loader.session == null) || (loader.noteDao == null) || (!loader.noteDao.hasGuid()))
    {
      return false;
    }

    // Checked before taking the lock so a cancelled run does not wait behind another run.
    if (isCancelled())
    {
    	String msg = "Cancelled";
    	Log.d("RelatedNotes", msg);
    	
      return false;
    }

    synchronized (RelatedNotesLoader.lock)
    {
    	String msg = "inside lock";
    	Log.d("RelatedNotes", msg);
    	
      // Checked again because a newer load may have cancelled this run while it waited for the
      // lock.
      if (isCancelled()) {
    	  msg = "Cancelled";
        Log.d("RelatedNotes", msg);
        return false;
      }
      
      SessionNoteStore noteStore = null;
      try {
        EvernoteSession evernoteSession = SessionManager.getInstance().getSession(loader.session);
        // From here on, the finally block disconnects this note store on every exit, including the
        // early returns below.
        noteStore = evernoteSession.getNoteStore();
  
	        // A new list before the query, so the list is empty after an empty result or a failed
	        // query, and a list the UI is showing is never changed from this thread.
	        loader.relatedNotes = new ArrayList<RelatedNote>();
	        List<Note> notes = findNotesMetaData(noteStore);
	        
	          // An empty or null result returns false with the list left empty, so the callback is
	          // not run.
	          if (notes == null || notes.size() == 0) {
	            String noResultsMsg = "RelatedNoteAsyncTask.doInBackground findNotesMetaData returned nothing";
	            Log.d("RelatedNotes", noResultsMsg);
	            return false;
	          }
	          if (isCancelled())
	            return false;
	          
          // Items keep the query's order; snippet and thumbnail stay null until the later stages
          // fill them.
          for (Note note : notes) {
            RelatedNote relatedNote = buildItem(note);
            loader.relatedNotes.add(relatedNote);
          }
          
          publishProgress(new Void[0]);
          if (isCancelled())  {
        	  Log.d("RelatedNotes", "Cancelled");
        	  return false;
          }
          // Snippet errors are caught inside, so a failed snippet request still continues to
          // thumbnails and can end with true.
          fetchSnippets(evernoteSession);
          
          
          publishProgress(new Void[0]);
          if (isCancelled())  {
        	  Log.d("RelatedNotes", "Cancelled");
        	  return false;
          }
          
          // Thumbnail failures are logged per note and never change the result.
          fillThumbnails(evernoteSession);
          msg = "RelatedNoteAsyncTask.doInBackground completed successfully";
        Log.d("RelatedNotes", msg);
        return true;
      }
      catch (Exception e) {
          // An exception from the session lookup, the query or item building ends here, and the
          // run returns false.
          Log.e("RelatedNotes", "Error fetching related notes", e);
      } finally {
          if (noteStore != null)
              noteStore.disconnect();
          Log.d("RelatedNotes", "Finally");
      }
    }
    return false;
  }

  private void notifyResult(Boolean success)
  {
	  // A cancelled run or a false result leaves the callback unrun.
	  if (isCancelled()) {
		Log.d("RelatedNotes", "Cancelled");
	    return;
	}
    if (success)
    	loader.getCallback().run();
  }

  private void onProgress(Void... values)
  {
    super.onProgressUpdate(values);
    // A cancelled task's progress may arrive after a new task has taken the list.
    if (isCancelled())
      return;
      loader.getCallback().run();
  }

  private RelatedNote buildItem(Note note)
  {
    RelatedNote relatedNote = new RelatedNote(loader);
    relatedNote.setGuid(note.getGuid());
    relatedNote.setTitle(note.getTitle());
    // The updated value is later read as milliseconds by getDisplayText.
    relatedNote.setTimestamp(note.getUpdated());
    return relatedNote;
  }

  private void fillThumbnails(EvernoteSession evernoteSession)
  {
    String str = "fillThumbnails()";
    Log.d("RelatedNotes", str);
    for (RelatedNote relatedNote : loader.relatedNotes)
      loadThumbnail(evernoteSession, relatedNote);
  }

  /**
   * The cache file name comes from the note GUID, and names outside the cache directory are
   * skipped with no thumbnail. A missing or stale file is downloaded again; otherwise the cached
   * path is reused.
   */
  private void loadThumbnail(EvernoteSession evernoteSession, RelatedNote relatedNote) {
    File cacheFile;
    try {
      cacheFile = loader.cacheFile(relatedNote.getGuid());
    } catch (IllegalArgumentException e) {
      Log.e("RelatedNotes", "Error loading thumbnail", e);
      return;
    }
    // The stale file is deleted before downloading, so a failed download leaves no file and no
    // thumbnail path, and the next run tries again.
    if (isThumbnailStale(cacheFile)) {
      cacheFile.delete();
      downloadThumbnail(evernoteSession, relatedNote);
    } else {
      relatedNote.setThumbnailPath(cacheFile.getAbsolutePath());
    }
  }

  private void downloadThumbnail(EvernoteSession evernoteSession, RelatedNote relatedNote) {
    try {
      String url = buildThumbnailUrl(evernoteSession, relatedNote.getGuid());
      // This is the same cache file that passed the directory check in loadThumbnail for this
      // guid.
      String path = loader.cacheFile(relatedNote.getGuid()).getAbsolutePath();
      HttpGet httpGet = new HttpGet(url);
      HttpClient httpClient = evernoteSession.getClientFactory().getHttpClient();
      HttpResponse response = httpClient.execute(httpGet);
      StatusLine statusLine = response.getStatusLine();
      // On any status but 200, the body stream is closed and an IOException carries the reason
      // phrase to the catch, leaving the path unset.
      if (statusLine.getStatusCode() != 200)
      {
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }
      
      
      FileOutputStream outputStream = new FileOutputStream(new File(path));
      response.getEntity().writeTo(outputStream);
      outputStream.close();
      // The path is recorded only after the body has been written and the stream closed.
      relatedNote.setThumbnailPath(path);
    } catch (Exception e) {
      Log.e("RelatedNotes", "Error downloading thumbnail", e);
    }
  }

  private static boolean isThumbnailStale(File file)
  {
    // cached thumbnails expire after eight hours
    return (!file.exists()) || (file.lastModified() < System.currentTimeMillis() - 28800000L);
  }

  private String buildThumbnailUrl(EvernoteSession evernoteSession, String noteKey)
  {
    // The URL is the host, an optional port, the shard id, and the note guid with .jpg, followed
    // by the thumbnail pixel size and the auth token as query parameters.
    int size = PhotoSizer.pixelSizeFor(ResizeMode.Thumbnail);
    String shardId = evernoteSession.getUserInfo().getShardId();
    int port = loader.session.getServicePort();
    // A port of 0 adds nothing; any other port adds a colon and the number, such as ":8080".
    String portSuffix = port == 0 ? "" : new StringBuilder().append(":").append(port).toString();
    String host = loader.session.getServiceHost();
    String authToken = evernoteSession.getValidAuthToken();
    return String.format("%s%s/shard/%s/thm/note/%s.jpg?size=%d&auth=%s", new Object[]{host, portSuffix, shardId, noteKey, Integer.valueOf(size), authToken});
  }

  /**
   * Body with textonly true, snippetLength 200, and a guids array holding each note's GUID in
   * list order. Returns null if building the JSON fails.
   */
  private String buildSnippetsBody() {
    JSONObject body = new JSONObject();
    String str = null;
    try {
      body.put("textonly", true);
      body.put("snippetLength", 200);
      JSONArray guids = new JSONArray();
      Iterator iterator = loader.relatedNotes.iterator();
      while (iterator.hasNext()) {
        RelatedNote relatedNote = (RelatedNote) iterator.next();
        guids.put(relatedNote.getGuid());
      }
      
      body.put("guids", guids);
      str = body.toString();
    } catch (JSONException e) {
      Log.e("RelatedNotes", "Error building snippet json", e);
    }
    return str;
  }

  private String buildSnippetsUrl(EvernoteSession evernoteSession) {
    String shardId = evernoteSession.getUserInfo().getShardId();
    int port = loader.session.getServicePort();
    String portSuffix = port == 0 ? "" : new StringBuilder().append(":").append(port).toString();
    // Same host, port and shard pattern as the thumbnail URL, ending in /snippets.
    return String.format("%s%s/shard/%s/snippets", new Object[] { loader.session.getServiceHost(), portSuffix, shardId });
  }

  private void fetchSnippets(EvernoteSession evernoteSession)
  {
    String str = "fillSnippets()";
    Log.d("RelatedNotes", str);
    try {
      String body = buildSnippetsBody();
      String url = buildSnippetsUrl(evernoteSession);
      // The auth cookie travels in a per-request context, so it applies to this request rather
      // than to the client's own cookie store.
      CookieStore cookieStore = buildAuthCookies(evernoteSession);
      HttpClient httpClient = evernoteSession.getClientFactory().getHttpClient();
      HttpClientContext context = HttpClientContext.create();
      context.setCookieStore(cookieStore);
      HttpPost httpPost = new HttpPost(url);
      httpPost.setHeader("Accept", "application/json");
      httpPost.setHeader("Content-type", "application/json");
      StringEntity entity = new StringEntity(body);
      httpPost.setEntity(entity);
      HttpResponse response = httpClient.execute(httpPost, context);
      StatusLine statusLine = response.getStatusLine();
      // Same handling as for thumbnails: the body is closed, an IOException is thrown and caught
      // below, and no snippets are set.
      if (statusLine.getStatusCode() != 200)
      {
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }
      applySnippets(response);
    } catch (Exception e) {
      Log.e("RelatedNotes", "Error fetching snippets", e);
    }
  }

  private void applySnippets(HttpResponse response) throws IOException, JSONException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    response.getEntity().writeTo(outputStream);
    outputStream.close();
    // toString decodes the bytes with the platform default charset.
    String str = outputStream.toString();
    // The response is a JSON object keyed by note guid. With notes g1 and g2 and a body holding
    // only g1, only g1 gets a snippet and g2 keeps null.
    JSONObject snippets = new JSONObject(str);
    for (RelatedNote relatedNote : loader.relatedNotes)
      if (snippets.has(relatedNote.getGuid()))
        relatedNote.setSnippet(snippets.getString(relatedNote.getGuid()));
  }

  private static CookieStore buildAuthCookies(EvernoteSession evernoteSession)
  {
    CookieStore cookieStore = new BasicCookieStore();
    // The token from getValidAuthToken goes in a cookie named auth, scoped to the service domain
    // with path /, so it is sent for every path there.
    BasicClientCookie cookie = new BasicClientCookie("auth", evernoteSession.getValidAuthToken());
    cookie.setDomain(".evernote.com");
    cookie.setPath("/");
    cookieStore.addCookie(cookie);
    return cookieStore;
  }

  /**
   * Limits results to the notebook of loader.noteDao and requests title, notebook, tags and update time.
   */
  private List<Note> findNotesMetaData(SessionNoteStore noteStore)
  {
    NoteFilter filter = new NoteFilter();
    filter.setNotebookGuid(loader.noteDao.getNotebookGuid());
    NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
    resultSpec.setIncludeTitle(true);
    resultSpec.setIncludeNotebookGuid(true);
    resultSpec.setIncludeTagGuids(true);
    resultSpec.setIncludeUpdated(true);
    return noteStore.getResource(filter, resultSpec).getNotes();
  }

  protected final Object doInBackground(Object[] params)
  {
    return fetchRelatedNotes();
  }

  protected final void onPostExecute(Object result)
  {
    notifyResult((Boolean) result);
  }

  protected final void onProgressUpdate(Object[] values)
  {
    // The values are empty; progress only signals that the callback should run again.
    onProgress((Void[]) values);
  }
}

package com.evernote.client.session;

import a.b.b_2;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.edam.type.Notebook;
import com.evernote.client.conn.http.ConnectionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Wraps the NoteStore calls of a session, passing the session's auth token with each call.
 */
public class SessionNoteStore {

  /**
   * Shared by every instance; used only by the two download helpers below.
   */
  private static final b_2 logger = a.b.c.a(SessionNoteStore.class);

  /**
   * Every call takes its auth token from this session, so token renewal is left to the session.
   */
  private final AbstractSession session;
  private final com.evernote.a.b.h noteStore;

  /**
   * The store may be null; disconnect checks for that, but the other calls use the store without a
   * check.
   */
  SessionNoteStore(AbstractSession session, com.evernote.a.b.h store) {
    this.session = session;
    this.noteStore = store;
  }

  /**
   * Returns the user information of the session. A shared notebook session takes it from its parent session.
   * 
   * @return user information
   */
  public final User getUserStore() {
    // Only the two known session types are handled; any other subclass of AbstractSession gets an
    // IllegalStateException.
    User userinfo = null;

    if (this.session instanceof EvernoteSession) {
      userinfo = ((EvernoteSession) this.session).getUserInfo();
    } else if (this.session instanceof SharedNotebookSession) {
      // A shared notebook session needs its parent set here, or this line throws a
      // NullPointerException.
      EvernoteSession parent = ((SharedNotebookSession) this.session).getParentSession();
      userinfo = parent.getUserInfo();
    } else {
      throw new IllegalStateException("Unknown session type: "+this.session.getClass().getName());
    }

    return userinfo;
  }

  /**
   * Returns the notes of the current user.
   * 
   * @param offset The starting index. To start from the beginning, use 0.
   * @param maxResults The maximum number of notes to return.
   * @param ascending The sort order.
   * @return note list
   */
  public final SyncChunk listNotes(int offset, int maxResults, boolean ascending) {
    return this.noteStore.a(getAuthToken(), offset, maxResults, ascending);
  }

  /**
   * Returns the notes of the current user that pass the filter.
   * 
   * @param offset The starting index. To start from the beginning, use 0.
   * @param maxResults The maximum number of notes to return.
   * @param filter the filter
   * @return note list
   */
  public final SyncChunk listNotesFiltered(int offset, int maxResults, SyncChunkFilter filter) {
    return this.noteStore.a(getAuthToken(), offset, maxResults, filter);
  }

  /**
   * Returns the sync state of the user's account.
   * 
   * @return sync state
   */
  public final SyncState getSyncState() {
    return this.noteStore.a(getAuthToken());
  }

  /**
   * Returns a sync chunk of the user's account.
   * 
   * @return sync chunk
   */
  public final SyncState getSyncChunk(com.evernote.edam.notestore.ClientUsageMetrics filter) {
    return this.noteStore.a(getAuthToken(), filter);
  }

  /**
   * Adds a new note to the user's account.
   * 
   * @param note
   * @return the created note
   */
  public final com.evernote.edam.type.Note createNote(com.evernote.edam.type.Note note) throws org.apache.thrift.TException {
    return this.noteStore.a(getAuthToken(), note);
  }

  /**
   * Adds a new notebook to the user's account.
   * 
   * @param notebook
   * @return the created notebook
   */
  public final Notebook createNotebook(Notebook notebook) throws org.apache.thrift.protocol.TProtocolException {
    return this.noteStore.a(getAuthToken(), notebook);
  }

  /**
   * Adds a new tag to the user's account.
   * 
   * @param tag
   * @return the created tag
   */
  public final Tag createTag(Tag tag) {
    return this.noteStore.a(getAuthToken(), tag);
  }

  /**
   * Updates a tag in the service.
   * 
   * @return the update sequence number of the tag
   */
  public final int updateTag(Tag tag) {
    return this.noteStore.b(getAuthToken(), tag);
  }

  /**
   * Returns the number of notes.
   * 
   * @return quantity of notes
   */
  public final int getNoteCount(String authToken) {
    // The session token is always sent first; the argument is passed on unchanged as the second
    // value.
    return this.noteStore.f(getAuthToken(), authToken);
  }

  /**
   * Permanently removes a single note from the account.
   * 
   * @return quantity of deleted notes
   */
  public final int deleteNote(String noteguid) {
    return this.noteStore.b(getAuthToken(), noteguid);
  }

  /**
   * Returns the number of tags.
   * 
   * @return quantity of tags
   */
  public final int getTagCount(String authToken) {
    // The session token is always sent first; the argument is passed on unchanged as the second
    // value.
    return this.noteStore.d(getAuthToken(), authToken);
  }

  /**
   * Updates a notebook in the service.
   * 
   * @return the update sequence number of the notebook
   */
  public final int updateNotebook(Notebook notebook) throws org.apache.thrift.protocol.TProtocolException {
    return this.noteStore.b(getAuthToken(), notebook);
  }

  /**
   * Updates a note in the service.
   * 
   * @param notetoupdate
   * @return updated note object
   */
  public final com.evernote.edam.type.Note updateNote(com.evernote.edam.type.Note notetoupdate) throws org.apache.thrift.TException {
    return this.noteStore.b(getAuthToken(), notetoupdate);
  }

  public final NotesMetadataList getResource(NoteFilter spec, NotesMetadataResultSpec options) {
    return this.noteStore.a(getAuthToken(), spec, options);
  }

  public final com.evernote.edam.type.Note getNote(String guid, boolean withContent, boolean withResources, boolean withDataBytes, boolean withRecognitionDataBytes) {
    return this.noteStore.a(getAuthToken(), guid, withContent, withResources, withDataBytes, withRecognitionDataBytes);
  }

  public final com.evernote.edam.type.LazyMap getNoteData(String guid) {
    return this.noteStore.e(getAuthToken(), guid);
  }

  public final Notebook getNotebook(String guid) {
    return this.noteStore.a(getAuthToken(), guid);
  }

  /**
   * Requests the bytes of a resource.
   * 
   * @param resGuid Requested resource GUID
   * @return resource bytes
   */
  public final byte[] getResourceBytes(String resGuid) {
    return this.noteStore.g(getAuthToken(), resGuid);
  }

  public final Tag getTagByName(String name) {
    return this.noteStore.c(getAuthToken(), name);
  }

  /**
   * Returns a list of all the notebooks in this user's account.
   * 
   * @return list of notebook
   */
  public final List listNotebooks() {
    return this.noteStore.b(getAuthToken());
  }

  /**
   * Returns a list of all the tags in this user's account.
   * 
   * @return list of tags
   */
  public final List listTags() {
    return this.noteStore.c(getAuthToken());
  }


  public final void saveNote(String notebookGuid, List tagNames, String title, String content) throws org.apache.thrift.TException {
    // Only the notebook, tag names, title and content are set; the second list is set to null on
    // purpose.
    com.evernote.edam.type.Note requestNote = new com.evernote.edam.type.Note();
    requestNote.setNotebookGuid(notebookGuid);
    requestNote.setTagNames(tagNames);
    requestNote.setResources((List) null);
    requestNote.setTitle(title);
    requestNote.setContent(content);

    this.noteStore.a(getAuthToken(), requestNote);
  }

  /**
   * Asks the NoteStore for the share URL of a note.
   * 
   * @return share url
   */
  public final String getShareUrl(String notguid) {
    return this.noteStore.i(getAuthToken(), notguid);
  }

  /**
   * Asks the NoteStore to stop sharing a note.
   */
  public final void stopSharingNote(String notguid) {
    this.noteStore.k(getAuthToken(), notguid);
  }

  /**
   * Asks the NoteStore to email a note.
   */
  public final void emailNote(String notguid, List toAddresses, String subject, String message) {
    this.noteStore.j(getAuthToken(), notguid, toAddresses, subject, message);
  }

  /**
   * Downloads the URL with an authenticated GET and copies the body to the caller's stream. The
   * caller keeps ownership: the stream is flushed but never closed. Checked exceptions leave
   * through sneakyThrow.
   */
  private void downloadToStream(String url, OutputStream outputStream) {
    try {
      HttpClient httpClient = this.session.getClientFactory().getHttpClient();
      logger.b("readHttpResource()::"+url+"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

      int code = 0;
      HttpGet req = new HttpGet(url);
      // The token is read again for each request, so a renewed token is used.
      req.addHeader("Cookie", "auth="+getAuthToken());
      // The conditional headers carry values that are not expected to match any real entity tag or
      // date. With no-cache, this asks for the full body every time. A 304 reply would fail the
      // status check below.
      req.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
      req.addHeader("User-Agent", this.session.getClientFactory().getUserAgent());
      req.addHeader("If-None-Match", "x");
      req.addHeader("If-Modified-Since", "x");

      HttpResponse resp = null;
      HttpEntity entity = null;
      InputStream input = null;

      try {
        // Failures here abort the request so its connection is released.
        resp = httpClient.execute(req);
        entity = resp.getEntity();
      } catch (IllegalArgumentException iae) {
        logger.b("Arg exception trying to execute request for "+url+" : "+iae.getMessage());
        req.abort();
        throw new org.apache.thrift.transport.TTransportException(iae);
      } catch (IOException ioe) {
        logger.b("IOException trying to execute request for "+url+" : "+ioe.getMessage());
        req.abort();
        // The IOException is not kept as the cause; only the message logged above records it.
        throw new org.apache.thrift.transport.TTransportException((byte) 0);
      }

      code = resp.getStatusLine().getStatusCode();

      // Any status other than 200 is an error, including other 2xx codes and redirects. The body
      // is drained first so the connection can be reused.
      if (code != 200) {
        if (entity != null) {
          entity.consumeContent();
        }
        throw new org.apache.thrift.transport.TTransportException("HTTP Response code: "+String.valueOf(code));
      }

      long nStartTime = System.currentTimeMillis();

      try {
        byte[] data = new byte[2048];
        input = resp.getEntity().getContent();
        int read;
        // read returns -1 only at end of stream; a read of 0 bytes is skipped and the loop goes
        // on.
        while ((read = input.read(data)) >= 0) {
          if (read != 0) {
            outputStream.write(data, 0, read);
          }
        }
        logger.b("HTTP Response in "+(System.currentTimeMillis() - nStartTime)+"ms");
      } catch (IOException ioe) {
        logger.b("IOException getting entity for "+url+" : "+ioe.getMessage()+"\n in "+(System.currentTimeMillis() - nStartTime)+"ms");
        req.abort();
        throw new org.apache.thrift.transport.TTransportException((byte) 0);
      } finally {
        outputStream.flush();
        try {
          if (input != null) {
            input.close();
          }
        } catch (Exception e) {}
        try {
          if (entity != null) {
            entity.consumeContent();
          }
        } catch (Exception e) {
          logger.c("consumption error"+e.toString(), e);
        }
      }
    } catch (Throwable t) {
      // Rethrows the library's checked exceptions unchanged, without declaring them.
      throw sneakyThrow(t);
    }
  }

  /**
   * Same flow as downloadToStream, but it decodes text into the caller's Writer, which is flushed
   * and never closed.
   */
  private void downloadToWriter(String url, Writer writer) {
    try {
      HttpClient httpClient = this.session.getClientFactory().getHttpClient();
      logger.b("readHttpResource()::"+url+"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

      int code = 0;
      HttpGet req = new HttpGet(url);
      req.addHeader("Cookie", "auth="+getAuthToken());
      req.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
      req.addHeader("User-Agent", this.session.getClientFactory().getUserAgent());
      req.addHeader("If-None-Match", "x");
      req.addHeader("If-Modified-Since", "x");

      HttpResponse resp = null;
      HttpEntity entity = null;
      InputStreamReader reader = null;

      try {
        resp = httpClient.execute(req);
        entity = resp.getEntity();
      } catch (IllegalArgumentException iae) {
        logger.b("Arg exception trying to execute request for "+url+" : "+iae.getMessage());
        req.abort();
        throw new org.apache.thrift.transport.TTransportException(iae);
      } catch (IOException ioe) {
        logger.b("IOException trying to execute request for "+url+" : "+ioe.getMessage());
        req.abort();
        throw new org.apache.thrift.transport.TTransportException((byte) 0);
      }

      code = resp.getStatusLine().getStatusCode();

      if (code != 200) {
        if (entity != null) {
          entity.consumeContent();
        }
        throw new org.apache.thrift.transport.TTransportException("HTTP Response code: "+String.valueOf(code));
      }

      long nStartTime = System.currentTimeMillis();

      try {
        char[] data = new char[1024];
        // The body is always decoded as UTF-8, whatever charset the response declares.
        reader = new InputStreamReader(resp.getEntity().getContent(), "UTF-8");
        int read;
        while ((read = reader.read(data)) >= 0) {
          if (read != 0) {
            writer.write(data, 0, read);
          }
        }
        logger.b("HTTP Response in "+(System.currentTimeMillis() - nStartTime)+"ms");
      } catch (IOException ioe) {
        logger.b("IOException getting entity for "+url+" : "+ioe.getMessage()+"\n in "+(System.currentTimeMillis() - nStartTime)+"ms");
        req.abort();
        throw new org.apache.thrift.transport.TTransportException((byte) 0);
      } finally {
        writer.flush();
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception e) {}
        try {
          if (entity != null) {
            entity.consumeContent();
          }
        } catch (Exception e) {
          logger.c("consumption error"+e.toString(), e);
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public final void writeNoteContent(String notguid, Writer writer) {
    // Asks the session for the note URL in "enml" form.
    String url = this.session.getNoteUrl(notguid, "enml");
    downloadToWriter(url, writer);
  }

  public final void writeResource(String resguid, OutputStream outputStream) {
    String url = this.session.getResourceUrl(resguid);
    downloadToStream(url, outputStream);
  }

  /**
   * The cast assumes the note store's transport is a ConnectionHelper; any other transport throws
   * a ClassCastException.
   */
  public final void disconnect() {
    if (this.noteStore != null) {
      ConnectionHelper conn = (ConnectionHelper) this.noteStore.getInputProtocol().getTransport();
      conn.close();
    }
  }

  /**
   * Asked on every call, never cached, so each request carries the session's current token.
   */
  private final String getAuthToken() {
    return this.session.getValidAuthToken();
  }

  final com.evernote.a.b.h getNoteStore() {
    return this.noteStore;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast is unchecked and erased, so the throwable leaves as it is. The return type lets
    // callers write "throw sneakyThrow(t)".
    throw (T) t;
  }
}

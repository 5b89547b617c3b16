// Stands in for the note service library's NoteStore client (obfuscated name kept, as the callers
// use it). Calls go to the stand-in service (standin.noteservice) over the client's HTTP transport.
package com.evernote.a.b;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.ClientUsageMetrics;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;

import standin.noteservice.Wire;

public class h extends TServiceClient {

  public h(TProtocol protocol) {
    super(protocol);
  }

  private Object call(String method, Object... args) throws TException {
    return Wire.call(getOutputProtocol().getTransport(), method, args);
  }

  /** getSyncState */
  public SyncState a(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
    return (SyncState) call("getSyncState", authenticationToken);
  }

  /** getSyncStateWithMetrics */
  public SyncState a(String authenticationToken, ClientUsageMetrics metrics)
      throws EDAMUserException, EDAMSystemException, TException {
    return (SyncState) call("getSyncStateWithMetrics", authenticationToken, metrics);
  }

  /** getSyncChunk */
  public SyncChunk a(String authenticationToken, int afterUSN, int maxEntries, boolean fullSyncOnly)
      throws EDAMUserException, EDAMSystemException, TException {
    return (SyncChunk) call("getSyncChunk", authenticationToken, afterUSN, maxEntries, fullSyncOnly);
  }

  /** getFilteredSyncChunk */
  public SyncChunk a(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter)
      throws EDAMUserException, EDAMSystemException, TException {
    return (SyncChunk) call("getFilteredSyncChunk", authenticationToken, afterUSN, maxEntries, filter);
  }

  /** createNotebook */
  public Notebook a(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, TException {
    return (Notebook) call("createNotebook", authenticationToken, notebook);
  }

  /** updateNotebook */
  public int b(String authenticationToken, Notebook notebook)
      throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return (Integer) call("updateNotebook", authenticationToken, notebook);
  }

  /** createNote */
  public Note a(String authenticationToken, Note note)
      throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return (Note) call("createNote", authenticationToken, note);
  }

  /** updateNote */
  public Note b(String authenticationToken, Note note)
      throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return (Note) call("updateNote", authenticationToken, note);
  }

  /** createTag */
  public Tag a(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return (Tag) call("createTag", authenticationToken, tag);
  }

  /** updateTag */
  public int b(String authenticationToken, Tag tag)
      throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return (Integer) call("updateTag", authenticationToken, tag);
  }
}

// Stands in for the note service library's NoteStore client (obfuscated name kept, as the callers
// use it). Calls go to the stand-in service (standin.noteservice) over the client's HTTP transport;
// the service's exceptions (EDAMUserException, ...) leave undeclared.
package com.evernote.a.b;

import com.evernote.edam.notestore.ClientUsageMetrics;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;
import com.evernote.edam.userstore.AuthenticationResult;

import java.util.List;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;

import standin.noteservice.Wire;

public class h extends TServiceClient {

  public h(TProtocol protocol) {
    super(protocol);
  }

  /**
   * Unlike the library's generated Thrift client, which writes each call as a message on the
   * output protocol and reads the reply through the input protocol, this stub passes only the
   * method name, the arguments and the output protocol's transport to Wire.invoke, and never uses
   * the input protocol.
   */
  private Object call(String method, Object... args) {
    return Wire.invoke(getOutputProtocol().getTransport(), method, args);
  }

  /** getSyncState */
  public SyncState a(String authenticationToken) {
    return (SyncState) call("getSyncState", authenticationToken);
  }

  /** getSyncStateWithMetrics */
  public SyncState a(String authenticationToken, ClientUsageMetrics metrics) {
    return (SyncState) call("getSyncStateWithMetrics", authenticationToken, metrics);
  }

  /** getSyncChunk */
  public SyncChunk a(String authenticationToken, int afterUSN, int maxEntries, boolean fullSyncOnly) {
    return (SyncChunk) call("getSyncChunk", authenticationToken, afterUSN, maxEntries, fullSyncOnly);
  }

  /** getFilteredSyncChunk */
  public SyncChunk a(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) {
    return (SyncChunk) call("getFilteredSyncChunk", authenticationToken, afterUSN, maxEntries, filter);
  }

  /** createNotebook */
  public Notebook a(String authenticationToken, Notebook notebook) {
    return (Notebook) call("createNotebook", authenticationToken, notebook);
  }

  /** updateNotebook */
  public int b(String authenticationToken, Notebook notebook) {
    return (Integer) call("updateNotebook", authenticationToken, notebook);
  }

  /** getNotebook */
  public Notebook a(String authenticationToken, String guid) {
    return (Notebook) call("getNotebook", authenticationToken, guid);
  }

  /** listNotebooks */
  public List<Notebook> b(String authenticationToken) {
    return (List<Notebook>) call("listNotebooks", authenticationToken);
  }

  /** createNote */
  public Note a(String authenticationToken, Note note) {
    return (Note) call("createNote", authenticationToken, note);
  }

  /** updateNote */
  public Note b(String authenticationToken, Note note) {
    return (Note) call("updateNote", authenticationToken, note);
  }

  /** deleteNote */
  public int b(String authenticationToken, String guid) {
    return (Integer) call("deleteNote", authenticationToken, guid);
  }

  /** getNote */
  public Note a(String authenticationToken, String guid, boolean withContent, boolean withResourcesData,
      boolean withResourcesRecognition, boolean withResourcesAlternateData) {
    return (Note) call("getNote", authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition,
        withResourcesAlternateData);
  }

  /** getNoteApplicationData */
  public LazyMap e(String authenticationToken, String guid) {
    return (LazyMap) call("getNoteApplicationData", authenticationToken, guid);
  }

  /** findNotesMetadata */
  public NotesMetadataList a(String authenticationToken, NoteFilter filter, NotesMetadataResultSpec spec) {
    return (NotesMetadataList) call("findNotesMetadata", authenticationToken, filter, spec);
  }

  /** getResourceData */
  public byte[] g(String authenticationToken, String guid) {
    return (byte[]) call("getResourceData", authenticationToken, guid);
  }

  /** createTag */
  public Tag a(String authenticationToken, Tag tag) {
    return (Tag) call("createTag", authenticationToken, tag);
  }

  /** updateTag */
  public int b(String authenticationToken, Tag tag) {
    return (Integer) call("updateTag", authenticationToken, tag);
  }

  /** getTag, by name */
  public Tag c(String authenticationToken, String name) {
    return (Tag) call("getTagByName", authenticationToken, name);
  }

  /** listTags */
  public List<Tag> c(String authenticationToken) {
    return (List<Tag>) call("listTags", authenticationToken);
  }

  /** The number of active notes in the notebook of this guid (all notebooks for null). */
  public int f(String authenticationToken, String notebookGuid) {
    return (Integer) call("countNotes", authenticationToken, notebookGuid);
  }

  /** The number of tags under the parent tag of this guid (all tags for null). */
  public int d(String authenticationToken, String parentGuid) {
    return (Integer) call("countTags", authenticationToken, parentGuid);
  }

  /** authenticateToSharedNotebook */
  public AuthenticationResult h(String shareKey, String authenticationToken) {
    return (AuthenticationResult) call("authenticateToSharedNotebook", shareKey, authenticationToken);
  }

  /** shareNote: the note's share key */
  public String i(String authenticationToken, String guid) {
    return (String) call("shareNote", authenticationToken, guid);
  }

  /** emailNote: sends the note to the given addresses */
  public void j(String authenticationToken, String guid, java.util.List toAddresses, String subject, String message) {
    call("emailNote", authenticationToken, guid, new java.util.ArrayList(toAddresses), subject, message);
  }

  /** stopSharingNote */
  public void k(String authenticationToken, String guid) {
    call("stopSharingNote", authenticationToken, guid);
  }
}

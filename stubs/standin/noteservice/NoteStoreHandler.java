// Stands in for the note service's NoteStore calls that sync uses: sync state and chunks, and
// create/update of notebooks, tags and notes (with their resources). Every change takes the
// user's next update sequence number.
package standin.noteservice;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.notestore.ClientUsageMetrics;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
import com.evernote.edam.userstore.AuthenticationResult;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

final class NoteStoreHandler {

  private final NoteService service;

  NoteStoreHandler(NoteService service) {
    this.service = service;
  }

  private Store.Data data(String token) throws EDAMUserException {
    return service.store.check(token).data;
  }

  SyncState getSyncState(HttpExchange ex, String token) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      // fullSyncBefore is always 0 here, so a client is never told to do a full sync. The real
      // service can set it to a time, and a client whose last sync came before that time must do a
      // full sync.
      return new SyncState().setCurrentTime(System.currentTimeMillis()).setFullSyncBefore(0)
          .setUpdateCount(d.updateCount).setUploaded(d.uploadedThisMonth());
    }
  }

  SyncState getSyncStateWithMetrics(HttpExchange ex, String token, ClientUsageMetrics metrics) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      d.sessionsReported += metrics == null ? 0 : metrics.getSessions();
    }
    return getSyncState(ex, token);
  }

  SyncChunk getSyncChunk(HttpExchange ex, String token, int afterUSN, int maxEntries, boolean fullSyncOnly)
      throws EDAMUserException {
    SyncChunkFilter all = new SyncChunkFilter().setIncludeNotes(true).setIncludeNoteResources(true)
        .setIncludeNoteAttributes(true).setIncludeNotebooks(true).setIncludeTags(true)
        .setIncludeResources(!fullSyncOnly).setIncludeExpunged(!fullSyncOnly);
    return getFilteredSyncChunk(ex, token, afterUSN, maxEntries, all);
  }

  /** Entities changed after afterUSN, in USN order, at most maxEntries; chunkHighUSN is the last one sent. */
  SyncChunk getFilteredSyncChunk(HttpExchange ex, String token, int afterUSN, int maxEntries, SyncChunkFilter f)
      throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      SyncChunk chunk = new SyncChunk().setCurrentTime(System.currentTimeMillis()).setUpdateCount(d.updateCount);
      int high = -1;
      int count = 0;
      // Only notebooks, tags, notes and resources are ever put in a chunk here. Saved searches,
      // linked notebooks and the expunged lists stay empty even when the filter asks for them,
      // unlike in the real service.
      for (int usn = afterUSN + 1; usn <= d.updateCount && count < maxEntries; usn++) {
        boolean sent = false;
        for (Notebook nb : d.notebooks.values()) {
          if (nb.getUpdateSequenceNum() == usn && f.isIncludeNotebooks()) {
            chunk.addToNotebooks(nb);
            sent = true;
          }
        }
        for (Tag t : d.tags.values()) {
          if (t.getUpdateSequenceNum() == usn && f.isIncludeTags()) {
            chunk.addToTags(t);
            sent = true;
          }
        }
        for (Note n : d.notes.values()) {
          if (n.getUpdateSequenceNum() == usn && f.isIncludeNotes() && matchesClass(n, f)) {
            chunk.addToNotes(forChunk(n, f));
            sent = true;
          }
        }
        for (Resource r : d.resources.values()) {
          if (r.getUpdateSequenceNum() == usn && f.isIncludeResources() && matchesClass(d.notes.get(r.getNoteGuid()), f)) {
            chunk.addToResources(r);
            sent = true;
          }
        }
        high = usn;
        if (sent) {
          count++;
        }
      }
      if (high >= 0) {
        chunk.setChunkHighUSN(high);
      }
      return chunk;
    }
  }

  private static boolean matchesClass(Note n, SyncChunkFilter f) {
    if (n == null || !f.isSetRequireNoteContentClass()) {
      return n != null;
    }
    String want = f.getRequireNoteContentClass();
    String have = n.getAttributes() == null ? null : n.getAttributes().getContentClass();
    if (have == null) {
      return false;
    }
    return want.endsWith("*") ? have.startsWith(want.substring(0, want.length() - 1)) : have.equals(want);
  }

  /** Chunks carry note metadata only: no content, and resources only when asked for. */
  private static Note forChunk(Note n, SyncChunkFilter f) {
    Note copy = new Note().setGuid(n.getGuid()).setTitle(n.getTitle()).setContentHash(n.getContentHash())
        .setContentLength(n.getContentLength()).setCreated(n.getCreated()).setUpdated(n.getUpdated())
        .setActive(n.isActive()).setUpdateSequenceNum(n.getUpdateSequenceNum()).setNotebookGuid(n.getNotebookGuid())
        .setTagGuids(n.getTagGuids());
    if (n.isSetDeleted()) {
      copy.setDeleted(n.getDeleted());
    }
    if (f.isIncludeNoteAttributes()) {
      copy.setAttributes(n.getAttributes());
    }
    // Resources go out here with their stored data bodies. The real service sends resource
    // metadata in sync chunks without the bodies.
    if (f.isIncludeNoteResources()) {
      copy.setResources(n.getResources());
    }
    return copy;
  }

  Notebook createNotebook(HttpExchange ex, String token, Notebook nb) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      requireName(nb.getName(), "Notebook.name");
      for (Notebook other : d.notebooks.values()) {
        if (other.getName().equalsIgnoreCase(nb.getName())) {
          throw Store.invalid(EDAMErrorCode.DATA_CONFLICT, "Notebook.name");
        }
      }
      nb.setGuid(UUID.randomUUID().toString()).setUpdateSequenceNum(d.nextUsn());
      d.notebooks.put(nb.getGuid(), nb);
      return nb;
    }
  }

  int updateNotebook(HttpExchange ex, String token, Notebook nb) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      // Unlike the real call, a rename to another notebook's name is not refused with
      // DATA_CONFLICT here. An unknown guid answers DATA_REQUIRED rather than a not-found error.
      if (!d.notebooks.containsKey(nb.getGuid())) {
        throw Store.invalid(EDAMErrorCode.DATA_REQUIRED, "Notebook.guid");
      }
      requireName(nb.getName(), "Notebook.name");
      nb.setUpdateSequenceNum(d.nextUsn());
      d.notebooks.put(nb.getGuid(), nb);
      return nb.getUpdateSequenceNum();
    }
  }

  Tag createTag(HttpExchange ex, String token, Tag tag) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      requireName(tag.getName(), "Tag.name");
      for (Tag other : d.tags.values()) {
        if (other.getName().equalsIgnoreCase(tag.getName())) {
          throw Store.invalid(EDAMErrorCode.DATA_CONFLICT, "Tag.name");
        }
      }
      tag.setGuid(UUID.randomUUID().toString()).setUpdateSequenceNum(d.nextUsn());
      d.tags.put(tag.getGuid(), tag);
      return tag;
    }
  }

  int updateTag(HttpExchange ex, String token, Tag tag) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      // As with notebooks, no DATA_CONFLICT check on a duplicate name here, and an unknown guid
      // gives DATA_REQUIRED instead of not-found, unlike the real call.
      if (!d.tags.containsKey(tag.getGuid())) {
        throw Store.invalid(EDAMErrorCode.DATA_REQUIRED, "Tag.guid");
      }
      requireName(tag.getName(), "Tag.name");
      tag.setUpdateSequenceNum(d.nextUsn());
      d.tags.put(tag.getGuid(), tag);
      return tag.getUpdateSequenceNum();
    }
  }

  Note createNote(HttpExchange ex, String token, Note note) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      note.setGuid(UUID.randomUUID().toString()).setActive(true);
      note.setCreated(note.getCreated() == 0 ? System.currentTimeMillis() : note.getCreated());
      return saveNote(d, note);
    }
  }

  Note updateNote(HttpExchange ex, String token, Note note) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      if (note.getGuid() == null || !d.notes.containsKey(note.getGuid())) {
        throw Store.invalid(EDAMErrorCode.DATA_REQUIRED, "Note.guid");
      }
      return saveNote(d, note);
    }
  }

  /** Stores the note's content and resource bodies apart, and answers with the note as stored, without content. */
  private Note saveNote(Store.Data d, Note note) throws EDAMUserException {
    if (note.getNotebookGuid() == null) {
      // With no notebook given, the note goes into whichever notebook the map yields first, which
      // need not be the one marked default. The real service uses the account's default notebook.
      for (Notebook nb : d.notebooks.values()) {
        note.setNotebookGuid(nb.getGuid());
        break;
      }
    }
    if (!d.notebooks.containsKey(note.getNotebookGuid())) {
      throw Store.invalid(EDAMErrorCode.DATA_REQUIRED, "Note.notebookGuid");
    }
    String content = note.getContent();
    if (content == null) {
      content = d.noteContent.get(note.getGuid());
    }
    if (content == null) {
      throw Store.invalid(EDAMErrorCode.DATA_REQUIRED, "Note.content");
    }
    if (note.getTagNames() != null) {
      for (String name : note.getTagNames()) {
        Tag tag = null;
        for (Tag t : d.tags.values()) {
          if (t.getName().equalsIgnoreCase(name)) {
            tag = t;
          }
        }
        if (tag == null) {
          tag = new Tag().setName(name).setGuid(UUID.randomUUID().toString()).setUpdateSequenceNum(d.nextUsn());
          d.tags.put(tag.getGuid(), tag);
        }
        if (note.getTagGuids() == null || !note.getTagGuids().contains(tag.getGuid())) {
          List<String> guids = note.getTagGuids() == null ? new ArrayList<String>() : new ArrayList<String>(note.getTagGuids());
          guids.add(tag.getGuid());
          note.setTagGuids(guids);
        }
      }
      note.setTagNames(null);
    }
    byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
    long added = note.getContent() == null ? 0 : bytes.length;
    int usn = d.nextUsn();
    if (note.getResources() != null) {
      List<Resource> kept = new ArrayList<Resource>();
      for (Resource r : note.getResources()) {
        if (r.getGuid() == null) {
          r.setGuid(UUID.randomUUID().toString());
        }
        Resource old = d.resources.get(r.getGuid());
        if (r.getData() != null && r.getData().getBody() != null) {
          r.getData().setBodyHash(md5(r.getData().getBody())).setSize(r.getData().getBody().length);
          added += r.getData().getBody().length;
        } else if (old != null) {
          r.setData(old.getData());
        }
        r.setNoteGuid(note.getGuid()).setUpdateSequenceNum(usn);
        d.resources.put(r.getGuid(), r);
        kept.add(r);
      }
      note.setResources(kept);
    }
    if (d.uploadedThisMonth() + added > Store.UPLOAD_LIMIT) {
      throw Store.invalid(EDAMErrorCode.QUOTA_REACHED, "Accounting.uploadLimit");
    }
    d.uploaded += added;
    d.noteContent.put(note.getGuid(), content);
    note.setContent(null);
    note.setContentHash(md5(bytes)).setContentLength(bytes.length).setUpdateSequenceNum(usn)
        .setUpdated(System.currentTimeMillis());
    d.notes.put(note.getGuid(), note);
    return note;
  }

  Notebook getNotebook(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      Notebook nb = d.notebooks.get(guid);
      if (nb == null) {
        throw notFound("Notebook.guid", guid);
      }
      return nb;
    }
  }

  List<Notebook> listNotebooks(HttpExchange ex, String token) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      return new ArrayList<Notebook>(d.notebooks.values());
    }
  }

  Tag getTagByName(HttpExchange ex, String token, String name) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      for (Tag t : d.tags.values()) {
        if (t.getName().equalsIgnoreCase(name)) {
          return t;
        }
      }
      throw notFound("Tag.name", name);
    }
  }

  List<Tag> listTags(HttpExchange ex, String token) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      return new ArrayList<Tag>(d.tags.values());
    }
  }

  int countNotes(HttpExchange ex, String token, String notebookGuid) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      int n = 0;
      for (Note note : d.notes.values()) {
        if (note.isActive() && (notebookGuid == null || notebookGuid.equals(note.getNotebookGuid()))) {
          n++;
        }
      }
      return n;
    }
  }

  int countTags(HttpExchange ex, String token, String parentGuid) throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      int n = 0;
      for (Tag t : d.tags.values()) {
        if (parentGuid == null || parentGuid.equals(t.getParentGuid())) {
          n++;
        }
      }
      return n;
    }
  }

  private Note note(Store.Data d, String guid) throws EDAMNotFoundException {
    Note n = d.notes.get(guid);
    if (n == null) {
      throw notFound("Note.guid", guid);
    }
    return n;
  }

  /** Marks the note deleted (in the trash); returns the new USN. */
  int deleteNote(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      Note n = note(d, guid);
      n.setActive(false).setDeleted(System.currentTimeMillis()).setUpdateSequenceNum(d.nextUsn());
      return n.getUpdateSequenceNum();
    }
  }

  /**
   * withRecognition and withAlternateData are ignored here. The real call adds the resources'
   * recognition and alternate data when they are set.
   */
  Note getNote(HttpExchange ex, String token, String guid, boolean withContent, boolean withResourcesData,
      boolean withRecognition, boolean withAlternateData) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      Note n = note(d, guid);
      Note copy = forChunk(n, new SyncChunkFilter().setIncludeNoteAttributes(true));
      if (withContent) {
        copy.setContent(d.noteContent.get(guid));
      }
      if (n.getResources() != null) {
        List<Resource> list = new ArrayList<Resource>();
        for (Resource r : n.getResources()) {
          list.add(withResourcesData ? r : withoutBody(r));
        }
        copy.setResources(list);
      }
      return copy;
    }
  }

  private static Resource withoutBody(Resource r) {
    Resource copy = new Resource().setGuid(r.getGuid()).setNoteGuid(r.getNoteGuid()).setMime(r.getMime())
        .setWidth(r.getWidth()).setHeight(r.getHeight()).setAttributes(r.getAttributes())
        .setUpdateSequenceNum(r.getUpdateSequenceNum());
    if (r.getData() != null) {
      copy.setData(new Data().setBodyHash(r.getData().getBodyHash()).setSize(r.getData().getSize()));
    }
    return copy;
  }

  LazyMap getNoteApplicationData(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      Note n = note(d, guid);
      LazyMap map = n.getAttributes() == null ? null : n.getAttributes().getApplicationData();
      return map == null ? new LazyMap().setFullMap(new HashMap<String, String>()) : map;
    }
  }

  byte[] getResourceData(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      Resource r = d.resources.get(guid);
      if (r == null || r.getData() == null) {
        throw notFound("Resource.guid", guid);
      }
      return r.getData().getBody();
    }
  }

  /** Notes that pass the filter (notebook, tags), sorted by update time. */
  NotesMetadataList findNotesMetadata(HttpExchange ex, String token, NoteFilter filter, NotesMetadataResultSpec spec)
      throws EDAMUserException {
    Store.Data d = data(token);
    synchronized (d) {
      List<Note> found = new ArrayList<Note>();
      for (Note n : d.notes.values()) {
        if (!n.isActive()) {
          continue;
        }
        if (filter.getNotebookGuid() != null && !filter.getNotebookGuid().equals(n.getNotebookGuid())) {
          continue;
        }
        if (filter.getTagGuids() != null && (n.getTagGuids() == null || !n.getTagGuids().containsAll(filter.getTagGuids()))) {
          continue;
        }
        Note meta = new Note().setGuid(n.getGuid()).setUpdateSequenceNum(n.getUpdateSequenceNum());
        if (spec.isIncludeTitle()) meta.setTitle(n.getTitle());
        if (spec.isIncludeNotebookGuid()) meta.setNotebookGuid(n.getNotebookGuid());
        if (spec.isIncludeTagGuids()) meta.setTagGuids(n.getTagGuids());
        if (spec.isIncludeUpdated()) meta.setUpdated(n.getUpdated());
        found.add(meta);
      }
      // Of the filter, only notebookGuid, tagGuids and ascending are used. Words, order and the
      // rest are ignored, and the sort is always by update time. Unlike the real call, there is no
      // offset or maxNotes to page with, and startIndex and totalNotes are left unset.
      final boolean ascending = filter.isAscending();
      found.sort((a, b) -> ascending ? Long.compare(a.getUpdated(), b.getUpdated()) : Long.compare(b.getUpdated(), a.getUpdated()));
      return new NotesMetadataList().setNotes(found);
    }
  }

  /** A token for the notebook shared under this key; the stand-in's users share no notebooks, so none is found. */
  AuthenticationResult authenticateToSharedNotebook(HttpExchange ex, String shareKey, String token)
      throws EDAMUserException, EDAMNotFoundException {
    service.store.check(token);
    throw notFound("SharedNotebook.shareKey", shareKey);
  }

  /** Publishes the note; the share key is made once and kept. */
  String shareNote(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      note(d, guid);
      String key = d.shareKeys.get(guid);
      if (key == null) {
        key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        d.shareKeys.put(guid, key);
      }
      return key;
    }
  }

  /** Withdraws the note's public link: its share key is forgotten. */
  void stopSharingNote(HttpExchange ex, String token, String guid) throws EDAMUserException, EDAMNotFoundException {
    Store.Data d = data(token);
    synchronized (d) {
      note(d, guid);
      d.shareKeys.remove(guid);
    }
  }

  /** Records the note as mailed from the account to the addresses (the stand-in keeps an outbox, sends nothing). */
  void emailNote(HttpExchange ex, String token, String guid, java.util.ArrayList<String> to, String subject, String message)
      throws EDAMUserException, EDAMNotFoundException {
    Store.Account a = service.store.check(token);
    synchronized (a.data) {
      Note n = note(a.data, guid);
      a.data.outbox.add(a.email + " -> " + to + " [" + subject + "] " + message + ": " + n.getTitle());
    }
  }

  private static EDAMNotFoundException notFound(String identifier, String key) {
    return new EDAMNotFoundException(identifier, key);
  }

  private static void requireName(String name, String parameter) throws EDAMUserException {
    if (name == null || name.trim().isEmpty()) {
      throw Store.invalid(EDAMErrorCode.BAD_DATA_FORMAT, parameter);
    }
  }

  private static byte[] md5(byte[] bytes) {
    try {
      return MessageDigest.getInstance("MD5").digest(bytes);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}

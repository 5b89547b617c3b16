// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SavedSearch;
import com.evernote.edam.type.Tag;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SyncChunk implements Serializable {
  private long currentTime;
  private boolean currentTimeIsSet;
  private int chunkHighUSN;
  private boolean chunkHighUSNIsSet;
  private int updateCount;
  private boolean updateCountIsSet;
  private List<Note> notes;
  private List<Notebook> notebooks;
  private List<Tag> tags;
  private List<SavedSearch> searches;
  private List<Resource> resources;
  private List<String> expungedNotes;
  private List<String> expungedNotebooks;
  private List<String> expungedTags;
  private List<String> expungedSearches;

  public SyncChunk() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  public SyncChunk setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    this.currentTimeIsSet = true;
    return this;
  }

  public boolean isSetCurrentTime() {
    return this.currentTimeIsSet;
  }

  public void unsetCurrentTime() {
    this.currentTimeIsSet = false;
  }

  public int getChunkHighUSN() {
    return this.chunkHighUSN;
  }

  public SyncChunk setChunkHighUSN(int chunkHighUSN) {
    this.chunkHighUSN = chunkHighUSN;
    this.chunkHighUSNIsSet = true;
    return this;
  }

  public boolean isSetChunkHighUSN() {
    return this.chunkHighUSNIsSet;
  }

  public void unsetChunkHighUSN() {
    this.chunkHighUSNIsSet = false;
  }

  public int getUpdateCount() {
    return this.updateCount;
  }

  public SyncChunk setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    this.updateCountIsSet = true;
    return this;
  }

  public boolean isSetUpdateCount() {
    return this.updateCountIsSet;
  }

  public void unsetUpdateCount() {
    this.updateCountIsSet = false;
  }

  public List<Note> getNotes() {
    return this.notes;
  }

  public SyncChunk setNotes(List<Note> notes) {
    this.notes = notes;
    return this;
  }

  public boolean isSetNotes() {
    return this.notes != null;
  }

  public void unsetNotes() {
    this.notes = null;
  }

  public int getNotesSize() {
    return this.notes == null ? 0 : this.notes.size();
  }

  public Iterator<Note> getNotesIterator() {
    return this.notes == null ? null : this.notes.iterator();
  }

  public void addToNotes(Note elem) {
    if (this.notes == null) {
      this.notes = new ArrayList<Note>();
    }
    this.notes.add(elem);
  }

  public List<Notebook> getNotebooks() {
    return this.notebooks;
  }

  public SyncChunk setNotebooks(List<Notebook> notebooks) {
    this.notebooks = notebooks;
    return this;
  }

  public boolean isSetNotebooks() {
    return this.notebooks != null;
  }

  public void unsetNotebooks() {
    this.notebooks = null;
  }

  public int getNotebooksSize() {
    return this.notebooks == null ? 0 : this.notebooks.size();
  }

  public Iterator<Notebook> getNotebooksIterator() {
    return this.notebooks == null ? null : this.notebooks.iterator();
  }

  public void addToNotebooks(Notebook elem) {
    if (this.notebooks == null) {
      this.notebooks = new ArrayList<Notebook>();
    }
    this.notebooks.add(elem);
  }

  public List<Tag> getTags() {
    return this.tags;
  }

  public SyncChunk setTags(List<Tag> tags) {
    this.tags = tags;
    return this;
  }

  public boolean isSetTags() {
    return this.tags != null;
  }

  public void unsetTags() {
    this.tags = null;
  }

  public int getTagsSize() {
    return this.tags == null ? 0 : this.tags.size();
  }

  public Iterator<Tag> getTagsIterator() {
    return this.tags == null ? null : this.tags.iterator();
  }

  public void addToTags(Tag elem) {
    if (this.tags == null) {
      this.tags = new ArrayList<Tag>();
    }
    this.tags.add(elem);
  }

  public List<SavedSearch> getSearches() {
    return this.searches;
  }

  public SyncChunk setSearches(List<SavedSearch> searches) {
    this.searches = searches;
    return this;
  }

  public boolean isSetSearches() {
    return this.searches != null;
  }

  public void unsetSearches() {
    this.searches = null;
  }

  public int getSearchesSize() {
    return this.searches == null ? 0 : this.searches.size();
  }

  public Iterator<SavedSearch> getSearchesIterator() {
    return this.searches == null ? null : this.searches.iterator();
  }

  public void addToSearches(SavedSearch elem) {
    if (this.searches == null) {
      this.searches = new ArrayList<SavedSearch>();
    }
    this.searches.add(elem);
  }

  public List<Resource> getResources() {
    return this.resources;
  }

  public SyncChunk setResources(List<Resource> resources) {
    this.resources = resources;
    return this;
  }

  public boolean isSetResources() {
    return this.resources != null;
  }

  public void unsetResources() {
    this.resources = null;
  }

  public int getResourcesSize() {
    return this.resources == null ? 0 : this.resources.size();
  }

  public Iterator<Resource> getResourcesIterator() {
    return this.resources == null ? null : this.resources.iterator();
  }

  public void addToResources(Resource elem) {
    if (this.resources == null) {
      this.resources = new ArrayList<Resource>();
    }
    this.resources.add(elem);
  }

  public List<String> getExpungedNotes() {
    return this.expungedNotes;
  }

  public SyncChunk setExpungedNotes(List<String> expungedNotes) {
    this.expungedNotes = expungedNotes;
    return this;
  }

  public boolean isSetExpungedNotes() {
    return this.expungedNotes != null;
  }

  public void unsetExpungedNotes() {
    this.expungedNotes = null;
  }

  public int getExpungedNotesSize() {
    return this.expungedNotes == null ? 0 : this.expungedNotes.size();
  }

  public Iterator<String> getExpungedNotesIterator() {
    return this.expungedNotes == null ? null : this.expungedNotes.iterator();
  }

  public void addToExpungedNotes(String elem) {
    if (this.expungedNotes == null) {
      this.expungedNotes = new ArrayList<String>();
    }
    this.expungedNotes.add(elem);
  }

  public List<String> getExpungedNotebooks() {
    return this.expungedNotebooks;
  }

  public SyncChunk setExpungedNotebooks(List<String> expungedNotebooks) {
    this.expungedNotebooks = expungedNotebooks;
    return this;
  }

  public boolean isSetExpungedNotebooks() {
    return this.expungedNotebooks != null;
  }

  public void unsetExpungedNotebooks() {
    this.expungedNotebooks = null;
  }

  public int getExpungedNotebooksSize() {
    return this.expungedNotebooks == null ? 0 : this.expungedNotebooks.size();
  }

  public Iterator<String> getExpungedNotebooksIterator() {
    return this.expungedNotebooks == null ? null : this.expungedNotebooks.iterator();
  }

  public void addToExpungedNotebooks(String elem) {
    if (this.expungedNotebooks == null) {
      this.expungedNotebooks = new ArrayList<String>();
    }
    this.expungedNotebooks.add(elem);
  }

  public List<String> getExpungedTags() {
    return this.expungedTags;
  }

  public SyncChunk setExpungedTags(List<String> expungedTags) {
    this.expungedTags = expungedTags;
    return this;
  }

  public boolean isSetExpungedTags() {
    return this.expungedTags != null;
  }

  public void unsetExpungedTags() {
    this.expungedTags = null;
  }

  public int getExpungedTagsSize() {
    return this.expungedTags == null ? 0 : this.expungedTags.size();
  }

  public Iterator<String> getExpungedTagsIterator() {
    return this.expungedTags == null ? null : this.expungedTags.iterator();
  }

  public void addToExpungedTags(String elem) {
    if (this.expungedTags == null) {
      this.expungedTags = new ArrayList<String>();
    }
    this.expungedTags.add(elem);
  }

  public List<String> getExpungedSearches() {
    return this.expungedSearches;
  }

  public SyncChunk setExpungedSearches(List<String> expungedSearches) {
    this.expungedSearches = expungedSearches;
    return this;
  }

  public boolean isSetExpungedSearches() {
    return this.expungedSearches != null;
  }

  public void unsetExpungedSearches() {
    this.expungedSearches = null;
  }

  public int getExpungedSearchesSize() {
    return this.expungedSearches == null ? 0 : this.expungedSearches.size();
  }

  public Iterator<String> getExpungedSearchesIterator() {
    return this.expungedSearches == null ? null : this.expungedSearches.iterator();
  }

  public void addToExpungedSearches(String elem) {
    if (this.expungedSearches == null) {
      this.expungedSearches = new ArrayList<String>();
    }
    this.expungedSearches.add(elem);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SyncChunk)) {
      return false;
    }
    SyncChunk that = (SyncChunk) o;
    return (currentTimeIsSet == that.currentTimeIsSet && (!currentTimeIsSet || currentTime == that.currentTime))
        && (chunkHighUSNIsSet == that.chunkHighUSNIsSet && (!chunkHighUSNIsSet || chunkHighUSN == that.chunkHighUSN))
        && (updateCountIsSet == that.updateCountIsSet && (!updateCountIsSet || updateCount == that.updateCount))
        && (Objects.equals(notes, that.notes))
        && (Objects.equals(notebooks, that.notebooks))
        && (Objects.equals(tags, that.tags))
        && (Objects.equals(searches, that.searches))
        && (Objects.equals(resources, that.resources))
        && (Objects.equals(expungedNotes, that.expungedNotes))
        && (Objects.equals(expungedNotebooks, that.expungedNotebooks))
        && (Objects.equals(expungedTags, that.expungedTags))
        && (Objects.equals(expungedSearches, that.expungedSearches));
  }

  @Override
  public int hashCode() {
    return Objects.hash(currentTimeIsSet ? currentTime : null, chunkHighUSNIsSet ? chunkHighUSN : null, updateCountIsSet ? updateCount : null, notes, notebooks, tags, searches, resources, expungedNotes, expungedNotebooks, expungedTags, expungedSearches);
  }
}

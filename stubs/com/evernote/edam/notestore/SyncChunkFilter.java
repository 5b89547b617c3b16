// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.notestore;

import java.io.Serializable;
import java.util.Objects;

/**
 * Only Serializable here, while the generated Thrift class also implements TBase, with read, write
 * and deepCopy; none of those exist in this stub.
 */
public class SyncChunkFilter implements Serializable {
  private boolean includeNotes;
  private boolean includeNotesIsSet;
  private boolean includeNoteResources;
  private boolean includeNoteResourcesIsSet;
  private boolean includeNoteAttributes;
  private boolean includeNoteAttributesIsSet;
  private boolean includeNotebooks;
  private boolean includeNotebooksIsSet;
  private boolean includeTags;
  private boolean includeTagsIsSet;
  private boolean includeSearches;
  private boolean includeSearchesIsSet;
  private boolean includeResources;
  private boolean includeResourcesIsSet;
  private boolean includeLinkedNotebooks;
  private boolean includeLinkedNotebooksIsSet;
  private boolean includeExpunged;
  private boolean includeExpungedIsSet;
  private boolean includeNoteApplicationDataFullMap;
  private boolean includeNoteApplicationDataFullMapIsSet;
  private boolean includeResourceApplicationDataFullMap;
  private boolean includeResourceApplicationDataFullMapIsSet;
  private String requireNoteContentClass;

  public SyncChunkFilter() {
  }

  public boolean isIncludeNotes() {
    return this.includeNotes;
  }

  public SyncChunkFilter setIncludeNotes(boolean includeNotes) {
    this.includeNotes = includeNotes;
    this.includeNotesIsSet = true;
    return this;
  }

  public boolean isSetIncludeNotes() {
    return this.includeNotesIsSet;
  }

  public void unsetIncludeNotes() {
    this.includeNotesIsSet = false;
  }

  public boolean isIncludeNoteResources() {
    return this.includeNoteResources;
  }

  public SyncChunkFilter setIncludeNoteResources(boolean includeNoteResources) {
    this.includeNoteResources = includeNoteResources;
    this.includeNoteResourcesIsSet = true;
    return this;
  }

  public boolean isSetIncludeNoteResources() {
    return this.includeNoteResourcesIsSet;
  }

  public void unsetIncludeNoteResources() {
    this.includeNoteResourcesIsSet = false;
  }

  public boolean isIncludeNoteAttributes() {
    return this.includeNoteAttributes;
  }

  public SyncChunkFilter setIncludeNoteAttributes(boolean includeNoteAttributes) {
    this.includeNoteAttributes = includeNoteAttributes;
    this.includeNoteAttributesIsSet = true;
    return this;
  }

  public boolean isSetIncludeNoteAttributes() {
    return this.includeNoteAttributesIsSet;
  }

  public void unsetIncludeNoteAttributes() {
    this.includeNoteAttributesIsSet = false;
  }

  public boolean isIncludeNotebooks() {
    return this.includeNotebooks;
  }

  public SyncChunkFilter setIncludeNotebooks(boolean includeNotebooks) {
    this.includeNotebooks = includeNotebooks;
    this.includeNotebooksIsSet = true;
    return this;
  }

  public boolean isSetIncludeNotebooks() {
    return this.includeNotebooksIsSet;
  }

  public void unsetIncludeNotebooks() {
    this.includeNotebooksIsSet = false;
  }

  public boolean isIncludeTags() {
    return this.includeTags;
  }

  public SyncChunkFilter setIncludeTags(boolean includeTags) {
    this.includeTags = includeTags;
    this.includeTagsIsSet = true;
    return this;
  }

  public boolean isSetIncludeTags() {
    return this.includeTagsIsSet;
  }

  public void unsetIncludeTags() {
    this.includeTagsIsSet = false;
  }

  public boolean isIncludeSearches() {
    return this.includeSearches;
  }

  public SyncChunkFilter setIncludeSearches(boolean includeSearches) {
    this.includeSearches = includeSearches;
    this.includeSearchesIsSet = true;
    return this;
  }

  public boolean isSetIncludeSearches() {
    return this.includeSearchesIsSet;
  }

  public void unsetIncludeSearches() {
    this.includeSearchesIsSet = false;
  }

  public boolean isIncludeResources() {
    return this.includeResources;
  }

  public SyncChunkFilter setIncludeResources(boolean includeResources) {
    this.includeResources = includeResources;
    this.includeResourcesIsSet = true;
    return this;
  }

  public boolean isSetIncludeResources() {
    return this.includeResourcesIsSet;
  }

  public void unsetIncludeResources() {
    this.includeResourcesIsSet = false;
  }

  public boolean isIncludeLinkedNotebooks() {
    return this.includeLinkedNotebooks;
  }

  public SyncChunkFilter setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
    this.includeLinkedNotebooks = includeLinkedNotebooks;
    this.includeLinkedNotebooksIsSet = true;
    return this;
  }

  public boolean isSetIncludeLinkedNotebooks() {
    return this.includeLinkedNotebooksIsSet;
  }

  public void unsetIncludeLinkedNotebooks() {
    this.includeLinkedNotebooksIsSet = false;
  }

  public boolean isIncludeExpunged() {
    return this.includeExpunged;
  }

  public SyncChunkFilter setIncludeExpunged(boolean includeExpunged) {
    this.includeExpunged = includeExpunged;
    this.includeExpungedIsSet = true;
    return this;
  }

  public boolean isSetIncludeExpunged() {
    return this.includeExpungedIsSet;
  }

  public void unsetIncludeExpunged() {
    this.includeExpungedIsSet = false;
  }

  public boolean isIncludeNoteApplicationDataFullMap() {
    return this.includeNoteApplicationDataFullMap;
  }

  public SyncChunkFilter setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
    this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
    this.includeNoteApplicationDataFullMapIsSet = true;
    return this;
  }

  public boolean isSetIncludeNoteApplicationDataFullMap() {
    return this.includeNoteApplicationDataFullMapIsSet;
  }

  public void unsetIncludeNoteApplicationDataFullMap() {
    this.includeNoteApplicationDataFullMapIsSet = false;
  }

  public boolean isIncludeResourceApplicationDataFullMap() {
    return this.includeResourceApplicationDataFullMap;
  }

  public SyncChunkFilter setIncludeResourceApplicationDataFullMap(boolean includeResourceApplicationDataFullMap) {
    this.includeResourceApplicationDataFullMap = includeResourceApplicationDataFullMap;
    this.includeResourceApplicationDataFullMapIsSet = true;
    return this;
  }

  public boolean isSetIncludeResourceApplicationDataFullMap() {
    return this.includeResourceApplicationDataFullMapIsSet;
  }

  public void unsetIncludeResourceApplicationDataFullMap() {
    this.includeResourceApplicationDataFullMapIsSet = false;
  }

  public String getRequireNoteContentClass() {
    return this.requireNoteContentClass;
  }

  public SyncChunkFilter setRequireNoteContentClass(String requireNoteContentClass) {
    this.requireNoteContentClass = requireNoteContentClass;
    return this;
  }

  public boolean isSetRequireNoteContentClass() {
    return this.requireNoteContentClass != null;
  }

  public void unsetRequireNoteContentClass() {
    this.requireNoteContentClass = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SyncChunkFilter)) {
      return false;
    }
    SyncChunkFilter that = (SyncChunkFilter) o;
    return (includeNotesIsSet == that.includeNotesIsSet && (!includeNotesIsSet || includeNotes == that.includeNotes))
        && (includeNoteResourcesIsSet == that.includeNoteResourcesIsSet && (!includeNoteResourcesIsSet || includeNoteResources == that.includeNoteResources))
        && (includeNoteAttributesIsSet == that.includeNoteAttributesIsSet && (!includeNoteAttributesIsSet || includeNoteAttributes == that.includeNoteAttributes))
        && (includeNotebooksIsSet == that.includeNotebooksIsSet && (!includeNotebooksIsSet || includeNotebooks == that.includeNotebooks))
        && (includeTagsIsSet == that.includeTagsIsSet && (!includeTagsIsSet || includeTags == that.includeTags))
        && (includeSearchesIsSet == that.includeSearchesIsSet && (!includeSearchesIsSet || includeSearches == that.includeSearches))
        && (includeResourcesIsSet == that.includeResourcesIsSet && (!includeResourcesIsSet || includeResources == that.includeResources))
        && (includeLinkedNotebooksIsSet == that.includeLinkedNotebooksIsSet && (!includeLinkedNotebooksIsSet || includeLinkedNotebooks == that.includeLinkedNotebooks))
        && (includeExpungedIsSet == that.includeExpungedIsSet && (!includeExpungedIsSet || includeExpunged == that.includeExpunged))
        && (includeNoteApplicationDataFullMapIsSet == that.includeNoteApplicationDataFullMapIsSet && (!includeNoteApplicationDataFullMapIsSet || includeNoteApplicationDataFullMap == that.includeNoteApplicationDataFullMap))
        && (includeResourceApplicationDataFullMapIsSet == that.includeResourceApplicationDataFullMapIsSet && (!includeResourceApplicationDataFullMapIsSet || includeResourceApplicationDataFullMap == that.includeResourceApplicationDataFullMap))
        && (Objects.equals(requireNoteContentClass, that.requireNoteContentClass));
  }

  @Override
  public int hashCode() {
    return Objects.hash(includeNotesIsSet ? includeNotes : null, includeNoteResourcesIsSet ? includeNoteResources : null, includeNoteAttributesIsSet ? includeNoteAttributes : null, includeNotebooksIsSet ? includeNotebooks : null, includeTagsIsSet ? includeTags : null, includeSearchesIsSet ? includeSearches : null, includeResourcesIsSet ? includeResources : null, includeLinkedNotebooksIsSet ? includeLinkedNotebooks : null, includeExpungedIsSet ? includeExpunged : null, includeNoteApplicationDataFullMapIsSet ? includeNoteApplicationDataFullMap : null, includeResourceApplicationDataFullMapIsSet ? includeResourceApplicationDataFullMap : null, requireNoteContentClass);
  }
}

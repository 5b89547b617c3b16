/*
 * A plain mutable record for one clip. It holds the page's URL and title, the note settings (tags,
 * notebook, comment), the provider and images, and the progress data: state, attempt count,
 * attempt and start times, and the resulting note id. id and noteId start at -1 until set.
 * LoadClippedNoteTask shows the note only when noteId is 0 or more. getSiteName, getLabel and
 * toString build display and log text from these fields.
 */
package com.evernote.food.recipes;

import android.net.Uri;

import com.evernote.food.dao.ClipState;

import java.util.ArrayList;
import java.util.List;

/** A recipe page queued for clipping, with what the clip details screen set for its note. */
public class PendingClip {

    private long id = -1;
    private String url;
    private String title;
    /**
     * Never null: both the initial value and setTags(null) give an empty list.
     */
    private List<String> tags = new ArrayList<String>();
    private String notebookGuid;
    private String comment;
    private long createdTime;
    private String provider;
    private String providerIconUrl;
    private String sourceImageUrl;
    /**
     * A new clip starts as CLIP_INCOMPLETE.
     */
    private ClipState state = ClipState.CLIP_INCOMPLETE;
    private int attemptCount;
    private long lastAttemptTime;
    private long clipStartTime;
    private long noteId = -1;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags == null ? new ArrayList<String>() : tags; }
    public String getNotebookGuid() { return notebookGuid; }
    public void setNotebookGuid(String notebookGuid) { this.notebookGuid = notebookGuid; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    /**
     * getClipDate returns the value stored by setCreatedTime.
     */
    public long getClipDate() { return createdTime; }
    public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }
    public String getProviderIconUrl() { return providerIconUrl; }
    public void setProviderIconUrl(String providerIconUrl) { this.providerIconUrl = providerIconUrl; }
    /**
     * Returns the value stored by setSourceImageUrl.
     */
    public String getImageUrl() { return sourceImageUrl; }
    public void setSourceImageUrl(String sourceImageUrl) { this.sourceImageUrl = sourceImageUrl; }
    public ClipState getState() { return state; }
    public void setState(ClipState state) { this.state = state; }
    public int getAttemptCount() { return attemptCount; }
    public void setAttemptCount(int attemptCount) { this.attemptCount = attemptCount; }
    public long getLastAttemptTime() { return lastAttemptTime; }
    public void setLastAttemptTime(long lastAttemptTime) { this.lastAttemptTime = lastAttemptTime; }
    public long getClipStartTime() { return clipStartTime; }
    public void setClipStartTime(long clipStartTime) { this.clipStartTime = clipStartTime; }
    public long getNoteId() { return noteId; }
    public void setNoteId(long noteId) { this.noteId = noteId; }

    /** The provider's name, else the page's host. */
    public String getSiteName() {
        // Any non-null provider wins. Otherwise the page URL's host is used, and null when there
        // is no URL either.
        if (provider != null)
            return provider;
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** What logs show for the clip. */
    public String getLabel() {
        // id 7 titled Soup gives 7:Soup. Without a title the URL stands in, and a clip whose id
        // was never set shows -1.
        return id + ":" + (title != null ? title : url);
    }

    @Override
    public String toString() {
        // Appends the state's string form after the label.
        return getLabel() + " " + state;
    }
}

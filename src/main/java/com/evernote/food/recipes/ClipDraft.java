/*
 * Holds a recipe that is not yet a note as plain mutable fields with getters and setters and no
 * checks. getSourceText chooses the line shown under the title from the site name and the provider
 * name.
 */
package com.evernote.food.recipes;

/**
 * A recipe shown before it is a note: a pending clip or a recipe idea (title, page, site, provider,
 * image, date).
 */
public class ClipDraft {

    /**
     * The key used with SuggestionManager.getImageFile for the stored picture.
     */
    private String id;
    private String title;
    private String url;
    private String siteName;
    private String providerName;
    private String providerIconUrl;
    private String imageUrl;
    /**
     * Zero until set.
     */
    private long clipDate;
    /**
     * Set by the owner; nothing here checks that the file exists.
     */
    private boolean localImage;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getProviderName() { return providerName; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
    public String getProviderIconUrl() { return providerIconUrl; }
    public void setProviderIconUrl(String providerIconUrl) { this.providerIconUrl = providerIconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public long getClipDate() { return clipDate; }
    public void setClipDate(long clipDate) { this.clipDate = clipDate; }

    /** Whether the picture is already stored (SuggestionManager.getImageFile(id)). */
    public boolean hasLocalImage() { return localImage; }
    public void setLocalImage(boolean localImage) { this.localImage = localImage; }

    /** The line under the title: the site the recipe comes from. */
    public String getSourceText() {
        // Only null falls back to the provider name. An empty site name is returned as is, and
        // when both are null the result is null.
        return siteName != null ? siteName : providerName;
    }
}

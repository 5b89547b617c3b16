package com.evernote.food.recipes;

/** A recipe shown before it is a note: a pending clip or a recipe idea (title, page, site, image, date). */
public class ClipDraft {

    private long id = -1;
    private String title;
    private String url;
    private String siteName;
    private String imageUrl;
    private long clipDate;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public long getClipDate() { return clipDate; }
    public void setClipDate(long clipDate) { this.clipDate = clipDate; }
}

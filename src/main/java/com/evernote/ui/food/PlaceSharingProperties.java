/*
 * Note sharing properties plus a place name, built by NoteSharer for meal notes; toString adds the
 * place to the parent's text.
 */
package com.evernote.ui.food;

public final class PlaceSharingProperties extends NoteSharingProperties
{
    public String place;
    
    public PlaceSharingProperties(String shareKey, String title, long sharedValue, String noteUrl, String picUrl, String description, String place) {
        super(shareKey, title, sharedValue, noteUrl, picUrl, description);
        this.place = place;
    }
    
    public final String getPlace() {
        return place;
    }
    
    @Override
    public final String toString() {
        String newLine = System.getProperty("line.separator");
        
        String result = super.toString();
        result += "  place: " + place + newLine;
        return result;
    }
}

/*
 * Holds one entry of the packaged icon table: the category id, the font character code and the
 * color already parsed to an int. CuisineManager copies these values into each Cuisine it builds.
 */
package com.evernote.util;

public final class CuisineIcon {

    public final int fontChar;
    public final int color;
    public final String id;

    public CuisineIcon(String id, int fontChar, int color)
    {
        this.fontChar = fontChar;
        this.color = color;
        this.id = id;
    }

    @Override
    public final String toString()
    {
        return "Cuisine {  id=" + id + " fontChar=" + fontChar + " color=" + Integer.toHexString(color) + " }";
    }
}

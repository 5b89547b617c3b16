/*
 * Immutable value holding a cuisine's display name, icon glyph code, icon color and category id.
 * Sorting orders entries by name, with the None entry placed first.
 */
package com.evernote.util;

import java.text.Collator;

public final class Cuisine implements Comparable {

    public final String name;
    public final int iconId;
    public final int iconColor;
    public final String id;
    public static final Collator collator;

    @Override
    public final int compareTo(Object obj)
    {
        return compareCuisines((Cuisine)obj);
    }

    public Cuisine(String name, int iconId, int iconColor, String id)
    {
        this.name = name;
        this.iconId = iconId;
        this.iconColor = iconColor;
        this.id = id;
    }

    public Cuisine(String name, String id)
    {
        this.name = name;
        // Zero icon id and zero color make CuisineManager.applyCuisineIcon fall back to its fixed
        // glyph and default gray.
        iconId = 0;
        iconColor = 0;
        this.id = id;
    }

    @Override
    public final String toString()
    {
        return "Cuisine {  name=" + name + " iconId=" + iconId + " iconColor=" + Integer.toHexString(iconColor) + " id=" + id + " }";
    }

    // the "None" entry (id "0") always sorts first
    private int compareCuisines(Cuisine cuisine)
    {
        // A null other cuisine, or a null own name, counts as equal instead of throwing.
        if(cuisine == null || name == null)
        {
            return 0;
        }
        if(id == "0")
        {
            return -1;
        }
        // Names compare with the default-locale collator when one exists, otherwise
        // case-insensitively.
        return cuisine.id != "0" ? ((collator == null) ? name.compareToIgnoreCase(cuisine.name) : collator.compare(name, cuisine.name)) : 1;
    }

    static 
    {
        collator = Collator.getInstance();
    }
}

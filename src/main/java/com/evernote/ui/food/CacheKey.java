package com.evernote.ui.food;

/**
 * BitmapCache key for images that are not meal resources: a name, a kind and an optional extra.
 */
public final class CacheKey
{
    public String name;
    public int type;
    public String extra;

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey k = (CacheKey) o;
        return type == k.type && (name == null ? k.name == null : name.equals(k.name))
                && (extra == null ? k.extra == null : extra.equals(k.extra));
    }

    @Override
    public final int hashCode()
    {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + type;
        return 31 * result + (extra != null ? extra.hashCode() : 0);
    }
}

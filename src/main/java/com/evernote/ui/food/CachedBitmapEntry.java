/*
 * Value object naming a bitmap by resourceId, resourceUsn and resize mode. Two entries are equal
 * exactly when all three fields match, and hashCode mixes the same three fields so equal entries
 * hash alike.
 */
package com.evernote.ui.food;

import com.evernote.food.photo.ResizeMode;

public final class CachedBitmapEntry
{
    public long resourceId;
    public int resourceUsn;
    public ResizeMode kind;

    @Override
    public final boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CachedBitmapEntry b = (CachedBitmapEntry) o;

        if (resourceId != b.resourceId ||
            resourceUsn != b.resourceUsn) {
            return false;
        } else if (kind != b.kind) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        // Folds the 64-bit id into 32 bits by XORing its two halves, then mixes in the other
        // fields with the multiplier 31; a null kind contributes 0.
        int result = (int) (resourceId ^ (resourceId >>> 32));
        result = 31 * result + resourceUsn;
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }
    
   @Override
    public final String toString()
    {
        return "CachedBitmapEntry{" +
                "resourceId=" + resourceId +
                ", resourceUsn=" + resourceUsn +
                ", kind=" + kind +
                '}';
    }
}

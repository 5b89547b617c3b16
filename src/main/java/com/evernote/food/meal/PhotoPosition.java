package com.evernote.food.meal;

/**
 * A photo index with an optional group index and child index
 */
public final class PhotoPosition {
    // A group or child index of -1 means it is not set.
    private int index, groupIndex, childIndex;

    /**
     * Always set; only the group and child indexes are optional.
     */
    public final int getIndex() {
        return index;
    }

    public final boolean hasGroupIndex() {
        return groupIndex != -1;
    }

    public final int getGroupIndex() {
        return groupIndex;
    }

    public final boolean hasChildIndex() {
        return childIndex != -1;
    }

    public final int getChildIndex() {
        return childIndex;
    }

    /**
     * A position with neither a group index nor a child index.
     */
    public PhotoPosition(int index) {
        this(index, -1, -1);
    }

    /**
     * Pass -1 for groupIndex or childIndex to leave it unset. hasGroupIndex and hasChildIndex test
     * for exactly -1.
     */
    public PhotoPosition(int index, int groupIndex, int childIndex) {
        this.index = index;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}

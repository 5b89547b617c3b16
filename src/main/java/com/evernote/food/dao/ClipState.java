/*
 * Stored by name in clips.state, so renaming a constant breaks the loading of older rows.
 */
package com.evernote.food.dao;

/** Where a pending recipe clip stands: waiting, clipped, failed, over quota, or uploaded as a note. */
public enum ClipState {
    CLIP_INCOMPLETE, CLIP_COMPLETE, CLIP_FAIL, QUOTA_FAIL, UPLOAD_COMPLETE
}

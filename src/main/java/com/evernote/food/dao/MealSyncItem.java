/*
 * An upload helper that adds nothing to NoteUploadUtil beyond its own type.
 */
package com.evernote.food.dao;

import com.evernote.client.dao2.NoteUploadUtil;

public final class MealSyncItem extends NoteUploadUtil {
}

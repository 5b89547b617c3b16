/*
 * Builds a sync service for notes whose content class matches evernote.food.meal*, passing a name
 * and two chunk filters to the SyncService constructor. Both filters include notes, note
 * resources, attributes, notebooks, tags, searches, linked notebooks and the full application data
 * maps. The second filter also includes resources and expunged items.
 */
package com.evernote.food.dao;

import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.client.sync.service.SyncService;

public class FoodSyncService extends SyncService {

    public FoodSyncService() {
        super("FoodSyncService", syncThumbnails(), buildLightOptions());
    }

    private static SyncChunkFilter syncThumbnails() {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(true);
        filter.setIncludeSearches(true);
        filter.setIncludeResources(false);
        filter.setIncludeLinkedNotebooks(true);
        filter.setIncludeExpunged(false);
        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeResourceApplicationDataFullMap(true);
        filter.setRequireNoteContentClass("evernote.food.meal*");
        return filter;
    }

    private static SyncChunkFilter buildLightOptions() {
        // Starts from a new filter rather than the first one, so setting expunged and resources
        // here leaves the first argument unchanged.
        SyncChunkFilter filter = syncThumbnails();
        filter.setIncludeExpunged(true);
        filter.setIncludeResources(true);
        return filter;
    }
}

package com.evernote.food.dao;

import com.evernote.api.sync.ChunkFilter;
import com.evernote.client.sync.service.SyncService;

public class FoodSyncService extends SyncService {

    public FoodSyncService() {
        super("FoodSyncService", syncThumbnails(), buildLightOptions());
    }

    private static ChunkFilter syncThumbnails() {
        ChunkFilter filter = new ChunkFilter();
        filter.includeNotes();
        filter.includeNoteResources();
        filter.includeNoteAttributes();
        filter.includeNotebooks();
        filter.includeTags();
        filter.includeSearches();
        filter.setIncludeResources(false);
        filter.includeLinkedNotebooks();
        filter.setIncludeExpunged(false);
        filter.includeNoteApplicationData();
        filter.setIncludeResourceApplicationData(true);
        filter.setRequiredContentClass("evernote.food.meal*");
        return filter;
    }

    private static ChunkFilter buildLightOptions() {
        ChunkFilter filter = syncThumbnails();
        filter.setIncludeExpunged(true);
        filter.setIncludeResources(true);
        return filter;
    }
}

/*
 * Accumulates, for one note, the resource changes a sync pass has found: resources to remove,
 * metadata to create or update, conflicts and content to download, plus the note id and the data
 * directory. Callers fill it through the add methods and read it back through the getters, which
 * return the backing lists themselves rather than copies.
 */
package com.evernote.client.dao2;

import com.evernote.edam.type.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ResourceDelta {
    /**
     * Raw lists accept any object, so the element type of each list rests only on its add method:
     * ResourceRef here and for content to download, Resource for the other three.
     */
    private List mResourceToRemove = new ArrayList();
    private List mMetaToCreate = new ArrayList();
    private List mMetaToUpdate = new ArrayList();
    private List mConflict = new ArrayList();
    private List mContentToDownload = new ArrayList();
    private long mNoteId;
    private File mDataDir;

    public void addResourceToRemove(ResourceRef resId) {
        mResourceToRemove.add(resId);
    }

    /**
     * Returns the live list, so anything a caller adds or removes through it changes this delta.
     */
    public List getResourcesToRemove() {
        return mResourceToRemove;
    }

    public void addMetaToCreate(Resource resource) {
        mMetaToCreate.add(resource);
    }

    public List getMetaToCreate() {
        return mMetaToCreate;
    }

    public void addMetaToUpdate(Resource resource) {
        mMetaToUpdate.add(resource);
    }

    public List getMetaToUpdate() {
        return mMetaToUpdate;
    }

    public void addConflict(Resource resource) {
        mConflict.add(resource);
    }

    public List getConflicts() {
        return mConflict;
    }

    public void addContentToDownload(ResourceRef resId) {
        mContentToDownload.add(resId);
    }

    /**
     * Plain setter with no check; the id stays 0 until it is called.
     */
    public void setNoteId(long note) {
        mNoteId = note;
    }

    public void setDataDir(File loc) {
        mDataDir = loc;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ResourceUpdateData(");
        sb.append("mNoteId:");
        sb.append(mNoteId);
        sb.append(", mDataDir:");
        sb.append(mDataDir);
        sb.append(", mResourceToRemove:");
        sb.append(mResourceToRemove);
        sb.append(", mMetaToCreate:");
        sb.append(mMetaToCreate);
        sb.append(", mConflict:");
        sb.append(mConflict);
        sb.append(", mContentToDownload:");
        sb.append(mContentToDownload);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Chains two sync tasks, meals then recipes, into one task for the sync engine by building on
 * CompositeIterator. The superclass walks the list in order and keeps the task in use in mCurIter.
 * fetch, measure and getSize each delegate to that current task, so they give answers for
 * whichever of the two tasks the iteration has reached.
 */
package com.evernote.food.dao;

import com.evernote.client.dao.CompositeIterator;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.SyncTask;

import java.sql.SQLException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/** Meal uploads followed by recipe uploads, as one sync task (the meal database syncs through MealDao only). */
final class TaskChain extends CompositeIterator implements FetchTask, MeasureTask {

    /**
     * The list order fixes the run order: the meals task is consulted before the recipes task.
     */
    TaskChain(SyncTask meals, SyncTask recipes) throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        super(Arrays.asList(new Object[] { meals, recipes }));
    }

    @Override
    protected SyncTask openIterator(Object obj) {
        // Each element is already a SyncTask, so opening it is just a cast.
        return (SyncTask) obj;
    }

    @Override
    public Object fetch(SessionNoteStore sns) throws org.apache.thrift.TException, MediaStateException, ClientException, SQLException {
        // The current task must be a FetchTask here, or the cast throws ClassCastException.
        return ((FetchTask) mCurIter).fetch(sns);
    }

    @Override
    public int measure(SessionNoteStore sns) throws org.apache.thrift.TException, MediaStateException, ClientException, SQLException {
        return ((MeasureTask) mCurIter).measure(sns);
    }

    @Override
    public long getSize() {
        // Uses the FetchTask size when the current task is a fetch task, and otherwise treats it
        // as a MeasureTask. A task that is neither throws ClassCastException.
        return mCurIter instanceof FetchTask ? ((FetchTask) mCurIter).getSize() : ((MeasureTask) mCurIter).getSize();
    }
}

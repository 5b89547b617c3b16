/*
 * Uploads local notebooks that the server has not yet seen, one row at a time from the cursor that
 * NotebookDao.createIterator opens on rows with usn=0. Callers must call next() before fetch().
 * next() moves the cursor and builds nextNotebook from the current row. fetch() sends that
 * notebook to the server: it first marks the row CLEANING in a committed transaction, then calls
 * createNotebook on the session, then stores the USN and guid the server returns on the same row.
 * nextNotebook is cleared after every fetch attempt, so a notebook prepared by one next() is sent
 * at most once.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.thrift.protocol.TProtocolException;

import com.evernote.edam.type.Notebook;
import com.evernote.client.dao.ClientException;
import com.evernote.client.session.SessionNoteStore;

public final class CreateNotebookIterator extends UploadCreateIterator
{
    @Override
    public final long getSize()
    {
        return 0L;
    }

    @Override
    public final Object fetch(SessionNoteStore session) throws TProtocolException, MediaStateException, ClientException
    {
        return doCreate(session);
    }

    @Override
    public final Object next()
    {
        return prepareNext();
    }

    private Notebook nextNotebook = null;
    private NotebookDao notebookDao = null;

    public CreateNotebookIterator(Cursor cursor, NotebookDao notebookDao)
    {
        super("Notebook", cursor);
        // A null cursor is logged as zero rows instead of failing here.
        UploadIteratorLog.logDebug("Create constructor, #rows(%d)", new Object[] {cursor == null ? 0 : cursor.getCount()});
        this.notebookDao = notebookDao;
    }

    /**
     * Builds a fresh NotebookRow for each row so that a notebook from an earlier fetch is never
     * reused. Only the columns present in the cursor are filled.
     */
    private Notebook prepareNext()
    {
        moveToNextRow();
        nextNotebook = new NotebookRow();
        notebookDao.fillFromCursor(nextNotebook, cursor);
        UploadIteratorLog.logDebug("Create.next on(%s)", new Object[] {nextNotebook});
        return nextNotebook;
    }

    private Notebook doCreate(SessionNoteStore session)
        throws TProtocolException, MediaStateException, ClientException
    {
        Notebook q1;
        // This is the precondition that next() has prepared a notebook and that no fetch has
        // consumed it yet.
        if(nextNotebook == null)
        {
            Log.w("NbUploadIter", "No 'next' Notebook for create");
            throw new IllegalStateException("No 'next' Notebook for create");
        }
        SQLiteDatabase sqlitedatabase = notebookDao.getReadableDatabase();
        try
        {
            long l;
            // The CLEANING mark is committed before the network call, so it stays in the database
            // even if createNotebook throws.
            sqlitedatabase.beginTransaction();
            try
            {
                l = NotebookDao.getIdFromCursor(cursor);
                UploadIteratorLog.logDebug("create creating(%d) on server", new Object[] {
                    Long.valueOf(l)
                });
                notebookDao.updateSyncState(sqlitedatabase, l, DirtyState.CLEANING);
                sqlitedatabase.setTransactionSuccessful();
            }
            finally
            {
                sqlitedatabase.endTransaction();
            }
            UploadIteratorLog.logDebug("create about to upload(%d) to server", new Object[] {
                Long.valueOf(l)
            });
            // The returned notebook carries the guid and USN assigned by the server. Neither is
            // set on the one that was sent.
            q1 = session.createNotebook(nextNotebook);
            UploadIteratorLog.logDebug("create from server(%s)", new Object[] {
                q1
            });
            // After this write the row has a USN above 0, so the usn=0 query no longer selects it.
            notebookDao.updateSyncFields(sqlitedatabase, l, q1.getUpdateSequenceNum(), q1.getGuid());
        }
        finally
        {
            // This runs on failure as well, so a retry needs another next() to prepare the row
            // again.
            nextNotebook = null;
        }
        return q1;
    }
}

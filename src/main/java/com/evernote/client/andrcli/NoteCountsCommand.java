/*
 * Cross-checks two note DAO queries against every notebook in the client database. For each
 * notebook row it passes the row's _id to both hasNote and countNotesInNotebook. It prints the ID,
 * the count and the flag, and adds a mismatch line when the two results disagree. Both DAOs must
 * be available. The notebook cursor is closed in an inner finally block, and an outer catch prints
 * any failure with its stack trace.
 */
package com.evernote.client.andrcli;

import android.database.Cursor;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NoteCountsCommand extends Command
{
    private NoteCountsCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;

        globalOptions.add (CliCommands.LIST_GROUP) ;
        globalOptions.add (new Option ("notecounts", null,
                                       "List various note counts")) ;

        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;

        registry.add (globalOptions, new NoteCountsCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "List counts of notes in various ways" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

        if (loginInfo != null) {
            final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;
            if (noteDao != null) {
                final NotebookDao nbDao = DaoLocator.getNotebookDao (outs, loginInfo) ;

                if (nbDao != null) {
                    try {
                        Cursor nbCursor = nbDao.queryAll () ;
                        try {
                            outs.printf ("Counts/Existance by Notebook\n") ;
                            if (nbCursor != null) {
                                // getColumnIndexOrThrow throws if the cursor has no _id column.
                                // The index is looked up once before the loop because it is the
                                // same for every row.
                                final int nbIdIdx = nbCursor.getColumnIndexOrThrow ("_id") ;
                                if (nbCursor.moveToFirst ()) {
                                    for (;;) {
                                        final long nbId = nbCursor.getLong (nbIdIdx) ;
                                        final boolean exists = noteDao.hasNote (nbId) ;
                                        final int count = noteDao.countNotesInNotebook (nbId) ;
                                        // The ID and count are left-aligned in 3- and 6-character
                                        // columns; for example, ID 12 with 40 notes prints "12
                                        // 40      true".
                                        outs.printf ("%-3d  %-6d  %b\n", nbId, count, exists) ;
                                        // A mismatch is hasNote true with a count of 0, or hasNote
                                        // false with a non-zero count. For example, a count of 3
                                        // with false is reported.
                                        if ((exists && count == 0) || (! exists && count != 0))
                                            outs.printf ("    !!ERROR!! MISMATCH BETWEEN COUNT AND EXISTANCE!!\n") ;
                                        if (! nbCursor.moveToNext ()) 
                                            break ;
                                    }
                                }
                            }
                        } finally {
                            // The cursor is closed here before the outer catch runs, so it is
                            // released even when reading a row throws.
                            if (nbCursor != null) 
                                nbCursor.close () ;
                        }
                    } catch (Throwable ugh) {
                        outs.printf ("ERROR! %s\n", ugh.toString ()) ;
                        ugh.printStackTrace (outs) ;
                    }
                }
            }
        }
    }
}

/*
 * Dumps every note in the client database with its fields and tag IDs. execute sends "server" for
 * which-db to a not-implemented message and everything else to listNotes. listNotes walks a cursor
 * over all notes and turns each row into a ClientNote. It blanks the content and resource bodies
 * so only metadata is printed, then prints the note and, when a note-tag DAO is available, its tag
 * IDs. The cursor is closed in a finally block however the loop ends.
 */
package com.evernote.client.andrcli;

import android.database.Cursor;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ListNotesCommand extends Command
{
    private ListNotesCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;

        globalOptions.add (CliCommands.LIST_GROUP) ;
        globalOptions.add (new Option ("notes", null,
                                       "List Notes in databases")) ;

        commonOptions.add (CliCommands.whichDbOption ()) ;
        commonOptions.add (CliCommands.syncOption ()) ;
        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;
        registry.add (globalOptions, new ListNotesCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "List Notes in client or server databases" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final String whichDb = (String) opts.get ("which-db") ;
        if (whichDb != null && whichDb.equals ("server"))
            printNotImplemented (outs) ;
        else
            listNotes (outs, opts) ;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //////////////////////////////////////////////////////////////////////

    private static void printNotImplemented (final PrintStream outs)
    {
        outs.printf ("Not implemented\n") ;
    }

    private static void listNotes (final PrintStream outs,
                                   final Map <String, Object> opts)
    {
        Cursor notesCursor = null ;

        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

        if (loginInfo != null) {
            final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;

            if (noteDao != null) {
                // A missing note-tag DAO does not stop the listing; the notes are still printed,
                // just without tag lines.
                final NoteTagDao noteTagDao = DaoLocator.getNoteTagDao (outs, loginInfo) ;

                try {
                    notesCursor = noteDao.getAllNotesCursor () ;

                    // Iterate the bejesus out of the notes - this can produce
                    // a LOT of output!!
                    if (notesCursor != null && notesCursor.moveToFirst ()) {
                        while (true) {
                            final ClientNote note = noteDao.getNoteFromCursor (notesCursor) ;
                            outs.printf ("----------------------------------------------------\n") ;
                            // Screw the content!
                            note.setContent ("...") ;
                            final Iterator resItr = note.getResourcesIterator () ;
                            // A null iterator is treated as a note with no resources.
                            while (resItr != null && resItr.hasNext ()) {
                                // Each resource is cast to com.evernote.edam.type.Resource. Any other element
                                // type throws and ends the whole listing through the catch below.
                                com.evernote.edam.type.Resource res = (com.evernote.edam.type.Resource) resItr.next () ;
                                // Clear the resource data bodies before printing
                                if (res.getData () != null)
                                    res.getData ().setBody ((byte[]) null) ;
                                // Data, alternate data and recognition are each checked separately
                                // because any of them may be absent on a resource.
                                if (res.getAlternateData () != null)
                                    res.getAlternateData ().setBody ((byte[]) null) ;
                                if (res.getRecognition () != null)
                                    res.getRecognition ().setBody ((byte[]) null) ;
                            }
                            outs.printf (" ===> %d) %s\n", note.getLocalId (), note.getTitle ()) ;
                            // Printing relies on the note's toString, which is why the bodies were
                            // cleared first.
                            outs.println (note) ;
    
                            if (noteTagDao != null) {
                                final Set <Long> tagIds = noteTagDao.findTagIdsForNote (note.getLocalId ()) ;
                                outs.printf ("    Tags: ") ;
                                // Each ID is followed by ", ", so the line ends with a trailing
                                // separator, for example "Tags: 3, 7, ".
                                for (Iterator <Long> idItr = tagIds.iterator () ; idItr.hasNext () ; )
                                {
                                    final Long tid = idItr.next () ;
                                    outs.printf ("%d, ", tid.longValue ()) ;
                                }
                                outs.println ("") ;
                            }
                            outs.println ("") ;

                            // The loop ends when moveToNext reports no more rows. The first row
                            // was already confirmed by moveToFirst.
                            if (! notesCursor.moveToNext ()) 
                                break ;
                        }
                    }
                } catch (Throwable ugh) {
                    // Because the try wraps the whole loop, the first failing note ends the
                    // listing, and the notes after it are not printed.
                    outs.printf ("ERROR! %s\n", ugh.toString ()) ;
                    ugh.printStackTrace (outs) ;
                } finally {
                    // NOTE: can be null!!
                    if (notesCursor != null)
                        notesCursor.close () ;
                }
            }
        }
    }
}

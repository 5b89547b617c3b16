/*
 * Turns the CLI's shared edit note into a new note in the client database. execute checks the
 * which-db option: "server" only prints a notice, and anything else, including no value, goes to
 * createNote. createNote needs an edit note already set in DaoLocator.editNote by
 * PrepareNoteCommand or LoadEditNoteCommand. It then resolves the login, gets the note DAO and
 * asks it to create an empty note from the edit note, printing the client ID afterwards.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CreateNoteCommand extends Command
{
    private CreateNoteCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;
        globalOptions.add (CliCommands.EDIT_NOTE_GROUP) ;
        // A null argument means the "note" verb takes no value of its own.
        globalOptions.add (new Option ("note", null,
                                       "Create a note from the current edit note")) ;
        commonOptions.add (CliCommands.whichDbOption ()) ;
        commonOptions.add (CliCommands.syncOption ()) ;
        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;
        registry.add (globalOptions, new CreateNoteCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Create a note in client or server databases" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final String whichDb = (String) opts.get ("which-db") ;
        // The comparison is exact and case-sensitive, so "Server" falls through to the client
        // path.
        if (whichDb != null && whichDb.equals ("server"))
            printNotImplemented (outs) ;
        else
            createNote (outs, opts) ;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //////////////////////////////////////////////////////////////////////

    private static void printNotImplemented (final PrintStream outs)
    {
        outs.printf ("Not implemented\n") ;
    }

    private static void createNote (final PrintStream outs,
                                    final Map <String, Object> opts)
    {
        // The edit note is static state on DaoLocator, so it carries over between commands in the
        // same process. Without it there is nothing to build the new note from.
        if (DaoLocator.editNote == null) 
            outs.printf ("There is no current edit note for creating a new note.\n" +
                         "Please see 'create editnote' and 'update editnote' for details\n") ;
        else {
            final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

            if (loginInfo != null) {
                final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;
                if (noteDao != null) {
                    try {
                        noteDao.createEmptyNote (DaoLocator.editNote) ;
                        // The client ID is read from the edit note after createEmptyNote returns,
                        // so it shows whatever ID the note holds after the call.
                        outs.printf ("Created note with client-ID(%d)\n", DaoLocator.editNote.getLocalId ()) ;
                    } catch (Throwable ugh) {
                        // Throwable is caught so that errors from the DAO are also reported, with
                        // a stack trace, on the same stream.
                        outs.printf ("ERROR! %s\n", ugh.toString ()) ;
                        ugh.printStackTrace (outs) ;
                    }
                }
            }
        }
    }
}

/*
 * Makes an existing local note the CLI's edit note. execute resolves the login, looks up the note
 * by the note-id option through the note DAO and, if it is found, stores it in
 * DaoLocator.editNote. Later edit and create commands pick it up from there. A previous edit note
 * is replaced, with a warning.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LoadEditNoteCommand extends Command
{
    private LoadEditNoteCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;

        globalOptions.add (CliCommands.LOAD_GROUP) ;
        globalOptions.add (new Option ("editnote",
                                       ArgConstants.EDITNOTE_ARG,
                                       "Load existing note as the edit note")) ;

        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;

        registry.add (globalOptions, new LoadEditNoteCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Load an existing note as the edit note" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        try {
            final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;
    
            if (loginInfo != null) {
                final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;
                final long noteId = (Long) opts.get ("note-id") ;
                final ClientNote note = noteDao.getNoteById (noteId) ;

                // When the note is not found, the current edit note is left as it was.
                if (note == null)
                    outs.printf ("Note(%d) not found, command failed\n", noteId) ;
                else {
                    if (DaoLocator.editNote != null) 
                        outs.printf ("Over-writing previous edit note\n") ;
                    // The stored reference is the object returned by getNoteById; later edit
                    // commands change that object in place.
                    DaoLocator.editNote = note ;
                    outs.printf ("Note loaded as edit note:\n    %s\n", DaoLocator.editNote) ;
                }
            }
        } catch (Exception ugh) {
            // Only Exception is caught here, unlike the Throwable catches in the other commands,
            // so Errors pass up to the caller.
            outs.printf ("Failed load-editnote: %s\n", ugh.toString()) ;
            ugh.printStackTrace (outs) ;
        }
    }
}

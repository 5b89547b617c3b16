/*
 * Clears the content-class attribute of a note on the server, starting from a note in the local
 * database. execute resolves the login, reads the note-id option and loads that local note to get
 * its GUID. It then fetches the server copy through the session's note store and sends it back
 * with the content class removed. Each missing piece (login, ID, local note, GUID, existing
 * content class) stops the command with a message. Any exception from the DAO or the server call
 * is printed with its stack trace.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.LongArgument;
import com.evernote.cli.Option;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeleteContentClassCommand extends Command
{
    private DeleteContentClassCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;
        globalOptions.add (CliCommands.CONTENT_CLASS_GROUP) ;
        // LongArgument parses the value as a long, and execute reads it from opts under "note-id".
        globalOptions.add (new Option ("contentclass",
                                       new LongArgument ("note-id"),
                                       "Delete content class value on server")) ;
        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;
        registry.add (globalOptions, new DeleteContentClassCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Delete the content class value, for a note, on the server" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

        if (loginInfo != null) {
            // The key is checked before it is unboxed, because casting a missing entry to Long and
            // unboxing it would throw.
            if (! opts.containsKey ("note-id")) 
                outs.printf ("Note ID not found on command line?!?!\n") ;
            else {
                final long noteId = (Long) opts.get ("note-id") ;
                final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;
                if (noteDao != null) {
                    try {
                        final ClientNote note = noteDao.getNoteById (noteId) ;
                        if (note == null)
                            outs.printf ("Note(%d) not found\n", noteId) ;
                        else {
                            final String noteGuid = note.getGuid () ;
                            // The server lookup is keyed by GUID, so a note without one cannot be
                            // fetched.
                            if (noteGuid == null)
                                outs.printf ("Note(%d) does not have a GUID\n", noteId) ;
                            else {
                                // Get the existing note from the server & jam some stuff in
                                final SessionNoteStore noteStore =
                                                    SessionManager.getInstance ()
                                                                  .getSession (loginInfo)
                                                                  .getNoteStore () ;
                                outs.printf ("Getting note(%s) from server\n", noteGuid) ;
                                final com.evernote.edam.type.Note serverNote =
                                                            noteStore.getNote (noteGuid, false,
                                                                               false, false,
                                                                               false) ;
                                final com.evernote.edam.type.NoteAttributes noteAttr = serverNote.getAttributes () ;
                                // A missing attribute block and an unset content class both mean
                                // there is nothing to delete, so no update is sent.
                                if (noteAttr == null || noteAttr.getContentClass () == null)
                                    outs.printf ("Content class was not already set on note?!?!\n") ;
                                else {
                                    // Clear several note fields and the content class
                                    // before sending the update
                                    serverNote.unsetResources () ;
                                    serverNote.unsetContent () ;
                                    serverNote.unsetContentHash () ;
                                    serverNote.unsetContentLength () ;
                                    noteAttr.unsetContentClass () ;

                                    outs.printf ("Uploading changes to the server\n") ;
                                    // The trimmed server note object is sent in this single call.
                                    // "Updated" is printed only if the call returns without
                                    // throwing.
                                    noteStore.updateNote (serverNote) ;
                                    outs.printf ("Updated\n") ;
                                }
                            }
                        }
                    } catch (Throwable ugh) {
                        // This catch also covers failures in getNoteById and getNote, so every
                        // error reaches the output.
                        outs.printf ("ERROR! %s\n", ugh.toString ()) ;
                        ugh.printStackTrace (outs) ;
                    }
                }
            }
        }
    }
}

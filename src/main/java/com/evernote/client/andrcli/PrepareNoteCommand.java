/*
 * Starts a fresh, empty ClientNote as the CLI's edit note by replacing DaoLocator.editNote, which
 * later commands edit and use to create a note.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao.local.ClientNote;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PrepareNoteCommand extends Command
{
    /**
     * Prepare a new note as the editnote
     */
    private PrepareNoteCommand ()
    {
        // null is passed as the option list, so this command declares no account or data-dir
        // options.
        super (null) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        globalOptions.add (CliCommands.EDIT_NOTE_GROUP) ;
        globalOptions.add (new Option ("editnote", null,
                                       "Prepare a new ClientNote as your editnote")) ;
        // Only a group and a verb are registered; nothing here touches the database.
        registry.add (globalOptions, new PrepareNoteCommand ()) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Prepare a new note for editing" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        // The previous edit note is dropped without being stored.
        if (DaoLocator.editNote != null) 
            outs.printf ("Over-writing previous edit note\n") ;

        DaoLocator.editNote = new ClientNote () ;
        outs.printf ("New note prepared as edit note\n") ;
    }
}

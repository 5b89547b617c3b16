/*
 * Lists the files in one note's directory under the account data directory, with each file's path,
 * size in bytes and last-modified time. execute resolves the login, takes the note ID from the
 * option and gets the directory path from NoteDao. It then prints the directory's children in the
 * order listFiles returns them.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.LongArgument;
import com.evernote.cli.Option;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ListNoteDirCommand extends Command
{
    private ListNoteDirCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;

        globalOptions.add (CliCommands.LIST_GROUP) ;
        globalOptions.add (new Option ("notedir",
                                       new LongArgument ("note-id"),
                                       "List files in a Note Dir")) ;

        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;

        registry.add (globalOptions, new ListNoteDirCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "List files in a Note Directory on the client" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

        if (loginInfo != null) {
            final long noteId = (Long) opts.get ("note-id") ;
            final String ddir = loginInfo.getDataDir () ;
            // Result unused; the lookup only reports DAO problems
            DaoLocator.getNoteDao (outs, loginInfo) ;

            outs.printf ("Account Data Dir(%s), Note ID(%d)\n", ddir, noteId) ;
            // getNoteDir is static, so the path is computed from the login and ID alone, without a
            // DAO instance.
            File noteDir = NoteDao.getNoteDir (loginInfo, noteId) ;
            outs.printf ("Note Directory(%s)\n", noteDir.getPath ()) ;

            // List all the children!
            File children [] = noteDir.listFiles () ;
            // listFiles returns null both when the path does not exist and when it is not a
            // directory, so one message covers both cases.
            if (children == null)
                outs.printf ("No such directory or not a directory!\n") ;
            else {
                for (int x = 0 ; x < children.length ; x++) {
                    // lastModified returns 0 when the time cannot be read, which prints as the
                    // epoch.
                    final long timeM = children [x].lastModified () ;
                    final String timeModStr = (new Date (timeM)) . toString () ;
                    // %-30s left-aligns the path in a 30-character column; longer paths push the
                    // size and time to the right.
                    outs.printf ("%-30s  %d  %s\n", children [x].getPath (), children [x].length (),
                                 timeModStr) ;
                }
            }
        }
    }
}

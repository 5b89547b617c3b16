/*
 * Streams a stored note's body from the local client database to the CLI output. register files
 * the command under the cat group with the content option and gives it the account and data-dir
 * options. execute resolves the login, gets the note DAO through DaoLocator, then copies the
 * note's content stream to the output in 1 KB chunks. Failures are printed to the output instead
 * of being thrown.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CatNoteCommand extends Command
{
    private CatNoteCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        // globalOptions holds the group and verb the command is registered under; commonOptions
        // goes to the command itself through the constructor.
        final List <Option> commonOptions = new ArrayList <Option> () ;
        globalOptions.add (CliCommands.CAT_GROUP) ;
        globalOptions.add (CliCommands.contentOption ()) ;
        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;
        registry.add (globalOptions, new CatNoteCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Cat note content from client database" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;

        if (loginInfo != null) {
            final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;

            // DaoLocator has already printed why a DAO is missing, so a null here just ends the
            // command.
            if (noteDao != null) {
                final long noteId = (Long) opts.get ("note-id") ;
                try {
                    final InputStream ins = noteDao.openContentStream (noteId) ;
                    final byte buf [] = new byte [1024] ;

                    while (true) {
                        // read returns -1 at end of stream; the <= 0 test also stops on a
                        // zero-length read, which would otherwise loop forever.
                        final int nread = ins.read (buf, 0, buf.length) ;
                        if (nread <= 0)
                            break ;
                        outs.write (buf, 0, nread) ;
                    }
                    ins.close () ;

                    // println of "\n" emits two line breaks, which separates the raw content from
                    // whatever is printed next.
                    outs.println ("\n") ;
                } catch (Throwable ugh) {
                    outs.printf ("ERROR! %s\n", ugh.toString ()) ;
                    ugh.printStackTrace (outs) ;
                }
            }
        }
    }
}

/*
 * Changes a notebook row in the client database, found by name. register adds a notebook selector
 * plus rename, stack and default flags. execute sends "server" for which-db to a
 * not-yet-implemented message and everything else to updateNotebook. updateNotebook finds the row
 * from the notebook-name option, applies each flag that was given, prints the values before and
 * after, and writes the row back through the notebook DAO. A flag left off the command line leaves
 * that field as it was.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.cli.StringArgument;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UpdateNotebookCommand extends Command
{
    private UpdateNotebookCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;
        globalOptions.add (CliCommands.EDIT_GROUP) ;
        globalOptions.add (CliCommands.notebookOption ()) ;
        commonOptions.add (CliCommands.whichDbOption ()) ;
        commonOptions.add (new Option ("rename",
                                       new StringArgument ("rename"),
                                       "Rename notebook")) ;
        commonOptions.add (new Option ("stack",
                                       new StringArgument ("stack"),
                                       "Change stack ('*' means remove)")) ;
        commonOptions.add (new Option ("default",
                                       new StringArgument ("default"),
                                       "Default notebook (yes|no)")) ;
        registry.add (globalOptions,
                      new UpdateNotebookCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Update notebooks in client or server databases" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        final String whichDb = (String) opts.get ("which-db") ;
        if (whichDb != null && whichDb.equals ("server"))
            printNotImplemented (outs) ;
        else
            updateNotebook (outs, opts) ;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //////////////////////////////////////////////////////////////////////

    private static void printNotImplemented (final PrintStream outs)
    {
        outs.printf ("Not yet implemented\n") ;
    }

    private static void updateNotebook (final PrintStream outs,
                                        final Map <String, Object> opts)
    {
        final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;
        // The DAO lookup runs before the login is checked, and both results must be non-null
        // before anything is read.
        final NotebookDao nbDao = DaoLocator.getNotebookDao (outs, loginInfo) ;
        if (loginInfo != null && nbDao != null) {
            try {
                final String nbName = (String) opts.get ("notebook-name") ;
                // findByName giving null stops the command with a message, and nothing is written.
                NotebookRow nbRow = nbDao.findByName (nbName) ;
                if (nbRow == null) 
                    outs.printf ("Notebook(%s) does not exist for update\n", nbName) ;
                else {
                    outs.printf ("Starting values\n%s\n", nbRow) ;
                    final String renameStr = (String) opts.get ("rename") ;
                    if (renameStr != null) {
                        outs.printf ("Renaming to (%s)\n", renameStr) ;
                        nbRow.setName (renameStr) ;
                    }
                    // This is basically set to null, set to *, or set to a real stack
                    final String stackStr = (String) opts.get ("stack") ;
                    if (stackStr != null) {
                        // "*" is the marker for removing the stack, because a missing option
                        // already means leave it unchanged. Any other string, such as "Work",
                        // becomes the stack name.
                        if (stackStr.equals ("*")) {
                            outs.printf ("Unsetting stack\n") ;
                            nbRow.unsetStack () ;
                        } else {
                            outs.printf ("Setting stack (%s)\n", stackStr) ;
                            nbRow.setStack (stackStr) ;
                        }
                    }
                    // Interpret default specifier
                    final String defaultSpec = (String) opts.get ("default") ;
                    if (defaultSpec != null) {
                        // Only the exact lowercase strings "yes" and "no" are accepted; "Yes" or
                        // "true" go to the error branch.
                        if (defaultSpec.equals ("yes"))
                            nbRow.setDefaultNotebook (true) ;
                        else if (defaultSpec.equals ("no"))
                            nbRow.setDefaultNotebook (false) ;
                        else {
                            outs.printf ("Unknown default notebook value(%s), expect yes|no\n",
                                         defaultSpec) ;
                            // Returning here skips updateNotebook, so none of the rename or stack
                            // changes made above are written.
                            return ;
                        }
                    }
                    outs.printf ("Values for update:\n%s\n", nbRow) ;
                    // All the collected changes are written in this single call.
                    nbDao.updateNotebook (nbRow) ;
                    outs.printf ("Update complete\n") ;
                }
            } catch (Throwable ugh) {
                // Only the message is printed here, with no stack trace.
                outs.printf ("ERROR! %s\n", ugh.toString ()) ;
            }
        }
    }
}

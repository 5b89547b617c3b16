/*
 * Gives CLI commands the per-account data-access objects and holds the one piece of state shared
 * across commands, the current edit note. getClientDao asks AndroidClientDaoProvider for the
 * account's DAO set and accepts it only if it is an AndroidClientDao. Each typed getter calls
 * getClientDao again and takes one DAO from that handle. Every method here reports problems to the
 * given stream and returns null instead of throwing, so callers only need a null check.
 */
package com.evernote.client.andrcli;

import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

public final class DaoLocator
{
    /**
     * Three cases return null: the provider gives nothing, it gives a set of another type, or it
     * throws. Only the thrown case also prints a stack trace.
     */
    static AndroidClientDao getClientDao (final PrintStream outs, final LoginInfo loginInfo)
    {
        try {
            final DaoSet daoSet = AndroidClientDaoProvider.forAccount (loginInfo) ;
            if (daoSet == null) {
                outs.printf ("ERROR!! No Client DAO found or defined!!\n") ;
                return null ;
            }
            if (!(daoSet instanceof AndroidClientDao)) {
                outs.printf ("ERROR!! Not an AndroidClientDao!!\n") ;
                return null ;
            }
            return (AndroidClientDao) daoSet ;
        } catch (Throwable ugh) {
            outs.printf ("ERROR!! while getting ClientDao: %s\n", ugh.toString ()) ;
            ugh.printStackTrace (outs) ;
            return null ;
        }
    }

    /**
     * The note currently being edited from the CLI.
     */
    static ClientNote editNote = null ;

    static NoteDao getNoteDao (final PrintStream outs, final LoginInfo loginInfo)
    {
        try {
            AndroidClientDao daoHandle = getClientDao (outs, loginInfo) ;
            // Errors from getClientDao have already been printed there, so this getter only adds a
            // message when the handle exists but has no note DAO.
            if (daoHandle != null) {
                final NoteDao noteDao = daoHandle.getAndroidNoteDao () ;
                if (noteDao != null)
                    return noteDao ;
                else
                    outs.printf ("ERROR!! No NoteDao defined!!\n") ;
            }
        } catch (Throwable ugh) {
            // Unlike getClientDao, a failure here prints only the message, without a stack trace.
            outs.printf ("ERROR! Failed getting DAO: %s\n", ugh.toString ()) ;
        }
        return null ;
    }

    static NoteTagDao getNoteTagDao (final PrintStream outs, final LoginInfo loginInfo)
    {
        try {
            AndroidClientDao daoHandle = getClientDao (outs, loginInfo) ;
            if (daoHandle != null) {
                final NoteTagDao resDao = daoHandle.getNoteTagDao () ;
                if (resDao != null)
                    return resDao ;
                else
                    outs.printf ("ERROR!! No NoteTagDao defined!!\n") ;
            }
        } catch (Throwable ugh) {
            outs.printf ("ERROR! Failed getting DAO: %s\n", ugh.toString ()) ;
        }
        return null ;
    }

    static TagDao getTagDao (final PrintStream outs, final LoginInfo loginInfo)
    {
        try {
            AndroidClientDao daoHandle = getClientDao (outs, loginInfo) ;
            if (daoHandle != null) {
                // The tag DAO is taken from the handle's getUserDao accessor.
                final TagDao tagDao = daoHandle.getUserDao () ;
                if (tagDao != null)
                    return tagDao ;
                else
                    outs.printf ("ERROR!! No TagDao defined!!\n") ;
            }
        } catch (Throwable ugh) {
            outs.printf ("ERROR! Failed getting DAO: %s\n", ugh.toString ()) ;
        }
        return null ;
    }

    static NotebookDao getNotebookDao (final PrintStream outs, final LoginInfo loginInfo)
    {
        try {
            AndroidClientDao daoHandle = getClientDao (outs, loginInfo) ;
            if (daoHandle != null) {
                // The notebook DAO comes from getNotebookDao2 on the handle.
                final NotebookDao nbDao = daoHandle.getNotebookDao2 () ;
                if (nbDao != null)
                    return nbDao ;
                else
                    outs.printf ("ERROR!! No NotebookDao defined!!\n") ;
            }
        } catch (Throwable ugh) {
            outs.printf ("ERROR! Failed getting DAO: %s\n", ugh.toString ()) ;
        }
        return null ;
    }
}

/*
 * Changes one field of the CLI's current edit note, chosen by a field specifier, to the value
 * given with "to". "append" adds HTML-encoded text to the note's content file on disk and then
 * recomputes the stored content hash and length. "tags" maps comma- or space-separated tag names
 * to IDs and, for a note with a local ID, also writes them to the note-tag table. Any other
 * specifier goes to FieldPathSetter as a slash-separated path into the note object. Every path
 * works on DaoLocator.editNote, so a prepare or load command must run first.
 */
package com.evernote.client.andrcli;

import android.text.TextUtils;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;
import com.evernote.cli.Option;
import com.evernote.cli.StringArgument;
import com.evernote.client.content.ContentDigest;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;

import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EditFieldCommand extends Command
{
    private EditFieldCommand (final List <Option> options)
    {
        super (options) ;
    }

    public static void register (CommandRegistry registry)
    {
        final List <Option> globalOptions = new ArrayList <Option> () ;
        final List <Option> commonOptions = new ArrayList <Option> () ;

        globalOptions.add (CliCommands.EDIT_GROUP) ;
        globalOptions.add (new Option ("editnote",
                                       ArgConstants.FIELD_SPECIFIER_ARG,
                                       "Field specifier: field0/field1/field2")) ;
        globalOptions.add (new Option ("to",
                                       new StringArgument ("value"),
                                       "Value with which to set the field")) ;
        commonOptions.add (CliCommands.accountOption ()) ;
        commonOptions.add (CliCommands.dataDirOption ()) ;

        registry.add (globalOptions, new EditFieldCommand (commonOptions)) ;
    }

    @Override
    public final String getDescription ()
    {
        return "Edit a field for the current edit note.  You cannot set the content\n" +
        "directly, but can append text by using 'append' for the field name" ;
    }

    @Override
    public final void execute (final PrintStream outs, final Map opts)
    {
        // Nothing to edit without a current edit note
        if (DaoLocator.editNote == null) {
            outs.printf ("You are not currently editing a note\n") ;
            return ;
        }

        // Get the field specifier and dig down to the actual
        // value. 
        final String specifier = (String) opts.get ("field-specifier") ;
        // NOTE: for list values, we may have a comma-separated list to
        // operate against
        final String desiredValue = (String) opts.get ("value") ;
        try {
            // Matching is exact and case-sensitive. "append" and "tags" are checked before the
            // generic path setter, so those two names never reach FieldPathSetter.
            if (specifier.equals ("append")) {
                // The content file is found by local ID, so a newly prepared note that was never
                // stored cannot be appended to.
                if (! DaoLocator.editNote.hasId ()) 
                    outs.printf ("Current implementation requires existing note with a note ID for append\n") ;
                else {
                    // Try to find the note by local ID, get the note file, and
                    // update hash/length, if that worked.
                    final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;
                    if (loginInfo != null) {
                        final NoteDao noteDao = DaoLocator.getNoteDao (outs, loginInfo) ;
                        final File noteFile = noteDao.getContentFile (DaoLocator.editNote.getLocalId ()) ;
                        // The value is HTML-encoded first so that characters such as < and &
                        // cannot break the note's markup; for example, "a<b" is written as
                        // "a&lt;b".
                        final boolean appended = ContentAppender.appendText (outs, noteFile,
                                                                             TextUtils.htmlEncode (desiredValue)) ;
                        outs.printf ("Append was successful? %b\n", appended) ;
                        // Now read back in the content, and update the hash & length
                        try {
                            // The hash and length are computed over the whole file after the
                            // append, not over the appended text alone.
                            final FileReader fleeReader = new FileReader (noteFile) ;
                            final ContentDigest contentDigest = new ContentDigest (fleeReader) ;
                            contentDigest.compute () ;
                            // 5 MB content limit
                            if (contentDigest.getLength () > 5242880L)
                                throw new IllegalStateException ("Error: note content is too long!") ;
                            // The metadata is set only if the length check passes. Otherwise the
                            // note keeps its previous hash and length while the file already holds
                            // the appended text. The int cast cannot overflow, because the length
                            // here is at most 5242880.
                            DaoLocator.editNote.setContentHash (contentDigest.getHash ()) ;
                            DaoLocator.editNote.setContentLength ((int) contentDigest.getLength ()) ;
                            outs.printf ("Updated content meta, length(%d) and hash(%s)\n",
                                         contentDigest.getLength (),
                                         com.evernote.codec.HexUtil.toHex(contentDigest.getHash ())) ;
                        } catch (Exception ugh) {
                            outs.printf ("ERROR! Failed to update body hash/size.  In a real app,\n" +
                                         "we would have a way to invalidate/rollback, but not in the\n" +
                                         "debug CLI.  Error: %s\n", ugh.toString ()) ;
                            ugh.printStackTrace (outs) ;
                        }
                    }
                }
            } else if (specifier.equals ("tags")) {
                // Tags are handled specially so we can map name->ID
                // (or report error)
                final LoginInfo loginInfo = LoginResolver.resolveLogin (outs, opts) ;
                if (loginInfo != null) {
                    final TagDao tagDao = DaoLocator.getTagDao (outs, loginInfo) ;
                    final String tagNames [] = desiredValue.split ("[, ]+") ;
                    // A set drops duplicates, so naming the same tag twice stores one ID.
                    final Set <Long> tagIds = new HashSet <Long> () ;

                    // Map each name to its tag ID
                    for (String name : tagNames)
                    {
                        final long id = tagDao.getIdByName (name) ;
                        // A negative ID means the tag does not exist. The command stops at the
                        // first unknown name, before changing the note, so a partial list is never
                        // applied.
                        if (id < 0) {
                            outs.printf ("Tag doesn't exist: %s\n", name) ;
                            return ;
                        }
                        tagIds.add (id) ;
                    }
                    DaoLocator.editNote.setTagIds (tagIds) ;
                    // Tag rows are written only for a note that already has a local ID. A note
                    // that was never stored keeps the IDs on the object alone.
                    if (DaoLocator.editNote.hasId ())
                        DaoLocator.getNoteTagDao (outs, loginInfo).setTagIds (CliSession.openDatabase (outs, loginInfo),
                                                                             DaoLocator.editNote.getLocalId (), tagIds.iterator ()) ;
                    outs.printf ("Tags set: %s\n", tagIds) ;
                }
            } else {
                FieldPathSetter.setFieldByPath (outs, specifier, DaoLocator.editNote, desiredValue) ;
                // The whole note is printed through its toString, so the result of the path update
                // can be checked at once.
                outs.printf ("Object updated.  New value:\n    %s\n", DaoLocator.editNote.toString()) ;
            }
        } catch (Exception ugh) {
            outs.printf ("Failed update: %s\n", ugh.toString()) ;
            ugh.printStackTrace (outs) ;
        }
    }
}

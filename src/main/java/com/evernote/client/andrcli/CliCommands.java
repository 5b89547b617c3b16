/*
 * Constants for building console command paths. Fixed group Options serve as first keywords, and
 * factory methods return fresh Options for arguments that several commands accept. The account and
 * data-dir argument names match the keys LoginResolver reads from the args map.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.LongArgument;
import com.evernote.cli.Option;
import com.evernote.cli.StringArgument;

/**
 * The console's first keywords (command groups) and the options several commands share.
 */
final class CliCommands {
    static final String EXIT = "exit";

    static final Option CAT_GROUP = new Option("cat", null, "Show contents");
    static final Option EDIT_NOTE_GROUP = new Option("create", null, "Create things");
    static final Option LOAD_GROUP = new Option("load", null, "Load things");
    static final Option EDIT_GROUP = new Option("update", null, "Update things");
    static final Option LIST_GROUP = new Option("list", null, "List things");
    static final Option CONTENT_CLASS_GROUP = new Option("delete", null, "Delete things");

    /**
     * Same instance as LIST_GROUP, so paths built with either one meet at the same list node.
     */
    static final Option listKeyword = LIST_GROUP;
    static final Option aliasKeyword = new Option("alias", null, "Alias commands");

    /**
     * Each call returns a new Option. Because the registry keys nodes by keyword, separate
     * instances still share one node.
     */
    static Option accountOption() {
        return new Option("account", new StringArgument("account"), "Account user name");
    }

    static Option dataDirOption() {
        return new Option("datadir", new StringArgument("data-dir"), "Account data directory");
    }

    /**
     * The value is stored as typed; parse does not limit it to client or server.
     */
    static Option whichDbOption() {
        return new Option("db", new StringArgument("which-db"), "Database: client|server");
    }

    static Option syncOption() {
        return new Option("sync", null, "Sync with the server");
    }

    /**
     * Stored under note-id, the same key EDITNOTE_ARG uses, so a command given both finds only the
     * later value.
     */
    static Option contentOption() {
        return new Option("content", new LongArgument("note-id"), "Note content");
    }

    static Option notebookOption() {
        return new Option("notebook", new StringArgument("notebook-name"), "Notebook by name");
    }
}

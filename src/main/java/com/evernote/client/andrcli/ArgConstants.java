/*
 * Shared Argument instances whose names become map keys. For example, args.get("note-id") yields a
 * Long.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Argument;
import com.evernote.cli.LongArgument;
import com.evernote.cli.StringArgument;

final class ArgConstants {
    static final Argument FIELD_SPECIFIER_ARG = new StringArgument("field-specifier");
    static final Argument EDITNOTE_ARG = new LongArgument("note-id");
}

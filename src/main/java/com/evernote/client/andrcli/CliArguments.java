/*
 * Shared string arguments whose names are the keys under which commands find pathname and
 * alias-name values.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Argument;
import com.evernote.cli.StringArgument;

final class CliArguments {
    static final Argument pathname = new StringArgument("pathname");
    static final Argument aliasName = new StringArgument("alias-name");
}

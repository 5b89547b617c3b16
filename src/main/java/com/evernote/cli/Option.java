/*
 * Immutable keyword with an optional Argument and help text, used both as a step of a command path
 * and as a trailing command option.
 */
package com.evernote.cli;

/**
 * A keyword, optionally followed by an argument; a step of a command's path or one of its options.
 */
public class Option {
    private final String keyword;
    private final Argument argument;
    private final String help;

    /**
     * A null argument makes the keyword a bare flag, which take stores as Boolean.TRUE.
     */
    public Option(String keyword, Argument argument, String help) {
        this.keyword = keyword;
        this.argument = argument;
        this.help = help;
    }

    public String getKeyword() {
        return keyword;
    }

    public Argument getArgument() {
        return argument;
    }

    public String getHelp() {
        return help;
    }

    /** The usage text, e.g. "editnote <note-id>". */
    @Override
    public String toString() {
        // With an argument, the usage text is the keyword followed by the argument name in angle
        // brackets.
        return argument == null ? keyword : keyword + " <" + argument.getName() + ">";
    }
}

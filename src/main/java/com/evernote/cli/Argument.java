/*
 * Base of the typed values that an option keyword may take. CommandRegistry calls parse on the
 * word after the keyword and stores the result under getName().
 */
package com.evernote.cli;

/**
 * The value that follows an option's keyword; it is put in the options map under its name.
 */
public abstract class Argument {
    private final String name;

    protected Argument(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Turns the typed text into the map value; throws IllegalArgumentException if it does not fit. */
    public abstract Object parse(String text);
}

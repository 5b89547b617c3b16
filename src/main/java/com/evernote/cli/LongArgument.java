/*
 * Argument whose value goes through Long.valueOf, so non-numeric text is rejected.
 */
package com.evernote.cli;

public class LongArgument extends Argument {
    public LongArgument(String name) {
        super(name);
    }

    @Override
    public Object parse(String text) {
        return Long.valueOf(text);
    }
}

/*
 * Argument that keeps the typed word unchanged, so parse never rejects a value.
 */
package com.evernote.cli;

public class StringArgument extends Argument {
    public StringArgument(String name) {
        super(name);
    }

    @Override
    public Object parse(String text) {
        return text;
    }
}

/*
 * Base of the console commands. CommandRegistry reads getOptions to match trailing keywords and to
 * build usage text, then calls execute with the map it filled.
 */
package com.evernote.cli;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A console command: registered under a path of keywords, it may take further options in any order
 * after the path, and gets every parsed argument in one map.
 */
public abstract class Command {
    private final List<Option> options;

    protected Command(List<Option> options) {
        // A null list becomes an empty one, so the registry can loop over options without a null
        // check.
        this.options = options == null ? Collections.<Option>emptyList() : options;
    }

    public List<Option> getOptions() {
        return options;
    }

    public abstract String getDescription();

    public abstract void execute(PrintStream out, Map args);
}

/*
 * Parses console lines against a tree of keyword nodes and runs the command that matches. add
 * walks or grows the tree from root, one node per path keyword, hangs the command on the last node
 * and appends a usage line. execute splits a line into words, expands an alias, and descends the
 * tree as far as words match child keywords. It then reads the remaining words as the command's
 * options. Both phases go through take, which puts a flag or a parsed argument into one shared
 * args map; any error is printed and stops the line before the command runs.
 */
package com.evernote.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Commands by their keyword paths. A line is matched along a path (each keyword taking its argument,
 * if any), then the rest of the line is the command's options; an alias may stand for the first word.
 */
public class CommandRegistry {
    /**
     * A token is either a double-quoted run, with the quotes dropped, which may hold spaces or be
     * empty, or a run of non-space characters. For example, cat "my note" x gives cat, my note, x.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * One step of the tree: option is the keyword matched to reach it (null only at root), and
     * command is set when a path ends here. LinkedHashMap keeps children in registration order.
     */
    private static final class Node {
        Option option;
        Command command;
        final Map<String, Node> children = new LinkedHashMap<String, Node>();
    }

    private final Node root = new Node();
    private final List<String> usage = new ArrayList<String>();
    private final Aliases aliases = new Aliases();

    /** Registers a command under a path whose elements are Options or plain keywords. */
    public void add(List<?> path, Command command) {
        Node node = root;
        StringBuilder line = new StringBuilder();
        for (Object element : path) {
            Option option = element instanceof Option ? (Option) element
                                                      : new Option((String) element, null, null);
            // Nodes are keyed by keyword only, so paths with the same leading keywords share
            // nodes, and the first Option registered for a keyword keeps its argument.
            Node child = node.children.get(option.getKeyword());
            if (child == null) {
                child = new Node();
                child.option = option;
                node.children.put(option.getKeyword(), child);
            }
            node = child;
            line.append(option).append(' ');
        }
        node.command = command;
        for (Option option : command.getOptions())
            line.append('[').append(option).append("] ");
        // Usage example: path [list, notebook <notebook-name>] with option account <account> gives
        // "list notebook <notebook-name> [account <account>] - " followed by the description.
        usage.add(line.append("- ").append(command.getDescription()).toString());
    }

    public void addCommand(List elements, Command command) {
        add(elements, command);
    }

    public Aliases getAliases() {
        return aliases;
    }

    /** Parses and runs one typed line; problems with the line are reported on out. */
    public void execute(String line, PrintStream out) {
        List<String> words = split(line);
        if (words.isEmpty())
            return;
        // Only the first word is looked up. Its expansion is split the same way and spliced in
        // front, so an alias may stand for several words and still be followed by more.
        String alias = aliases.get(words.get(0));
        if (alias != null) {
            words.remove(0);
            words.addAll(0, split(alias));
        }
        Map<String, Object> args = new HashMap<String, Object>();
        Node node = root;
        int i = 0;
        // Descends greedily while the next word names a child. A word that is both a path keyword
        // at this node and an option stays on the path.
        while (i < words.size() && node.children.containsKey(words.get(i))) {
            node = node.children.get(words.get(i));
            i = take(node.option, words, i, args, out);
            if (i < 0)
                return;
        }
        // Reached when no word matched or when the path stops at an inner node; in both cases the
        // whole usage list is printed.
        if (node.command == null) {
            out.printf("Unknown command(%s); commands are:\n", line.trim());
            for (String u : usage)
                out.println("  " + u);
            return;
        }
        while (i < words.size()) {
            Option option = null;
            // Linear search over the command's options; if two share a keyword, the last one wins.
            // An option may repeat, and a later value overwrites the earlier one in args.
            for (Option o : node.command.getOptions())
                if (o.getKeyword().equals(words.get(i)))
                    option = o;
            if (option == null) {
                out.printf("Unknown option(%s) for this command\n", words.get(i));
                return;
            }
            i = take(option, words, i, args, out);
            if (i < 0)
                return;
        }
        node.command.execute(out, args);
    }

    /** Takes the keyword at i and its argument into args; the next index, or -1 after reporting. */
    private static int take(Option option, List<String> words, int i, Map<String, Object> args,
                            PrintStream out) {
        Argument argument = option.getArgument();
        if (argument == null) {
            // A bare keyword is stored as a flag under its keyword, while an argument is stored
            // under the argument's name, so both kinds share one key space in args.
            args.put(option.getKeyword(), Boolean.TRUE);
            return i + 1;
        }
        if (i + 1 >= words.size()) {
            out.printf("Missing argument(%s) after(%s)\n", argument.getName(), option.getKeyword());
            return -1;
        }
        try {
            // parse runs on the raw word. For example, LongArgument on "12x" throws
            // NumberFormatException, which is an IllegalArgumentException, so the line is
            // rejected.
            args.put(argument.getName(), argument.parse(words.get(i + 1)));
        } catch (IllegalArgumentException e) {
            out.printf("Bad value(%s) for argument(%s)\n", words.get(i + 1), argument.getName());
            return -1;
        }
        // Skips both the keyword and its value.
        return i + 2;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line);
        while (m.find())
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }
}

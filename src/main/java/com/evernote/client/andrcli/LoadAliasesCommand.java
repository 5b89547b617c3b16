/*
 * Registers an "alias load <pathname>" command which, when run, loads aliases from that path into
 * the registry's alias store. It prints the path first and reports any failure as one ERROR line.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Load a list of aliases from a file
 * 
 *
 */
public final class LoadAliasesCommand extends com.evernote.cli.Command {
	/**
	 * The registry is kept so execute can reach its alias store.
	 */
	private com.evernote.cli.CommandRegistry context;
	
	public static void register(CommandRegistry registry) {
		List elements = new ArrayList();
		
		elements.add(CliCommands.aliasKeyword);
		elements.add(
				new com.evernote.cli.Option("load", CliArguments.pathname, 
						"Pathname from which to load aliases"));
		registry.addCommand(elements, new LoadAliasesCommand(registry));
	}
	
	private LoadAliasesCommand(CommandRegistry context) {
		// Passes null sub-options, since the pathname comes from the element list.
		super(null);
		this.context = context;
	}

	@Override
	public String getDescription() { return "Load aliases from a file"; }

	@Override
	public void execute(PrintStream out, Map args) {
		String pathname = (String) args.get("pathname");
		
		out.printf("Loading aliases from path(%s)\n", pathname);
		
		try {
			context.getAliases().load(pathname);
		} catch (Throwable t) {
			out.println("ERROR loading aliases: " + t.toString());
		}
	}
}

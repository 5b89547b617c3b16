/*
 * Registers an "alias save <pathname>" command which writes the registry's aliases to that path.
 * It prints the path first and turns any failure into one ERROR line.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Save aliases to a file
 * 
 *
 */
public final class SaveAliasesCommand extends Command {
	/**
	 * The registry is kept so execute can reach the alias store that save writes out.
	 */
	private CommandRegistry context;
	
	public static void register(CommandRegistry registry) {
		List elements = new ArrayList();
		
		elements.add(CliCommands.aliasKeyword);
		elements.add(
				new com.evernote.cli.Option("save", CliArguments.pathname, 
						"Pathname to save aliases"));
		registry.addCommand(elements, new SaveAliasesCommand(registry));
	}
	
	private SaveAliasesCommand(CommandRegistry context) {
		// No sub-options; the pathname comes from the save option's argument.
		super(null);
		this.context = context;
	}

	@Override
	public String getDescription() { return "Save aliases to a file"; }

	@Override
	public void execute(PrintStream out, Map args) {
		String pathname = (String) args.get("pathname");
		
		out.printf("Writing aliases to path(%s)\n", pathname);
		
		try {
			context.getAliases().save(pathname);
		} catch (Throwable t) {
			out.println("ERROR saving aliases: " + t.toString());
		}
	}

}

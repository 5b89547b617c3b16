/*
 * Registers an "alias unset <name>" command that removes that name from the registry's alias
 * store. It prints the name first.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UnsetAliasCommand extends com.evernote.cli.Command {
	private com.evernote.cli.CommandRegistry context;
	
	public static void register(CommandRegistry registry) {
		List elements = new ArrayList();
		
		elements.add(CliCommands.aliasKeyword);
		elements.add(
				new com.evernote.cli.Option("unset", CliArguments.aliasName, 
						"Name for alias"));
		registry.addCommand(elements, new UnsetAliasCommand(registry));
	}
	
	private UnsetAliasCommand(CommandRegistry context) {
		super(null);
		this.context = context;
	}

	@Override
	public String getDescription() { return "Unset an alias"; }

	@Override
	public void execute(PrintStream out, Map args) {
		// Reads the name parsed for the unset option's argument.
		String aliasName = (String) args.get("alias-name");
		
		out.printf("Un-Setting alias(%s)\n", aliasName);
		
		// Exceptions from unset are not caught here and reach the caller.
		context.getAliases().unset(aliasName);
	}

}

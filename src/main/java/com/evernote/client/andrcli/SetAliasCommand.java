/*
 * Registers an "alias set <name> to <value>" command that stores the pair in the registry's alias
 * store. It prints both values before storing them.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SetAliasCommand extends com.evernote.cli.Command {
	private com.evernote.cli.CommandRegistry context;
	
	public static void register(CommandRegistry registry) {
		List elements = new ArrayList();
		
		elements.add(CliCommands.aliasKeyword);
		elements.add(
				new com.evernote.cli.Option("set", CliArguments.aliasName, 
						"Name for alias"));
		elements.add(
				new com.evernote.cli.Option("to", new com.evernote.cli.StringArgument("alias-value"), 
						"Value for alias"));
		registry.addCommand(elements, new SetAliasCommand(registry));
	}
	
	private SetAliasCommand(CommandRegistry context) {
		super(null);
		this.context = context;
	}

	@Override
	public String getDescription() { return "Set an alias"; }

	@Override
	public void execute(PrintStream out, Map args) {
		String aliasName = (String) args.get("alias-name");
		// The alias-value key matches the StringArgument name given to the to option in register.
		String aliasValue = (String) args.get("alias-value");
		
		out.printf("Setting alias(%s) to value(%s)\n", aliasName, aliasValue);
		
		// Nothing here catches exceptions, so a failure from set reaches whoever runs the command.
		context.getAliases().set(aliasName, aliasValue);
	}

}

/*
 * Registers and runs a command that lists tags, either from the server note store or from the
 * local client database. register builds the list/tags keyword chain with which-db and account
 * sub-options, and execute picks the source from the which-db argument. Any value but "server",
 * including none, reads the local database.
 */
package com.evernote.client.andrcli;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListTagsCommand extends Command {

	/**
	 * The elements list gives the command words in order, list then tags; the sub-option list goes
	 * to the command object.
	 */
	public static void register(CommandRegistry registry) {
		List elements = new ArrayList();
		List subCommands = new ArrayList();
		
		elements.add(CliCommands.listKeyword);
		elements.add(
				new com.evernote.cli.Option("tags", null, "List tags in databases"));
		subCommands.add(CliCommands.whichDbOption());
		subCommands.add(CliCommands.accountOption());
		registry.addCommand(elements, new ListTagsCommand(subCommands));
	}
	
	private ListTagsCommand(List subCommands) {
		super(subCommands);
	}

	@Override
	public String getDescription() { return "List tags in client or server databases"; }
	
	@Override
	public void execute(PrintStream out, Map args) {
		String dbName = (String) args.get("which-db");
	    // Null is checked first, so a missing which-db falls through to the client database.
	    if (dbName != null && dbName.equals("server")) {
			printServerTags(out, args);
	    } else {
			printClientTags(out, args);
	    }
	}

	private static void printServerTags(PrintStream out, Map args) {
		try {
			com.evernote.client.session.SessionNoteStore ns = CliSession.getNoteStore(out, args);
			// On a null store it returns with nothing more printed here; out is passed to the
			// session helper.
			if (ns == null) {
				return;
			}
			List<com.evernote.edam.type.Tag> l = ns.listTags();
			out.println("Tags:");
			for (com.evernote.edam.type.Tag te : l) {
				out.printf("  %s, GUID: %s\n", te.getName(), te.getGuid());
			}
		} catch (Throwable t) {
			out.println("ERROR: " + t.toString());
		}
	}

	private static void printClientTags(PrintStream out, Map args) {
		com.evernote.client.session.LoginInfo li = LoginResolver.resolveLogin(out, args);
		if (li == null) {
			return;
		}
		Cursor cu = null;
		com.evernote.client.dao2.TagDao daoTg = DaoLocator.getTagDao(out, li);
		if (daoTg == null) {
			return;
		}
		try {
			// readTag needs this database handle for each row, while the cursor comes from the
			// DAO.
			SQLiteDatabase db = CliSession.openDatabase(out, li);
			
			cu = daoTg.queryAll();
			// An empty or null cursor returns early; the finally block still closes a non-null
			// one.
			if (cu == null || !cu.moveToFirst()) {
				return;
			}
			do {
				com.evernote.client.dao2.LocalTag tg = daoTg.readTag(db, cu);
				out.printf("----------------------------------------------------\n");
				out.println(tg);
			} while (cu.moveToNext());
		} catch (Throwable t) {
			out.printf("ERROR! %s\n", t.toString());
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
	}
}

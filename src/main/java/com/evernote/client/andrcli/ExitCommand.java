/*
 * Registers a command under the CliCommands.EXIT name that ends the whole JVM with status 0 when
 * run.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.Command;
import com.evernote.cli.CommandRegistry;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExitCommand extends Command
{

  public static void register(CommandRegistry paramCommandRegistry)
  {
    ArrayList<String> localArrayList = new ArrayList<String>();
    localArrayList.add(CliCommands.EXIT);
    ExitCommand localExitCommand = new ExitCommand();
    paramCommandRegistry.add(localArrayList, localExitCommand);
  }

  @Override
  public final String getDescription()
  {
    return "Exits the CLI session";
  }

  @Override
  public final void execute(PrintStream paramPrintStream, Map paramMap)
  {
    // Ends the process at once; the print stream and argument map are ignored, and nothing after
    // this call runs.
    System.exit(0);
  }

  private ExitCommand()
  {
    super(null);
  }

}

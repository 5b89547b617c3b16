package host;

import com.evernote.cli.CommandRegistry;
import com.evernote.client.andrcli.ExitCommand;
import com.evernote.client.andrcli.LoadAliasesCommand;
import com.evernote.client.andrcli.SaveAliasesCommand;
import com.evernote.client.andrcli.SetAliasCommand;
import com.evernote.client.andrcli.UnsetAliasCommand;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The typed-command console (client/andrcli) under Robolectric: registers every command, then runs
 * each line of standard input as a command, printing to standard output ("exit" ends it).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
  public static CommandRegistry commands() {
    CommandRegistry registry = new CommandRegistry();
    ExitCommand.register(registry);
    LoadAliasesCommand.register(registry);
    SaveAliasesCommand.register(registry);
    SetAliasCommand.register(registry);
    UnsetAliasCommand.register(registry);
    return registry;
  }

  @Test
  public void run() throws Exception {
    CommandRegistry registry = commands();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      System.out.println("> " + line);
      try {
        registry.execute(line, System.out);
      } catch (RuntimeException e) {
        System.out.println("ERROR! " + e);
      }
    }
  }
}

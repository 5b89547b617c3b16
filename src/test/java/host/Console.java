package host;

import com.evernote.cli.CommandRegistry;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;
import com.evernote.ui.LocalAccount;
import com.evernote.client.andrcli.CatNoteCommand;
import com.evernote.client.andrcli.CreateNoteCommand;
import com.evernote.client.andrcli.DeleteContentClassCommand;
import com.evernote.client.andrcli.EditFieldCommand;
import com.evernote.client.andrcli.ExitCommand;
import com.evernote.client.andrcli.ListNoteDirCommand;
import com.evernote.client.andrcli.ListNotesCommand;
import com.evernote.client.andrcli.ListTagsCommand;
import com.evernote.client.andrcli.LoadAliasesCommand;
import com.evernote.client.andrcli.LoadEditNoteCommand;
import com.evernote.client.andrcli.NoteCountsCommand;
import com.evernote.client.andrcli.PrepareNoteCommand;
import com.evernote.client.andrcli.SaveAliasesCommand;
import com.evernote.client.andrcli.SetAliasCommand;
import com.evernote.client.andrcli.UnsetAliasCommand;
import com.evernote.client.andrcli.UpdateNotebookCommand;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The typed-command console (client/andrcli) under Robolectric: opens the client library with a
 * signed-in account, registers every command, then runs each line of standard input as a command,
 * printing to standard output ("exit" ends it).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
  public static CommandRegistry commands() {
    CommandRegistry registry = new CommandRegistry();
    CatNoteCommand.register(registry);
    CreateNoteCommand.register(registry);
    DeleteContentClassCommand.register(registry);
    EditFieldCommand.register(registry);
    ExitCommand.register(registry);
    ListNoteDirCommand.register(registry);
    ListNotesCommand.register(registry);
    ListTagsCommand.register(registry);
    LoadAliasesCommand.register(registry);
    LoadEditNoteCommand.register(registry);
    NoteCountsCommand.register(registry);
    PrepareNoteCommand.register(registry);
    SaveAliasesCommand.register(registry);
    SetAliasCommand.register(registry);
    UnsetAliasCommand.register(registry);
    UpdateNotebookCommand.register(registry);
    return registry;
  }

  /** The state the console expects: an account signed in and synced (default notebook Food, tags lunch, dinner). */
  public static void openAccount() throws Exception {
    AndroidClientDao dao = LocalAccount.open(new String[0], new String[0][]);
    dao.startSync();
    dao.getNotebookDao().syncCreate2(new Notebook().setGuid("nb-food").setName("Food").setUpdateSequenceNum(1)
        .setDefaultNotebook(true));
    dao.getUserDao().syncCreate2(new Tag().setGuid("tag-lunch").setName("lunch").setUpdateSequenceNum(2));
    dao.getUserDao().syncCreate2(new Tag().setGuid("tag-dinner").setName("dinner").setUpdateSequenceNum(3));
    dao.finishSync();
    dao.stop();
  }

  @Test
  public void run() throws Exception {
    openAccount();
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

/*
 * Runs console command lines through the registry from Console.commands() and captures each
 * command's output as a string, to check note editing against a signed-in local account, alias
 * handling and error messages.
 */
package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.cli.CommandRegistry;
import com.evernote.ui.LocalAccount;
import host.Console;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
  private final CommandRegistry registry = Console.commands();

  private String run(String line) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush pushes each println through to the byte buffer before it is read back.
    registry.execute(line, new PrintStream(bytes, true));
    return bytes.toString();
  }

  @Test
  public void notePreparedEditedCreatedAndListedWithItsTags() throws Exception {
    Console.signIn();
    try {
      assertTrue(run("create editnote").endsWith("New note prepared as edit note\n"));
      assertTrue(run("update editnote title to \"Lunch at Luigi's\"").endsWith("Note(title:Lunch at Luigi's)\n"));
      // Tags are reported by their ids in the order given: lunch is 1 and dinner is 2.
      assertEquals("Tags set: [1, 2]\n", run("update editnote tags to lunch,dinner"));
      assertEquals("Tag doesn't exist: brunch\n", run("update editnote tags to brunch"));
      // The new note gets client id 2; the listing below shows an existing note 1.
      assertEquals("Created note with client-ID(2)\n", run("create note"));
      assertTrue(run("update editnote append to \"Pasta & salad\"").startsWith("Append was successful? true\n"));
      // Appended text is stored as note XML, so & comes back escaped as &amp;.
      assertTrue(run("cat content 2").contains("<en-note>Pasta &amp; salad</en-note>"));
      run("alias set ln to \"list notes\"");
      String notes = run("ln");
      assertTrue(notes, notes.contains(" ===> 1) Soup\n") && notes.contains(" ===> 2) Lunch at Luigi's\n"));
      // The last note's tag line puts a comma and space after each id, including the last one.
      assertTrue(notes, notes.endsWith("    Tags: 1, 2, \n\n"));
      String tags = run("list tags");
      // (?s) lets the pattern span newlines; each tag prints as a rule of dashes followed by its
      // fields.
      assertTrue(tags, tags.matches("(?s)-+\nTag\\(guid:[-0-9a-f]+, name:lunch, updateSequenceNum:\\d+\\)\n"
          + "-+\nTag\\(guid:[-0-9a-f]+, name:dinner, updateSequenceNum:\\d+\\)\n"));
    } finally {
      // The local account is closed even when an assertion fails.
      LocalAccount.close();
    }
  }

  @Test
  public void aliasesAreSetSavedUnsetAndLoaded() throws Exception {
    File file = File.createTempFile("aliases", ".txt");
    run("alias set s to \"alias set\"");
    // s expands to alias set, so this sets an alias named x.
    assertEquals("Setting alias(x) to value(y)\n", run("s x to y"));
    run("alias save " + file.getPath());
    run("alias unset s");
    // After the unset, s is no longer a command; loading the saved file brings it back.
    assertTrue(run("s x to y").startsWith("Unknown command(s x to y)"));
    run("alias load " + file.getPath());
    assertEquals("Setting alias(x) to value(y)\n", run("s x to y"));
  }

  @Test
  public void unknownCommandAndMissingArgumentAreReported() {
    assertTrue(run("frobnicate").startsWith("Unknown command(frobnicate)"));
    assertEquals("Missing argument(alias-value) after(to)\n", run("alias set x to"));
    assertEquals("Missing argument(note-id) after(editnote)\n", run("load editnote"));
  }
}

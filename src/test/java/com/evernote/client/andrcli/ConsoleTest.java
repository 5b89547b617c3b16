package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.cli.CommandRegistry;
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
    registry.execute(line, new PrintStream(bytes, true));
    return bytes.toString();
  }

  @Test
  public void aliasesAreSetSavedUnsetAndLoaded() throws Exception {
    File file = File.createTempFile("aliases", ".txt");
    run("alias set s to \"alias set\"");
    assertEquals("Setting alias(x) to value(y)\n", run("s x to y"));
    run("alias save " + file.getPath());
    run("alias unset s");
    assertTrue(run("s x to y").startsWith("Unknown command(s x to y)"));
    run("alias load " + file.getPath());
    assertEquals("Setting alias(x) to value(y)\n", run("s x to y"));
  }

  @Test
  public void unknownCommandAndMissingArgumentAreReported() {
    assertTrue(run("frobnicate").startsWith("Unknown command(frobnicate)"));
    assertEquals("Missing argument(alias-value) after(to)\n", run("alias set x to"));
  }
}

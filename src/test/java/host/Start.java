/*
 * Drives the whole app under Robolectric as an interactive session. Its own list of activity
 * controllers stands in for the back stack: the last entry is the screen on top, and commands and
 * print act on it. After each command, settle runs the looper and background work, turns started
 * activities into new entries, runs started services, and removes finishing activities while
 * giving their results to the one below. When the app kills its process, the Kill shadow throws
 * Killed, which unwinds back to run, and run starts the launcher again. The typed and typing
 * fields carry a just-typed field from command to print.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The program's start under Robolectric (the host's part only): starts the application and the
 * manifest's launcher (or the activity named by -Dactivity=class) and the services it starts, prints the screen, then reads
 * commands from standard input (README "Start" lists them). The screen is a tall phone, so long lists and Settings lay out
 * whole. When the app kills its process (its restart after sign-out), the launcher starts again, as the app's alarm would.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.evernote.food.Food.class, qualifiers = "h3000dp", shadows = {Start.Kill.class, Start.Dialogs.class, CameraStandIn.class, GeocoderStandIn.class, WebViewStandIn.class})
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Start {
  /** Thrown where the app kills its own process; it unwinds the app's code up to the driver. */
  static class Killed extends Error {
  }

  // killProcess throws instead of returning, so the app's code after its kill never runs. Killed
  // is an Error, so the app's catch (Exception) blocks cannot swallow it.
  @Implements(android.os.Process.class)
  public static class Kill extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
      throw new Killed();
    }
  }

  /** As on a device, removeDialog also dismisses the dialog (Robolectric's only forgets it, leaving it shown). */
  @Implements(Activity.class)
  public static class Dialogs extends org.robolectric.shadows.ShadowActivity {
    @Implementation
    protected void removeDialog(int id) {
      // The dialog is dismissed before super.removeDialog, because once the id is forgotten
      // getDialogById no longer finds the dialog.
      if (getDialogById(id) != null) getDialogById(id).dismiss();
      super.removeDialog(id);
    }
  }

  // One activity on the stack. A requestCode of -1 means it was not started for a result. A value
  // of 0 or more makes settle deliver its result to the entry below when it finishes.
  static class Entry {
    ActivityController<? extends Activity> controller;
    int requestCode = -1;
  }

  final List<Entry> stack = new ArrayList<>();
  // How many toasts have been printed so far, so print shows each toast only once.
  int toasts;
  Application app;
  Intent launch;
  // The last field filled by a type command. typing is true only while the current line is a type
  // command, so print opens autocomplete offers only right after typing.
  View typed;
  boolean typing;

  @org.junit.BeforeClass
  public static void servers() throws Exception {
    Device.servers(); // before the application starts: its start-up reaches them
  }

  @Test
  public void run() throws Exception {
    // The stand-in note service (HTTPS on 127.0.0.1); the app's service host setting points at it.
    standin.noteservice.NoteService notes = standin.noteservice.NoteService.start(Integer.getInteger("noteservice.port", 18080));
    // Set before the application reads its settings, so the app's calls go to these local servers.
    System.setProperty("service_host", notes.getBaseUrl());
    System.setProperty("bitly_url", standin.bitly.BitlyServer.start(Integer.getInteger("bitly.port", 18083)).getBaseUrl());
    app = RuntimeEnvironment.getApplication();
    Device.setUp(app);
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    String name = System.getProperty("activity");
    // With -Dactivity=<class> that class is started; otherwise the manifest's launcher intent is
    // used.
    launch = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent().setClassName(app, name);
    push(launch, -1);
    settle();
    print();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The stack is checked before readLine, so once the last screen has closed the loop ends
    // without waiting for more input.
    for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) { // the run ends when the last screen closed
      line = line.trim();
      if (line.isEmpty()) continue;
      System.out.println("> " + line);
      if (line.equals("exit")) break;
      try {
        command(line);
        settle();
      } catch (Killed k) {
        restart();
      } catch (Throwable t) {
        System.out.println("error: " + t);
        // settle runs even after a failed command, so work the command started before it failed
        // still gets processed and shown.
        settle();
      }
      print();
    }
    System.out.flush();
    System.exit(0); // the app's background threads (sync, note service) would keep the host alive
  }

  /** The app killed its process: its activities are gone and the launcher starts anew (the app's restart alarm). */
  void restart() throws Exception {
    System.out.println("(app process killed; starting again)");
    // Each teardown has its own try, so one activity failing to stop does not keep the others
    // alive.
    for (Entry e : stack) {
      try {
        e.controller.pause().stop().destroy();
      } catch (Throwable ignored) {
      }
    }
    stack.clear();
    // Restarts with the first launch intent, so a -Dactivity choice applies again.
    push(launch, -1);
    settle();
  }

  void push(Intent intent, int requestCode) throws Exception {
    // The covered activity is paused and stopped, as on a device. settle resumes it when the entry
    // above it finishes.
    if (!stack.isEmpty()) top().controller.pause().stop();
    // Only intents with an explicit component reach this point; settle drops the others.
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Entry e = new Entry();
    // setup takes the activity through create, start, post-create, resume and visible.
    e.controller = Robolectric.buildActivity(cls, intent).setup();
    e.requestCode = requestCode;
    stack.add(e);
  }

  Entry top() {
    return stack.get(stack.size() - 1);
  }

  /** Runs the main looper and background work until quiet, starts what was started, drops what finished. */
  void settle() throws Exception {
    // There are up to 20 rounds. Each round makes 40 idle passes, each with a 10 ms real sleep,
    // then advances the looper 500 ms.
    for (int round = 0; round < 20; round++) {
      for (int i = 0; i < 40; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives background threads wall-clock time to finish and post their results
        // to the main looper.
        Thread.sleep(10);
      }
      // idleFor advances the looper clock, so delayed posts that fall due within 500 ms run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      boolean changed = false;
      for (Intent next; (next = shadowOf(app).peekNextStartedActivity()) != null; changed = true) {
        // An activity started for a result is also queued on the top activity's shadow. When that
        // queue's head is this same Intent object (checked with ==), its request code goes with
        // the push and the entry is taken off that queue.
        IntentForResult r = stack.isEmpty() ? null : shadowOf(top().controller.get()).peekNextStartedActivityForResult();
        if (r != null && r.intent == next) shadowOf(top().controller.get()).getNextStartedActivityForResult();
        // Removed from the application's queue only if it is still at the head, so the intent is
        // never taken twice.
        if (shadowOf(app).peekNextStartedActivity() == next) shadowOf(app).getNextStartedActivity();
        // Implicit intents and intents for other packages are printed and dropped. continue still
        // runs the loop's update, so changed still becomes true.
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
          System.out.println("(intent for another app: " + next + ")");
          continue;
        }
        push(next, r != null && r.intent == next ? r.requestCode : -1);
      }
      // Each started service is taken off the queue and run once.
      for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) run(service);
      // The walk goes from the top down, so removing index i does not shift entries that have not
      // been visited yet.
      for (int i = stack.size() - 1; i >= 0; i--) {
        Entry e = stack.get(i);
        Activity a = e.controller.get();
        if (!a.isFinishing()) continue;
        stack.remove(i);
        changed = true;
        // After the removal, i == size means the removed entry was on top. Only then does the
        // entry below come into view and receive the result and a restart; a finishing entry lower
        // down is simply destroyed.
        if (i == stack.size() && !stack.isEmpty()) {
          Entry parent = top();
          // The result is delivered before restart and resume, matching the device's order of
          // onActivityResult before onResume.
          if (e.requestCode >= 0) {
            shadowOf(parent.controller.get()).callOnActivityResult(e.requestCode,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
          }
          parent.controller.restart().resume();
        }
        e.controller.pause().stop().destroy();
      }
      // The 20-round limit means settle returns after about 10 s of looper time even while things
      // keep changing.
      if (!changed && round >= 4) return; // at least 2.5 s of app time pass (a splash closes after 2 s)
    }
  }

  /** A started service: an IntentService handles the intent here (its worker thread), others get onStartCommand. */
  void run(Intent intent) {
    System.out.println("(service " + (intent.getComponent() == null ? intent : intent.getComponent().getShortClassName() + " " + intent.getAction()) + ")");
    // An implicit service intent is only printed, because no class can be loaded for it.
    if (intent.getComponent() == null) return;
    try {
      Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
      if (service.get() instanceof IntentService) {
        // onHandleIntent is protected, so it is reached through reflection and called directly
        // with the intent.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service.get(), intent);
      } else {
        // Calls onStartCommand with flags 0 and start id 1.
        service.startCommand(0, 1);
      }
    } catch (Throwable t) {
      // Reflection wraps the service's own exception in InvocationTargetException, so its cause is
      // printed when there is one.
      System.out.println("service error: " + (t.getCause() != null ? t.getCause() : t));
    }
  }

  void command(String line) {
    // Set before Device.command returns, so every line, including device commands, updates the
    // flag that print reads.
    typing = line.startsWith("type ");
    // Device commands come first: "tap <title>" hits a notification with that title, and otherwise
    // falls through to a view.
    if (Device.command(line)) return;
    // At most three fields, so "type title Hot soup" gives w[2] = "Hot soup".
    String[] w = line.split("\\s+", 3);
    Activity a = top().controller.get();
    switch (w[0]) {
      case "account": { // account <username> <email> <password>: makes an account on the stand-in note service
        // Split on every space, since the username, email and password contain none.
        String[] f = line.split("\\s+");
        System.out.println("account id " + standin.noteservice.NoteService.get().createAccount(f[1], f[2], f[3]));
        break;
      }
      case "tap": {
        View v = find(line.substring(4).trim());
        if (v == null) throw new IllegalArgumentException("no view " + line.substring(4).trim());
        View item = v;
        while (!item.isClickable() && item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        if (item.isClickable()) {
          item.performClick();
        } else if (item.getParent() instanceof AdapterView) {
          AdapterView<?> list = (AdapterView<?>) item.getParent();
          // The list supplies the row's position and id, so its item click listener receives them
          // as it would from a real tap.
          int pos = list.getPositionForView(item);
          list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
        } else {
          v.performClick();
        }
        break;
      }
      case "longtap": { // longtap <id or text>: long press (a list row opens its context menu)
        View v = find(line.substring(8).trim());
        if (v == null) throw new IllegalArgumentException("no view " + line.substring(8).trim());
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        if (item.getParent() instanceof AdapterView) item.showContextMenu();
        else v.performLongClick();
        break;
      }
      case "type": {
        // A view that is missing or is not an EditText fails here, and run prints the failure as
        // an error.
        View v = typed = find(w[1]);
        v.requestFocus(); // a tap first: an autocomplete field then drops down its offers
        ((EditText) v).setText(w.length > 2 ? w[2] : "");
        break;
      }
      case "menu": {
        Menu menu = menu(a);
        String title = line.substring(5).trim();
        for (int i = 0; i < menu.size(); i++) {
          MenuItem item = menu.getItem(i);
          if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
            // performIdentifierAction works by id, so it is used only when the id finds this very
            // item. When another item with the same id comes first, the activity's selection
            // callbacks receive the item directly.
            if (menu.findItem(item.getItemId()) == item) menu.performIdentifierAction(item.getItemId(), 0); // as a tap: also opens its action view
            else if (!a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)) a.onOptionsItemSelected(item);
            return;
          }
        }
        throw new IllegalArgumentException("no menu item " + title);
      }
      case "enter": { // enter <id>: the keyboard's action key on a text field
        TextView v = (TextView) find(w[1]);
        // The action bits of the IME options are kept. A field with actionSearch sends
        // IME_ACTION_SEARCH; an unspecified action becomes DONE.
        int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        break;
      }
      case "set": { // set <yyyy-mm-dd> or set <hh:mm>: the open date or time picker
        String[] f = w[1].split("[-:]");
        // DatePickerDialog months count from 0, so the month is reduced by 1.
        if (dialog() instanceof DatePickerDialog) ((DatePickerDialog) dialog()).updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        else ((TimePickerDialog) dialog()).updateTime(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        break;
      }
      case "send": { // send <action> <mime type> <text>: another app's intent, to the app's activity that takes it
        // w[2] is split once into the type and the text. For example, "send
        // android.intent.action.SEND text/plain hot soup" gives the type text/plain and the text
        // "hot soup".
        Intent send = new Intent(w[1]).setType(w[2].split("\\s+", 2)[0]).putExtra(Intent.EXTRA_TEXT, w[2].split("\\s+", 2)[1]);
        // resolveActivity finds which of the app's activities takes the intent. When none does,
        // the null result fails and is printed as an error.
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        // The explicit component keeps the intent through settle's filter. NEW_TASK is needed
        // because the start comes from the application context, not an activity.
        app.startActivity(send.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        break;
      }
      case "broadcast": { // broadcast <action> [name=value ...]: a broadcast with extras (a whole number as an int), to the manifest's receivers
        Intent broadcast = new Intent(w[1]);
        for (String extra : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
          String[] f = extra.split("=", 2);
          // Whole numbers become int extras: "count=3" gives the int 3, and "name=soup" gives a
          // string. A whole number outside the int range throws NumberFormatException.
          if (f[1].matches("-?\\d+")) broadcast.putExtra(f[0], Integer.parseInt(f[1]));
          else broadcast.putExtra(f[0], f[1]);
        }
        app.sendBroadcast(broadcast);
        break;
      }
      case "start": // start <activity class>: starts an activity in the running app, as the device's shell can
        app.startActivity(new Intent().setClassName(app, w[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        break;
      case "back": {
        Dialog d = dialog();
        // cancel, not dismiss, so the dialog's cancel listener runs as it does on the back key.
        if (d != null) d.cancel();
        else { // the back key, down and up, as the device sends it (the activity's onKeyDown, then onBackPressed)
          a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
          a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        break;
      }
      // Does nothing; the loop prints the screen after every command anyway.
      case "screen":
        break;
      default:
        throw new IllegalArgumentException("commands: account <user> <email> <password>, tap <id or text>, longtap <id or text>, type <id> <text>, menu <item title>, enter <id>, set <date or time>, send <action> <type> <text>, broadcast <action> [name=value ...], start <activity class>, back, screen, exit");
    }
  }

  /** The activity's own options menu, as the window makes it for the menu key (created once, prepared when invalidated). */
  Menu menu(Activity a) {
    // getPanelState(FEATURE_OPTIONS_PANEL, true) creates the panel when it does not exist, and
    // preparePanel fills its menu. Both are window methods reached by reflection.
    Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
        ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
    ReflectionHelpers.callInstanceMethod(a.getWindow(), "preparePanel",
        ClassParameter.from(panel.getClass(), panel), ClassParameter.from(KeyEvent.class, null));
    return ReflectionHelpers.getField(panel, "menu");
  }

  /** Shown popups (the overflow menu, popup menus, autocomplete dropdowns, spinners): windows laid over the screen. */
  List<View> popups() {
    List<View> popups = new ArrayList<>();
    for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
      View root = WindowManagerGlobal.getInstance().getRootView(name);
      int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
      // A context menu's dialog also has a sub-window type, so it is excluded here and shown as
      // the dialog instead.
      boolean dialog = dialog() != null && dialog().getWindow().getDecorView() == root; // a context menu's dialog is a sub-window too
      // Only shown roots with a sub-window type count, which covers windows attached to another
      // window.
      if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && root.isShown() && !dialog) popups.add(root);
    }
    return popups;
  }

  Dialog dialog() {
    // Only the most recent dialog is seen, and only while it is showing; a dialog behind it is
    // invisible to commands.
    Dialog d = ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() ? d : null;
  }

  /** A view by id name or text (popups first, then an open dialog, then the screen), or a nameless one as printed: name/index... */
  View find(String key) {
    String[] path = key.split("/");
    View v = null;
    // The first popup with a match wins, because later popups are searched only while v is still
    // null.
    for (View popup : popups()) if (v == null) v = find(popup, path[0]);
    Dialog d = dialog();
    if (v == null && d != null) v = find(d.getWindow().getDecorView(), path[0]);
    if (v == null) v = find(top().controller.get().getWindow().getDecorView(), path[0]);
    // Segments after the first are child indexes: "list/2/0" finds the view named list, then its
    // third child, then that child's first child. An index past the end gives null and ends the
    // walk.
    for (int i = 1; i < path.length && v != null; i++) v = ((ViewGroup) v).getChildAt(Integer.parseInt(path[i]));
    return v;
  }

  View find(View v, String key) {
    // Hidden subtrees are skipped, as in dump, so only views that print can be found.
    if (v.getVisibility() != View.VISIBLE) return null;
    // Matches by id name or exact text, searching depth first in child order, so the earliest
    // match wins.
    if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) return v;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = find(g.getChildAt(i), key);
        if (f != null) return f;
      }
    }
    return null;
  }

  String idName(View v) {
    try {
      // getResourceEntryName throws for ids that are not in the resources, and such a view counts
      // as having no name.
      return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
    } catch (Exception e) {
      return null;
    }
  }

  void print() {
    if (stack.isEmpty()) {
      System.out.println("== (no activity left)");
      // Even with no activity left, a toast shown at the end is still printed.
      toast();
      return;
    }
    Activity a = top().controller.get();
    System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
    dump(a.getWindow().getDecorView(), "  ", null);
    StringBuilder items = new StringBuilder();
    try {
      Menu menu = menu(a);
      for (int i = 0; i < menu.size(); i++) {
        // Only visible items are listed, joined with " | ". Any failure to build the menu is
        // ignored, so the rest of the screen still prints.
        if (menu.getItem(i).isVisible()) items.append(items.length() == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
      }
    } catch (Throwable ignored) {
    }
    if (items.length() > 0) System.out.println("menu: " + items);
    Device.print(); // the notification shade
    toast();
    // Robolectric's windows never count as visible and focused, so the autocomplete field just typed into drops down its
    // offers here; a dialog over it takes the window's focus, which closes them.
    if (typed instanceof AutoCompleteTextView && typed.hasFocus()) {
      AutoCompleteTextView field = (AutoCompleteTextView) typed;
      // A dialog over the field takes the focus on a device, so the dropdown is closed here.
      if (dialog() != null && field.getRootView() != dialog().getWindow().getDecorView()) field.dismissDropDown();
      else if (typing && field.enoughToFilter() && field.getAdapter() != null && field.getAdapter().getCount() > 0 && !field.isPopupShowing()) {
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out its rows
      }
    }
    Dialog d = dialog();
    if (d != null) {
      System.out.println("dialog:");
      dump(d.getWindow().getDecorView(), "  ", null);
    }
    for (View popup : popups()) {
      System.out.println("popup:");
      dump(popup, "  ", null);
    }
  }

  void toast() {
    // Comparing with the last printed count prints each step's toast once. Only the latest text is
    // available, so when two toasts appear in one step only the second prints.
    if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    toasts = ShadowToast.shownToastCount();
  }

  /** Prints views with an id or text; a clickable one with neither (or a list row) by its path: nearest named ancestor/index... */
  void dump(View v, String indent, String path) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = idName(v);
    String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : WebViewStandIn.text(v);
    // An empty field shows its hint in parentheses, for example "(Title)".
    if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
    String checked = v instanceof Checkable ? ((Checkable) v).isChecked() ? " (checked)" : " (not checked)" : "";
    if (id != null || !text.isEmpty()) {
      System.out.println(indent + (id == null ? "-" : id) + " " + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"") + checked);
    } else if (path != null && (v.isClickable() || v.isLongClickable() || v instanceof Checkable || v.getParent() instanceof AdapterView)) {
      System.out.println(indent + path + " " + v.getClass().getSimpleName() + checked);
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // A named view starts the path over from its own id. Views with no named ancestor have a
      // null path and are never printed by path.
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent, id != null ? id + "/" + i : path == null ? null : path + "/" + i);
    }
  }
}

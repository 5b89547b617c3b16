/*
 * Base activity that hosts one BaseFoodFragment, supplied by the subclass through createFragment,
 * and passes dialogs, menus, key presses, search and fragment-driven navigation to it. On a fresh
 * start it adds the fragment under the tag FOOD_FRAGMENT. After recreation it looks up that tag
 * instead, reusing the fragment the FragmentManager restored rather than adding another.
 * lifecycleState is 0 when stopped, 1 when started or paused and 2 when resumed. A dialog ID is
 * answered by the fragment only when PageHelper.isItemOnPage accepts it; otherwise ErrorReporter
 * gets an exception and null is returned.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.evernote.client.util.ErrorReporter;
import com.evernote.food.R;
import com.evernote.ui.food.PageHelper;
import com.evernote.ui.food.StorageHelper;

public abstract class FoodFragmentActivity extends BetterFragmentActivity
{
  private static final b_2 LOG = a.b.c.a(FoodFragmentActivity.class);

  public int lifecycleState = 0;
  protected BaseFoodFragment fragment = null;
  protected Bundle savedState = null;

  public abstract BaseFoodFragment createFragment();

  protected int getLayoutId() {
    return R.layout.fragment_shell;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The helper is passed true only on a fresh start; when it returns false, onCreate stops
    // before setContentView, leaving fragment and savedState null.
    if (!StorageHelper.ensureStorageMounted(this, savedInstanceState == null)) {
      return;
    }

    setContentView(getLayoutId());

    this.savedState = savedInstanceState;
    if (savedInstanceState == null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      this.fragment = createFragment();
      // createFragment may return null; then nothing is added and every forwarding step below is
      // skipped.
      if (this.fragment != null) {
        ft.add(R.id.fragment_container, this.fragment, "FOOD_FRAGMENT");
        ft.commit();
      }
    } else {
      FragmentManager fm = getSupportFragmentManager();
      // Null when no fragment with the tag was restored.
      this.fragment = ((BaseFoodFragment)fm.findFragmentByTag("FOOD_FRAGMENT"));
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // -1 is MATCH_PARENT, so the window fills the screen in both directions.
    getWindow().setLayout(-1, -1);
    this.lifecycleState = 1;
  }

  @Override
  protected void onResume()
  {
    LOG.b("onResume()" + getClass().getSimpleName());
    super.onResume();
    this.lifecycleState = 2;
  }

  @Override
  protected final Dialog buildDialog(int id)
  {
    LOG.a("buildDialog id=" + id);
    if ((this.fragment != null) && (PageHelper.isItemOnPage(id, this.fragment))) {
      Dialog dialog = this.fragment.createDialog(id);
      if (dialog != null) {
        return dialog;
      }
    }
    ErrorReporter.report(new Exception("Dialog with id=" + id + " not defined"));
    return null;
  }

  @Override
  protected void onPause()
  {
    LOG.a("onPause()" + getClass().getSimpleName());
    super.onPause();
    this.lifecycleState = 1;
  }

  @Override
  protected void onStop()
  {
    LOG.a("onStop()::" + getClass().getSimpleName());
    super.onStop();
    this.lifecycleState = 0;
  }

  @Override
  protected void onDestroy()
  {
    LOG.b("onDestroy()::" + getClass().getSimpleName());
    // destroyed is set before the dialogs are dismissed and before the superclass is told.
    this.destroyed = true;
    dismissAllDialogs();
    super.onDestroy();
  }

  private void notifySearchRequested() {
    if (this.fragment != null) {
      // The static handler is called only when a fragment exists; the fragment instance itself is
      // not passed.
      BaseFoodFragment.handleSearchRequested();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    if (this.fragment != null) {
      this.fragment.onCreateOptionsMenu(menu, getMenuInflater());
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.fragment != null) {
      this.fragment.onPrepareOptionsMenu(menu);
    }

    super.onPrepareOptionsMenu(menu);
    // Returns true whatever the superclass answers, so the menu is shown.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;

    // The fragment gets the first chance, and the superclass runs only when the fragment did not
    // handle the item.
    if (this.fragment != null) {
      result = this.fragment.onOptionsItemSelected(item);
    }

    if (!result) {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    LOG.a("onKeyDown()");
    if (this.fragment != null) {
      BaseFoodFragment.handleKeyDown();
    }

    return super.onKeyDown(keyCode, event);
  }

  public final void handleFragmentAction(Fragment fragment, Intent intent) {
    handleFragmentAction(fragment, intent, -1);
  }

  /**
   * An intent whose action is ACTION_FRAGMENT_FINISHED copies the fragment's result code and
   * intent into setResult, then finishes. Any other intent starts an activity for the fragment
   * with requestCode, and the -1 passed by the two-argument form means no result is expected.
   * Exceptions, including the one from a null intent, are caught and passed to LOG.c.
   */
  public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode)
  {
    try {
      if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
        if (this.fragment != null) {
          setResult(this.fragment.getResultCode(), this.fragment.getResultIntent());
        }
        finish();
      } else {
        startActivityFromFragment(fragment, intent, requestCode);
      }
    } catch (Exception ex) {
      LOG.c("handleFragmentAction error", ex);
    }
  }

  @Override
  public boolean onSearchRequested()
  {
    notifySearchRequested();
    // Returns false to report that no search was launched, after the fragment side has been
    // notified.
    return false;
  }
}

/*
 * Base fragment for screens hosted by a FoodFragmentActivity. It caches the host activity, tracks
 * a coarse lifecycle state, and holds a result code and intent that callers can read back.
 * Subclasses must supply getFragmentType and may override the default hooks, which return false or
 * null or do nothing. The destroyed flag is cleared when a view is created and set in onDestroy,
 * so later callbacks can tell that the fragment is gone.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFoodFragment extends Fragment
{
  private static final b_2 log = a.b.c.a(BaseFoodFragment.class);
  public FoodFragmentActivity hostActivity = null;
  /**
   * 0 after onStop, 1 after onStart or onPause, and 2 while resumed.
   */
  protected int lifecycleState = 0;
  protected Menu optionsMenu = null;
  protected boolean keepAlive = false;
  protected int resultCode = 0;
  protected Intent resultIntent = null;
  protected boolean destroyed = false;

  protected static void initState()
  {
  }

  public static boolean isFinishOnBack()
  {
    return false;
  }

  public static void handleSearchRequested()
  {
  }

  public static boolean handleKeyDown()
  {
    return false;
  }

  public boolean handleIntent(Intent paramIntent)
  {
    return false;
  }

  protected Dialog createDialog(int paramInt)
  {
    return null;
  }

  public final void finishHost()
  {
    // Throws NullPointerException if called before onCreate has set hostActivity.
    this.hostActivity.finish();
  }

  public final int getResultCode()
  {
    return this.resultCode;
  }

  public final Intent getResultIntent()
  {
    return this.resultIntent;
  }

  public abstract int getFragmentType();

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The cast throws ClassCastException if the fragment is attached to any other activity type.
    this.hostActivity = ((FoodFragmentActivity)getActivity());
  }

  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // Assigned again once the activity is created, so the field also matches the attached activity
    // at this point.
    this.hostActivity = ((FoodFragmentActivity)getActivity());
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.destroyed = false;
    // Returns no view of its own; subclasses call super to reset the flag and then inflate their
    // own layout.
    return null;
  }

  public void onDestroy()
  {
    log.b("onDestroy()" + getClass().getSimpleName());
    this.destroyed = true;
    super.onDestroy();
  }

  public void onPause()
  {
    super.onPause();
    this.lifecycleState = 1;
  }

  public void onResume()
  {
    super.onResume();
    this.lifecycleState = 2;
  }

  public void onStart()
  {
    super.onStart();
    this.lifecycleState = 1;
  }

  public void onStop()
  {
    super.onStop();
    this.lifecycleState = 0;
  }
}

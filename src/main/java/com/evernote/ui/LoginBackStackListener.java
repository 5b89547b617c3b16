/*
 * After each back-stack change, this stores the fragment now in the container in
 * LoginActivity.fragment and logs its tag. When no fragment is left, it moves the task to the
 * back, sets RESULT_CANCELED and finishes the activity, so the caller receives a cancelled result.
 */
package com.evernote.ui;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.evernote.food.R;

final class LoginBackStackListener
  implements FragmentManager.OnBackStackChangedListener
{
  final LoginActivity activity;

  LoginBackStackListener(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  public final void onBackStackChanged()
  {
    FragmentManager localFragmentManager = this.activity.getSupportFragmentManager();
    this.activity.fragment = ((BaseLoginFragment)localFragmentManager.findFragmentById(R.id.container));
    String str;
    if (this.activity.fragment == null)
      str = "null";
    else
      str = this.activity.fragment.getTag();
    Log.d("LoginActivity", "got a fragment: " + str);
    // An empty back stack closes the activity
    if (this.activity.fragment == null)
    {
      this.activity.moveTaskToBack(true);
      this.activity.setResult(Activity.RESULT_CANCELED);
      this.activity.finish();
    }
  }
}

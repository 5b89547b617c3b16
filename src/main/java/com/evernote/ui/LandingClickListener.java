/*
 * Routes clicks on the landing page's retry, register and login buttons, and does nothing while
 * the fragment has no activity. Retry hides the lower layout, shows the spinner and restarts the
 * activity's login task. Register and login first pass checkNetwork, which shows a network dialog
 * and returns false when offline; they then fetch registration URLs or navigate to the login
 * screen.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class LandingClickListener
  implements View.OnClickListener
{
  final LandingFragment fragment;

  LandingClickListener(LandingFragment paramLandingFragment)
  {
    this.fragment = paramLandingFragment;
  }

  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    if (this.fragment.activity != null)
    {
      switch (i)
      {
      case R.id.retry_button:
        if (this.fragment.activity != null)
        {
          // The layout is hidden while the login task runs again.
          this.fragment.lowerLayout.setVisibility(View.INVISIBLE);
          this.fragment.showProgress();
          this.fragment.activity.startLoginTask();
        }
        break;
      case R.id.register_button:
        if (this.fragment.checkNetwork())
          this.fragment.fetchRegistrationUrls();
        break;
      case R.id.login_button:
        if (this.fragment.checkNetwork())
          this.fragment.activity.navigateTo(LoginActivity.loginTag);
        break;
      default:
        break;
      }
    }
  }
}

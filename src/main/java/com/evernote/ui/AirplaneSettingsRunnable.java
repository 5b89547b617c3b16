/*
 * Opens the system airplane-mode settings screen; LandingFragment.createDialog passes it as the
 * extra-button action of its three-button network dialog.
 */
package com.evernote.ui;

import android.content.Intent;

final class AirplaneSettingsRunnable
  implements Runnable
{
  final LandingFragment fragment;

  AirplaneSettingsRunnable(LandingFragment paramLandingFragment)
  {
    this.fragment = paramLandingFragment;
  }

  public final void run()
  {
    this.fragment.startActivity(new Intent("android.settings.AIRPLANE_MODE_SETTINGS"));
  }
}

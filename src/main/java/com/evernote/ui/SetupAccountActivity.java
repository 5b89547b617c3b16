/*
 * Gives the window a tiled paper background, sets up the action bar and its title from
 * SessionInfo, then builds an AccountSetupFragment configured from the launching intent and
 * returns it as the hosted fragment.
 */
package com.evernote.ui;

import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;

import com.evernote.client.account.state.SessionInfo;
import com.evernote.food.FoodActivity;
import com.evernote.food.R;

public class SetupAccountActivity extends FoodSherlockFragmentActivity
{

    @Override
    public final ActionBarHelper createFragment()
    {
        Window window = getWindow();
        // When getWindow gives null, only the background step is skipped; action bar, title and
        // fragment setup still run.
        if (window != null) {
            window.setFormat(PixelFormat.RGBA_8888);
            final BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.paperbg);
            // Repeat tiling on both axes makes the small bitmap fill the window instead of being
            // drawn once.
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            window.setBackgroundDrawable(drawable);
        }

        FoodActivity.setupActionBar(this, getSupportActionBar());
        setTitle(SessionInfo.getTitle());
        AccountSetupFragment asf = new AccountSetupFragment();
        asf.applyIntent(getIntent());
        return asf;
    }
}

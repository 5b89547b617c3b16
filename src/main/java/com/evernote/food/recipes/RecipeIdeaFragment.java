/*
 * Shows the idea's URL in a WebView with JavaScript on and sets the activity title from the
 * intent; with no URL the activity finishes at once. The clip menu item starts ClipDetailsActivity
 * with request code 1. When that returns result 5 or 2, this fragment passes the same code and
 * data on as its own result and finishes. onDestroy destroys the WebView.
 */
package com.evernote.food.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.food.R;
import com.evernote.ui.ActionBarHelper;

/**
 * A recipe idea's page (ExtraUrl, ExtraTitle); its clip action opens the clip details screen with
 * the idea's extras (provider, provider icon, source image), and ends with its result.
 */
public class RecipeIdeaFragment extends ActionBarHelper {

    /**
     * Null before onCreateView, when no URL was given, and after onDestroy.
     */
    WebView webView;

    @Override
    public int getFragmentType() {
        return 22;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both a null fragmentIntent and a missing ExtraUrl close the activity and return no view.
        String url = fragmentIntent == null ? null : fragmentIntent.getStringExtra("ExtraUrl");
        if (url == null) {
            finishActivity();
            return null;
        }
        webView = new WebView(getActivity());
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        String title = fragmentIntent.getStringExtra("ExtraTitle");
        if (title != null)
            getActivity().setTitle(title);
        return webView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recipe_idea, menu);
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clip_recipe) {
            Intent clip = new Intent(getActivity(), ClipDetailsActivity.class);
            // Every extra is copied, so ClipDetailsActivity gets ExtraUrl, ExtraTitle and any
            // provider and image extras.
            clip.putExtras(fragmentIntent.getExtras());
            startActivityForResult(clip, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this page showing.
        if (resultCode == 5 || resultCode == 2) {
            setActivityResult(resultCode, data);
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Nulling the field after destroy makes a second pass skip the call.
            webView.destroy();
            webView = null;
        }
    }
}

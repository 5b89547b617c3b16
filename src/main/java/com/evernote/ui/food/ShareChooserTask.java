/*
 * Builds the share chooser off the UI thread. It asks the owner's package manager for activities
 * that accept the owner's share intent, drops this app's own package when requested, sorts the
 * rest by display label, and wraps them in an adapter. Back on the UI thread, and unless it was
 * cancelled, it dismisses the progress dialog, stores the adapter on the owner and shows a dialog
 * whose clicks and cancel go to the owner. owner must be set before the task runs.
 */
package com.evernote.ui.food;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.evernote.food.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ShareChooserTask extends AsyncTask<Void, Void, ShareChooserAdapter>
{
    NoteSharer owner;

    private ShareChooserAdapter buildAdapter()
    {
        List<ResolveInfo> list = owner.packageManager.queryIntentActivities(owner.shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        final String thisPkg = owner.context.getPackageName();

        Iterator<ResolveInfo> iter = list.iterator();

        if (owner.excludeOwnPackage)
        {
            while (iter.hasNext())
            {
                ResolveInfo info = iter.next();
                // Entries without activity info fall back to the service's package name.
                if (thisPkg.equals(info.activityInfo == null ? info.serviceInfo.packageName
                                           : info.activityInfo.packageName))
                    iter.remove();
            }
        }

        Collections.sort(list, new ResolveInfo.DisplayNameComparator(owner.packageManager));

        // Copied into an ArrayList because the adapter constructor takes one.
        ArrayList<ResolveInfo> infos = new ArrayList<ResolveInfo>(list.size());

        for (ResolveInfo info : list)
        {
            infos.add(info);
        }

        return new ShareChooserAdapter(owner, owner.activity, infos);
    }

    @Override
    protected ShareChooserAdapter doInBackground(Void... params)
    {
        return buildAdapter();
    }

    @Override
    protected void onPostExecute(ShareChooserAdapter result)
    {
        showChooser(result);
    }

    @Override
    protected void onPreExecute()
    {
    }

    private void showChooser(ShareChooserAdapter adapter)
    {
        if (!isCancelled())
        {
            owner.dismissProgress();

            if (adapter != null)
            {
                owner.adapter = adapter;
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.context).setTitle(R.string.share_with).setAdapter(adapter,
                                          owner).setOnCancelListener(owner);

                builder.show();
            }
            else
            {
                // A null adapter shows the failure toast instead of a chooser.
                owner.showShareFailure();
            }
        }
    }
}

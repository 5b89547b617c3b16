/*
 * Adapter that lists the apps able to take a share, each row showing the app's icon and label from
 * the owner's package manager. It inflates its own row layout, so the resource id passed to the
 * parent is 0. Rows are recycled: a new row stores a view holder in its tag, and a reused row
 * takes the holder back from that tag before it is rebound.
 */
package com.evernote.ui.food;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.R;

import java.util.ArrayList;

final class ShareChooserAdapter extends ArrayAdapter<ResolveInfo>
{
    LayoutInflater inflater;

    final NoteSharer owner;

    public ShareChooserAdapter(final NoteSharer owner, 
            final Activity activity, ArrayList<ResolveInfo> infos)
    {
        super(activity, 0, infos);
        this.owner = owner;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public final View getView(final int pos, View view, final ViewGroup parent)
    {
        final ResolveInfo info = getItem(pos);

        ShareChooserViewHolder holder;

        if (view == null)
        {
            view = inflater.inflate(R.layout.share_chooser_item, parent, false);
            holder = new ShareChooserViewHolder(this, 
                    (ImageView) view.findViewById(R.id.app_icon),
                    (TextView) view.findViewById(R.id.app_name));
            view.setTag(holder);
        }
        else
        {
            holder = (ShareChooserViewHolder) view.getTag();
        }

        holder.icon.setImageDrawable(info.loadIcon(this.owner.packageManager));
        holder.label.setText(info.loadLabel(this.owner.packageManager));

        return view;
    }
}

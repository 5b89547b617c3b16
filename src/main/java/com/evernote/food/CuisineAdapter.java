/*
 * Shows a list of cuisines, one row each with the cuisine's name and icon. Rows are inflated from
 * the cuisine list layout or reused from a recycled view. A checkmark is shown only on the row
 * whose cuisine id matches the owning activity's current cuisine id. Item lookups are
 * bounds-checked, so a position outside the list gives null instead of throwing.
 */
package com.evernote.food;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evernote.util.Cuisine;
import com.evernote.util.CuisineManager;

import java.util.List;

final class CuisineAdapter extends ArrayAdapter
  {

    Context context;
    LayoutInflater inflater;
    /**
     * Read on every getView call for its currentCuisineId, so rows follow the activity's current
     * selection when they are redrawn.
     */
    final CuisinesActivity activity;


    public CuisineAdapter(CuisinesActivity activity1, Context context1, List<Cuisine> cuisines)
    {
        // The layout and text view id let the base ArrayAdapter bind the cuisine list to this row
        // layout.
        super(context1, R.layout.cuisine_list_item, R.id.cuisine_name, cuisines);
        activity = activity1;
        context = context1;
        // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater)context1.getSystemService("layout_inflater");
    }

    /**
     * Returns the cuisine at pos, or null when pos is out of range. For example, with 5 cuisines,
     * pos 5 or -1 gives null.
     */
    private Cuisine getCuisineAt(int pos)
    {
        if (isValidPosition(pos))
        {
            return (Cuisine)super.getItem(pos);
        }
        else
        {
            return null;
        }
    }

    /**
     * Routed through the bounds check, so callers get null rather than an exception for a bad
     * position.
     */
    @Override
    public final Object getItem(int pos)
    {
        return getCuisineAt(pos);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup root)
    {
        View v = convertView;
        // A recycled row is reused as it is; a new row is inflated only when none is offered.
        // Passing false attaches the new row to root only for layout parameters.
        if (v == null)
        {
            v = inflater.inflate(R.layout.cuisine_list_item, root, false);
        }
        Cuisine cuisine = getCuisineAt(pos);
        if (cuisine == null)
        {
            // Reached only when pos fails the bounds check, and the bad position is logged.
            Log.e("CuisinesActivity", (new StringBuilder("getView() error - No cuisine exists at pos ")).append(pos).toString());
            v = null;
        } else
        {
            ((TextView)v.findViewById(R.id.cuisine_name)).setText(cuisine.name);
            CuisineManager.applyCuisineIcon((TextView)v.findViewById(R.id.cuisine_icon), cuisine);
            // When no cuisine is selected, the checkmark's visibility is left untouched.
            if (activity.currentCuisineId != null)
            {
                // Only the currently selected cuisine shows the checkmark.
                int vis = View.INVISIBLE;
                if (activity.currentCuisineId.equals(cuisine.id))
                {
                    vis = View.VISIBLE;
                }
                v.findViewById(R.id.checkmark).setVisibility(vis);
            }
        }
          return v;
    }

    /**
     * A position is valid when 0 <= pos < getCount(). For example, with a count of 3, positions 0
     * to 2 pass and 3 fails.
     */
    private boolean isValidPosition(int pos)
    {
        if (pos < 0 || pos >= getCount())
        {
            return false;
        } else
        {
            return true;
        }
    }
  }

/*
 * Shows recently opened notes in a side drawer list. onCreate registers with NoteLauncher for
 * recent-note changes, and onViewCreated binds a RecentNotesAdapter to the list and triggers the
 * first load through refreshRecentNotes. That method starts a RecentNotesLoader thread, and the
 * refreshing flag blocks overlapping loads until it is cleared. Change callbacks are moved to the
 * UI thread as RecentNoteUpdater runnables. The note, meal and recipe DAOs are fetched on first
 * use from the DaoSession and kept in fields.
 */
package com.evernote.food;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.food.dao.DaoSession;
import com.evernote.food.photo.PhotoManager;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.food.BitmapCache;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecentDrawerFragment extends ActionBarHelper implements RecentNoteListener
{
    private static final String TAG = "RecentDrawerFragment";
    /**
     * True while a RecentNotesLoader is running; set in refreshRecentNotes and cleared through
     * access$1600.
     */
    boolean refreshing;
    Handler handler;
    private ListView listView;
    protected RecentNotesAdapter adapter;
    HashMap itemMap;
    protected com.evernote.food.dao.NoteDao noteDao;
    protected com.evernote.food.dao.MealDao mealDao;
    protected com.evernote.food.dao.RecipeDao recipeDao;
    BitmapCache bitmapCache;
    PhotoManager photoManager;
    DateFormat dateFormat;
    /**
     * Kept so an order set before the adapter exists is applied when onViewCreated creates the
     * adapter.
     */
    private boolean reverseOrder;
    int textColor;
    private NumberFormat numberFormat;

    public RecentDrawerFragment()
    {
        itemMap = new HashMap();
        // Style 3 is DateFormat.SHORT in the default locale.
        dateFormat = SimpleDateFormat.getDateInstance(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        photoManager = PhotoManager.getInstance();
        bitmapCache = BitmapCache.getInstance();
        // The English locale fixes the decimal separator to a dot whatever the device locale; with
        // at most one fraction digit, 3.14 formats as 3.1.
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(1);
        NoteLauncher.registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.recent_drawer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.paperbg);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(d);

        d = (BitmapDrawable) getResources().getDrawable(R.drawable.menu_top_shadow);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.findViewById(R.id.top_shadow).setBackgroundDrawable(d);

        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter starts with an empty list.
        adapter = new RecentNotesAdapter(this, activity, new ArrayList());
        adapter.setReverseOrder(reverseOrder);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        textColor = activity.getResources().getColor(R.color.place_or_source_text);
        refreshRecentNotes();
    }

    @Override
    public final int getFragmentType()
    {
        return 22;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Undoes the registration from onCreate so NoteLauncher stops calling this fragment.
        NoteLauncher.unregisterListener(this);
    }

    /**
     * Returns the cached DAO or fetches it from the current DaoSession; while no session exists it
     * returns null, and the next call tries again.
     */
    protected final com.evernote.food.dao.NoteDao getNoteDao()
    {
        if (noteDao == null)
        {
            DaoSession session = getDaoSession();
            if (session != null)
            {
                noteDao = session.getNoteDao();
            }
        }
        return noteDao;
    }

    /**
     * Same pattern, except that an exception from getMealDao is logged and null is returned.
     */
    protected final com.evernote.food.dao.MealDao getMealDao()
    {
        if (mealDao == null)
        {
            DaoSession session = getDaoSession();
            if (session != null)
            {
                try
                {
                    mealDao = session.getMealDao();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "Error getting MealDao", ex);
                }
            }
        }
        return mealDao;
    }

    protected final com.evernote.food.dao.RecipeDao getRecipeDao()
    {
        if (recipeDao == null)
        {
            DaoSession session = getDaoSession();
            if (session != null)
            {
                recipeDao = session.getRecipeStore();
            }
        }
        return recipeDao;
    }

    /**
     * Ignored while a load is running, so repeated calls start at most one RecentNotesLoader until
     * refreshing is cleared.
     */
    public final void refreshRecentNotes()
    {
        Log.d(TAG, "refreshRecentlyViewedNotes()");
        if (!refreshing)
        {
            refreshing = true;
            (new RecentNotesLoader(this)).start();
        }
    }

    // Collects the ids of the recent notes that have a positive id
    public static List extractNoteIds(List recentNotes)
    {
        // For note ids 5, 0 and 7 the result is [5, 7], kept in input order.
        List noteIds = new ArrayList();
        RecentNote recentNote;
        for (Iterator iterator = recentNotes.iterator(); iterator.hasNext(); )
            if ((recentNote = (RecentNote) iterator.next()).getNoteId() > 0L)
            {
                noteIds.add(Long.valueOf(recentNote.getNoteId()));
            }

        return noteIds;
    }

    @Override
    public final void onRecentNoteChanged(RecentNote note)
    {
        // Posts the change as a RecentNoteUpdater to the UI thread, whatever thread NoteLauncher
        // calls from.
        activity.runOnUiThread(new RecentNoteUpdater(this, note));
    }

    public final void setReverseOrder(boolean reverseOrder)
    {
        // Stored first so the setting is kept until an adapter exists; an existing adapter gets it
        // at once.
        this.reverseOrder = reverseOrder;
        if (adapter != null)
        {
            adapter.setReverseOrder(this.reverseOrder);
        }
    }


    static boolean access$1600(RecentDrawerFragment recentDrawerFragment)
    {
        // Clears refreshing and returns the assigned false, which lets the next refreshRecentNotes
        // start a new load.
        return recentDrawerFragment.refreshing = false;
    }

}

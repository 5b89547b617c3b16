/*
 * Runs the side menu drawer. It binds the menu section rows, highlights the row for the screen in
 * view, shows sync progress in a status bar, and runs an image reel that cycles through suggested
 * recipes, saved recipes and recent meals. onCreate registers account, sync-status and broadcast
 * listeners and starts an ImageListLoader thread; that thread's work, loadImageList, builds a
 * shuffled list under lock, prepares the first item and, on the first non-empty list, posts
 * ImageReelStarter to the handler. showNextImage displays the prepared nextItem and hands the
 * following list entry to an ImageRotator, scheduled six seconds ahead. Sync statuses that arrive
 * before the view exists are held in pendingStatus and replayed in onViewCreated.
 */
package com.evernote.food;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.session.account.AccountSettingsListener;
import com.evernote.client.sync.api.SyncEventListener;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.dao.NoteDao;
import com.evernote.food.dao.Recipe;
import com.evernote.food.dao.RecipeDao;
import com.evernote.food.dao.RecipeSource;
import com.evernote.food.photo.ResizeMode;
import com.evernote.food.recipes.ClipDraft;
import com.evernote.food.recipes.RecipeImageDownloader;
import com.evernote.food.recipes.SuggestionManager;
import com.evernote.food.sync.SyncManager;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.food.BitmapCache;
import com.evernote.ui.food.CacheKey;
import com.evernote.ui.widget.EvernoteSimpleStatusBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MenuDrawerFragment extends ActionBarHelper implements AccountSettingsListener, SettingsChangeListener
{
    protected static final String TAG = "MenuDrawerFragment";
    /**
     * Delay in milliseconds, two seconds here, before message 0x1 is sent to the handler when the
     * fragment resumes or resumeImageReel is called.
     */
    private static final long IMAGE_REEL_START_DELAY = 2000;
    /**
     * Number of recipe ideas requested from SuggestionManager when the suggestion list comes back
     * empty.
     */
    private static final int MIN_RECIPE_COUNT = 10;
    /**
     * Click listener used only for the setup-account row; every other row gets its own
     * SectionClickListener in bindSection.
     */
    private View.OnClickListener sectionClickListener;
    View imageReel;
    ImageSwitcher imageReelImage;
    private TextView imageReelTitle;
    private View sourceDateLayout;
    private ImageView sourceIcon;
    private TextView secondText;
    private View imageReelTitleBottomPadding;
    Handler handler;
    private BroadcastReceiver receiver;
    View rootView;
    EvernoteSimpleStatusBar statusBar = null;
    /**
     * Last sync status received while statusBar was still null; onViewCreated replays it, and
     * onSyncStatus compares against it to detect a change to complete.
     */
    private SyncStatus pendingStatus;
    private SyncEventListener syncListener;

    /**
     * Source lists for the reel; each is reloaded only when loadImageList is asked to, otherwise
     * its previous contents are reused when the combined list is rebuilt.
     */
    List suggestedRecipes;
    List myRecipes;
    List meals;
    /**
     * Monitor held by loadImageList so two loads cannot interleave while replacing the source
     * lists, imageList, imageIndex and nextItem.
     */
    Object lock = new Object();
    ImageListLoader imageListLoader;
    ImageReelItem currentItem;
    private ImageRotator imageRotator;
    /**
     * Item built ahead of time from imageList; showNextImage promotes it to currentItem.
     */
    ImageReelItem nextItem;
    /**
     * Shuffled mix of ClipDraft, Recipe and Meal objects; null until the first non-empty load, and
     * imageIndex marks the entry most recently turned into nextItem or scheduled.
     */
    private List imageList;
    private int imageIndex;
    BitmapCache bitmapCache = BitmapCache.getInstance();
    /**
     * Set on the first non-empty list so ImageReelStarter is posted only once per fragment
     * instance.
     */
    boolean imageReelStarted;

    public MenuDrawerFragment()
    {
        sectionClickListener = new SetupAccountClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler must exist before startImageLoader below, because loadImageList posts
        // ImageReelStarter to it.
        handler = new ImageReelHandler(this);
        AccountInfo.addSettingsListener(this);
        SyncManager.getInstance().addStatusListener(this);
        syncListener = new SyncListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionNewRecipeImages");
        filter.addAction("ActionNewRecipes");
        receiver = new RecipeUpdateReceiver(this);
        // The receiver is released by unregisterImageReceiver from onDestroy, or earlier from
        // stopImageReel when the activity is finishing; nulling it there makes the second call do
        // nothing.
        activity.registerReceiver(receiver, filter);
        // The first load refreshes all three sources.
        startImageLoader(true, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the XML root's layout parameters are not resolved against
        // container.
        return inflater.inflate(R.layout.menu_drawer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_blue);
        // Tiling in both directions repeats the bitmap over the whole drawer instead of stretching
        // it.
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(d);
        d = (BitmapDrawable) getResources().getDrawable(R.drawable.menu_top_shadow);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.findViewById(R.id.top_shadow).setBackgroundDrawable(d);
        imageReel = rootView.findViewById(R.id.image_reel);
        imageReel.setOnClickListener(new ImageReelClickListener(this));
        imageReelImage = (ImageSwitcher) rootView.findViewById(R.id.image_reel_image);
        imageReelTitle = (TextView) rootView.findViewById(R.id.image_reel_title);
        sourceDateLayout = rootView.findViewById(R.id.source_date_layout);
        sourceIcon = (ImageView) sourceDateLayout.findViewById(R.id.source_icon);
        secondText = (TextView) sourceDateLayout.findViewById(R.id.second_text);
        imageReelTitleBottomPadding = imageReel.findViewById(R.id.image_reel_title_bottom_padding);
        // The factory supplies the two child views the ImageSwitcher alternates between; without
        // it the setImageDrawable call in showNextImage has no view to fill.
        imageReelImage.setFactory(new ImageReelViewFactory(this));
        // Cross-fade: when the switcher swaps views, the old image fades out and the new one fades
        // in, each over 700 ms.
        AlphaAnimation outAnimation = new AlphaAnimation(1.0F, 0.0F);
        outAnimation.setDuration(700L);
        imageReelImage.setOutAnimation(outAnimation);
        outAnimation.setAnimationListener(new FadeOutListener(this));
        AlphaAnimation inAnimation = new AlphaAnimation(0.0F, 1.0F);
        inAnimation.setDuration(700L);
        imageReelImage.setInAnimation(inAnimation);
        // Only the setup-account row uses the shared listener; setupSection passes null so the
        // other rows get per-section listeners.
        bindSection(rootView, MenuSection.SETUP_ACCOUNT, sectionClickListener);
        setupSection(rootView, MenuSection.EXPLORE_RECIPES);
        setupSection(rootView, MenuSection.MY_RECIPES);
        setupSection(rootView, MenuSection.RESTAURANTS);
        setupSection(rootView, MenuSection.MY_MEALS);
        // Highlights the row for the screen the activity is showing; with a null type no row is
        // highlighted here.
        FragmentType fragmentType = ((SlidingMainActivity) activity).getCurrentFragmentType();
        if (fragmentType != null)
        {
            selectSection(fragmentType, rootView);
        }
        // The reel is shown only when an account exists; setImageReelVisible works now because
        // rootView was just assigned.
        setImageReelVisible(getAccount() != null);
        updateSetupFrameHeight();
        ((TextView) view.findViewById(R.id.recent_notes)).setOnClickListener(new RecentNotesClickListener(this));
        statusBar = (EvernoteSimpleStatusBar) view.findViewById(R.id.status_bar);
        // Replays a status that arrived before statusBar existed.
        if (pendingStatus != null)
        {
            onSyncStatus(pendingStatus);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SyncManager.getInstance().addSyncListener(syncListener);
        // Restarts the reel two seconds after resume; onPause removes the same message so a paused
        // fragment does not start it.
        handler.sendEmptyMessageDelayed(0x1, IMAGE_REEL_START_DELAY);
        setImageReelVisible(getAccount() != null);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SyncManager.getInstance().removeSyncListener(syncListener);
        handler.removeMessages(0x1);
    }

    /**
     * Before a meal is created, checks once that a default notebook id can be read; success is
     * stored in the DefaultNotebookArrived preference so later calls skip the lookup. If the
     * lookup throws, an alert is shown and MealActivity is not launched. With no DaoSession the
     * check is skipped and the activity is launched anyway.
     */
    public final void openNewMeal()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!sp.getBoolean("DefaultNotebookArrived", false) && getDaoSession() != null)
        {
            try
            {
                getDaoSession().getNotebookDao().getDefaultNotebookId();
                sp.edit().putBoolean("DefaultNotebookArrived", true).commit();
            }
            catch (Exception ex)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.create_meal_error);
                builder.setMessage(R.string.no_default_notebook).setPositiveButton(R.string.ok, null);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return;
            }
        }
        Intent newMealIntent = new Intent(activity, MealActivity.class);
        launchActivity(newMealIntent);
    }

    private void setupSection(View rootView, MenuSection section)
    {
        bindSection(rootView, section, null);
    }

    /**
     * Fills a menu row's icon and title from the MenuSection and puts the click listener on the
     * title text only; when l is null a SectionClickListener for that section is created.
     */
    private void bindSection(View rootView, MenuSection section, android.view.View.OnClickListener l)
    {
        View sectionButton = rootView.findViewById(section.getFrameId());
        ImageView icon = (ImageView) sectionButton.findViewById(R.id.icon);
        icon.setImageResource(section.getIconId());
        if (section == MenuSection.SETUP_ACCOUNT)
        {
            // The setup-account icon is centered without scaling, unlike the other rows.
            icon.setScaleType(ImageView.ScaleType.CENTER);
        }
        TextView text = (TextView) sectionButton.findViewById(R.id.section_name);
        text.setText(section.getTitleId());
        if (l == null)
        {
            l = new SectionClickListener(this, section);
        }
        text.setOnClickListener(l);
    }

    /**
     * Runs the change through runOnUiThread so it can be called from any thread; before
     * onViewCreated sets rootView the call is dropped.
     */
    private void setImageReelVisible(boolean visible)
    {
        if (rootView != null)
        {
            activity.runOnUiThread(new VisibilityRunnable(this, visible));
        }
    }

    @Override
    public final int getFragmentType()
    {
        return 17;
    }

    /**
     * Shows the reel when the status becomes complete, compared with the last held status: a first
     * status that is already complete also shows it, because pendingStatus is then null. The
     * status goes to the bar through the handler once the bar exists, otherwise it is held for
     * onViewCreated.
     */
    @Override
    public final void onSyncStatus(SyncStatus status)
    {
        if ((pendingStatus == null || !pendingStatus.isComplete()) && status.isComplete())
        {
            setImageReelVisible(true);
        }
        if (statusBar != null)
        {
            handler.post(new StatusBarRunnable(this, status));
            return;
        }
        else
        {
            pendingStatus = status;
            return;
        }
    }

    /**
     * Maps a fragment type to its menu row frame inside v; returns null when v is null.
     */
    private static View findSectionFrame(FragmentType fragmentClass, View v)
    {
        View reelContainer;
        if (v == null)
        {
            reelContainer = null;
        }
        else
        {
            reelContainer = null;
            int id = 0;
            if (fragmentClass.equals(FragmentType.EXPLORE_RECIPES))
            {
                id = R.id.explore_recipes_frame;
            }
            else if (fragmentClass.equals(FragmentType.MY_RECIPES))
            {
                id = R.id.my_recipes_frame;
            }
            else if (fragmentClass.equals(FragmentType.RESTAURANTS))
            {
                id = R.id.restaurants_frame;
            }
            else if (fragmentClass.equals(FragmentType.MY_MEALS))
            {
                id = R.id.my_meals_frame;
            }
            reelContainer = v.findViewById(id);
        }
        return reelContainer;
    }

    /**
     * Opens the setup-account row to its content height (-2 is WRAP_CONTENT) when the account has
     * a set-password URL, otherwise collapses it to zero height.
     */
    public final void updateSetupFrameHeight()
    {
        AccountInfo account = getAccount();
        View setupFrame = rootView.findViewById(R.id.setup_account_frame);
        if (account != null && account.getSetPasswordUrl() != null)
        {
            setupFrame.getLayoutParams().height = -2;
        }
        else
        {
            setupFrame.getLayoutParams().height = 0;
        }
    }

    /**
     * Walks every FragmentType: the row for frag gets the pushed-state background and every other
     * row is cleared, so the previous selection is removed in the same pass.
     */
    public static void selectSection(FragmentType frag, View rootView)
    {
        FragmentType[] types = FragmentType.values();
        int count = types.length;
        for (int index = 0; index < count; index++)
        {
            FragmentType pane = types[index];
            View reelContainer = findSectionFrame(pane, rootView);
            setSectionSelected(reelContainer, pane.equals(frag));
        }

    }

    /**
     * Null frames are ignored; deselecting removes the selector background entirely.
     */
    private static void setSectionSelected(View reelContainer, boolean selected)
    {
        if (reelContainer != null)
        {
            if (selected)
            {
                reelContainer.findViewById(R.id.selector).setBackgroundResource(R.drawable.menu_button_pushstate);
            }
            else
            {
                reelContainer.findViewById(R.id.selector).setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Reuses the running loader when requestReload accepts the new flags; otherwise, or when no
     * loader exists yet, starts a fresh ImageListLoader thread.
     */
    final void startImageLoader(boolean suggestedChanged, boolean myChanged, boolean mealsChanged)
    {
        if (imageListLoader == null || !imageListLoader.requestReload(suggestedChanged, myChanged, mealsChanged))
        {
            imageListLoader = new ImageListLoader(this, (byte) 0);
            imageListLoader.start();
        }
    }

    /**
     * Each flag decides whether its source is fetched again; a source not refetched contributes
     * the list from its last fetch. Saved recipes and meals are added only while a DaoSession
     * exists. An exception thrown before the new list is assigned is logged and leaves the
     * previous imageList in place.
     */
    final void loadImageList(boolean newSuggestions, boolean refreshMyRecipes, boolean refreshMeals)
    {
        synchronized (lock)
        {
            try
            {
                ArrayList combined = new ArrayList();
                if (newSuggestions)
                {
                    suggestedRecipes = SuggestionManager.getInstance().getSuggestions();
                    // An empty but non-null suggestion list falls back to a request for
                    // MIN_RECIPE_COUNT recipe ideas; a null result adds no suggestions.
                    if (suggestedRecipes != null && suggestedRecipes.isEmpty())
                    {
                        suggestedRecipes = SuggestionManager.getInstance().getRecipeIdeas(MIN_RECIPE_COUNT);
                    }
                }
                if (suggestedRecipes != null)
                {
                    combined.addAll(suggestedRecipes);
                }
                DaoSession daoSession = getDaoSession();
                if (daoSession != null)
                {
                    if (refreshMyRecipes)
                    {
                        myRecipes = daoSession.getRecipeStore().getRecipes();
                    }
                    if (myRecipes != null)
                    {
                        combined.addAll(myRecipes);
                    }
                    if (refreshMeals)
                    {
                        // The local list replaces the field only after its unloadable photos have
                        // been removed.
                        List meals = daoSession.getMealDao().listRecentMeals();
                        // Drop meal items that are not ready
                        if (meals != null)
                        {
                            for (Iterator mealIterator = meals.iterator(); mealIterator.hasNext();)
                            {
                                Meal meal = (Meal) mealIterator.next();
                                List items = meal.getPhotos();
                                if (items != null)
                                {
                                    for (Iterator itemIterator = items.iterator(); itemIterator.hasNext(); )
                                    {
                                        MealPhoto item = (MealPhoto) itemIterator.next();
                                        if (!item.isLoadable())
                                        {
                                            itemIterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                        this.meals = meals;
                    }
                    if (this.meals != null)
                    {
                        combined.addAll(this.meals);
                    }
                }

                if (!combined.isEmpty())
                {
                    // Shuffling makes each reload start at a random entry; the first entry's item
                    // is built at once so showNextImage has something to show.
                    Collections.shuffle(combined);
                    imageIndex = 0;
                    imageList = combined;
                    nextItem = createImageItem(imageList.get(imageIndex));
                    // The starter is posted to the handler, so the reel starts on the handler's
                    // thread rather than on this loader thread.
                    if (!imageReelStarted)
                    {
                        imageReelStarted = true;
                        handler.post(new ImageReelStarter(this));
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error refreshing Image List", ex);
            }
        }
    }

    /**
     * Displays nextItem and schedules the following entry. With no list yet it starts a full load
     * instead, and with an empty list it returns without rescheduling. An item without a bitmap
     * leaves the previous image and text on screen, but the rotation still advances.
     */
    final void showNextImage()
    {
        if (stopped)
        {
            return;
        }
        if (imageList == null)
        {
            startImageLoader(true, true, true);
            return;
        }
        if (imageList.isEmpty())
        {
            return;
        }
        currentItem = nextItem;
        if (currentItem.image != null)
        {
            imageReelImage.setImageDrawable(new BitmapDrawable(activity.getResources(), currentItem.image));
            imageReelTitle.setText(currentItem.title);
            // Without a subtitle the title takes exactly two lines and the source row is hidden;
            // with one, the title is held to a single line and the subtitle is shown in the source
            // row.
            if (TextUtils.isEmpty(currentItem.subtitle))
            {
                imageReelTitle.setSingleLine(false);
                imageReelTitle.setMaxLines(2);
                imageReelTitle.setMinLines(2);
                sourceDateLayout.setVisibility(View.GONE);
                imageReelTitleBottomPadding.setVisibility(View.VISIBLE);
            }
            else
            {
                imageReelTitle.setSingleLine(true);
                imageReelTitle.setMaxLines(1);
                imageReelTitle.setMinLines(1);
                sourceDateLayout.setVisibility(View.VISIBLE);
                secondText.setText(currentItem.subtitle);
                imageReelTitleBottomPadding.setVisibility(View.GONE);
            }
            // A missing provider icon hides the icon view instead of showing the previous item's
            // icon.
            if (currentItem.providerIcon != null)
            {
                sourceIcon.setImageDrawable(new BitmapDrawable(activity.getResources(), currentItem.providerIcon));
                sourceIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                sourceIcon.setImageDrawable(null);
                sourceIcon.setVisibility(View.GONE);
            }
        }
        scheduleImage(nextImageIndex());
    }

    /**
     * Advances imageIndex and wraps to the start, reshuffling the list in place on each wrap; with
     * 3 entries, an index of 1 moves to 2, then 2 wraps to 0 on a new order.
     */
    private Object nextImageIndex()
    {
        List list = imageList;
        int index = imageIndex + 1;
        if (index >= list.size())
        {
            index = 0;
            Collections.shuffle(list);
        }
        imageIndex = index;
        return list.get(index);
    }

    /**
     * Creates and starts the rotator thread on first use, then schedules the given entry for 6000
     * ms from now; stopImageReel discards the rotator, so the next call starts a new one.
     */
    private void scheduleImage(Object image)
    {
        if (imageRotator == null)
        {
            imageRotator = new ImageRotator(this, (byte) 0);
            imageRotator.start();
        }
        imageRotator.schedule(image, System.currentTimeMillis() + 6000L);
    }

    /**
     * Turns a ClipDraft, Meal or Recipe into an ImageReelItem holding type, id, title, subtitle,
     * bitmap and provider icon, reading from the DAOs, files and RecipeImageDownloader. Meals and
     * recipes are left empty when there is no DaoSession. Any exception is logged and the partly
     * filled item is still returned, so image may be null, which showNextImage checks.
     */
    final ImageReelItem createImageItem(Object image)
    {
        System.currentTimeMillis();
        ImageReelItem item = new ImageReelItem(this, (byte) 0);

        try
        {
            if (image instanceof ClipDraft)
            {
                // Recipe idea
                ClipDraft draft = (ClipDraft) image;
                item.type = ImageReelItemType.RECIPE_IDEA;
                item.id = draft.getId();
                loadRecipeIdeaImage(item, draft);
                item.title  = draft.getTitle();
                loadProviderImage(item, draft.getProviderName());
                item.subtitle = draft.getSourceText();
                item.source = draft;
            }
            else if (image instanceof Meal)
            {
                // Meal
                DaoSession daoSession = getDaoSession();
                if (daoSession != null)
                {
                    Meal meal = (Meal) image;
                    item.type = ImageReelItemType.MEAL;
                    item.id = meal.getGuid();
                    item.title = meal.getTitle();
                    item.subtitle = meal.getPlace().getName();
                    List mealItems = meal.getPhotos();
                    if (mealItems != null && !mealItems.isEmpty())
                    {
                        // Picks one photo at random; with 4 photos, Math.random() * 4 truncates to
                        // an index from 0 to 3.
                        int randomIndex = (int) (Math.random() * mealItems.size());
                        MealPhoto mealItem = (MealPhoto) mealItems.get(randomIndex);
                        item.image = daoSession.getPhotoDao().getBitmap(mealItem, ResizeMode.WideThumbnail);
                    }
                    item.providerIcon = null;
                    item.source = meal;
                }
            }
            else if (image instanceof Recipe)
            {
                // Recipe
                DaoSession daoSession = getDaoSession();
                if (daoSession != null)
                {
                    Recipe recipe = (Recipe) image;
                    item.type = ImageReelItemType.RECIPE;
                    item.id = recipe.getGuid();
                    daoSession.getRecipeStore();
                    RecipeDao recipeDao = daoSession.getRecipeImageDao();
                    recipeDao.getDatabase().getWritableDatabase();
                    // A recipe without a stored image keeps a null image, title and subtitle, so
                    // showNextImage does not display it.
                    if (recipeDao.hasImage(recipe.getGuid()))
                    {
                        item.image = recipeDao.getImage(recipe.getGuid());
                        item.title = recipe.getTitle();
                        // Subtitle and provider icon come from the primary source, then from the
                        // fallback source; with neither, both stay unset.
                        RecipeSource note = RecipeSource.getPrimarySource(recipe);
                        if (note == null)
                        {
                            note = RecipeSource.getFallbackSource(recipe);
                        }
                        if (note != null)
                        {
                            loadProviderImage(item, note.providerName);
                            item.subtitle = note.text;
                        }
                    }
                    item.source = recipe;
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception ", ex);
        }

        return item;
    }

    /**
     * Decodes the idea's image from the file SuggestionManager names for its id, first downloading
     * it when no local copy exists. An out-of-memory error or other exception is logged and leaves
     * item.image null, as does a file BitmapFactory cannot decode.
     */
    private void loadRecipeIdeaImage(ImageReelItem item, ClipDraft draft)
    {
        try
        {
            if (draft.hasLocalImage())
            {
                File f = SuggestionManager.getInstance().getImageFile(draft.getId());
                item.image = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
            else
            {
                RecipeImageDownloader.getInstance(activity).downloadImage(draft);
                File f = SuggestionManager.getInstance().getImageFile(draft.getId());
                item.image = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        }
        catch (OutOfMemoryError ex)
        {
            Log.e(TAG, "Out of memory, can't, load image", ex);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error loading image reel image", ex);
        }
    }

    /**
     * Looks up the provider icon in the shared BitmapCache under a type-1 key built from the
     * provider name. On a miss it asks RecipeImageDownloader for a stored copy and caches it; if
     * none is returned it starts a ProviderImageLoader thread with the same item and key, and
     * item.providerIcon stays null for now.
     */
    private void loadProviderImage(ImageReelItem item, String providerName)
    {
        CacheKey cacheKey = new CacheKey();
        cacheKey.name =  providerName;
        cacheKey.type =  1;
        cacheKey.extra = null;

        Bitmap cached = (Bitmap) bitmapCache.get(cacheKey);
        if (cached != null)
        {
            item.providerIcon = cached;
        }
        else
        {
            Bitmap image = null;
            try
            {
                image = RecipeImageDownloader.getInstance(activity).getProviderImage(providerName, false);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error loading provider image");
            }
            if (image != null)
            {
                bitmapCache.put(cacheKey, image);
                item.providerIcon = image;
            }
            else
            {
                // Not stored locally, fetch it in the background
                (new ProviderImageLoader(this, item, providerName, cacheKey)).start();
            }
        }
    }

    /**
     * Stops and drops the rotator and clears any queued message 0x0 from the handler. The
     * broadcast receiver is released here only when the activity is finishing; otherwise it stays
     * registered until onDestroy.
     */
    @Override
    protected final void stopImageReel()
    {
        if (imageRotator != null)
        {
            imageRotator.stop();
            imageRotator = null;
        }
        if (activity.isFinishing())
        {
            unregisterImageReceiver();
        }
        handler.removeMessages(0x0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AccountInfo.removeSettingsListener(this);
        SyncManager.getInstance().removeStatusListener(this);
        unregisterImageReceiver();
    }

    private void unregisterImageReceiver()
    {
        if (receiver != null)
        {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public final void onSettingChanged(AccountInfo account, String key)
    {
        // Reacts only to a change in the active account's one-click set-password URL, which
        // updateSetupFrameHeight reads to size the setup row; the update is run on the UI thread.
        if (account.isActive() && key.equals("ONE_CLICK_SET_PASSWORD_URL"))
        {
            activity.runOnUiThread(new SetPasswordRunnable(this));
        }
    }

    public final void resumeImageReel()
    {
        // Same start path as onResume: message 0x1 after IMAGE_REEL_START_DELAY.
        handler.sendEmptyMessageDelayed(0x1, IMAGE_REEL_START_DELAY);
    }

    public final void pauseImageReel()
    {
        // Removes only a queued start message; an ImageRotator that is already running is not
        // stopped here.
        handler.removeMessages(0x1);
    }
}

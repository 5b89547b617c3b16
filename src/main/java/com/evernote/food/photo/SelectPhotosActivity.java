/*
 * A grid screen for picking photos on the device. AllImagesAdapter fills the grid and tracks the
 * selection. On OK or Up, the selected paths are returned as the EXTRA_IMAGE_PATHS string list
 * with RESULT_OK. Close returns RESULT_CANCELED. A result from the system image picker is passed
 * straight back with result code 10. From onStart, the shared ImageLoader uses its 40-entry queue.
 * When the activity finishes, the queue is cleared, set back to 12 entries, and the adapter's
 * loader is released. Listener and task helpers receive this activity so they can call back into
 * it.
 */
package com.evernote.food.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.meal.AllImagesAdapter;

/**
 * Activity for selecting images from the device.
 *
 * @see AllImagesAdapter
 */
public class SelectPhotosActivity extends SherlockActivity
{
    GridView          photoGrid;
    AllImagesAdapter  adapter;
    View              galleryButton;
    /**
     * Set to true only by onScrolledAwayFromBottom.
     */
    boolean           deviceGalleryOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_photos_layout);

        photoGrid = (GridView) findViewById(R.id.select_photos_grid);
        galleryButton = findViewById(R.id.go_to_device_gallery);
        galleryButton.setOnClickListener(new GallerySettingClickListener(this));

        // The Handler is created on the main thread, so anything posted to it runs there.
        adapter = new AllImagesAdapter(SelectPhotosActivity.this, new Handler());
        photoGrid.setAdapter(adapter);

        // runOnUiThread runs the task at once when called from the UI thread, so
        // ScrollToBottomTask runs before the action bar is set up.
        loadPhotosOnUiThread();

        setupActionBar();

        attachScrollListener(photoGrid);
    }

    @Override
    public void onStart() 
    {
        super.onStart();

        // A larger queue keeps more pending thumbnail requests while the grid is on screen.
        ImageLoader.getInstance().useLargeQueue();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Stores the active account's login info each time the screen resumes, and skips the save
        // when there is none.
        LoginInfo currentLoginInfo = AccountManager2.getInstance().getActiveAccount().getLoginInfo();
        if (currentLoginInfo != null)
        {
            AccountStore.getInstance().save(currentLoginInfo);
        }
    }

    @Override
    public void onStop() 
    {
        super.onStop();

        // isFinishing is false when the activity is only stopped, for example when sent to the
        // background or during a configuration change. In that case the large queue and the
        // adapter's loader are kept.
        if (isFinishing()) // finish() is called
        {
            ImageLoader.getInstance().clearQueue();
            ImageLoader.getInstance().useSmallQueue();
            adapter.releaseLoader();
        }
    }

    final void openDeviceGallery()
    {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        // onActivityResult ignores this request code and the result code, and relies only on data
        // being non-null.
        startActivityForResult(i, 1);
    }

    final void showGalleryDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.device_gallery_title);
        alertDialogBuilder.setMessage(R.string.device_gallery_message);
        alertDialogBuilder.setCancelable(false);
        // The dialog cannot be cancelled, so it closes only through OK, whose listener receives
        // this activity.
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogDismissListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.select_photos));

        BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
        // Repeating the tile fills the bar with the small bitmap instead of stretching it.
        bg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

        actionBar.setBackgroundDrawable(bg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.select_photos_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean eventHandled = false;

        switch (item.getItemId())
        {
            case R.id.menu_close:
            {
                // releaseAdapter detaches the grid before closing the cursor, so the grid does not
                // read a closed cursor.
                releaseAdapter();
                setResult(Activity.RESULT_CANCELED);
                finish();
                eventHandled = true;
                break;
            }

            case R.id.menu_ok:
            // Up is handled like OK, so navigating up still returns the current selection.
            case android.R.id.home:
            {
                Intent intent = new Intent();
                Bundle intentExtras = new Bundle();
                // The selection is read before releaseAdapter closes the cursor.
                intentExtras.putStringArrayList("EXTRA_IMAGE_PATHS", adapter.getSelectedImages());
                releaseAdapter();
                intent.putExtras(intentExtras);
                setResult(Activity.RESULT_OK, intent);
                finish();

                eventHandled = true;

                break;
            }

            default:
            {
                // Any other item is left to the superclass, which reports whether it handled it.
                eventHandled = super.onOptionsItemSelected(item);
            }
        }

        return eventHandled;
    }

    private void releaseAdapter()
    {
        photoGrid.setAdapter(null);
        adapter.closeCursor();
    }

    /**
     * A static method that takes the activity, so helper listeners can set the flag from outside.
     */
    static void onScrolledAwayFromBottom(SelectPhotosActivity activity)
    {
        activity.deviceGalleryOpened = true;
    }

    private void loadPhotosOnUiThread()
    {
        Runnable scrollToBottomTask = new ScrollToBottomTask(SelectPhotosActivity.this);
        runOnUiThread(scrollToBottomTask);
    }

    private void attachScrollListener(GridView gridView)
    {
        gridView.setOnScrollListener(new PhotoScrollListener(SelectPhotosActivity.this));
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        if (data != null)
        {
            // Uses 10 rather than RESULT_OK (-1), so the caller can tell a device-gallery pick
            // from a grid selection. A picker returning null data leaves this screen open.
            setResult(10, data);                
            finish();                
        }
    }

}

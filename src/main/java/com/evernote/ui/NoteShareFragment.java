/*
 * Shows whether a note's public link is on and lets the user turn it on, turn it off or send it to
 * another app. handleIntent reads the note id, waiting for onCreateView if needed, and starts
 * SharingInfoTask, whose result drives showMessage to pick the message, link or description area.
 * Meanwhile LoadShareAppsTask queries apps that accept plain-text sends and places them after the
 * built-in copy-link and optional Facebook entries, and populateListItems then rebuilds the row
 * views. Tapping a row shares at once when a link exists; otherwise GetShareLinkTask enables
 * sharing first and then shares. The disable button runs UnshareNoteTask, the three note tasks set
 * taskState, and clicks are ignored until it is back to idle.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.ui.food.PlaceSharingProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that shows the sharing state of a note and lets the user
 * share the note's link with other apps.
 */
public class NoteShareFragment extends BaseFoodFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	static final b_2 LOG = a.b.c.a(NoteShareFragment.class);

	//============================================
	// Variables
	//--------------------------------------------
	LayoutInflater inflater;
	
	/**
	 * Which background operation is running, as one of the stateIdle to stateUnsharing values.
	 * Each note task sets it in onPreExecute and puts it back to stateIdle when it ends, and
	 * onClick does nothing while it is not idle.
	 */
	int taskState;
	boolean debugLogging = true;
	int stateIdle = 0;
	int stateLoadingInfo = 1;
	int stateGettingLink = 2;
	int stateUnsharing = 3;

    long noteId;
    String noteTitle;
    String shareUrl;
	boolean isShared = false;
	/**
	 * Whether the link text is limited to one line; tapping the link area flips it.
	 */
	private boolean singleLine = true;
	/**
	 * True until populateListItems first runs with both a container and an adapter. That run
	 * appends the searching-for-apps footer, and every later rebuild drops it because the
	 * container is cleared and this stays false.
	 */
	private boolean footerPending = true;

	AccountInfo accountInfo;
	DaoSet daoSet;
	
	ClientNote serverNote;
	com.evernote.ui.food.NoteSharingProperties sharingProperties;

	/**
	 * Built-in entries that are not queried from the system: copy-link at position 0 and, when
	 * Facebook posting is enabled, the in-app Facebook timeline at position 1. shareToTarget uses
	 * membership in this list to decide which extras to send.
	 */
	ArrayList shareTargets = new ArrayList();
	/**
	 * Set by SharingInfoTask when the note's update sequence number is above zero; showMessage
	 * hides the share list unless it is true.
	 */
	boolean existsOnServer = false;
	boolean canPostToFacebook = true;
	
    /**
     * Passed to the not-found dialog so that confirming it finishes this fragment.
     */
    private Runnable finishRunnable = new FinishFragmentRunnable(this);
    
    private ViewGroup rootView;
    private ViewGroup normalArea;
    private ViewGroup messageArea;
    private ViewGroup shareInfoView;
    private TextView urlView;
    private TextView messageText;
    private View descriptionView;
    private View loadingFooter;
    
    private int copyLinkIndex = -1;
    private int facebookIndex = -1;

	PackageManager packageManager;
	ShareAppsAdapter shareAppsAdapter;
	
    private LinearLayout listItemsContainer;
    
	// this intent is used to trigger a native share event
	Intent shareIntent;
	/**
	 * Last intent given to handleIntent. onCreateView replays it, and shareToTarget copies the
	 * selected photo position from it.
	 */
	private Intent launchIntent;
    
    private LoadShareAppsTask  sharedAppsTask;
    private SharingInfoTask sharingInfoTask;
    private GetShareLinkTask getLinkTask;
    private UnshareNoteTask unshareTask;

    // set once the view exists, so that a pending launch intent can be handled
	private boolean viewCreated = false;

	
    //============================================
    // Methods
    //--------------------------------------------
	
	public NoteShareFragment(){
		// required empty constructor
	}
	
	public static NoteShareFragment newInstance(){
		NoteShareFragment fragment = new NoteShareFragment();
		return fragment;
	}

	/**
	 * Shows the link or description area in place of a status message by passing no message to
	 * showMessage.
	 */
	final void showSharingUi() {
		showMessage(null);
	}

	/**
	 * A non-empty message hides both the link and description areas. With no message, a shared
	 * note shows its underlined URL, or placeholder text if the URL is null, and an unshared note
	 * shows the description. The share list appears only for notes known to exist on the server,
	 * so it stays hidden until SharingInfoTask confirms that. The views bound in onCreateView must
	 * already exist.
	 */
	private void showMessage(String message) {
		// sepcial cases when we show the activity
		if (hostActivity instanceof NoteShareSettingsActivity){
			if (!TextUtils.isEmpty(noteTitle)){
				// put the note title on the header
				((NoteShareSettingsActivity)hostActivity).setTitleText(String
						.format(getString(R.string.note_share_settings_with_title), noteTitle));
			} else {
				((NoteShareSettingsActivity)hostActivity).setTitleText(hostActivity.getString(R.string.note_share_settings));
			}
		}
		// now show message or share UI
		if (!TextUtils.isEmpty(message)){
			messageArea.setVisibility(View.VISIBLE);
			messageText.setText(message);
			shareInfoView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		} else {
			messageArea.setVisibility(View.GONE);
			if (isShared) {
				SpannableString ss;
				if (shareUrl!=null){
					ss = new SpannableString(shareUrl);
					// Underlines the whole URL, from index 0 to its length.
					ss.setSpan(new UnderlineSpan(), 0, shareUrl.length(), 0);
				} else {
					ss = new SpannableString(hostActivity.getString(R.string.note_sharing_empty_url));
				}
				urlView.setText(ss);
				shareInfoView.setVisibility(View.VISIBLE);
				descriptionView.setVisibility(View.GONE);
			} else {
				shareInfoView.setVisibility(View.GONE);
				descriptionView.setVisibility(View.VISIBLE);
			}
		}
		if (existsOnServer){
			listItemsContainer.setVisibility(View.VISIBLE);
		} else {
			listItemsContainer.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Resolves the active account and its DAO set, builds the built-in share entries and an
	 * adapter over them, then starts LoadShareAppsTask to load the system's send targets in the
	 * background. A missing account or login asks the host to finish the fragment and returns
	 * early.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		accountInfo = null;
		try {
			accountInfo = AccountManager2.getInstance().getActiveAccount();
			if (accountInfo == null) {
				LOG.d("AccountInfo is null!");
				// don't recover
				hostActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
				return;
			}
			
			LoginInfo li = accountInfo.getLoginInfo();
			if (li == null) {
				LOG.d("LoginInfo is null!");
				// don't recover
				hostActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
				return;
			}
			
			daoSet = AndroidClientDaoProvider.forAccount(li);
		} catch (Exception e) {
			LOG.c("Error initializing ", e);
		}
		
		canPostToFacebook = accountInfo.isFacebookEnabled();

		packageManager = hostActivity.getPackageManager();
		inflater = hostActivity.getLayoutInflater();
		final Resources res = hostActivity.getResources();
		
		// The copy-link entry has no component; shareToTarget treats a null component as copy to
		// clipboard.
		copyLinkIndex = 0;
		shareTargets.add(new ShareTarget(
				res.getDrawable(R.drawable.ic_launcher),
				hostActivity.getString(R.string.copy_url),
				null));
		
		if (canPostToFacebook){
			facebookIndex = 1;
			shareTargets.add(new ShareTarget(
					res.getDrawable(R.drawable.facebook_icon),
					hostActivity.getString(R.string.post_to_facebook),
					new ComponentName(hostActivity, FacebookTimelineActivity.class)));
		}
		
		shareAppsAdapter = new ShareAppsAdapter(this, hostActivity, shareTargets);
		
		// this intent is used to trigger a native share event
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// share sample values 
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "test");
		// The task reads packageManager, shareIntent and canPostToFacebook, so all three must be
		// set before it starts.
		sharedAppsTask = new LoadShareAppsTask();
		sharedAppsTask.execute();
	}

    /**
     * Binds the layout's views and wires the disable button and the link area to onClick. It then
     * builds the share list from whatever adapter exists at that point, marks the view as created
     * and replays any launch intent that handleIntent had to defer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.a("onCreateView");

        rootView = (ViewGroup) inflater.inflate(R.layout.note_share_layout, container, false);
        
        normalArea = (ViewGroup)rootView.findViewById(R.id.normal_top_area);
        messageArea = (ViewGroup)normalArea.findViewById(R.id.message_top_area);
        descriptionView = normalArea.findViewById(R.id.note_share_description);
        shareInfoView = (ViewGroup)normalArea.findViewById(R.id.note_share_info);
        urlView = (TextView)normalArea.findViewById(R.id.note_url);
        normalArea.findViewById(R.id.disable_link_btn).setOnClickListener(this);
        normalArea.findViewById(R.id.note_share_info).setOnClickListener(this);
        messageText = (TextView) messageArea.findViewById(R.id.message_text);
        listItemsContainer = (LinearLayout)rootView.findViewById(R.id.list_items);
        
        // loading footer
        loadingFooter = this.inflater.inflate(R.layout.list_loading_footer, null);
        TextView footertext = (TextView) loadingFooter.findViewById(R.id.loading_text);
        footertext.setText(R.string.searching_for_apps);
        
        populateListItems();
        viewCreated = true;
        if (launchIntent!=null) {
        	handleIntent(launchIntent);
        }
        
        return rootView;
    }

	/**
	 * Always stores the intent. Before the view exists it does nothing else and returns true.
	 * Afterwards it reads EXTRA_NOTE_ID and starts SharingInfoTask. A missing extra or an id of -1
	 * shows the not-found dialog, asks the host to finish and returns false.
	 */
	@Override
	public final boolean handleIntent(Intent intent) {
		launchIntent = intent;
		boolean success = true;
		if (viewCreated){
	        noteId = -1;
	        Bundle extras = intent.getExtras();
	        if (extras!=null){
	        	noteId = extras.getLong("EXTRA_NOTE_ID", -1);
	        }
	        if (noteId == -1){
	        	hostActivity.showTrackedDialog(101);
	        	hostActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
	        	success = false;
	        } else {
			    sharingInfoTask = new SharingInfoTask();
				sharingInfoTask.execute();
	        }
		}  
		return success;
	}
	
	/**
	 * Cancels each task that was started and lets its thread be interrupted. The result handlers
	 * also check the destroyed flag before touching any views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sharedAppsTask!=null) {
			sharedAppsTask.cancel(true);
		}
		if (sharingInfoTask!=null){
			sharingInfoTask.cancel(true);
		}
		if (getLinkTask!=null) {
			getLinkTask.cancel(true);
		}
		if (unshareTask!=null){
			unshareTask.cancel(true);
		}
	}
	
	/**
	 * Any child activity that returns RESULT_OK finishes the host, whatever the request code;
	 * shareToTarget starts its send activities with code 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK){
			finishHost();
		} 
	}
	
	/**
	 * Queries installed send targets off the main thread and hands the ordered list back on the
	 * main thread.
	 */
	private final class LoadShareAppsTask extends AsyncTask {
		
		// packages that are moved to the bottom of the list
		ArrayList shareAppNames = new ArrayList();
		
		@Override
		public final Object doInBackground(Object... arg0) {
			return queryShareTargets();
		}
		
		@Override
		public final void onPostExecute(Object result) {
			onShareTargetsLoaded((ArrayList) result);
		}
		
		/**
		 * Drops this app's package and two fixed package names and moves packages in shareAppNames
		 * to a separate list. It sorts the rest by display name and appends the moved ones
		 * unsorted. For example, matches [Mail, Facebook, this app] become [Mail, Facebook], with
		 * Facebook last even though it would sort first.
		 */
		private ArrayList queryShareTargets() {
			
			if (canPostToFacebook){
				shareAppNames.add("com.facebook.katana");
			}

			List matches = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			
			if (debugLogging) {
				LOG.a("Matches for share intent");
			}
			
			Iterator iterator = matches.iterator();
			// list of apps to show at the bottom of the list
			ArrayList bottomOfList = new ArrayList();
			String ourPackage = hostActivity.getPackageName();
			while (iterator.hasNext()){
				ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
				String packageName = null;
				// A match can carry serviceInfo instead of activityInfo, so the package name comes
				// from whichever is present.
				if (resolveInfo.activityInfo == null){
					packageName = resolveInfo.serviceInfo.packageName;
				} else {
					packageName = resolveInfo.activityInfo.packageName;
				}
				if (debugLogging) {
					LOG.a(resolveInfo.loadLabel(packageManager) + " package: " + packageName);
				}
				if (ourPackage.equals(packageName) ||
						"com.evernote".equals(packageName) ||
						"com.evernote.world".equals(packageName)){
					// remove our own apps
                    if (debugLogging) {
                        LOG.a("Removing " + packageName + " from list");
                    }
					// Removing through the iterator keeps the loop over matches valid.
					iterator.remove();
				} else if (shareAppNames.contains(packageName)){
					if (debugLogging){
						LOG.a("Moving " + packageName + " to bottom of list");
					}
					iterator.remove();
					bottomOfList.add(resolveInfo);
				}
			} 
			
			if (debugLogging) {
				LOG.a("List to show");
				Iterator iter = matches.iterator();
				while (iter.hasNext()){
					ResolveInfo resolveInfo = (ResolveInfo) iter.next();
					LOG.a(resolveInfo.loadLabel(packageManager).toString());
				}
			}

			// Only the remaining matches are sorted; the debug listing above shows them in query
			// order, before sorting.
			Collections.sort(matches, new ResolveInfo.DisplayNameComparator(packageManager));
			
			ArrayList shareAppsList = new ArrayList(matches.size());
			Iterator iter = matches.iterator();
			while (iter.hasNext()){
				ResolveInfo resolveInfo = (ResolveInfo) iter.next();
				ShareTarget extendedInfo = new ShareTarget(
						resolveInfo.loadIcon(packageManager), 
						resolveInfo.loadLabel(packageManager), 
						new ComponentName( resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
				shareAppsList.add(extendedInfo);
			}
			iter = bottomOfList.iterator();
			while (iter.hasNext()){
				ResolveInfo resolveInfo = (ResolveInfo) iter.next();
				ShareTarget extendedInfo = new ShareTarget(
						resolveInfo.loadIcon(packageManager), 
						resolveInfo.loadLabel(packageManager), 
						new ComponentName( resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
				shareAppsList.add(extendedInfo);
			}
			return shareAppsList;
		}
		
		/**
		 * Puts the built-in entries first and the queried apps after them, then replaces the
		 * adapter and rebuilds the rows. With Facebook enabled and three apps found, positions 0
		 * and 1 are copy-link and the Facebook timeline, and positions 2 to 4 are the apps. A null
		 * list leaves only the built-in entries, and nothing happens once the task is cancelled or
		 * the fragment destroyed.
		 */
		private void onShareTargetsLoaded(ArrayList list) {
			if (!isCancelled() && !destroyed){
				int estimatedSize = 0;
				if (list!=null){
					estimatedSize = (shareTargets.size() + list.size());
				} else {
					estimatedSize = shareTargets.size();
				}
				ArrayList allApps = new ArrayList(estimatedSize);
				allApps.addAll(shareTargets);
				if (list!=null){
					allApps.addAll(list);
				}
				shareAppsAdapter = new ShareAppsAdapter(NoteShareFragment.this, hostActivity, allApps);
				populateListItems();
			}
		}
	}
	
	   /**
	    * Handles the link area, the disable button and the share rows. populateListItems tags each
	    * row with its adapter position. Any click while a task runs is dropped.
	    */
	   @Override
	    public void onClick(View view){
		    if (taskState != stateIdle){
		    	LOG.a("onClick() do nothing because we are in progress of something = " + taskState);
		    	return;
		    }
		    if (view == null) {
		    	return;
		    }
	    	switch (view.getId()) {
	    	case R.id.note_share_info:
	    		// Tapping the link switches between a single line and wrapped text.
	    		singleLine = !singleLine;
	    		urlView.setSingleLine(singleLine);
	    	break;
	    	case R.id.disable_link_btn:
	    		// Unsharing needs the network; when offline, the network error dialog 102 is shown
	    		// instead of starting the task.
	    		if (NetworkUtils.isOffline(hostActivity)) {
	        		hostActivity.showTrackedDialog(102);
	    		} else {
	    			unshareTask = new UnshareNoteTask();
	    			unshareTask.execute();
	    		}
	    	break;
	    	default:
	    		if (view.getTag()!=null && view.getTag() instanceof Integer){
	    			// Rows forward to onItemClick with no AdapterView, using their Integer tag as
	    			// the position.
	    			onItemClick(null, view, (Integer)view.getTag(), 0);
	    		}
	    	break;
	    	}
	    }

		/**
		 * Shares right away when a link is already known. Otherwise, when online, it starts
		 * GetShareLinkTask with the chosen entry so that the share happens after the link is
		 * created.
		 */
		@Override
		public void onItemClick(AdapterView av, View view, int itemIndex, long arg3) {
	        if (debugLogging) {
	            LOG.a("onItemClick - pos: " + itemIndex);
	        }
	        ShareTarget entry = (ShareTarget) shareAppsAdapter.getItem(itemIndex); 
	        if (entry!=null){
	        	// isShared alone is not enough: sharingProperties, set by SharingInfoTask or
	        	// GetShareLinkTask, must also hold a note URL.
	        	if (isShared && sharingProperties!=null && sharingProperties.getNoteUrl()!=null){
	        		shareToTarget(entry);
	        	} else {
	        		if (NetworkUtils.isOffline(hostActivity)) {
	            		hostActivity.showTrackedDialog(102);
	        		} else {
		        		// enable sharing
	    				getLinkTask = new GetShareLinkTask();
	    				getLinkTask.execute(entry);
	        		}
	        	}
	        }
		} 
		
		/**
		 * Sends shareUrl to the chosen entry. A null component means copy-link, which writes to
		 * the clipboard and toasts success or failure. Built-in entries get the note's id, title,
		 * link, share key, picture URL, caption and description as extras. Other apps get a
		 * plain-text send with the note title as subject. The activity is started for a result, so
		 * a successful return finishes the host.
		 */
		private void shareToTarget(ShareTarget entry) {
			if (entry.component == null) {
				// this is our Copy to clipboard entry. at the top of the list
				boolean success = false;
				try {
					ClipboardManager clipboardManager = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboardManager != null) {
						clipboardManager.setText(this.shareUrl);
						Toast.makeText(hostActivity.getApplicationContext(), R.string.clipboard_copy_success, Toast.LENGTH_SHORT).show();
						success = true;
					}
				} catch (Exception e) {
					success = false;
					LOG.c("Exception when setting clipboard text", e);
				}
				// Failure covers both a missing clipboard service and an exception thrown while
				// using it.
				if (!success) {
					Toast.makeText(hostActivity.getApplicationContext(), R.string.clipboard_copy_failure, Toast.LENGTH_SHORT).show();
				}
			} else { 
				// handle normal intent based share
				shareIntent = new Intent(Intent.ACTION_SEND);
				// contains compares references, and the merged adapter list holds the same objects
				// as shareTargets, so this is true only for the built-in entries.
				if (shareTargets.contains(entry)){
					// our own targets get the note details as extras
		    		shareIntent.putExtra("ExtraNoteID", this.noteId);
		    		shareIntent.putExtra("EXTRA_TITLE", this.noteTitle);
		    		shareIntent.putExtra("EXTRA_LINK", this.shareUrl);
		    		// The selected photo position is copied only when the launching intent carried
		    		// one.
		    		if (launchIntent.hasExtra("EXTRA_SELECTED_PHOTO_POS")){
		    			shareIntent.putExtra("EXTRA_SELECTED_PHOTO_POS", launchIntent.getIntExtra("EXTRA_SELECTED_PHOTO_POS", 0));
		    		}
		    		if (sharingProperties!=null) {
		        		shareIntent.putExtra("ExtraShareKey", sharingProperties.getShareKey());
		        		if (sharingProperties.getPicUrl()!=null){
		        			shareIntent.putExtra("EXTRA_PICTURE_URL", sharingProperties.getPicUrl());
		        		}
			    		boolean caption = false;
		        		if (sharingProperties instanceof PlaceSharingProperties){
		        			String place = ((PlaceSharingProperties)sharingProperties).getPlace();
		        			if (place!=null && place.trim().length()>0){
				        		shareIntent.putExtra("EXTRA_CAPTION", place);
				        		caption = true;
		        			} 
		        		} 
		        		// Without a non-blank place, the caption is three spaces rather than being
		        		// left out.
		        		if (!caption){
			        		shareIntent.putExtra("EXTRA_CAPTION", "   ");
		        		}
		        		String desc = sharingProperties.getDescription();
		        		if (desc!=null && desc.trim().length()>0){
		        			shareIntent.putExtra("EXTRA_DESCRIPTION", sharingProperties.getDescription());
		        		}
		    		}
		    		shareIntent.putExtra("EXTRA_ACTION_TEXT", hostActivity.getString(R.string.get_evernote_food));
		    		shareIntent.putExtra("EXTRA_ACTION_LINK", "http://app.example/food/?download");
				} else {
					shareIntent.setType("text/plain");
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.noteTitle);
					String text = shareUrl;
					String pkgName = entry.component.getPackageName();
					// The package comparison ignores case. That one package gets a formatted text
					// with the title and link instead of the bare link.
					if (pkgName!=null && pkgName.toLowerCase(Locale.ENGLISH).equals("com.twitter.android")){
						text = String.format(hostActivity.getString(R.string.meal_tweet), noteTitle, shareUrl);
					}
					shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				}
		    	shareIntent.setComponent(entry.component);
		    	// Request code 1; onActivityResult finishes the host on RESULT_OK.
		    	startActivityForResult(shareIntent, 1); 
			}
		}
	   
	/**
	 * Rebuilds the share rows from the adapter with a one-pixel divider between them, tags each
	 * row with its position and routes its clicks to onClick. Both onCreateView and the
	 * app-loading task call it, so it can run before the view exists; in that case it only logs.
	 */
	final void populateListItems() {
		// we can get here a lot earlier than it should while the activity is not created
		if (listItemsContainer==null){
			LOG.a("populateListItems mFlatList is null");
		} else if (shareAppsAdapter==null){
			LOG.a("populateListItems mShareAppsAdapter is null");
		} else {
			listItemsContainer.removeAllViews();
			// The first row gets no divider above it, so three rows give row, divider, row,
			// divider, row.
			boolean skipDivider = true;
			int numItems = shareAppsAdapter.getCount();
			for (int i=0; i<numItems; i++) {
				if(!skipDivider){
					View dividerView = new View(hostActivity);
					dividerView.setBackgroundResource(R.drawable.divider_horizontal_bright);
					listItemsContainer.addView(dividerView, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				} else {
					skipDivider = false;
				}
		    	// adds an item to the chooser list
				View view= shareAppsAdapter.getView(i, null, listItemsContainer);
				view.setTag(Integer.valueOf(i));
				view.setOnClickListener(this);
				listItemsContainer.addView(view);
			}
			if (footerPending){
				footerPending = false;
				// add the loading footer
				View dividerView = new View(hostActivity);
				dividerView.setBackgroundResource(R.drawable.divider_horizontal_bright);
				listItemsContainer.addView(dividerView, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				listItemsContainer.addView(loadingFooter);
			}
			LOG.a("populateListItems end number of items=" + listItemsContainer.getChildCount());
		}
	}
	
	/**
	 * Checks in the background whether the note is on the server and loads its sharing properties,
	 * then shows the matching UI. taskState is stateLoadingInfo while it runs and returns to idle
	 * when the task finishes or is cancelled.
	 */
	private final class SharingInfoTask extends AsyncTask {
		
		@Override
		public final Object doInBackground(Object... arg0) {
			return loadSharingInfo();
		}
		
		@Override
		public final void onCancelled() {
			taskState = stateIdle;
		}
		
		@Override
		public final void onPostExecute(Object result) {
			onSharingInfoLoaded((Boolean) result);
		}
		
		@Override
		public final void onPreExecute() {
			taskState = stateLoadingInfo;
		}

		/**
		 * An update sequence number above zero means the note has reached the server, and only
		 * then are sharing properties fetched. The result is true exactly when properties were
		 * obtained. In that case isShared, noteTitle and, for a shared note, shareUrl are updated
		 * from them. A note with sequence number 0 yields false, and existsOnServer stays false.
		 */
		private Boolean loadSharingInfo() {
			boolean success = true;
			LOG.a("doInBackground()");
			com.evernote.ui.food.NoteSharingProperties shareProps = null;
			try {
				// If the note doesn't exist on the server, then we can't share it.
				// Disable the UI and show a message
				NoteDao ndao = (NoteDao) daoSet.getNoteDao();
				serverNote = ndao.getNoteById(noteId);
				LOG.a("exists on server=" + serverNote.getUpdateSequenceNum());
				existsOnServer = serverNote.getUpdateSequenceNum() > 0;
				
				if (!existsOnServer){
					success = false;
				} else {
					shareProps = com.evernote.ui.food.NoteSharer.getSharingProperties(hostActivity, accountInfo, noteId);
					LOG.a("got sharing properties: " + shareProps);
					sharingProperties = shareProps;
				}
		    } catch (com.evernote.ui.food.ShareException e) {
		        hostActivity.showTrackedDialog(102);
		        cancel(false);
		    } catch (Exception e) {
		        LOG.c("Exception while trying to get note sharing info", e);
		        success = false;
		    }
			
			if (shareProps == null){
				success = false;
			} else {
				isShared = shareProps.isShared();
				noteTitle = shareProps.getTitle();
			    if (isShared) {
					shareUrl = shareProps.getNoteUrl();
			    } 
			    success = true;
			}
			return success;
		}

		/**
		 * An unsynced note gets only the not-synced message, with the list hidden. A synced note
		 * whose properties failed to load shows the not-found dialog, which finishes the fragment
		 * when confirmed, and then the normal UI.
		 */
		private void onSharingInfoLoaded(Boolean success) {
			taskState = stateIdle;
			if (!isCancelled() && !destroyed){
				if (!existsOnServer){
					showMessage(hostActivity.getString(R.string.note_sharing_not_synced_message));
				} else {
					if (!success){
						hostActivity.showTrackedDialog(101);
				    }
				    showSharingUi();
				}
			}
			
		}
	}
	
	/**
	 * Turns on sharing for the note and, once the link is known, shares to the entry that was
	 * tapped.
	 */
	private final class GetShareLinkTask extends AsyncTask<ShareTarget, Void, ShareTarget> {
		
		/**
		 * Set when the server returns no URL or sharing throws; onLinkReady then shows an error
		 * instead of sharing.
		 */
		boolean linkUnavailable = false;
		
		@Override
		public final ShareTarget doInBackground(ShareTarget... targets) {
			ShareTarget target = targets[0];
			LOG.a("doInBackground()");
			try { 
				sharingProperties = com.evernote.ui.food.NoteSharer.startSharingNote(hostActivity, accountInfo, noteId);
				if (sharingProperties!=null){
					shareUrl = sharingProperties.getNoteUrl();
				}
				if (!TextUtils.isEmpty(shareUrl)) {
					isShared = true;
				} else {
					linkUnavailable = true;
				}
				LOG.a("got note sharing link: " + shareUrl);
			} catch (com.evernote.ui.food.ShareException e) {
				linkUnavailable = true;
			}
			return target;
		}
		
		@Override
		public final void onPostExecute(ShareTarget result) {
			onLinkReady(result);
		}
		
		@Override
		public final void onPreExecute() {
			taskState = stateGettingLink;
			showMessage(hostActivity.getString(R.string.retrieving_note_share_url));
		}
		
		/**
		 * Restores the normal UI first, so the retrieving message from onPreExecute goes away on
		 * both success and failure. The error is the network dialog when offline and the
		 * share-error dialog otherwise.
		 */
		private void onLinkReady(ShareTarget targetToShareTo) {
			taskState = stateIdle;
			if (!isCancelled() && !destroyed){
				showSharingUi();
				if (linkUnavailable){
					// show error
					if (NetworkUtils.isOffline(hostActivity)) {
			    		hostActivity.showTrackedDialog(102);
					} else {
			    		hostActivity.showTrackedDialog(103);
					}
				} else if (targetToShareTo!=null){
					shareToTarget(targetToShareTo);
				}
			}
		}
	}
	
	/**
	 * Turns off sharing for the note. On success it clears shareUrl and isShared in the
	 * background, so the following showSharingUi shows the description instead of the link.
	 */
	private final class UnshareNoteTask extends AsyncTask<Void , Void, Boolean> {
		
		@Override
		public final Boolean doInBackground(Void... arg0) {
			return unshareNote();
		}
		
		@Override
		public final void onPostExecute(Boolean result) {
			onUnshareComplete(result);
		}
		
		@Override
		public final void onPreExecute() {
			taskState = stateUnsharing;
			showMessage(hostActivity.getString(R.string.disabling_sharing_of_note));
		}

		private Boolean unshareNote() {
			LOG.a("UnshareNoteTask - doInBackground()");
			boolean success = true;
			try {
				success = com.evernote.ui.food.NoteSharer.stopSharingNote2(hostActivity, accountInfo, noteId);				
				if (success) {
					shareUrl = null;
					isShared = false;
				} 
			} catch (com.evernote.ui.food.ShareException e) {
				success = false;
			}
			return success;
		}
		
		/**
		 * Failure shows the network dialog when offline and the unshare-error dialog otherwise.
		 * The sharing UI is shown in every case to replace the progress message.
		 */
		private void onUnshareComplete(Boolean success) {
			taskState = stateIdle;
			if (!isCancelled() && !destroyed){
				if (!success) {
					if (NetworkUtils.isOffline(hostActivity)) {
			    		hostActivity.showTrackedDialog(102);
					} else {
			    		hostActivity.showTrackedDialog(104);
					}
				}
				showSharingUi();
			}
		}
	}
	
	/**
	 * Builds the dialogs requested through showTrackedDialog. Only 101 takes finishRunnable, so
	 * confirming it finishes the fragment; 102 to 104 just close. Other ids go to the base class.
	 */
	@Override	
	public final Dialog createDialog(int id) { 
		switch (id) {
		case 101: {
			return hostActivity.createAlertDialog(
				hostActivity.getString(R.string.error), 
				hostActivity.getString(R.string.meal_not_found),
				hostActivity.getString(R.string.ok),
				finishRunnable);
		}
		case 102: {
			return hostActivity.createAlertDialog(
				hostActivity.getString(R.string.error), 
				hostActivity.getString(R.string.note_sharing_error_network),
					hostActivity.getString(R.string.ok));
		}
		case 103: {
			return hostActivity.createAlertDialog(
				hostActivity.getString(R.string.error), 
				hostActivity.getString(R.string.note_sharing_share_note_error),
				hostActivity.getString(R.string.ok));
		}
		case 104: {
			return hostActivity.createAlertDialog(
				hostActivity.getString(R.string.error), 
				hostActivity.getString(R.string.note_sharing_unshare_note_error),
				hostActivity.getString(R.string.ok));
		}
		
		default: {
			return super.createDialog(id);
		}
		}
	}

	@Override
	public final int getFragmentType() {
		return 5;
	}
}

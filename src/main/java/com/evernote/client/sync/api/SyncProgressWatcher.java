/*
 * Receives sync engine callbacks as a SyncStatistics subclass and fans each one out to registered
 * listeners. Every override calls super first, wraps its arguments in a SyncEventHandler and
 * passes it to notifyListeners, which hands that handler a listener snapshot and the current run's
 * sync set. markStart resets per-run state; step failures record lastError, and markEnd uses it to
 * choose the error or the success end. Both ends meet in onSyncEnded, which drops the run's sync
 * set, reports completion to SyncManager and turns known EDAM and transport errors into specific
 * listener notices.
 */
package com.evernote.client.sync.api;

import android.util.Log;

import com.evernote.codec.HexUtil;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncStatistics;
import com.evernote.client.sync.service.SyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class delegates progress updates to SyncListeners that register with it.
 * 
 * It overrides the SyncStatistics methods that deal with reporting and builds
 * on them to provide format different updates. It doesn't replace the existing
 * calculation engine.
 * 
 */
public class SyncProgressWatcher extends SyncStatistics {
	/**
	 * Published by setInstance or created lazily by getInstance, which checks it again under
	 * instanceLock so that two first callers cannot both create one.
	 */
	private static SyncProgressWatcher instance;
	private static final Object instanceLock = new Object();

	/**
	 * Set by onNamedError, onDataError, markStepFailed and handleSyncError, and cleared by
	 * markStart; a non-null value at markEnd turns the run into an error end.
	 */
	protected Throwable lastError;
	/**
	 * Set by markStart and cleared by onSyncEnded; onResponse dereferences it, so responses must
	 * arrive between those two calls.
	 */
	protected LoginInfo currentLoginInfo; 
		
	/**
	 * A set guarded by its own monitor; adding the same listener twice registers it once.
	 */
	private final Set listeners = new HashSet();
	/**
	 * Guards the three active sets, which resetState, the isSyncing helpers and replayStateTo read
	 * or clear under it.
	 */
	private final Object stateLock = new Object();
	private Set activeLinkedNotebooks = new HashSet();
	private Set activeNotebooks = new HashSet();
	private Set activeNotes = new HashSet();
	/**
	 * Maps each launch key from SyncManager to that batch's tokens; the entry is removed in
	 * onSyncEnded.
	 */
	private Map syncSetsByKey = new HashMap();

	/**
	 * Cleared by markStart and set by onError only after its handler has been dispatched; the
	 * count and error notifiers read it at dispatch time.
	 */
	boolean syncFailed;

	public final void registerSyncSet(final String syncKey, final Set linkedNotebookGuids) {
		syncSetsByKey.put(syncKey, linkedNotebookGuids);
	}
	
	/**
	 * Throws if any instance exists, including one made lazily by getInstance, so
	 * SyncManager.initialize must come before the first getInstance call.
	 */
	public static void setInstance(final SyncProgressWatcher syncProgressWatcher) {
		synchronized (instanceLock) {
			if (instance != null) {
				throw new IllegalStateException("Cannot set a SyncProgressWatcher when one is already set");
			}

			Log.d("SyncProgressWatcher", "setInstance set to " + syncProgressWatcher);
			instance = syncProgressWatcher;
		}
	}
	
	/** 
	 * Lazily creates the singleton instance if necessary and registers it as the sync state of
	 * SyncService unless a SyncStatistics subclass is already registered there.
	 */
	public static SyncProgressWatcher getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new SyncProgressWatcher();
				}
			}			
		}
		final SyncStatistics syncState = SyncService.getSyncState();

		// A null state or an exact SyncStatistics is replaced by this instance; any other
		// SyncStatistics subclass that is not a SyncProgressWatcher throws. After
		// SyncManager.initialize the state is already the watcher, so nothing changes.
		if (syncState != null && !syncState.getClass().equals(SyncStatistics.class)) {
			if (!(syncState instanceof SyncProgressWatcher)) {
				final String exceptionMessage = "Should only use SyncProgressWatcher to listen to sync events";
		        throw new IllegalStateException(exceptionMessage);
			}
		} else {
			Log.d("SyncProgressWatcher", "getInstance initializing SyncService");
			SyncService.setSyncState(instance);
		}

		return instance;
	}
	
	public final void addListener(final SyncListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
			Log.d("SyncProgressWatcher", "addListener added " + listener + " for a total of " + listeners.size());
		}
	}

	public final void removeListener(final SyncListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			Log.d("SyncProgressWatcher", "removeListener removed " + listener + " for a remaining total of " + listeners.size());
		}
	}

	protected void resetState() {
		synchronized (stateLock) {
			activeLinkedNotebooks.clear();
			activeNotebooks.clear();
			activeNotes.clear();
		}
	}

	/**
	 * A null guid makes its own check false, so isSyncing(null, null) is false.
	 */
	public final boolean isSyncing(final String noteGuid, final String notebookGuid) {
		return isNoteActive(noteGuid) || isNotebookActive(notebookGuid);
	}

	
	private boolean isNoteActive(final String noteGuid) {
		synchronized (stateLock) {
			if (noteGuid == null) return false;
			// A note guid also counts as active when it is in the linked-notebook set.
			return activeNotes.contains(noteGuid) || activeLinkedNotebooks.contains(noteGuid);
		}
	}

	private boolean isNotebookActive(final String notebookGuid) {
		synchronized (stateLock) {
			if (notebookGuid == null) return false;
			return activeNotebooks.contains(notebookGuid);
		}
	}

	/**
	 * The sets are copied under stateLock and replayed outside it, so listener callbacks run
	 * without holding the lock and see one consistent snapshot. Linked notebooks go to
	 * onTokenChanged with a null token, notebooks to onMessage and notes to onAbortMessage.
	 */
	public final void replayStateTo(final SyncListener listener) {
		
		Set localActiveLinkedNotebooks = new HashSet();
		Set localActiveNotebooks = new HashSet();
		Set localActiveNotes = new HashSet();
		
		synchronized(stateLock) {
			localActiveLinkedNotebooks.addAll(activeLinkedNotebooks);
			localActiveNotebooks.addAll(activeNotebooks);
			localActiveNotes.addAll(activeNotes);	
		}

		for (final Iterator iterator = localActiveLinkedNotebooks.iterator(); iterator.hasNext();) {
			final String odShard = (String) iterator.next();
			listener.onTokenChanged(odShard, null);
		}
		for (final Iterator iterator = localActiveNotebooks.iterator(); iterator.hasNext();) {
			final String message = (String) iterator.next();
			listener.onMessage(message);
		}
		for (final Iterator iterator = localActiveNotes.iterator(); iterator.hasNext();) {
			final String message = (String)iterator.next();
			listener.onAbortMessage(message);
		}
	}

	 /**
	  * Copies under the listeners monitor, so a listener may add or remove listeners during
	  * dispatch without a ConcurrentModificationException.
	  */
	 protected final List copyListeners() {
		final List localListeners = new ArrayList();
		
		synchronized(listeners) {
			localListeners.addAll(listeners);
		}
		
		return localListeners;
	}
	 
	/**
	 * Never returns null: with no sync key or no entry, a fresh empty set is returned.
	 */
	private Set getCurrentSyncSet() {
		final String syncKey = getSyncKey();
		// The registered set itself is returned, not a copy, so all handlers of one event share
		// that object.
		final Set syncSet = syncKey == null ? null : (Set) syncSetsByKey.get(syncKey);
		return syncSet == null ? new HashSet() : syncSet;
	}
	 
	/**
	 * The set is looked up once per event, and the same handler instance is dispatched to every
	 * listener in the snapshot.
	 */
	private void notifyListeners(SyncEventHandler dispatcher) {
		final List localListeners = copyListeners();
		final Set syncSet = getCurrentSyncSet();
		
		for (final Iterator iterator = localListeners.iterator(); iterator.hasNext();) {
			final SyncListener listener = (SyncListener) iterator.next();
			dispatcher.dispatch(syncSet, listener);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		notifyListeners(new SyncStartNotifier(this));
	}
	
	@Override 
	public final void onStartError(final LoginInfo loginInfo, final Throwable error) {
		super.onStartError(loginInfo, error);
		notifyListeners(new SyncCompletionNotifier(this, loginInfo, error));		
		// Listeners hear of the failed start before onSyncEnded releases the batch in SyncManager.
		onSyncEnded(loginInfo, error);
	}

	@Override 
	public final void markStart(final LoginInfo loginInfo) {
		super.markStart(loginInfo);
		this.currentLoginInfo = loginInfo;
		// Per-run failure state is reset before the dispatch, so an error left over from a
		// previous run cannot turn this run's markEnd into an error end.
		syncFailed = false;
		lastError = null;
		notifyListeners(new FinishedDispatch(this, loginInfo));
	}
	
	@Override
	public final void markEnd(final LoginInfo loginInfo) {
		super.markEnd(loginInfo);
		
		if (lastError != null) {
			// The error end uses currentLoginInfo from markStart, not the argument passed here.
			markEndWithError(currentLoginInfo, lastError);
		} else {
			resetState();
			notifyListeners(new ItemsDispatch(this, loginInfo));
			onSyncEnded(loginInfo, null);
		}
	}
	
	/**
	 * Order: the run's sync set is removed first, then SyncManager releases or re-queues the batch
	 * and may launch the next one, and only then is the error classified. SyncManager.getInstance
	 * throws IllegalStateException if initialize never ran. On the success path the null error
	 * also clears lastError through handleSyncError.
	 */
	protected void onSyncEnded(final LoginInfo loginInfo, final Throwable error) {
		syncSetsByKey.remove(getSyncKey());
		final SyncManager syncManager = SyncManager.getInstance();
		final String syncKey = getSyncKey();
		syncManager.onSyncCompleted(error);
		notifySyncError(loginInfo, error);
		currentLoginInfo = null;
	}

	@Override 
	public final void markEndWithError(final LoginInfo loginInfo, final Throwable error) {
		super.markEndWithError(loginInfo, error);
		resetState();		
		notifyListeners(new ItemsErrorDispatch(this, loginInfo, error));
		onSyncEnded(loginInfo, error);
	}
	
	@Override
	public final void onResponse(final SyncState data, final boolean validate) {
		super.onResponse(data, validate);
		// The account keeps the bytes uploaded this month, which Settings > Usage shows.
		final AccountInfo account = AccountManager2.getInstance().findAccount(currentLoginInfo.getUsername(), currentLoginInfo.getServiceHost());
		// An unknown account is skipped; listeners are notified either way.
		if (account != null) {
			account.setCurrentUploadBytes(data.getUploaded());
			account.persist();
		}
		notifyListeners(new DataUpdateAction(this, data, validate));
	}

	@Override 
	public final void onMessage(final String message) {
		super.onMessage(message);
		notifyListeners(new TokenAction(this, message));
	}

	@Override 
	public final void onProgress(final String message, final int progress) {
		super.onProgress(message, progress);
		notifyListeners(new ProgressAction(this, message, progress));
	}

	@Override 
	public final void onWarning(final String message) {
		super.onWarning(message);
		notifyListeners(new PendingAction(this, message));	
	}

	@Override 
	public final void onNote(final String message) {
		super.onNote(message);
		notifyListeners(new SyncNamedEntryNotifier(this, message));
	}

	@Override 
	public final void onAttribute(final String key, final String message) {
		super.onAttribute(key, message);
		notifyListeners(new SyncPairNotifier(this, key, message));
	}

	@Override 
	public final void onTag(final String key, final String tag) {
		super.onTag(key, tag);
		notifyListeners(new SyncPairRemovalNotifier(this, key, tag));
	}

	@Override 
	public final void onDetail(final String key, final String detail) {
		super.onDetail(key, detail);
		notifyListeners(new SyncPairAddNotifier(this, key, detail));
	}

	@Override 
	public final void onFlag(final String key, final boolean flag) {
		super.onFlag(key, flag);
		notifyListeners(new SyncFlagNotifier(this, key, flag));
	}

	@Override 
	public final void onDebug(final String message) {
		super.onDebug(message);
		notifyListeners(new SyncEntryRemovalNotifier(this, message));
	}

	@Override 
	public final void onTrace(final String message) {
		super.onTrace(message);
		notifyListeners(new SyncEntryFinishNotifier(this, message));
	}

	@Override 
	public final void setErrorCode(final int index, final boolean delta) {
		super.setErrorCode(index, delta);
		notifyListeners(new SyncCountNotifier(this, index, delta));		
	}

	@Override 
	public final void onError(final Throwable t) {
		super.onError(t);
		notifyListeners(new SyncErrorNotifier(this, t));	
		// Set after the dispatch, so handlers of this event still read the value from before this
		// error.
		syncFailed = true;
	}

	@Override 
	public final void recordMaxUpdateCount(final SyncChunk count) {
		super.recordMaxUpdateCount(count);
		notifyListeners(new SyncSetNotifier(this, count));		
	}

	@Override 
	public final void onLog(final String message) {
		super.onLog(message);
		notifyListeners(new SyncEntryStartNotifier(this, message));		
	}

	@Override 
	public final void onStepDetail(final String detail) {
		super.onStepDetail(detail);
		notifyListeners(new EmptyAction(this, detail));
	}

	@Override 
	public final void onKeyValue(final String key, final String value) {
		super.onKeyValue(key, value);
		notifyListeners(new PairForwarder(this, key, value));
	}

	@Override 
	public final void onData(final byte[] data) {
		super.onData(data);
		// The bytes are hex-encoded before dispatch, so handlers receive a String.
		final String hex1 = HexUtil.toHex(data);
		notifyListeners(new SingleForwarder(this, hex1));		
	}

	@Override 
	public final void onNamedError(final String key, final Throwable error) {
		super.onNamedError(key, error);
		this.lastError = error;
		notifyListeners(new ErrorForwarder(this, key, error));		
	}

	@Override 
	public final void onDataError(final byte[] key, final Throwable error) {
		super.onDataError(key, error);
		this.lastError = error;
		final String hex2 = HexUtil.toHex(key);
		notifyListeners(new ErrorNotifier(this, hex2, error));
	}

	@Override 
	public final void onSkip(final String message) {
		super.onSkip(message);
		notifyListeners(new SkipAction(this, message));		
	}

	@Override 
	public final void onWait(final String key) {
		super.onWait(key);
		notifyListeners(new PassAction(this, key));
	}

	@Override 
	public final void markStepStart(final String key) {
		super.markStepStart(key);
		notifyListeners(new CompletionForwarder(this, key));
	}

	@Override 
	public final void markStepFailed(final String key, final Throwable t) {
		super.markStepFailed(key, t);
		this.lastError = t;
		notifyListeners(new ErrorDispatch(this, key, t));
	}

	private void notifySyncError(final LoginInfo loginInfo, final Throwable error) {
		handleSyncError(error, loginInfo);
	}

	/**
	 * Each matched EDAM case returns, so it never also reaches notifyError. QUOTA_REACHED goes to
	 * notifyQuotaReached. INVALID_AUTH, AUTH_EXPIRED on authenticationToken, PERMISSION_DENIED on
	 * authenticationToken and DATA_REQUIRED on password (in any letter case) clear the auth token.
	 * AUTH_EXPIRED on password goes to onPasswordExpired. AUTH_EXPIRED with another parameter, and
	 * other codes, fall through to notifyError. A TTransportException goes to notifyFinished
	 * instead, and a null error only clears lastError.
	 */
	private void handleSyncError(final Throwable error, final LoginInfo loginInfo) {
		this.lastError = error;
		if (error instanceof EDAMUserException){
			final EDAMUserException e = (EDAMUserException) error;
			final EDAMErrorCode code = e.getErrorCode();
			if (code == EDAMErrorCode.QUOTA_REACHED) {
				notifyQuotaReached();
				return;
			} else if (code == EDAMErrorCode.INVALID_AUTH) {
				clearAuthToken(loginInfo);
				return;
			} else if (code == EDAMErrorCode.AUTH_EXPIRED) {
				if ("password".equals(e.getParameter())) {
					onPasswordExpired(loginInfo, e.getParameter());
					return;
				} else if ("authenticationToken".equals(e.getParameter())) {
					clearAuthToken(loginInfo);
					return;
				}
			} else if (code == EDAMErrorCode.PERMISSION_DENIED && "authenticationToken".equals(e.getParameter())) {
				clearAuthToken(loginInfo);
				return;
			} else if (code == EDAMErrorCode.DATA_REQUIRED &&
				"password".equalsIgnoreCase(e.getParameter())) {
				clearAuthToken(loginInfo);
				return;
			}
		} else if (error instanceof org.apache.thrift.transport.TTransportException) {
			notifyFinished(false);
			return;
		}

		if (error != null) {
            notifyError(loginInfo, error);
		}
	}

	/**
	 * Empties the note store URL and sets the expiration to 0, then persists them; a failed update
	 * is logged and swallowed, and listeners are notified either way.
	 */
	private void clearAuthToken(final LoginInfo loginInfo) {
		loginInfo.setNoteStoreUrl("");
		loginInfo.setExpirationTime(0L);
        try {
            AccountManager2.getInstance().updateLoginInfo(loginInfo);
        } catch (Exception e) {
			Log.e("SyncProgressWatcher", "Error removing auth token from login info", e);
        }
		notifyListeners(new StartedDispatch(this, loginInfo));
	}
	
	private void onPasswordExpired(final LoginInfo loginInfo, final String code) {
		notifyListeners(new StatusDispatch(this, loginInfo, code));
	}

	private void notifyError(final LoginInfo loginInfo, final Throwable error) {
		notifyListeners(new AbortDispatch(this, loginInfo, error));
	}

	private void notifyQuotaReached() {
		notifyListeners(new ResetDispatch(this));
	}

	private void notifyFinished(final boolean syncDelayed) {
		// the parameter is ignored; listeners are always told false
		notifyListeners(new FlagDispatch(this, false));
	}
}

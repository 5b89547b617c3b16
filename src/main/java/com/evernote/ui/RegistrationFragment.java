/*
 * Drives the registration form: createView wires the three fields to watchers, a shared focus
 * listener and an enter-key listener, which call back through the static access methods to
 * validate input and toggle each field's icons and popup. submitRegistration validates email,
 * username and password in that order, then checks the network and usernameTaken before opening
 * progress dialog 61 and starting a bootstrap task; startRegistration and handleLoginStatus3 carry
 * the later steps. Errors set errorMessage and errorDialogType and are shown at once when visible,
 * otherwise deferred to onResume, and are kept across recreation. Each task field holds at most
 * one task, cancelled when replaced or destroyed.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.ui.food.StateFlags;
import com.evernote.util.AccountUtils;
import com.evernote.util.UrlUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account registration form: validates email, username and password, checks whether
 * the username is available and starts the registration.
 */
public class RegistrationFragment extends BaseLoginFragment {

    static final b_2 LOG = a.b.c.a(RegistrationFragment.class);

    /**
     * These views are found in createView and stay null before it runs, so the validators,
     * indicator methods and getters must only be called once the view exists.
     */
    ScrollView scrollView;
    EditText emailField;
    EditText usernameField;
    EditText passwordField;
    
    /** Check and error icons shown next to each field */
    private ImageView emailCheck;
	private ImageView usernameCheck;
	private ImageView passwordCheck;
    private ImageView emailError;
	private ImageView usernameError;
	private ImageView passwordError;

	/** Popup windows for notifying users of errors during input */
	TextView emailPopup;
	TextView usernamePopup;
	TextView passwordPopup;
	
	/** emailTaken is set when registration errors concern the email; usernameTaken blocks submission */
	boolean emailTaken = false;
	boolean usernameTaken = false;
    
    private ViewGroup rootView;

    /** Background tasks started by this fragment */
    private AsyncTask bootstrapTask = null;
    private AsyncTask registerTask = null;
    private AsyncTask usernameCheckTask;

    private TextView brandLabel;
    private TextView disclaimerText;
    
    /**
     * Id of the dialog last requested through showTrackedDialog, or null if none yet; onResume
     * re-shows it when showErrorOnResume is set, and onSaveInstanceState saves it.
     */
    Integer errorDialogType;
    /**
     * Message shown by dialog 62; every failing validator overwrites it, so after a failed submit
     * it holds the reason for the first field that failed.
     */
    String errorMessage;
    /**
     * Text of the last validation failure; checkUsername puts it in the username popup, and
     * createView restores it from the same saved key as errorMessage.
     */
    String validationMessage;
    
    /**
     * Set when an error dialog is requested while the fragment is not visible; onResume clears it
     * and shows errorDialogType instead.
     */
    boolean showErrorOnResume = false;

    /**
     * Shared state object; handleLoginStatus3 clears its ready flag and, on success, marks it
     * dirty and resets it.
     */
    StateFlags authManager = StateFlags.getInstance();
    AuthService bootstrapManager;
    
    /**
     * Bound to the looper of the thread that constructs the fragment; submitRegistration drops its
     * pending messages with what code 0 before starting a request.
     */
    Handler handler = new Handler();
    
    Runnable usernameCheckRunnable = new UsernameCheckRunnable(this);
    Runnable retryRunnable = new EmailValidationRunnable(this);
    Runnable finishRunnable = new PasswordValidationRunnable(this);
    
    private android.view.View.OnClickListener registerClickListener = new RegisterClickListener(this);
    
    TextWatcher usernameWatcher = new RegistrationUsernameTextWatcher(this);
    TextWatcher emailWatcher = new RegistrationEmailTextWatcher(this);
    TextWatcher passwordWatcher = new RegistrationPasswordTextWatcher(this);
    
    private View.OnFocusChangeListener focusListener = new FieldFocusListener(this);

    // Accessors used by the fragment's helper classes
    static void access$1700(final RegistrationFragment fragment, final int field) {
        fragment.hideErrorPopup(field);
    }

    static void access$1800(final RegistrationFragment fragment, final int fieldId, final boolean isValid) {
        fragment.updateFieldIndicators(fieldId, isValid);
    }

    static void access$1900(final RegistrationFragment fragment, final String email, final String password) {
        fragment.startRegistration(email, password);
    }

    static void access$2000(final RegistrationFragment fragment, final String email, final String username, final String password) {
        fragment.returnCredentialsToLogin(email, username, password);
    }

    static boolean access$2100(final RegistrationFragment fragment, final String email) {
        return fragment.validateEmail(email);
    }

    static boolean access$2200(final RegistrationFragment fragment, final String username, final boolean checkNumericEnd) {
        return fragment.validateUsername(username, checkNumericEnd);
    }

    static boolean access$2500(final RegistrationFragment fragment, final String pass) {
        return fragment.validatePassword(pass);
    }

    /**
     * Clears emailTaken so later handleErrors calls mark the email field only for new codes 5 or
     * 6; always returns false.
     */
    static boolean access$3900(final RegistrationFragment fragment) {
        fragment.emailTaken = false;
        return false;
    }

    /**
     * Requests that the pending error dialog be shown by the next onResume; always returns true.
     */
    static boolean access$4800(final RegistrationFragment fragment) {
        fragment.showErrorOnResume = true;
        return true;
    }
    
    /**
     * Shows the check icon of a field when it is valid and the error icon when it is not.
     * 
     * @param fieldId The integer ID for the <code>EditText</code> field.
     * @param isValid <code>true</code> show the check icon, <code>false</code> show the error icon.
     */
    private void updateFieldIndicators(final int fieldId, final boolean isValid) {
    	
    	// Exactly one of the two icons of the matched field ends up visible; an id other than the
    	// three fields changes nothing.
    	if (fieldId == R.id.email) {
    		if (isValid) {
    			emailCheck.setVisibility(View.VISIBLE);
    			emailError.setVisibility(View.GONE);
    		} else {
    			emailCheck.setVisibility(View.GONE);
    			emailError.setVisibility(View.VISIBLE);
    		}
    	}
    	else if (fieldId == R.id.username) {
    		if (isValid) {
    			usernameCheck.setVisibility(View.VISIBLE);
    			usernameError.setVisibility(View.GONE);
    		} else {
    			usernameCheck.setVisibility(View.GONE);
    			usernameError.setVisibility(View.VISIBLE);
    		}
    	}
    	else if (fieldId == R.id.password) {
    		if (isValid) {
    			passwordCheck.setVisibility(View.VISIBLE);
    			passwordError.setVisibility(View.GONE);
    		} else {
    			passwordCheck.setVisibility(View.GONE);
    			passwordError.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Hides the icons and the popup of a given field and clears the popup's text.
     * 
     * @param field The integer ID for the <code>EditText</code> field.
     */
    private void hideErrorPopup(final int field) {
    	
    	// Leaves the field with neither icon nor popup visible and the popup text empty; other ids
    	// are ignored.
    	if (field == R.id.email) {
    		emailError.setVisibility(View.GONE);
    		emailCheck.setVisibility(View.GONE);
    		emailPopup.setVisibility(View.GONE);
    		emailPopup.setText("");
    	} else if (field == R.id.username) {
    		usernameError.setVisibility(View.GONE);
    		usernameCheck.setVisibility(View.GONE);
    		usernamePopup.setVisibility(View.GONE);
    		usernamePopup.setText("");
    	} else if (field == R.id.password) {
    		passwordError.setVisibility(View.GONE);
    		passwordCheck.setVisibility(View.GONE);
    		passwordPopup.setVisibility(View.GONE);
    		passwordPopup.setText("");
    	}
    }

    @Override
    public final int getLayoutResId() {
        return 3;
    }

    /**
     * Builds one message from all codes through RegisterErrorMessages, marks the email field as
     * wrong when any code is 5 or 6, and then shows the message in dialog 62. A null or empty
     * array yields a null message, which showError replaces with the generic cannot-register text.
     */
    public final void handleErrors(final int[] codes) {
    	
    	String errorMsg = null;
    	if ((codes != null) && (codes.length > 0))
    	{
    		errorMsg = RegisterErrorMessages.buildErrorMessage(activity, codes);
        	for (final int code : codes) {
                // emailTaken is never cleared in this method, so it stays true until access$3900
                // resets it.
                if ((code == 5) || (code == 6)) {
                    emailTaken = true;
                }
            }
    	}
    	
    	// emailTaken may still be true from an earlier call, so the email field is marked whenever
    	// the flag is set, not only for this call's codes.
    	if (emailTaken) {
    		updateFieldIndicators(R.id.email, false);
    		emailPopup.setText(errorMsg);
    	}
    	showError(errorMsg);
    }

    public final void showError(final String error) {
        // An empty or null error falls back to the cannot-register string; this method always uses
        // dialog type 62.
        errorMessage = TextUtils.isEmpty(error) ? activity.getString(R.string.cant_register) : error;
        errorDialogType = 62;
        // visible comes from the base class; when it is false the dialog waits for onResume.
        if (visible) {
        	activity.showTrackedDialog(62);
        } else {
            showErrorOnResume = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bootstrapManager = AuthService.getInstance(activity);
    }
    
    @Override
	public void onPause() {
        super.onPause();    
    }

    @Override
    public void onStop() {
        super.onStop();        
        // Tasks are cancelled here only when the activity is finishing, so a stop for a
        // configuration change or backgrounding lets them keep running; onDestroy cancels them in
        // every case.
        if(activity != null && activity.isFinishing()) {
            cancelTasks();
        }
    }
    
    /**
     * Null task fields are skipped; an exception from a cancel is caught and ignored, which also
     * skips the cancels after it.
     */
    private void cancelTasks(){
        try {
            if (usernameCheckTask != null) {
                usernameCheckTask.cancel(true);
            }
            if (bootstrapTask != null) {
                bootstrapTask.cancel(true);
            }
            if (registerTask != null) {
                registerTask.cancel(true);
            }
        } catch (Exception ex){
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.b("onDestroy()");

        cancelTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before showing, so each deferral shows the dialog once.
        if (showErrorOnResume && errorDialogType != null) {
            showErrorOnResume = false;
            activity.showTrackedDialog(errorDialogType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the message and type only while the dialog is on screen or still pending, so
        // createView can re-show it after recreation.
        if (errorDialogType != null && (activity.isDialogShowing(errorDialogType) || showErrorOnResume)) {
            outState.putString("RF_ERROR_DIALOG_MSG", errorMessage);
            outState.putInt("RF_ERROR_DIALOG_TYPE", errorDialogType);
        }
    }
    
    @Override
	protected final Dialog createDialog(final int type) {

		Dialog dlg = null;
		// Maps the dialog types used here: 61 a progress dialog, 62 an alert with errorMessage, 63
		// a three-button dialog whose extra button runs SignInRunnable, 64 a cancelable alert that
		// runs DelayedExitRunnable; any other type returns null.
		switch (type) {
			case 62:
				// Falls back to the sign-in-issue string when no message has been set.
				if (errorMessage == null) {
					errorMessage = activity.getString(R.string.sign_in_issue);
				}
				dlg = activity.createAlertDialog(activity.getString(R.string.register_error), errorMessage, activity.getString(R.string.ok));
				break;
			case 63:
				dlg = activity.createThreeButtonDialog(
						activity.getString(R.string.register_error),
						activity.getString(R.string.email_in_use_dialog),
						activity.getString(R.string.ok),
						activity.getString(R.string.sign_in),
						new SignInRunnable(this));
				break;
			case 64:
				dlg = activity.createCancelableAlertDialog(activity.getString(R.string.register_error),
						activity.getString(R.string.registered_but_cant_login),
						activity.getString(R.string.ok),
						new DelayedExitRunnable(this), false);
				break;
			case 61:
				dlg = activity.createProgressDialog(activity.getString(R.string.please_wait));
				break;

			default:
				break;
		}

		return dlg;
	}

    private View createView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

    	// Finds every view, attaches the listeners, prefills the email, re-shows a saved dialog
    	// and applies bootstrap info the activity already has; the views must be assigned before
    	// handleBootstrapInfo, which writes to brandLabel, disclaimerText and usernameField.
    	rootView = (ViewGroup) inflater.inflate(R.layout.registration_fragment, container, false);
        ((Button) rootView.findViewById(R.id.register)).setOnClickListener(registerClickListener);

        disclaimerText = (TextView) rootView.findViewById(R.id.disclaimer);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);

        emailCheck = (ImageView) rootView.findViewById(R.id.email_check);
        usernameCheck = (ImageView) rootView.findViewById(R.id.username_check);
        passwordCheck = (ImageView) rootView.findViewById(R.id.password_check);
        emailError = (ImageView) rootView.findViewById(R.id.email_x);
        usernameError = (ImageView) rootView.findViewById(R.id.username_x);
        passwordError = (ImageView) rootView.findViewById(R.id.password_x);
        
        emailPopup = (TextView) rootView.findViewById(R.id.email_popup);
        usernamePopup = (TextView) rootView.findViewById(R.id.username_popup);
        passwordPopup = (TextView) rootView.findViewById(R.id.password_popup);
        
        brandLabel = (TextView) rootView.findViewById(R.id.create_acct_lbl);

        emailField = (EditText) rootView.findViewById(R.id.email);
        // The watcher is attached before the prefill below, so setting the account email runs it
        // just like typed text.
        emailField.addTextChangedListener(emailWatcher);
        emailField.setOnFocusChangeListener(focusListener);
        
        
        try {
        	// Prefills with the first device account of the given type when one exists; any
        	// failure is logged and the field stays empty.
        	final String email = AccountUtils.getFirstAccountName(activity, "com.google");
        	if (email != null) {
        		emailField.setText(email);
        	}
        } catch (Exception e) {
        	LOG.c("Couldn't query for users gmail address", e);
        }

        usernameField = (EditText) rootView.findViewById(R.id.username);
        usernameField.addTextChangedListener(usernameWatcher);
        usernameField.setOnFocusChangeListener(focusListener);

        passwordField = (EditText) rootView.findViewById(R.id.password);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordField.setOnKeyListener(new EnterKeyListener(this));
        passwordField.setOnFocusChangeListener(focusListener);

        // A saved dialog type means an error was on screen or pending when state was saved; the
        // same saved text restores both errorMessage and validationMessage before the dialog is
        // shown.
        if (savedInstanceState != null && !savedInstanceState.isEmpty() && savedInstanceState.containsKey("RF_ERROR_DIALOG_TYPE")) {
            errorMessage = savedInstanceState.getString("RF_ERROR_DIALOG_MSG");
            errorDialogType = savedInstanceState.getInt("RF_ERROR_DIALOG_TYPE");
            validationMessage = savedInstanceState.getString("RF_ERROR_DIALOG_MSG");
            if (errorDialogType != null) {
                activity.showTrackedDialog(errorDialogType);
            }
        }

        // Use bootstrap info that the activity already has, if any.
        BootstrapLoginResult loginStatus = activity.getLoginInfo();
        // Only a successful result carries usable bootstrap info; otherwise the form waits for
        // onEventReceived.
        if ((loginStatus != null) && loginStatus.success) {
        	handleBootstrapInfo(loginStatus.bootstrapInfo);
        }
        
        return rootView;
    }

    /**
     * Ensure that the email meets some basic requirements before it is sent to the server.
     * 
     * @param email The email
     * @return <code>true</code> this email is valid, <code>false</code> go get another
     */
    private boolean validateEmail(final String email) {
    	
    	final int emailMaxLength = 255;
    	final int emailMinLength = 6;
    	final String EMAIL_FILTER = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&"
    						+ "'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$";
    	
    	boolean isValid = true;
    	// An empty address gets the same too-short message as one under 6 characters, with
    	// SYMBOLS_NUMBER replaced by 6.
    	if (TextUtils.isEmpty(email))
    	{
    		validationMessage = activity.getString(R.string.email_cant_be_lowear_than).replace("SYMBOLS_NUMBER", String.valueOf(emailMinLength));
    		errorMessage = validationMessage;
    		isValid = false;
    	} else if (email.length() < emailMinLength) {
    		validationMessage = activity.getString(R.string.email_cant_be_lowear_than).replace("SYMBOLS_NUMBER", String.valueOf(emailMinLength));
    		errorMessage = validationMessage;
    		isValid = false;
    	} else if (email.length() > emailMaxLength) {
    		validationMessage = activity.getString(R.string.email_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(emailMaxLength));
    		errorMessage = validationMessage;
    		isValid = false;
    	} else {
    		final Pattern patternEmail = Pattern.compile(EMAIL_FILTER);
    		final Matcher matchEmail = patternEmail.matcher(email);
    		if (!matchEmail.matches()) {
    			validationMessage = activity.getString(R.string.invalid_email) + " " + activity.getString(R.string.please_try_again);
    			errorMessage = validationMessage;
    			isValid = false;
    		}
    	}
    	
    	return isValid;
    	
    }

 
    /**
     * Ensure that the username meets some basic requirements before it is sent to the server.
     * 
     * @param username The username
     * @param checkNumericEnd Whether a username ending in a hyphen or underscore is reported as invalid.
     * @return <code>true</code> this username is valid, <code>false</code> go get another
     */
    private boolean validateUsername(final String username, final boolean checkNumericEnd) {
    	
    	// A username is 1 to 64 characters long, starts with a letter or number,
        // contains only letters, numbers, underscore and hyphen,
        // and ends with a letter or number.
    	final int usernameMaxLength = 64;
    	final int usernameMinLength = 1;
    	// USERNAME_FULL alone decides validity; the other three patterns only choose the message
    	// when it fails. The input is expected trimmed and lower-cased, as getUsername returns it,
    	// since the patterns accept only lower-case letters.
    	final String USERNAME_FULL = "^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$";
    	final String USERNAME_START = "^[a-z0-9].*";
    	final String USERNAME_MID = "^[a-z0-9][a-z0-9_-]*$";
    	final String USERNAME_END = ".*[a-z0-9]$";
    	
    	boolean isValid = true;
    	// An empty trimmed name gets the begin message when the raw field holds only whitespace,
    	// and the too-short message with 1 substituted when the field is truly empty.
    	if (TextUtils.isEmpty(username)) {
    		String tempMessage = activity.getString(R.string.username_cant_be_lowear_than);
    		// The field is not empty, so it holds nothing but whitespace
    		if (!TextUtils.isEmpty(getUsernameLowercase()))
    		{
    			tempMessage = activity.getString(R.string.invalid_username_begin);
    		} 
    		else {
    			tempMessage = tempMessage.replace("SYMBOLS_NUMBER", String.valueOf(usernameMinLength));
    		}
    		
    		validationMessage = tempMessage;
    		errorMessage = validationMessage;
    		isValid = false;
    	} else if (username.length() > usernameMaxLength) {
    		validationMessage = activity.getString(R.string.username_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(usernameMaxLength));
    		errorMessage = validationMessage;
    		isValid = false;
    	} else {
	    	// Examples through the branches below: "_a" fails the start pattern and gets the begin
	    	// message; "a.b" starts and ends well and gets the character message; "a_" ends badly
	    	// but passes the middle pattern, so only the end is wrong; "a._" fails both end and
	    	// middle and gets the character message.
	    	final Pattern patternFull = Pattern.compile(USERNAME_FULL);
			final Matcher matchFull = patternFull.matcher(username);
			if (!matchFull.matches()) {
				final Pattern patternStart = Pattern.compile(USERNAME_START);
				final Matcher matchStart = patternStart.matcher(username);
				if (!matchStart.matches()) {
					validationMessage = activity.getString(R.string.invalid_username_begin);
	    			errorMessage = validationMessage;
					isValid = false;
				} else {
					final Pattern patternEnd = Pattern.compile(USERNAME_END);
					final Matcher matchEnd = patternEnd.matcher(username);
					if (!matchEnd.matches()) {
						final Pattern patternMid = Pattern.compile(USERNAME_MID);
						final Matcher matchMid = patternMid.matcher(username);
						if (matchMid.matches()) {
							// Only the last character is wrong: it is a hyphen or underscore.
							if (checkNumericEnd) {
								validationMessage = activity.getString(R.string.invalid_username_end);
				    			errorMessage = validationMessage;
				    			isValid = false;
							} else {
								// With checkNumericEnd false a name whose only fault is a trailing
								// hyphen or underscore passes, even though USERNAME_FULL rejects
								// it; checkUsername and submitRegistration both pass true.
								isValid = true;
							}
						} else {
							validationMessage = activity.getString(R.string.invalid_username_character);
			    			errorMessage = validationMessage;
							isValid = false;
						}
					} else {
						validationMessage = activity.getString(R.string.invalid_username_character);
		    			errorMessage = validationMessage;
						isValid = false;
					}
					
				}
			}
    	}
		return isValid;
    	
    }
    
    /**
     * Ensure that the password meets some basic requirements before it is sent to the server.
     * Only readable ASCII characters are allowed.
     * 
     * @param pass The trimmed password.
     * @return <code>true</code> this password is valid, <code>false</code> go get another
     */
    private boolean validatePassword(final String pass) {
    	
    	// Letters, digits and any ASCII punctuation except the double quote.
    	final int passwordMaxLength = 64;
    	final int passwordMinLength = 6;
    	// Allows 6 to 64 characters of letters, digits and ASCII punctuation other than the double
    	// quote; a space inside fails, so "abc def" gets the invalid-password message.
    	final String PASSWORD_FULL = "^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$";
    	
    	boolean isValid = true;
    	// Example: a raw field "  abc  " trims to "abc" (3 characters); the raw length 7 differs,
    	// so the invalid-password message is used, while a raw "abc" matches its trimmed length
    	// and gets the too-short message with 6 substituted. An all-space field trims to empty,
    	// trimmedLength stays 0, and it also gets the invalid message.
    	if (TextUtils.isEmpty(pass) || pass.length() < passwordMinLength) {
    		String tempMessage = activity.getString(R.string.password_cant_be_lowear_than);
    		final String rawPwd = getRawPassword();
    		int trimmedLength = 0;
    		
    		if (!TextUtils.isEmpty(pass)) {
    			trimmedLength = pass.length();
    		}
    		// Surrounding whitespace makes the password invalid rather than too short
    		if ((!TextUtils.isEmpty(rawPwd)) && (rawPwd.length() != trimmedLength)) {
    			tempMessage = activity.getString(R.string.invalid_password) + " " + activity.getString(R.string.please_try_again);
    		} 
    		else {
    			tempMessage = tempMessage.replace("SYMBOLS_NUMBER", String.valueOf(passwordMinLength));
    		}
    		
    		validationMessage = tempMessage;
    		errorMessage = validationMessage;
    		isValid = false;
    	} else if (pass.length() > passwordMaxLength) {
    		validationMessage = activity.getString(R.string.password_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(passwordMaxLength));
    		errorMessage = validationMessage;
    		isValid = false;
    	} else {
    		final Pattern patternFull = Pattern.compile(PASSWORD_FULL);
    		final Matcher matchFull = patternFull.matcher(pass);
    		if (!matchFull.matches()) {
    			validationMessage = activity.getString(R.string.invalid_password) + " " + activity.getString(R.string.please_try_again);
    			errorMessage = validationMessage;
    			isValid = false;
    		}
    	}
    	
    	return isValid;
    }
    
    /**
     *  @return The email with spaces trimmed out.
     */
    final String getEmail() {
    	return emailField.getText().toString().trim();
    }
    
    /**
     * @return The lower case representation with whitespace trimmed out.
     */
    final String getUsername() {
    	// Locale.US keeps lower-casing independent of the device locale, so letters map the same
    	// way on every device.
    	return usernameField.getText().toString().trim().toLowerCase(Locale.US);
    }
    
    /**
     * @return The text of the username field in lower case, without trimming.
     */
    private String getUsernameLowercase() {
    	// Untrimmed, so validateUsername can tell a whitespace-only field from an empty one.
    	return usernameField.getText().toString().toLowerCase(Locale.US);
    }
    
    /**
     * @return The password with surrounding whitespace trimmed out.
     */
    final String getPassword() {
    	return passwordField.getText().toString().trim();
    }
    
    /**
     * The exact representation of what the user
     * entered in the field, without space protection.
     * 
     * @return Password.
     */
    private String getRawPassword() {
    	// Untrimmed, so validatePassword can compare its length with the trimmed password to
    	// detect surrounding whitespace.
    	return passwordField.getText().toString();
    }
    
    /**
     * Validates the username and, if it is valid, asks the server whether it is available.
     * Otherwise the username's error popup is updated.
     */
    final void checkUsername() {
    	
    	// Validates with checkNumericEnd true, so a trailing hyphen or underscore is an error
    	// here; only a valid name is sent to the server check.
    	final String usernameNormalized = getUsername();
    	
		final boolean isValid = validateUsername(usernameNormalized, true);
    	if (isValid) {
    		startUsernameCheck(usernameNormalized);
    	}
    	else {
    		updateFieldIndicators(R.id.username, false);
    		usernamePopup.setText(validationMessage);
    		// The popup text is always updated, but the popup is only shown while the username
    		// field has focus.
    		if (usernameField.hasFocus()) {
    			usernamePopup.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    private void returnCredentialsToLogin(final String email, final String username, final String password) {
    	// Switches the activity to the captcha screen, then stores the credentials as email,
    	// username and password extras on its current intent and sets that intent back.
    	activity.navigateTo(LoginActivity.captchaTag);
    	
    	final Intent intent = activity.getIntent();
    	intent.putExtra("email", email);
    	intent.putExtra("username", username);
    	intent.putExtra("password", password);
    	activity.setIntent(intent);    		
    }
    

    /**
     * Validates all fields and, when they are valid and the network is reachable,
     * shows the progress dialog and starts the registration.
     */
    final void submitRegistration() {
    	
    	// Despite the names these values are trimmed, and the username is also lower-cased.
    	final String rawEmail = getEmail();
    	final String rawUsername = getUsername();
    	final String rawPass = getPassword();
    	
    	// Fields are checked in form order and the first failure stops; the failing validator has
    	// already set errorMessage, which dialog 62 shows.
    	boolean isValid = validateEmail(rawEmail);
    	if (!isValid) {
    		errorDialogType = 62;
            activity.showTrackedDialog(62);
    		return;
    	}
    	isValid = validateUsername(rawUsername, true);
    	if (!isValid) {
    		errorDialogType = 62;
            activity.showTrackedDialog(62);
    		return;
    	}
    	isValid = validatePassword(rawPass);
    	if (!isValid) {
    		errorDialogType = 62;
            activity.showTrackedDialog(62);
    		return;
    	} else {
    		// Network and username availability are checked only after every field is valid, each
    		// with its own message in dialog 62.
    		if (NetworkUtils.isNetworkUnreachable(activity)) {
    			errorMessage = activity.getString(R.string.network_is_unreachable);
    			errorDialogType = 62;
                activity.showTrackedDialog(62);
    			return;
    		}
    		// usernameTaken is assigned nowhere in this class beyond its false initializer; when
    		// set from outside it blocks submission with the username-exists message.
    		if (usernameTaken) {
    			errorMessage = activity.getString(R.string.username_exists);
    			errorDialogType = 62;
                activity.showTrackedDialog(62);
    			return;
        	}
    	}
    	//
    	// Each of the fields were valid.  Begin registration.
    	//
    	handler.removeMessages(0);
    	// Without a bootstrap profile no request can start, so an error is shown instead.
    	if (bootstrapManager.getBootstrapProfile() == null) {
    		// showError(null) shows the generic cannot-register message, deferred if the fragment
    		// is hidden.
    		showError(null);
    		return;
    	}
    	// Progress dialog 61 is recorded in errorDialogType too, so onSaveInstanceState saves it
    	// and createView re-shows it on recreation like an error.
    	errorDialogType = 61;
    	activity.showTrackedDialog(61);
    	startBootstrapRequest();
    }

    public static void doNothing() {
        return;
    }

    /**
     * Asks the server whether the username is available.
     * 
     * @param username
     */
    private void startUsernameCheck(final String username) {

        // Cancels the previous check before starting a new one, so at most one username query runs
        // and the cancelled task delivers no normal result.
        if (usernameCheckTask != null) {
            usernameCheckTask.cancel(true);
        }

        usernameCheckTask = new UsernameCheckTask(this, username);

        usernameCheckTask.execute();
    }
    
    /**
     * Maps a username-check return code to a message: 400 invalid, 409 exists, 412 deactivated,
     * any other code the unknown-error text; returns null when the fragment has no activity.
     */
    public final String getUsernameErrorMessage(final int retCode) {

		String message = null;
		if (activity != null) {
			switch (retCode) {
				case 400:
					message = activity.getString(R.string.invalid_username);
					break;
				case 409:
					message = activity.getString(R.string.username_exists);
					break;
				case 412:
					message = activity.getString(R.string.username_deactivated);
					break;
				default:
					message = activity.getString(R.string.check_username_unkown_error);
			}
		}

		return message;
	}

    /**
     * Does nothing without a bootstrap profile; submitRegistration checks this first and shows an
     * error instead. A previous bootstrap task is cancelled before the new one starts.
     */
    private void startBootstrapRequest() {

        if (bootstrapManager.getBootstrapProfile() != null) {
            if (bootstrapTask != null) {
                bootstrapTask.cancel(true);
            }

            bootstrapTask = new RegistrationBootstrapTask(this);
            bootstrapTask.execute();
        }
    }

    /**
     * Starts the login task with the email and password, cancelling any earlier one; the helpers
     * reach it through access$1900.
     */
    private void startRegistration(final String email, final String password){
        if(registerTask != null){
            registerTask.cancel(true);
        }

        registerTask = new RegistrationLoginTask(this, email, password);
        registerTask.execute();
    }

    
    
    /**
     * Handles the login result after registration, clearing the ready flag in every case. Success
     * returns RESULT_OK with the new-user extra and closes the activity with a fade-out; a
     * failure, including a null response, shows dialog 64, or defers it when the fragment is not
     * visible.
     */
    final void handleLoginStatus3(final LoginResult response) {
        LOG.b("handleLoginStatus()::response=" + response);
        authManager.setReady(false);
        if (response != null && response.success) {
            LOG.a("LOGIN SUCCESS!!!!!!!!!!!!!");
            authManager.markDirty();
            try {
                final Intent data = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("com.evernote.NEW_USER_CREATED_PARAMETER", true);
                data.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, data);
                authManager.reset();
                activity.finish();
                activity.overridePendingTransition(0, R.anim.fade_out);
            } catch (final Throwable e) {
                LOG.c("Failed operation: " + e.toString(), e);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }

        } else {
            LOG.d("Error signing in");
            errorMessage = activity.getString(R.string.registered_but_cant_login);
            errorDialogType = 64;

            if (visible) {
            	activity.showTrackedDialog(64);
            } else {
                showErrorOnResume = true;
            }
        }
    }

    @Override
    public final void onEventReceived(final com.evernote.edam.userstore.BootstrapInfo bootstrapInfo) {
        LOG.a("bootstrapInfoReceived");
        handleBootstrapInfo(bootstrapInfo);
    }

    private void handleBootstrapInfo(final com.evernote.edam.userstore.BootstrapInfo bootstrapInfo){
        LOG.a("handleBootstrapInfo");

        // Always picks the first profile, so the list must hold at least one entry; the chosen
        // profile, even null, replaces the manager's current one.
        final com.evernote.edam.userstore.BootstrapProfile selectedProfile = bootstrapInfo.getProfiles().get(0);
        bootstrapManager.setBootstrapProfile(selectedProfile);    
        
        final String profileName = selectedProfile == null? null: selectedProfile.getName();

        // update brand label
        String brand = "Acme Notes";
        // The default brand is replaced only for one specific profile name; a null name keeps the
        // default.
        if ("Evernote-China".equals(profileName)) {
            brand = "\u793a\u4f8b\u54c1\u724c";
        }
        
        // With a null profile the form keeps its current label, disclaimer and hint.
        if (selectedProfile != null) {
        	
            brandLabel.setText(brand);
         
            final String serviceHost = selectedProfile.getSettings().getServiceHost();
            // Opening anchor tags for the terms and privacy links are built from the profile's
            // service host; the format string receives them, each followed by a closing tag, as
            // its four arguments.
            final String TERMS_OF_SERVICE_LINK = "<a href=\"" + UrlUtils.getTermsOfServiceUrl(serviceHost) + "\">";
            final String PRIVACY_POLICY_LINK = "<a href=\"" + UrlUtils.getPrivacyPolicyUrl(serviceHost) + "\">";
            
            // LinkMovementMethod makes the anchors in the formatted HTML clickable.
            disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
            final String registrationDisclaimer = activity.getString(R.string.registration_disclaimer);
        	final String disclaimerFormat = String.format(registrationDisclaimer, TERMS_OF_SERVICE_LINK, "</a>", PRIVACY_POLICY_LINK, "</a>");
            disclaimerText.setText(Html.fromHtml(disclaimerFormat));
            final Resources resource = getResources();
            disclaimerText.setLinkTextColor(resource.getColor(R.color.white));
            // The username hint is prefixed with the chosen brand.
            usernameField.setHint(brand + " " + activity.getString(R.string.username));
        }

    }
}

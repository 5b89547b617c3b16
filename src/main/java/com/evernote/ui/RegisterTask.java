/*
 * Registers a new account from CaptchaFragment off the UI thread and, if registration succeeds,
 * signs in at once with the same username and password. onPreExecute shows tracked dialog 81.
 * register sends the email, username and password from the activity's intent extras, plus the
 * typed captcha and captchaToken, to authManager.register2, and handleResult removes the dialog
 * and routes the outcome. A rejected captcha keeps the user on this screen with a fresh captcha
 * and dialog 82, other registration errors go back to the RegistrationFragment, and a login result
 * goes to handleLoginStatus4.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.evernote.client.auth.AuthResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.config.AppConfig;
import com.evernote.food.R;

final class RegisterTask extends AsyncTask {
    final CaptchaFragment activity;

    RegisterTask(CaptchaFragment fragment)
    {
        super();
        activity = fragment;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return register();
    }

    protected final void onPostExecute(Object obj)
    {
        handleResult((AuthResult)obj);
    }

    protected final void onPreExecute()
    {
        CaptchaFragment.log.b("register() - onPreExecute()");
        activity.activity.showTrackedDialog(81);
    }

    private AuthResult register()
    {
        CaptchaFragment.log.b("register() - doInBackground()");
        // navigator is marked ready and reset before the request; handleResult sets it back to not
        // ready.
        activity.navigator.setReady(true);
        activity.navigator.reset();
        // getExtras() returns null for an intent without extras, so the intent must carry "email",
        // "username" and "password".
        Bundle bundle = activity.activity.getIntent().getExtras();
        String s = bundle.getString("email");
        String s1 = bundle.getString("username");
        String s2 = bundle.getString("password");
        String s3 = AppConfig.getInstance().getConsumerKey();
        String s4 = activity.captchaInput.getText().toString();
        com.evernote.client.auth.ErrorResult autherrorresult = activity.authManager.register2(s, s1, s2, s4, activity.captchaToken, null, "YOUR_CONSUMER_SECRET");
        AuthResult authresult = autherrorresult;
        // On success the ErrorResult is replaced by the result of login2, so onPostExecute
        // receives the login result; a failed or null result is passed on unchanged.
        if (authresult != null && autherrorresult.success)
        {
            // Registration succeeded: tell the user and sign in with the new credentials
            activity.activity.runOnUiThread(new RegisterSuccessToast(this));
            authresult = activity.authManager.login2(s1, s2);
        }
        
        return authresult;
    }

    private void handleResult(AuthResult authresult)
    {
        CaptchaFragment.log.a((new StringBuilder("register() - onPostExecute() response=")).append(authresult).toString());
        // A finished fragment or a detached activity skips everything, including removing dialog
        // 81.
        if(activity.finished || activity.activity == null) return;
        activity.navigator.setReady(false);
        activity.activity.removeTrackedDialog(81);
        // Dialog 81 is removed before the cancel check, so a cancelled task still clears it.
        if(isCancelled()) return;
        // A null result, or an ErrorResult whose success is set, matches no branch, and nothing
        // further happens.
        if(authresult instanceof com.evernote.client.auth.ErrorResult)
        {
            com.evernote.client.auth.ErrorResult errorresult = (com.evernote.client.auth.ErrorResult)authresult;
            if(!authresult.success)
            {
            	boolean invalidCaptcha = false;
            	// Example: errors {4, 17} contain 17, the code RegisterErrorMessages maps to
            	// invalid_captcha, so the captcha is reset and dialog 82 is shown.
            	if(errorresult.errors != null && errorresult.errors.length > 0)
            	{
            		int aint[] = errorresult.errors;
            		// error code 17 means the captcha text was rejected
            		for(int j = 0; j < aint.length; j++)
            		{
            			if(aint[j] == 17)
            			{
            				invalidCaptcha = true;
            				break;
            			}
            		}
            	}
            	if(invalidCaptcha)
            	{
                    // Only the captcha is redone; the fragment stays on screen and shows the error
                    // in dialog 82.
                    activity.resetCaptcha();
                    activity.errorMessage = activity.activity.getString(R.string.invalid_captcha);
                    activity.activity.showTrackedDialog(82);
            	} else
            	{
                    ((InputMethodManager)activity.activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.captchaInput.getWindowToken(), 0);
                    // For non-captcha errors the keyboard is hidden, the screen goes back, and the
                    // codes are handed to the RegistrationFragment if it is the fragment now
                    // shown.
                    activity.activity.removeTrackedDialog(81);
                    activity.activity.onBackPressed();
                    BaseLoginFragment baseloginfragment = activity.activity.getFragment();
                    if(baseloginfragment != null && (baseloginfragment instanceof RegistrationFragment))
                    	((RegistrationFragment)baseloginfragment).handleErrors(errorresult.errors);
            	}
            }
        } else
        if(authresult instanceof LoginResult)
        {
            // The login that follows a successful registration is handled by the fragment's
            // handleLoginStatus4.
            activity.handleLoginStatus4((LoginResult)authresult);
            return;
        }
    	
    }
}

/*
 * Loads a captcha image off the UI thread for a CaptchaFragment and shows it in that fragment's
 * views. Before the work starts it shows tracked dialog 81. In the background it fetches
 * registration URLs for the configured service host, stores them on the owner, and requests the
 * captcha using the stored captchaKey. On completion it removes dialog 81 and then either displays
 * the bitmap and enables refresh, or sets errorMessage and shows dialog 82.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.view.View;

import com.evernote.client.auth.CaptchaResult;
import com.evernote.client.auth.ClientConfigResult;
import com.evernote.config.AppConfig;
import com.evernote.food.R;

final class CaptchaTask extends AsyncTask
{

    /**
     * The fragment whose auth manager, captcha fields and views this task reads and writes; its
     * finished flag and activity are checked before any UI is touched.
     */
    final CaptchaFragment owner;

    CaptchaTask(CaptchaFragment captchafragment)
    {
        super();
        owner = captchafragment;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return fetchCaptcha();
    }

    protected final void onPostExecute(Object obj)
    {
        showCaptcha((CaptchaResult)obj);
    }

    protected final void onPreExecute()
    {
        CaptchaFragment.log.b("getCaptcha() - onPreExecute()");
        owner.activity.showTrackedDialog(81);
    }

    private CaptchaResult fetchCaptcha()
    {
        CaptchaFragment.log.b("getCaptcha() - doInBackground()");
        CaptchaResult captchaResult = null;
        CaptchaFragment.log.a("getting registration urls");
        // A null result or a result whose success is false skips the captcha request, so the task
        // returns null and the error path runs.
        ClientConfigResult clientconfigresult = owner.authManager.getRegistrationUrls(AppConfig.getInstance().getServiceHost());
        if (clientconfigresult != null && clientconfigresult.success)
        {
            // The result's registerUrl goes into captchaToken and its captchaUrl into captchaKey,
            // and the next call reads captchaKey back from the owner.
            owner.captchaToken = clientconfigresult.registerUrl;
            owner.captchaKey = clientconfigresult.captchaUrl;
            CaptchaFragment.log.a("getting captcha image");
            captchaResult = owner.authManager.getCaptcha(owner.captchaKey);
        }
        return captchaResult;
    }

    private void showCaptcha(CaptchaResult captchaResult)
    {
        CaptchaFragment.log.a((new StringBuilder()).append("getCaptcha() - onPostExecute() response=").append
                (captchaResult).toString());
        // A finished fragment or a detached activity means the result is dropped and no dialog or
        // view is touched.
        if (!owner.finished && owner.activity != null)
        {
            owner.activity.removeTrackedDialog(81);
            // A cancelled task still removes dialog 81 above but does not change the views or
            // report an error.
            if (!isCancelled())
            {
                CaptchaFragment.log.a((new StringBuilder()).append("useCaptcha() ").append(captchaResult).toString());
                // Any of a null result, success false, or a missing bitmap counts as failure.
                if (captchaResult == null || !captchaResult.success || captchaResult.image == null)
                {
                    owner.errorMessage = owner.activity.getString(R.string.could_not_get_captcha);
                    owner.activity.showTrackedDialog(82);
                } else
                {
                    owner.captchaImage.setImageBitmap(captchaResult.image);
                    owner.captchaImage.setVisibility(View.VISIBLE);
                    owner.loadingText.setVisibility(View.GONE);
                    owner.refreshButton.setEnabled(true);
                }
            }
        }
    }
}

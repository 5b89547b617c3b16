/*
 * Runs a password reset request off the UI thread for a ResetPasswordFragment and writes the
 * outcome back into the fragment's fields. onPreExecute sets errorCode to 141, shows that dialog
 * and arms owner.settings. doInBackground calls the account manager. onPostExecute passes the
 * result to handleResponse, which clears that state and then picks either success or an error
 * dialog, 142 or 143. errorCode and errorMessage stay on the fragment, so a fragment that is not
 * visible can show the error later through showPendingError.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.PasswordResetResult;
import com.evernote.food.R;

final class ResetPasswordTask extends AsyncTask
{
    final ResetPasswordFragment owner;
    final String email;
    final String code;

    ResetPasswordTask(ResetPasswordFragment resetPasswordFragment, String email, String code)
    {
      super();
      this.owner = resetPasswordFragment;
      this.email = email;
      this.code = code;
    }


    /**
     * If the fragment is finished or detached, nothing changes here, so errorCode keeps the value
     * 141.
     */
    private void handleResponse(PasswordResetResult response)
    {
        ResetPasswordFragment.log.info("resetPassword() - onPostExecute() response=" + response);

          if (!owner.finished && owner.activity != null)
          {
            // Progress state is cleared before the cancellation check, so a cancelled task still
            // removes dialog 141 and resets settings.
            owner.errorCode = null;
            owner.activity.removeTrackedDialog(141);
            owner.settings.setReady(false);
            if (isCancelled())
              return; 
              
            ResetPasswordFragment.log.info("resetPassword() handleResponse " + response);
            if (response != null && response.success)
            {
              owner.onResetSuccess();
            }
            else
            {
              // isReset becomes true when any error code is 3 or 4; for codes [1, 4] the loop
              // stops at the second one. A null response or a null code list keeps it false and
              // leads to the generic branch.
              boolean isReset = false;
              if (response != null && response.errorCodes != null)
              {
                for (int k : response.errorCodes)
                {
                  if (k == 3 || k == 4)
                  {
                    isReset = true;
                    break;
                  }
                }
              }
              if (isReset)
                if (owner.activity.canRegister())
                {
                  // When isReset is true and registration is allowed, dialog 143 carries the built
                  // message exactly as returned.
                  owner.errorCode = 143;
                  owner.errorMessage = RegisterErrorMessages.buildResetPasswordMessage(owner.activity, response.errorCodes);
                  // The error is shown at once only while the fragment is resumed; otherwise
                  // showPendingError receives the fragment with errorCode and errorMessage already
                  // set.
                  if (owner.visible)
                    owner.activity.showTrackedDialog(143);
                  else
                    ResetPasswordFragment.showPendingError(owner);
                }
                else
                {
                  owner.errorCode = 142;
                  String errorMsg = RegisterErrorMessages.buildResetPasswordMessage(owner.activity, response.errorCodes);
                  // When registration is not allowed, dialog 142 shows the built message, or the
                  // generic failure string when none was built.
                  if (errorMsg != null)
                    owner.errorMessage = errorMsg;
                  else
                    owner.errorMessage = owner.activity.getString(R.string.password_reset_failure);
                  if (owner.visible)
                    owner.activity.showTrackedDialog(142);
                  else
                    ResetPasswordFragment.showPendingError(owner);
                }
              else
              {
                owner.errorCode = 142;
                if (response != null)
                {
                  RegisterErrorMessages.buildResetPasswordMessage(owner.activity, response.errorCodes);
                }
                // In the generic branch the message is always the failure string, whatever the
                // response held.
                owner.errorMessage = owner.activity.getString(R.string.password_reset_failure);
                if (owner.visible)
                  owner.activity.showTrackedDialog(142);
                else
                  ResetPasswordFragment.showPendingError(owner);
              }
            }
          }
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return requestReset();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        handleResponse((PasswordResetResult) result);
    }

    @Override
    protected final void onPreExecute()
    {
        ResetPasswordFragment.log.debug("resetPassword() - onPreExecute()");
        owner.errorCode = 141;
        owner.activity.showTrackedDialog(141);
        owner.settings.setReady(true);
        owner.settings.reset();
    }


    private PasswordResetResult requestReset()
    {
      ResetPasswordFragment.log.debug("resetPassword() - doInBackground()");
      // Arguments go in the order code, then email, which is the reverse of the constructor's
      // order.
      return owner.accountManager.resetPassword2(code, email);
    }
}

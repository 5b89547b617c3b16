/*
 * Confirms the chosen meal location in three steps. onPreExecute reads the typed text and shows a
 * progress dialog, and the background step may swap the activity's mealLocation for the first
 * suggestion's details. onPostExecute then returns mealLocation to the caller as RESULT_OK and
 * finishes the activity.
 */
package com.evernote.food;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.food.dao.CustomPlace;

final class PlaceSaveTask extends AsyncTask
{
  private ProgressDialog progressDialog;
  private String queryText;
  final SelectMealLocationActivity activity;

  PlaceSaveTask(SelectMealLocationActivity activity)
  {
    this.activity = activity;
  }

  private Void selectFirstMatch()
  {
    // The first suggestion is used only when the text, location and adapter exist, the text
    // differs from the current location's formatted address, and there is at least one suggestion.
    if ((this.queryText == null) || (activity.mealLocation == null) || (activity.suggestionAdapter == null) || (this.queryText.equals(activity.mealLocation.getFormattedAddress())) || (activity.suggestionAdapter.getCount() <= 0))
      return null;
    CustomPlace place = activity.suggestionAdapter.fetchPlaceDetails(0);
    // Null details keep the earlier location.
    if (place != null)
      activity.mealLocation = place;
    return null;
  }

  protected final void onCancelled()
  {
    super.onCancelled();
    dismissDialog();
  }

  private void finishWithResult(Void result)
  {
    super.onPostExecute(result);
    if (!activity.finished)
      dismissDialog();
    // No result is sent when the activity has already finished or the task was cancelled.
    if ((!activity.finished) && (!isCancelled()))
    {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // The caller reads the place back as a Serializable under this key.
      bundle.putSerializable("com.evernote.food.place", activity.mealLocation);
      
      intent.putExtras(bundle);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }

  private void dismissDialog() {

    try {
      if ((progressDialog != null) && (progressDialog.isShowing()))
        progressDialog.dismiss();
    }
    catch (Exception e) {
    	// failures while dismissing the dialog are ignored
    }
  }

  public final void hideProgress() {
    dismissDialog();
  }

  protected final Object doInBackground(Object[] params) {
    return selectFirstMatch();
  }

  protected final void onPostExecute(Object result) {
    finishWithResult((Void) result);
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    // The input view is read here on the UI thread, before the background step runs.
    this.queryText = activity.locationInput.getText().toString();

    progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true);
  }
}

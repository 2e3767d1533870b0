/*
 * Shows a progress dialog with a fixed message for as long as a background task runs, then closes
 * it. Subclasses put their work in doInBackground. Android calls onPreExecute on the UI thread to
 * show the dialog and onPostExecute to dismiss it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public abstract class ProgressDialogAsyncTask extends AsyncTask<Void, Void, Void> {
    protected ProgressDialog dialog;
    protected Activity activity;
    protected String message;

    protected ProgressDialogAsyncTask(Activity activity, String message) {
        super();
        this.activity = activity;
        this.dialog = new ProgressDialog(activity);
        this.message = message;
        // The user cannot close the dialog by tapping outside it, so it stays up until the task
        // finishes.
        this.dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The default work does nothing, so an unchanged subclass shows and hides the dialog at
        // once.
        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void params) {
        // Dismissing only while showing skips the call when the dialog has already gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

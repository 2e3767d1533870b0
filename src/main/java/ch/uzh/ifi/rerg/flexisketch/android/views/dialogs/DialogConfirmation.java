/*
 * Asks the user to confirm one action on a named file or on the type library, and runs that action
 * when OK is pressed. The ConfirmTypeEnum given to the constructor picks the action: load a sketch
 * or a type library in a background task, delete a stored file and its list entry, or clear the
 * type library through the controller. Every action except clearing then finishes the hosting
 * activity. The two load tasks get a numeric status code from the controller and turn it into a
 * user message, refreshing the type library's observers when something was loaded.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.StoreActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.TypeLibrarySaveActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.File;

/**
 * Every confirmation kind uses the same layout; only the title and the branch run on OK differ.
 */
public class DialogConfirmation extends Dialog {

    private Controller controller;
    private Activity activity;
    /**
     * Selects which branch of the OK handler runs, and so which activity subtype the context must
     * be, because the delete branches cast to it.
     */
    private ConfirmTypeEnum type;
    /**
     * Name of the sketch or type library file the action works on; the clear branch ignores it.
     */
    private String fileName;
    private String titleString;

    public DialogConfirmation(Context context, Controller controller, String fileName, String titleString, ConfirmTypeEnum type) {
        super(context);
        // The context must be an Activity or this cast throws; the OK handler needs it to finish
        // it and to reach its external files directory.
        this.activity = (Activity) context;
        this.controller = controller;
        this.fileName = fileName;
        this.titleString = titleString;
        this.type = type;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleString);
        // All confirmation kinds share this layout, so its button ids carry the clear prefix
        // whatever the action is.
        int layoutId = R.layout.dialog_clear;
        setContentView(layoutId);
        final Dialog dialog = this;
        dialog.setCanceledOnTouchOutside(true);

        Button buttonOk = (Button) findViewById(R.id.dialog_clear_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looked up on each click rather than stored, and handed both to the file lookups
                // and to the load tasks.
                File externalFilesDir = activity.getExternalFilesDir(null);
                // Only the clear branch resets this, so loading or deleting always closes the
                // hosting activity, while clearing leaves it open.
                boolean finishActivity = true;
                dialog.dismiss();
                switch (type) {
                    case LOAD_SKETCH:
                        // The task is bound to the main activity rather than the hosting one,
                        // because the hosting activity is finished right after this switch and the
                        // task's post step casts its activity to MainActivity.
                        new LoadSketchAsyncTask(MainActivity.getInstance(), fileName, externalFilesDir).execute();
                        break;
                    case DELETE_SKETCH:
                        // When no file is found, the list stays as it is, but the hosting activity
                        // is still finished below.
                        File fileToDelete = DataManager.getSketchFile(externalFilesDir, fileName);
                        // The casts below require that a sketch delete was opened from a
                        // StoreActivity; removing the name and notifying the adapter keeps the
                        // shown list in step with the folder.
                        if (fileToDelete != null) {
                            fileToDelete.delete();
                            ((StoreActivity) activity).fileNames.remove(fileName);
                            ((StoreActivity) activity).adapter.notifyDataSetChanged();
                        }
                        break;
                    case LOAD_TYPE_LIBRARY:
                        new LoadTypeLibraryAsyncTask(MainActivity.getInstance(), fileName, externalFilesDir).execute();
                        break;
                    case DELETE_TYPE_LIBRARY:
                        // Same pattern as the sketch delete, except that the hosting activity must
                        // be a TypeLibrarySaveActivity.
                        File fileToDeleteTypeLib = DataManager.getTypeLibraryFile(externalFilesDir, fileName);
                        if (fileToDeleteTypeLib != null) {
                            fileToDeleteTypeLib.delete();
                            ((TypeLibrarySaveActivity) activity).fileNames.remove(fileName);
                            ((TypeLibrarySaveActivity) activity).adapter.notifyDataSetChanged();
                        }
                        break;
                    case CLEAR_TYPE_LIBRARY:
                        // Runs at once on the UI thread, with no file involved and no message
                        // published here.
                        controller.clearTypeLibrary();
                        finishActivity = false;
                        break;
                }
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        // Cancel only closes the dialog; nothing changes and the hosting activity stays open.
        Button buttonCancel = (Button) findViewById(R.id.dialog_clear_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads sketch.
     */
    private class LoadSketchAsyncTask extends ProgressDialogAsyncTask {
        /**
         * These shadow the outer dialog's fields of the same name and are filled from the
         * constructor arguments.
         */
        private String fileName;
        private File externalFilesDir;
        /**
         * Status code written by the background step and read by the post step; 0 means success
         * and 1 to 6 map to the messages below.
         */
        int result;


        LoadSketchAsyncTask(Activity activity, String fileName, File externalFilesDir) {
            super(activity, activity.getString(R.string.info_loading_sketch));
            // Sets the activity field inherited from ProgressDialogAsyncTask, which the post step
            // later casts to MainActivity.
            this.activity = activity;
            this.externalFilesDir = externalFilesDir;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The controller does the actual loading; this step only keeps its status code for the
            // post step.
            result = controller.loadSketch(fileName, externalFilesDir);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Fetched up front because codes 0 and 6 both notify the library's observers, passing
            // the library itself, so views refresh after a load.
            TypeLibrary library = ((MainActivity) activity).getModel().getTypeLibrary();
            // Codes outside 0 to 6 fall through with no message and no notification. Example: code
            // 2 shows the file-not-found toast and leaves the observers untouched.
            switch (result) {
                case 0:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_LOAD_OK,
                            UserMessage.MessageType.INFO,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    library.notifyObservers(library);
                    break;
                case 1:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_NO_STORAGE_ACCESS,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 2:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_FILE_NOT_FOUND,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 3:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 4:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_SKETCH_UPGRADE_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 5:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_TYPELIBRARY_UPGRADE_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 6:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_DUPLICATES_NOT_LOADED,
                            UserMessage.MessageType.WARNING,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    // Duplicates were skipped but the rest was loaded, so the observers are still
                    // notified, as on success.
                    library.notifyObservers(library);
                    break;

            }
        }
    }

    /**
     * Loads type library.
     */
    private class LoadTypeLibraryAsyncTask extends ProgressDialogAsyncTask {
        /**
         * Mirrors the sketch task and differs only in its progress text and its controller call.
         */
        private String fileName;
        private File externalFilesDir;
        int result;


        LoadTypeLibraryAsyncTask(Activity activity, String fileName, File externalFilesDir) {
            super(activity, activity.getString(R.string.info_loading_typelibrary));
            this.activity = activity;
            this.externalFilesDir = externalFilesDir;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the same status-code convention as the sketch load, so the post step maps codes
            // the same way, including the sketch-upgrade message for code 4.
            result = controller.loadTypeLibrary(fileName, externalFilesDir);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            TypeLibrary library = ((MainActivity) activity).getModel().getTypeLibrary();
            switch (result) {
                case 0:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_LOAD_OK,
                            UserMessage.MessageType.INFO,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    library.notifyObservers(library);
                    break;
                case 1:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_NO_STORAGE_ACCESS,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 2:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_FILE_NOT_FOUND,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 3:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 4:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_SKETCH_UPGRADE_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 5:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_TYPELIBRARY_UPGRADE_FAILED,
                            UserMessage.MessageType.ERROR,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    break;
                case 6:
                    MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_DUPLICATES_NOT_LOADED,
                            UserMessage.MessageType.WARNING,
                            UserMessage.MessageDisplayType.TOAST_SHORT));
                    // As with sketches, a partial load that skipped duplicates still refreshes the
                    // observers.
                    library.notifyObservers(library);
                    break;
            }
        }
    }
}

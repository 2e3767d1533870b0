package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConfirmation;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Provides the interaction between the user and the application for storing a type library. The user can specify a name for the type library,
 * which is passed on to {@link Controller#saveTypeLibrary(String, File)} to create a file with this name in the external files directory.
 * <p>
 * There is no result to be caught because this activity itself stores the TypeLibrary.
 */
public class TypeLibrarySaveActivity extends Activity {

  private Button buttonSave;
  private Controller controller;
  private EditText editTextFileName;
  private File externalDir;

  /**
   * Used for associating the File Names with the ListView of the UI. The point is that whenever we add or remove Elements of the List fileNames,
   * we also want the arrayAdapter to update its UI automatically.
   */
  public ArrayAdapter<String> adapter;

  /**
   * List of filenames of the files containing the type libraries.
   */
  public ArrayList<String> fileNames;

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    externalDir = getExternalFilesDir(null);
    setContentView(R.layout.type_library_save);

    fileNames = DataManager.getAvailableTypeLibraryFiles(externalDir);
    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);

    ListView list = (ListView) findViewById(R.id.type_library_listView);
    list.setAdapter(adapter);
    registerForContextMenu(list);

    MainActivity mActivity = MainActivity.getInstance();

    if (mActivity != null) {
      controller = mActivity.getController();
    } else {
      // Without the main screen (the app was brought back on this screen) there is no type
      // library to save, so this screen closes.
      finish();
      return;
    }

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String fileName = adapter.getItem(position);

        // Tapping a listed library offers to delete it, not to overwrite it. Without a controller
        // the tap is ignored.
        if (controller != null) {
          String titleString = getResources().getString(R.string.delete_confirmation_text) + " " + fileName + "?";
          new DialogConfirmation(TypeLibrarySaveActivity.this, controller, fileName, titleString, ConfirmTypeEnum.DELETE_TYPE_LIBRARY).show();
        }
      }
    });

    editTextFileName = (EditText) findViewById(R.id.type_library_editText_fileName);
    editTextFileName.setOnKeyListener(new View.OnKeyListener() {

      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Save when enter is pressed
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
          saveTypeSet(v);
          return true;
        }
        return false;
      }
    });

    buttonSave = (Button) findViewById(R.id.type_library_button_save);
    buttonSave.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        saveTypeSet(v);
      }
    });
  }

  /**
   * Unlike sketches, an existing type library name is rejected with a message instead of offering
   * to overwrite. Names are compared by exact string match against the listed files.
   */
  private void saveTypeSet(View v) {
    Context context = v.getContext();

    if (editTextFileName.getText().toString().isEmpty()) {
      showError(R.string.type_library_info_empty_name, context);
    } else {
      if (fileNames.contains(editTextFileName.getText().toString())) {
        showError(R.string.type_library_info_file_exists, context);
      } else {
        String fileName = editTextFileName.getText().toString();
        // The field is emptied before the task starts, so the name must already be held in
        // fileName. The task never reads the field again.
        editTextFileName.setText("");
        editTextFileName.invalidate();
        // The cast relies on the view's context being this activity, since the task constructor
        // takes an Activity.
        new SaveTypeLibraryAsyncTask((Activity) context, fileName, externalDir).execute();
      }
    }
  }

  private void showError(int errorCode, Context context) {
    Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
  }


  /**
   * In this AsyncTask we save the TypeLibrary on the SD-Card.
   */
  private class SaveTypeLibraryAsyncTask extends ProgressDialogAsyncTask {

    /**
     * Status code from Controller.saveTypeLibrary, written in doInBackground and read in
     * onPostExecute after it completes.
     */
    int result;
    private File externalFilesDir;
    private String fileName;

    SaveTypeLibraryAsyncTask(Activity ownerActivity, String fileName, File externalFilesDir) {
      super(ownerActivity, ownerActivity.getString(R.string.info_saving_typelibrary));
      this.activity = ownerActivity;
      this.externalFilesDir = externalFilesDir;
      this.fileName = fileName;
    }


    @Override
    protected void onPostExecute(Void params) {
      super.onPostExecute(params);

      // Unlike StoreActivity, this activity stays open after saving, so further libraries can be
      // saved. Codes outside 0 to 6 publish no message.
      switch (result) {
        case 0:
          // Added without a duplicate check, because saveTypeSet only starts a save for names not
          // already in the list.
          fileNames.add(fileName);
          adapter.notifyDataSetChanged();
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_SAVE_OK, UserMessage.MessageType.INFO, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 1:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_NO_STORAGE_ACCESS, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 2:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_FILE_NOT_FOUND, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 3:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 4:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_SKETCH_UPGRADE_FAILED, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 5:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_TYPELIBRARY_UPGRADE_FAILED, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
        case 6:
          MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.WARN_DUPLICATES_NOT_LOADED, UserMessage.MessageType.WARNING, UserMessage.MessageDisplayType.TOAST_SHORT));
          break;
      }
    }


    @Override
    protected Void doInBackground(Void... params) {
      result = controller.saveTypeLibrary(fileName, externalFilesDir);
      return null;
    }

  }

}

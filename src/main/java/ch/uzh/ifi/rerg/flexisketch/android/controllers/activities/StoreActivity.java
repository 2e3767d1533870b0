package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
 * Provides the interaction between the user and the application for storing a sketch. The user can specify a name for the sketch and additional
 * comments. This information as well as the sketch itself is then saved through the Controller.
 * <p>
 * There is no result to be caught because this activity itself calls the Controller and all the saving procedures.
 */
public class StoreActivity extends Activity {

  private Button buttonSave;
  private Controller controller;
  private EditText editTextAuthorName;
  private EditText editTextComment;
  private EditText editTextFileName;
  private EditText editTextPerspective;
  private EditText editTextPackage;
  private File externalFilesDir;

  /**
   * List of filenames of the files containing the sketches.
   */
  public ArrayList<String> fileNames;

  /**
   * Used for associating the File Names with the ListView of the UI. The point is that whenever we add or remove Elements of the List fileNames,
   * we also want the arrayAdapter to update its UI automatically.
   */
  public ArrayAdapter<String> adapter;

  private String nameOfFile;

  private View view;

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store);

    externalFilesDir = getExternalFilesDir(null);
    fileNames = DataManager.getAvailableSketchFiles(externalFilesDir);
    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);

    ListView list = (ListView) findViewById(R.id.store_listView);
    list.setAdapter(adapter);
    registerForContextMenu(list);

    MainActivity mActivity = MainActivity.getInstance();

    if (mActivity != null) {
      controller = mActivity.getController();
    } else {
      // Without the main screen (the app was brought back on this screen) there is no sketch to
      // save, so this screen closes.
      finish();
      return;
    }

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String fileName = adapter.getItem(position);

        // Tapping a listed sketch offers to delete it rather than to overwrite it. Without a
        // controller the tap is ignored.
        if (controller != null) {
          String titleString = getResources().getString(R.string.delete_confirmation_text) + " " + fileName + "?";
          new DialogConfirmation(StoreActivity.this, controller, fileName, titleString, ConfirmTypeEnum.DELETE_SKETCH).show();
        }
      }
    });

    editTextComment = (EditText) findViewById(R.id.store_editText_comment);
    editTextAuthorName = (EditText) findViewById(R.id.store_editText_authorName);
    editTextPerspective = (EditText) findViewById(R.id.store_editText_perspective);
    editTextPackage = (EditText) findViewById(R.id.store_editText_package);
    editTextFileName = (EditText) findViewById(R.id.store_editText_fileName);
    editTextComment.setOnKeyListener(new View.OnKeyListener() {

      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Jump to save and dismiss actvitiy

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
          // buttonSave is only assigned further down in onCreate, but this runs on a later key
          // press, when it is set. Only the key-down of Enter is consumed; the key-up passes on.
          buttonSave.performClick();
          return true;
        }
        return false;
      }
    });
    buttonSave = (Button) findViewById(R.id.store_button_save);
    buttonSave.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        saveEditor(v);
      }
    });
    preFillEditTexts();
  }

  /**
   * Pre-fill the edit texts with the parameters of the current sketch (name, author, perspective, package and comment), retrieved from the
   * controller.
   */
  private void preFillEditTexts() {
    // Expects exactly five values in the order name, author, perspective, package and comment. Any
    // other length leaves all fields as the layout set them.
    String[] currentSketchParams = controller.getCurrentSketchParams();

    if (currentSketchParams.length == 5) {
      editTextFileName.setText(currentSketchParams[0]);
      editTextAuthorName.setText(currentSketchParams[1]);
      editTextPerspective.setText(currentSketchParams[2]);
      editTextPackage.setText(currentSketchParams[3]);
      editTextComment.setText(currentSketchParams[4]);

      // Puts the cursor after the last character of the file name so typing continues the name.
      // For "plan" the length is 4, so the cursor goes to index 4.
      int position = editTextFileName.length();
      Editable etext = editTextFileName.getText();
      Selection.setSelection(etext, position);
    }
  }

  /**
   * Asks before overwriting a sketch that is already listed. View and name are kept in fields for
   * the OK listener. nameOfFile is reset after saving, so OK does nothing once it is null. Cancel
   * closes without saving.
   */
  private void showDialog(View v, String fileName) {
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setMessage(R.string.store_question_sketch_exists);

    view = v;
    nameOfFile = fileName;

    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {
        if (view != null && nameOfFile != null) {
          save(view, nameOfFile);
          nameOfFile = null;
        }
      }
    });
    b.setNegativeButton("Cancel", null);
    b.show();
  }

  private void save(View v, String fileName) {
    String author = editTextAuthorName.getText().toString();
    String persp = editTextPerspective.getText().toString();
    String pkg = editTextPackage.getText().toString();
    String comm = editTextComment.getText().toString();
    // Same index order that preFillEditTexts reads back: 0 name, 1 author, 2 perspective, 3
    // package, 4 comment.
    String[] sketchParams = {fileName, author, persp, pkg, comm};

    /*
     * Saving could take some time, therefore it runs in a separate thread.
     */
    new SaveSketchAsyncTask(StoreActivity.this, sketchParams, fileName, externalFilesDir).execute();
  }

  /**
   * Checks the entered file name and saves the sketch with the entered meta data. If a sketch with that name already exists, the user is asked
   * for confirmation first.
   * 
   * @param v
   *          The view.
   */
  private void saveEditor(View v) {
    String fileName = editTextFileName.getText().toString();

    // An empty name only shows a hint. Nothing is saved and the activity stays open.
    if (fileName.isEmpty()) {
      Toast.makeText(v.getContext(), R.string.store_info_empty_name, Toast.LENGTH_SHORT).show();
    } else {
      // Exact string match against the listed names, so "Plan" and "plan" count as different
      // sketches.
      if (fileNames.contains(editTextFileName.getText().toString())) {
        showDialog(v, fileName);
      } else {
        save(v, fileName);
      }
    }

    buttonSave.requestFocus();
  }

  private void clearEditTexts() {
    editTextFileName.setText("");
    editTextFileName.invalidate();
    editTextAuthorName.setText("");
    editTextAuthorName.invalidate();
    editTextPerspective.setText("");
    editTextPerspective.invalidate();
    editTextPackage.setText("");
    editTextPackage.invalidate();
    editTextComment.setText("");
    editTextComment.invalidate();
  }

  /**
   * This Task saves the the sketch and the meta data of it.
   */
  private class SaveSketchAsyncTask extends ProgressDialogAsyncTask {

    /**
     * Status code from Controller.saveAll, written in doInBackground and read in onPostExecute
     * after it completes. 0 means success, and 1 to 6 select the message shown.
     */
    int result;
    private File externalFilesDir;
    private String fileName;
    private String[] sketchParams;


    SaveSketchAsyncTask(Activity ownerActivity, String[] sketchParams, String fileName, File externalFilesDir) {
      super(ownerActivity, ownerActivity.getString(R.string.info_saving_sketch));
      this.activity = ownerActivity;
      this.externalFilesDir = externalFilesDir;
      this.sketchParams = sketchParams;
      this.fileName = fileName;
    }


    @Override
    protected void onPostExecute(Void params) {
      super.onPostExecute(params);
      // Fields are cleared and the activity is closed for every result, including errors, so
      // entered metadata is not kept after a failed save.
      clearEditTexts();

      // Codes outside 0 to 6 publish no message, but the activity still finishes.
      switch (result) {
        case 0:
          // An overwritten sketch is already listed. Adding it again would show a duplicate entry.
          if (!fileNames.contains(fileName))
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
      
      finish();
    }


    @Override
    protected Void doInBackground(Void... params) {
      result = controller.saveAll(externalFilesDir, sketchParams);
      return null;
    }

  }

}

package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConfirmation;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Provides the interaction between the user and the application for loading a type library. The user can select one of the available type
 * libraries, which is then loaded through the Controller after confirmation.
 * <p>
 * There is no result to be caught because this activity itself calls the Controller and the procedure of loading the type library. 
 */
public class TypeLibraryLoadActivity extends Activity {

  /**
   * Used for associating the File Names with the ListView of the UI. The point is that whenever we add or remove Elements of the List fileNames,
   * we also want the arrayAdapter to update its UI automatically.
   */
  public ArrayAdapter<String> adapter;

  /**
   * List of filenames of the files containing the type libraries.
   */
  public ArrayList<String> fileNames;

  private File externalDir;

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.type_library_load);

    externalDir =  getExternalFilesDir(null);
    // The list shows the type library files found in the external files directory. The adapter
    // displays this same list object.
    fileNames = DataManager.getAvailableTypeLibraryFiles(externalDir);
    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);

    ListView list = (ListView) findViewById(R.id.type_library_listView);
    list.setAdapter(adapter);
    registerForContextMenu(list);

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String fileName = adapter.getItem(position);
        // The controller is looked up on every click rather than once in onCreate. If MainActivity
        // has no instance, the click is ignored. Loading is left to the confirmation dialog with
        // LOAD_TYPE_LIBRARY, so nothing loads until the user confirms.
        MainActivity mActivity = MainActivity.getInstance();

        if (mActivity != null) {
          Controller controller = mActivity.getController();
          String titleString = getResources().getString(R.string.load_confirmation_text) + " " + fileName + "?";
          new DialogConfirmation(TypeLibraryLoadActivity.this, controller, fileName, titleString, ConfirmTypeEnum.LOAD_TYPE_LIBRARY).show();
        }
      }
    });
  }
}

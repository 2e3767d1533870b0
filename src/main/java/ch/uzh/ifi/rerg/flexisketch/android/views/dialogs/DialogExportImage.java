package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.DrawingHandler;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog asking for a file name under which an image of the sketch is saved
 * to the device's external storage.
 */
public class DialogExportImage extends Dialog {
	
	private static Logger log = LoggerFactory.getLogger(DialogExportImage.class);
	
	private Controller controller;
	
	private MainActivity mActivity;
	
	private Model model;
	
	/**
	 * Set by saveImage as a side effect and then handed to the export task, so saveImage must run
	 * before the task is created.
	 */
	private File outputFile;
	
	// ================================== //
    
    private EditText editText;
    
    private Button buttonOk;
    
    private Button buttonCancel;
    
    // ================================== //
    
    /**
     * Constructor.
     * @param activity  (MainActivity), the activity context, to allow opening a progress dialog
     * @param controller  (Controller), the controller
     * @param model  (Model), the model
     */
    public DialogExportImage(MainActivity activity, Controller controller, Model model) {
        super(activity);
        this.controller = controller;
        this.model = model;
        this.mActivity = activity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setTitle(R.string.dialog_export_image_title);
        
        setContentView(R.layout.dialog_export_image);
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        final Dialog dialog = this;
        
        dialog.setCanceledOnTouchOutside(true);
        
        //PROCESS UI ELEMENTS
        
        editText = (EditText) findViewById(R.id.dialog_export_image_edit);
        
        editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only the key-down of ENTER is handled, so the matching key-up does not start a
				// second export.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					
					if (saveImage()) {
						
						dialog.dismiss();
						
						// Trigger local export
						ExportImageAsyncTask exportTask = new ExportImageAsyncTask(mActivity, outputFile);
						
						exportTask.execute();
						
						return true;
						
					} else {

						// Returning false leaves the ENTER event unconsumed and keeps the dialog
						// open after a rejected name.
						return false;
					}
					
				} else {

					return false;
				}
			}
			
		});
        
        buttonOk = (Button) findViewById(R.id.dialog_export_image_button_ok);
        
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				if (saveImage()) {
					
					dialog.dismiss();
					
					// Trigger local export
					ExportImageAsyncTask exportTask = new ExportImageAsyncTask(mActivity, outputFile);
					
					exportTask.execute();
					
				}
				
			}
			
		});
        
        buttonCancel = (Button) findViewById(R.id.dialog_export_image_button_cancel);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				log.debug(Logging.NEUTRAL, "Export Image Dialog canceled");
				
				dialog.dismiss();
				
			}
			
		});
    }
    
    /**
     * Check whether the sketch image can be saved with the chosen filename.
     */
    private boolean saveImage() {
    	
    	String filename; 
		
		// The name is not trimmed, so a name made only of blanks passes this check.
		if (editText.getText().toString().isEmpty()) {
			
			Toast.makeText(this.getContext(), R.string.dialog_export_image_empty_string, Toast.LENGTH_SHORT).show();
			
			return false;
			
		} else {
			
			File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "FlexiSketch");
			directory.mkdirs();
			
			// Example: input "plan" gives <external storage>/FlexiSketch/plan.png. ".png" is
			// always appended, so typing "plan.png" yields "plan.png.png".
			filename = Environment.getExternalStorageDirectory() + File.separator + "FlexiSketch" + File.separator + editText.getText().toString()
					+ ".png";
			
			outputFile = new File(filename);
			
			// An existing file is never overwritten; the user has to choose another name.
			if (outputFile.exists()) {
				
				Toast.makeText(this.getContext(), R.string.dialog_export_image_exists, Toast.LENGTH_SHORT).show();
				
				return false;
				
			} else {

				return true;
			}
		}
    }
    
    // ================================== //
    
    /**
     * Task that exports an image of the current model to a bitmap and saves the file to the external storage directory.
     */
    private class ExportImageAsyncTask extends ProgressDialogAsyncTask {

    	// Result types.
    	private final int SUCCESS = 0;
    	/**
    	 * The success path never assigns result, so it keeps its default of 0, which is SUCCESS.
    	 */
    	private final int OUT_OF_MEMORY = 1;
    	private final int ILLEGAL_ARGUMENT = 2;
    	private final int IOEXCEPTION = 3;

    	// Task result (one of the result types).
    	int result;

    	/** File the image is written to */
    	File outputFile;

    	/**
    	 * Constructor.
    	 * @param activity  (MainActivity), the main activity
    	 * @param outputFile  (File), the file where the image should be saved to
    	 */
    	ExportImageAsyncTask(MainActivity activity, File outputFile) {
    		super(activity, activity.getString(R.string.info_exporting_image));
    		this.outputFile = outputFile;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		controller.trySetScrollingZoomingState();
    	}

    	@Override
    	protected Void doInBackground(Void... params) {

    		// Pad outer boundaries
    		RectJ outerBoundaries = controller.getSketchDimensions(1f);
    		// Adds a margin of 30 on every side. For example, a sketch 100 wide and 50 high
    		// becomes a 160 by 110 bitmap.
    		outerBoundaries.left -= 30;
    		outerBoundaries.top -= 30;
    		outerBoundaries.right += 30;
    		outerBoundaries.bottom += 30;

    		// Move the sketch so that the padded boundaries start at the origin
    		controller.moveSketch(-outerBoundaries.left, -outerBoundaries.top);

    		// Make sure width/height is always > 0
			int width = (int) outerBoundaries.width();
			int height = (int) outerBoundaries.height();
			// Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0 or
			// less, so both are raised to at least 1.
			if (width <= 0)
				width = 1;
			if(height <= 0)
				height = 1;

			Bitmap b = null;
			Canvas canvas = null;
			DrawingHandler dh = null;

			try {

				// NOTE: Saving very large drawings on low memory devices may throw an OutOfMemoryError,
				// which is a subclass of VirtualMachineError, so cannot be caught by "Exception"!

				// Create bitmap
				b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(b);
				canvas.drawColor(Color.WHITE);
				dh = new DrawingHandler(controller);
				dh.drawModelWithoutState(model, canvas);

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// PNG is lossless, so the compressor ignores the quality value of 100.
				b.compress(Bitmap.CompressFormat.PNG, 100, bytes);

				//Save the image file to the device
				try {
					outputFile.createNewFile();
					FileOutputStream fo = new FileOutputStream(outputFile);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}
				} catch(IOException e) {
					log.error(Logging.NEUTRAL, "Error while exporting sketch to file: ",e);
					result = IOEXCEPTION;
				}

			} catch (OutOfMemoryError oom) {
				result = OUT_OF_MEMORY;
				log.error(Logging.NEUTRAL, "Error while exporting sketch to file (Out of memory): ", oom);
			} catch (IllegalArgumentException ill) {
				// The too-large message is shown for this case and for OUT_OF_MEMORY alike.
				result = ILLEGAL_ARGUMENT;
				log.error(Logging.NEUTRAL, "Error while exporting sketch to file: ",ill);
			} finally {

				// Undoes the earlier move by the same offsets. Because it sits in finally, the
				// sketch goes back to its place even when building or writing the image fails.
				controller.moveSketch(outerBoundaries.left, outerBoundaries.top);
				controller.mergeDisabled();

				// Recycle as we don't need the bitmap anymore
				if(b != null) {
					// Frees the pixel memory right away. b is still null here only if createBitmap
					// itself failed.
					b.recycle();
				}
				b = null;
				dh = null;
				canvas = null;
			}

    		return null;
    	}
    	@Override
    	protected void onPostExecute(Void params) {
    		super.onPostExecute(params);

    		// Runs after the finally block above, so the sketch has already been moved back when
    		// the message is shown.
    		switch (result) {

    		case SUCCESS:
    			MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_SAVE_OK, UserMessage.MessageType.INFO, UserMessage.MessageDisplayType.TOAST_SHORT));
    			log.debug(Logging.NEUTRAL, "Sketch exported to file successfully (filename: {})",outputFile.getAbsolutePath());
    			break;
    		case ILLEGAL_ARGUMENT:
    			MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_EXPORT_PICTURE_TOO_LARGE, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
    			break;
    		case OUT_OF_MEMORY:
    			MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_EXPORT_PICTURE_TOO_LARGE, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
    			break;
    		case IOEXCEPTION:
    			MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
    			break;
    		}
    	}
    }
    
}

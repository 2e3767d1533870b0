package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.AController;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.utils.UserMessageHandler;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.views.ButtonDeleteType;
import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.android.views.ViewTypeProposal;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogClear;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogClearAll;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogColor;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConnectToServer;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogCredits;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogDrawingAid;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditLink;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditTextBox;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogEditTextField;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogExportImage;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogNewType;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogSurvey;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogSynchronizeSketch;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTextBox;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTextField;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogTypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuLinkLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuPictureLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuScaleLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuSymbolLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuTextBoxLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuTextFieldLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.android.views.menus.MenuZoomProgressBar;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.TypeListAdapter;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageDisplayType;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageType;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify.IconValue;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MainActivityGUI contains all objects of the MainActivity as well as their
 * behavior. It basically puts its object into the MainActivity ready for using.
 * 
 */
public class MainActivityGUI {

	/* ------------------------
	 * Interface part:
	 * ------------------------ */
	//Logging
	Logger log = LoggerFactory.getLogger(MainActivityGUI.class);
	
	//Memory warning
	private final Handler handler;
	private MemoryWatcherRunnable memoryWatcher;
	/**
	 * This flag prevents the low-memory dialog from reappearing until memory has recovered once.
	 */
	private boolean memoryWarningDone = false;


	/* ------------------------
	 * Variable part:
	 * ------------------------ */
	//Context stuff
	private MainActivity mActivity;
	/**
	 * The application context is used for toasts and for building intents to the store and load
	 * activities.
	 */
	private Context context;
	
	//Data classes
	private Model model;
	private AController controller;
	private UserMessageHandler messageHandler;
	
	//Views
	private Editor editor;
	
	//Request code of the picture selection
	public static final int SELECT_PICTURE_REQUEST = 999;
	
	//Temp file for storing the picture before inserting it
	private File picture;
	/**
	 * The leading slash lets the plain string concatenation in onActivityResult give the same path
	 * as new File(tempDir, ...) in insertPicture.
	 */
	private final String TEMP_IMAGE_FILE = "/tempImageFile.tmp";
		
	//Memory usage
	private long memMax = 0;
	/**
	 * These figures are overwritten on every watcher run and are kept only for logging and the
	 * critical flag.
	 */
	private long memAllocated = 0;
	private long memAvailableAllocated = 0;
	private long memAvailableMax = 0;
	private long memUsed = 0;
	private boolean memCritical = false;
	
	
	/**
	 * Creates a new GUI model and controller.
	 * 
	 * @param mainActivity
	 * 		Activity object
	 */
	MainActivityGUI(MainActivity mainActivity){
		log.debug(Logging.APP, "GUI is instantiated");
		log.trace(Logging.APP, "Enter constructor of MainActivityGUI");
		this.mActivity = mainActivity;
		this.model = mActivity.getModel();
		// The model must come from the activity before the controller is built, because the
		// controller is constructed with it.
		this.controller = new AController(mActivity, model);
		this.context = mActivity.getApplicationContext();
		this.messageHandler = new UserMessageHandler(this.mActivity);
		// The no-argument Handler binds to the looper of the constructing thread. The memory
		// watcher, which may open a dialog, runs on that thread.
		this.handler = new Handler();
		this.memoryWatcher = new MemoryWatcherRunnable();
		log.trace(Logging.APP, "Exit constructor of MainActivityGUI");
		log.debug(Logging.APP, "Finished: GUI is instantiated");
	}
	
	/**
	 * Prepares the GUI with all its sub-panels and their events and contents.
	 */
	void setupGUI() {
		log.debug(Logging.APP, "GUI is setup");
		log.trace(Logging.APP, "Enter setupGUI()");
				
				
		/* ----------------------------------------------
		 * Prepare the elements
		 * ---------------------------------------------- */
		
		/* ------------------------
		 * Setup main activity
		 * ------------------------ */
		//Set main content view
		mActivity.setContentView(R.layout.main);
		
		//Enable that the screen never turns off as long as this activity is running
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		/* ----------------------------------------------
		 * Prepare and modify the action bar
		 * ---------------------------------------------- */
		
		//An App-Icon is needed for the back button to get shown: Activating the position home as up button
		ActionBar actionBar = mActivity.getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set the custom app icon
		actionBar.setHomeAsUpIndicator(R.drawable.icon); 
		
		
		/* ----------------------------------------------
		 * Prepare the general stuff
		 * ---------------------------------------------- */
		
		/* ------------------------
		 * Display
		 * ------------------------ */
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// The controller gets the full display size, not the editor view's size.
		controller.setDisplay(display.getWidth(), display.getHeight());
		
		// Calculate the center relative to the used panel within the main editor window
		float editorPanelXCenter = 0 / 2;
		float editorPanelYCenter = 0 / 2;
		// Both centre values are integer 0 / 2, which is 0, so initial scrolling is set to (0, 0).
		controller.setScrolling(editorPanelXCenter, editorPanelYCenter);
		
		/* ------------------------
		 * Get the panels from the layout
		 * ------------------------ */		
		//Panel objects
		log.debug(Logging.APP, "Create views");
		editor = (Editor) mActivity.findViewById(R.id.main_editor);
		MenuSymbolLinearLayout menuSymbol = (MenuSymbolLinearLayout) mActivity.findViewById(R.id.main_menu_symbol);
		MenuScaleLinearLayout menuSymbolScale = (MenuScaleLinearLayout) mActivity.findViewById(R.id.main_menu_scale);
		MenuPictureLinearLayout menuPicture = (MenuPictureLinearLayout) mActivity.findViewById(R.id.main_menu_picure);
		MenuLinkLinearLayout menuLink = (MenuLinkLinearLayout) mActivity.findViewById(R.id.main_menu_link);
		MenuTextBoxLinearLayout menuTextBox = (MenuTextBoxLinearLayout) mActivity.findViewById(R.id.main_menu_textBox);
		MenuTextFieldLinearLayout menuTextField = (MenuTextFieldLinearLayout) mActivity.findViewById(R.id.main_menu_textField);
		MenuZoomProgressBar progressBar = (MenuZoomProgressBar) mActivity.findViewById(R.id.main_progressBar_zoom);
		
		
		/* ----------------------------------------------
		 * Prepare the listeners
		 * ---------------------------------------------- */
		
		/* ------------------------
		 * All panels as listener
		 * ------------------------ */
		
		// Held data classes
		log.debug(Logging.APP, "Add listeners");
		
		// Used listeners
		ElementsContainer elements = model.getElementsContainer();
		// Every element panel is registered here. The zoom progress bar listens to the controller
		// instead.
		elements.addListener(editor);
		elements.addListener(menuSymbol);
		elements.addListener(menuSymbolScale);
		elements.addListener(menuPicture);
		elements.addListener(menuLink);
		elements.addListener(menuTextBox);
		elements.addListener(menuTextField);
		
		
		/* ------------------------
		 * All panels need the control
		 * ------------------------ */
		log.debug(Logging.APP, "Set controllers");
		
		// Used panels
		editor.setController(controller);
		progressBar.setController(controller);
		menuSymbol.setController(controller);
		menuSymbolScale.setController(controller);
		menuPicture.setController(controller);
		menuLink.setController(controller);
		menuTextBox.setController(controller);
		menuTextField.setController(controller);
		
		// Used Listener
		controller.addListener(progressBar);
		// The message handler is registered on the static MessageManager, so it receives messages
		// published from anywhere, such as the picture-type warnings.
		MessageManager.addListener(messageHandler);
		
		
		/* ------------------------
		 * Needed extra
		 * ------------------------ */
		
		//Memory leak detection and warning
		handler.postDelayed(memoryWatcher , 10000);
		
		//Replacement of old android icons by Font Awesome
		if(Options.get().getUseNewIcons()){
			setNewIcons();
		}
		
		/* ----------------------------------------------
		 * Type Library toolbox
		 * ---------------------------------------------- */
		log.debug(Logging.APP, "Setup Tool Box");
		ImageView toolboxHandle = (ImageView) mActivity.findViewById(R.id.main_toolbox_handle_image);
		toolboxHandle.setImageDrawable(new IconDrawable(mActivity, IconValue.fa_sort));
		// The sort icon is turned 90 degrees so it reads as a sideways drawer handle.
		toolboxHandle.setRotation(90);
		
		// Change color button
		Button colorButton = (Button) mActivity.findViewById(R.id.main_button_color);
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clear selection and hide context menu
				controller.release();
				// release() clears the current interaction and releaseSelectedElement() drops the
				// selection, so no context menu stays open under the dialog.
				controller.releaseSelectedElement();
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				log.debug(Logging.MODEL, "Color selection button pushed");

				new DialogColor(v.getContext()).show();
			}
		});
		
		// Change text field button
		Button textFieldButton = (Button) mActivity.findViewById(R.id.main_button_text_field);
		textFieldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear selection and hide context menu
				controller.release();
				controller.releaseSelectedElement();
				
				log.debug(Logging.MODEL, "Freefloating Textbox button pushed");

				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogTextField(v.getContext(), controller).show();
			}
		});
		
		// Change geometric figure button
		Button drawingAidButton = (Button) mActivity.findViewById(R.id.main_button_drawing_aid);
		drawingAidButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear selection and hide context menu
				controller.release();
				controller.releaseSelectedElement();
				
				log.debug(Logging.MODEL, "Geometric Figures button pushed");
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				new DialogDrawingAid(v.getContext(), controller).show();
			}
		});
		
		// Change image button
		Button imageButton = (Button) mActivity.findViewById(R.id.main_button_image);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear selection and hide context menu
				controller.release();
				controller.releaseSelectedElement();
				
				log.debug(Logging.MODEL, "Picture button pushed");

				insertPicture();
			}
		});

	
		/* ----------------------------------------------
		 * Type Library
		 * ---------------------------------------------- */ 
		// -> Drop-Down Panel at editor view
		log.debug(Logging.APP, "Setup TypeLibrary");
		TypeLibrary typeLibrary = model.getTypeLibrary();
		
		// Initialize the adapter        
        TypeListAdapter adapter = new TypeListAdapter(mActivity,
                													typeLibrary.getAvailableTypes(),
                													controller);
        
        // Generate the list view and assign our list adapter to it
        ListView typeList = (ListView) mActivity.findViewById(R.id.main_typelist_list);
        typeList.setAdapter(adapter);
        typeList.setScrollbarFadingEnabled(false);
        
        // Set the type library to be notified by the adapter
        typeLibrary.addListener(adapter);
        
        //Handle of toolbox
        ImageView typeLibraryHandle = (ImageView) mActivity.findViewById(R.id.main_typelist_handle_image);
        typeLibraryHandle.setImageDrawable(new IconDrawable(mActivity, IconValue.fa_sort));
        typeLibraryHandle.setRotation(90);
        
        //Save open types button
		Button saveOpenTypes = (Button) mActivity.findViewById(R.id.main_typelist_button_store);
		saveOpenTypes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clear selection and hide context menu
				controller.release();
				controller.releaseSelectedElement();
				
				// The undo history is cleared before the type library dialog opens.
				log.debug(Logging.MM, "Typeset Save menu button pushed");
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// Clear undo, as a typeStore is done
				mActivity.getModel().getUndoManager().clear();
				
				//Show type Library
				new DialogTypeLibrary(mActivity, controller).show();
			}
		});
		
		ButtonDeleteType deleteType = (ButtonDeleteType) mActivity.findViewById(R.id.main_typelist_button_delete);
		deleteType.setController(controller);
        
        
		/* ----------------------------------------------
		 * Type proposals display
		 * ---------------------------------------------- */
		log.debug(Logging.APP, "Setup type proposals editor");
		ViewTypeProposal proposalView = (ViewTypeProposal) mActivity.findViewById(R.id.main_view_type_proposal);
        proposalView.setController(controller);
        // Add listener to display the current set
        typeLibrary.addListener(proposalView);
        
		
		
		/* ----------------------------------------------
		 * Context Menus of Elements
		 * ---------------------------------------------- */
		
		/* ------------------------
		 * Symbol Menu
		 * ------------------------ */
		log.debug(Logging.APP, "Setup context menus of elements");
		
		// Add Type button:
		Button menuSymbolAdd = (Button) mActivity.findViewById(R.id.main_menu_button_add_type);
		menuSymbolAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MM, "Add Type icon pushed");

				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				//Show new type dialog
				new DialogNewType(v.getContext(), controller).show();
			}
		});
		
		// Add Text Box Button:
		Button menuSymbolTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_symbol);
		menuSymbolTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Add Textbox icon pushed");

				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogTextBox(v.getContext(), controller).show();
			}
		});

		// Merge Button:
		final ToggleButton toggleButtonMerge = (ToggleButton) mActivity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
		toggleButtonMerge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// Unchecked after merge mode has ended, the toggle only shows it
		    	if (!isChecked && !(controller.getInputState() instanceof MergeState)) {
		    		toggleButtonMerge.setAlpha(1f);
		    		return;
		    	}
		    	// Just release previous selection
		    	controller.release();
		    	
		    	//Simulate click
				buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// The checked state drives the merge mode directly. Reduced alpha marks the button
				// as active.
				if(isChecked){
		    		log.debug(Logging.MODEL, "Merge icon activated");
		    		//Mark activated
		    		toggleButtonMerge.setAlpha(0.7f);
		    		controller.mergeEnabled();
		    	} else {
		    		log.debug(Logging.MODEL, "Merge icon deactivated");
		    		//Mark deactivated
		    		toggleButtonMerge.setAlpha(1f);
		    		controller.mergeDisabled();
		    	}
			}
		});
		// A merge, the options menu and export end merge mode: the toggle follows
		controller.addListener(new IOnChangeListener<Controller>() {
			@Override
			public void onChange(final Controller changed) {
				toggleButtonMerge.post(new Runnable() {
					@Override
					public void run() {
						toggleButtonMerge.setChecked(changed.getInputState() instanceof MergeState);
					}
				});
			}
		});
				
		// Delete Button:
		Button menuSymbolDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_symbol);
		menuSymbolDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				log.debug(Logging.MODEL, "Symbol delete icon pushed");
	            
				deleteElement(v);
			}
		});
			
		//Scale Option: This is a touch button, not a seek bar
		Button menuScaleButton = (Button) mActivity.findViewById(R.id.main_menu_scale_symbol);
		menuScaleButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				
				// Just release previous selection
		    	controller.release();
		    	
				// getAction() keeps pointer-index bits, so secondary-pointer events fall through
				// to false and are not consumed.
				switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//Prepare resizing
					controller.scaleElementStart(motionEvent.getX(), motionEvent.getY());
					
					//Start moving
					controller.editorInputActionDown(new PointJ(motionEvent.getX(), motionEvent.getY()));
					// Coordinates are relative to the scale button, not the editor. ACTION_DOWN
					// uses the primary pointer's getX(), while UP and MOVE read pointer 0
					// explicitly.
					return true;
				case MotionEvent.ACTION_UP:
					//final movement
					controller.editorInputActionUp(new PointJ(motionEvent.getX(0), motionEvent.getY(0)));
					return true;
				case MotionEvent.ACTION_MOVE:
					controller.editorInputActionMove(new PointJ(motionEvent.getX(0), motionEvent.getY(0)));
					return true;
				}
				// Any other action, including ACTION_CANCEL, is not forwarded to the controller.
				return false;
			}
		});

		
		/* ------------------------
		 * Picture Menu Items
		 * ------------------------ */ 
		
		// Add Type button:
		Button menuPictureType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_picture);
		menuPictureType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MM, "Picture Add Type icon pushed");

				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogNewType(v.getContext(), controller).show();
			}
		});


		// Add Text Box Button:
		Button menuPictureTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_picture);
		menuPictureTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Picture textbox icon pushed");

				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogTextBox(v.getContext(), controller).show();
			}
		});
		
		
		// Delete Button:
		Button menuPictureDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_picture);
		menuPictureDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(Logging.MODEL, "Picture delete icon pushed");

				deleteElement(v);
			}
		});
			
		
		
		/* ------------------------
		 * Links Menu
		 * ------------------------ */
		
		// Add Type button:
		Button menuLinkType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_link);
		menuLinkType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MM, "Link Add Type icon pushed");
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			
				
				new DialogNewType(v.getContext(), controller).show();
			}			
		});

		// Add Text Box Button:
		Button menuLinkTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_link);
		menuLinkTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Add Textbox on a link icon pushed");
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogTextBox(v.getContext(), controller).show();
			}
		});
		
		// Edit Link
		Button menuLinkEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_link);
		menuLinkEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Link appearance icon pushed");
				
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				new DialogEditLink(v.getContext(), controller).show();
			}			
		});
		
		// Delete Link Button:
		Button menuLinkDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_link);
		menuLinkDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(Logging.MODEL, "Link delete icon pushed");

				deleteElement(v);
			}
		});
		
		/* ------------------------
		 * Text Box Menu
		 * ------------------------ */
		
		// Text Edit Button:
		Button menuTextBoxEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textBox);
		menuTextBoxEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Textbox Edit icon pushed");
	            
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogEditTextBox(v.getContext(), controller).show();
			}
		});
				
		// Hide Button:
		final ToggleButton menuTextBoxHide = (ToggleButton) mActivity.findViewById(R.id.main_menu_button_hide_textBox);
		menuTextBoxHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// Set by the menu to the box's own state, the toggle only shows it
		    	IElement selected = controller.getSelectedElement();
		    	if (selected instanceof TextBox && ((TextBox) selected).isHidden() == isChecked) {
		    		return;
		    	}
		    	// Just release previous selection
				controller.release();
				
				// The checked state is passed on as the hidden state of the selected text box.
				log.debug(Logging.MODEL, "Textbox Hide icon pushed");
				
		    	// Hide selected text box.
		    	controller.hideSelectedTextBox(isChecked);
		    	
		    	//Simulate click 
				buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	        }
		});
		
		// Delete Button:
		Button menuTextBoxDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textBox);
		menuTextBoxDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(Logging.MODEL, "Textbox delete icon pushed");
				
				deleteElement(v);
			}
		});
		
		/* ------------------------
		 * Text Field Menu
		 * ------------------------ */
		
		// Text Edit Button:
		Button menuTextFieldEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textField);
		menuTextFieldEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Freefloat Textbox Edit icon pushed");
	            
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogEditTextField(v.getContext(), controller).show();
			}
		});
				
		// Delete Button:
		Button menuTextFieldDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textField);
		menuTextFieldDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(Logging.MODEL, "Freefloat Textbox Delete icon pushed");
				
				deleteElement(v);
			}
		});
		
		/* ------------------------
		 * Copy Picture Menu
		 * ------------------------ */
		
		// Copy Button:
		Button menuPictureCopy = (Button) mActivity.findViewById(R.id.main_menu_button_copy_picture);
		menuPictureCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Just release previous selection
				controller.release();
				
				log.debug(Logging.MODEL, "Picture Copy icon pushed");
				
				controller.copyPicture();
	            
				//Simulate click 
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		/* ----------------------------------------------
		 * Finish setup
		 * ---------------------------------------------- */
		
		//Done:
		log.debug(Logging.APP, "Finished: GUI is setup");
		log.trace(Logging.APP, "Exit setupGUI()");
	}
	
	

	/**
	 * Setup all relevant icons to use icons 
	 * from Font Awesome
	 */
	private void setNewIcons(){
		//Color selection
		Button colorButton = (Button) mActivity.findViewById(R.id.main_button_color);
		colorButton.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_paint_brush));
		
		//Text Field
		Button textFieldButton = (Button) mActivity.findViewById(R.id.main_button_text_field);
		textFieldButton.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_font));
		
		//Drawing aid
		Button drawingAidButton = (Button) mActivity.findViewById(R.id.main_button_drawing_aid);
		drawingAidButton.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_user));
		
		//Image
		Button imageButton = (Button) mActivity.findViewById(R.id.main_button_image);
		imageButton.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_image));
		
		//Save open types
		Button saveOpenTypes = (Button) mActivity.findViewById(R.id.main_typelist_button_store);
		saveOpenTypes.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_floppy_o));
		
		//Delete open types
		ButtonDeleteType deleteType = (ButtonDeleteType) mActivity.findViewById(R.id.main_typelist_button_delete);
		deleteType.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash_o));
		
		//Menus set up
		
		/* ------------------------
		 * Symbol menu
		 * ------------------------ */
		//Add Type
		Button menuSymbolAdd = (Button) mActivity.findViewById(R.id.main_menu_button_add_type);
		menuSymbolAdd.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_plus_circle));
		//AddTextBox
		Button menuSymbolTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_symbol);
		menuSymbolTextBox.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_font));
		//Merging
		ToggleButton toggleButtonMerge = (ToggleButton) mActivity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
		toggleButtonMerge.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_magnet));
		//Delete Button
		Button menuSymbolDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_symbol);
		menuSymbolDelete.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash));
		//Scale
		Button menuScaleButton = (Button) mActivity.findViewById(R.id.main_menu_scale_symbol);
		menuScaleButton.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_arrows_alt));
	
		/* ------------------------
		 * Picture menu
		 * ------------------------ */

		//Add Type
		Button menuPictureType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_picture);
		menuPictureType.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_plus_circle));
		//AddTextBox
		Button menuPictureTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_picture);
		menuPictureTextBox.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_font));
		//Delete Button
		Button menuPictureDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_picture);
		menuPictureDelete.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash));
	
        
		/* ------------------------
		 * Link menu
		 * ------------------------ */

		//Add Type
		Button menuLinkType = (Button) mActivity.findViewById(R.id.main_menu_button_add_type_link);
		menuLinkType.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_plus_circle));
		//AddTextBox
		Button menuLinkTextBox = (Button) mActivity.findViewById(R.id.main_menu_button_text_box_link);
		menuLinkTextBox.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_font));
		//Edit
		Button menuLinkEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_link);
		menuLinkEdit.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_pencil));
		//Delete Button
		Button menuLinkDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_link);
		menuLinkDelete.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash));
	
		/* ------------------------
		 * Textbox menu
		 * ------------------------ */
		//Edit
		Button menuTextBoxEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textBox);
		menuTextBoxEdit.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_pencil));
		//Hide
		ToggleButton menuTextBoxHide = (ToggleButton) mActivity.findViewById(R.id.main_menu_button_hide_textBox);
		menuTextBoxHide.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_eye_slash));
		//Delete Button
		Button menuTextBoxDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textBox);
		menuTextBoxDelete.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash));
	
		/* ------------------------
		 * Textfield menu
		 * ------------------------ */
		//Edit
		Button menuTextFieldEdit = (Button) mActivity.findViewById(R.id.main_menu_button_edit_textField);
		menuTextFieldEdit.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_pencil));
		//Delete Button
		Button menuTextFieldDelete = (Button) mActivity.findViewById(R.id.main_menu_delete_textField);
		menuTextFieldDelete.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_trash));

		/* ------------------------
		 * Copy picture menu
		 * ------------------------ */
		//Copy
		Button menuPictureCopy = (Button) mActivity.findViewById(R.id.main_menu_button_copy_picture);
		menuPictureCopy.setBackgroundDrawable(new IconDrawable(mActivity, IconValue.fa_crop));
		
	}
	
	
	/**
	 * This method is called by the Listener after Addons are setup
	 * Showing GUI elements of the Addons happens here
	 */
	public void setupAddonGUI() {
		mActivity.checkAddon("NETWORKING"); //Network enabled?
	}
	
	
	/**
	 * Handles the options items.
	 */
	@SuppressWarnings("deprecation")
	boolean onOptionsItemSelected(MenuItem item) {

		log.trace(Logging.APP, "Enter onOptionsItemSelected()");

		// Just release previous selection
		controller.release();

		// Just release mergeMode
		controller.mergeDisabled();
		
		// Every menu item, including unknown ones that return false, first releases the selection
		// and leaves merge mode.
		switch (item.getItemId()) {
		
		/* ------------------------
		 * Actionbar items
		 * ------------------------ */
		
		// Credits 
		case android.R.id.home: {
			// The action bar's home/up button opens the credits instead of navigating up.
			log.debug(Logging.NEUTRAL, "Show Credits pressed");

			new DialogCredits(mActivity).show();
			return true;
		}
		
		// Undo
		case R.id.menu_undo: {
			log.debug(Logging.NEUTRAL, "Undo triggered");
			
			// When there is nothing to undo, performUndo returns false and a toast is shown
			// instead of the 100 ms vibration.
			if(controller.performUndo()){
				// Give haptic feedback 
				Vibrator vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(100);
			} else {
				Toast.makeText(context, R.string.options_undo_info, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		// Redo
		case R.id.menu_redo: {
			log.debug(Logging.NEUTRAL, "Redo triggered");
			
			if(controller.performRedo()){
				// Give haptic feedback 
				Vibrator vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(100);
			} else {
				Toast.makeText(context, R.string.options_redo_info, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		// Reset View
		case R.id.menu_reset_view: {
			log.debug(Logging.APP, "Menu - Reset View pushed");
			
			//Reset scrolling
			controller.resetScrolling();
			//Reset scale factor
			controller.resetScaleFactor();

			//Redraw 
			forceSketchRepaint();
			
			return true;
		}
		
		/* ------------------------
		 * File items
		 * ------------------------ */

		// Save Menu
		case R.id.menu_save: {
			log.debug(Logging.NEUTRAL, "Menu - Save Menu pushed");
			
			//Clean up 
			UndoManager uManager = model.getUndoManager();
			// The undo history is cleared before the save activity starts, so undo cannot step
			// back past a save.
			uManager.clear();

			/* ----------------------------------------------
			 * Start storeActivity
			 * ---------------------------------------------- */
			Intent intent = new Intent(context, StoreActivity.class);
			// Request code 0 keeps save and load results apart from SELECT_PICTURE_REQUEST (999).
			mActivity.startActivityForResult(intent, 0);
			return true;
		}

		// Load Menu
		case R.id.menu_load: {
			log.debug(Logging.NEUTRAL, "Menu - Load Menu pushed");
			
			/* ----------------------------------------------
			 * Load activity
			 * ---------------------------------------------- */
			Intent dIntent = new Intent(context, LoadActivity.class);
			mActivity.startActivityForResult(dIntent, 0);

			return true;
		}

		// Clear Current Sketch
		case R.id.menu_clear_sketch: {
			log.debug(Logging.MODEL, "Menu - Clear sketch pushed");

			/* ----------------------------------------------
			 * Clear all elements except types
			 * ---------------------------------------------- */
			new DialogClear(mActivity, controller).show();
			return true;
		}

		// Clear Current Complete Sketch
		case R.id.menu_clear_all: {
			log.debug(Logging.MODEL, "Menu - Clear all pushed");

			/* ----------------------------------------------
			 * Clear all content including types
			 * ---------------------------------------------- */
			new DialogClearAll(mActivity, controller).show();
			return true;
		}

		// Export Screenshot of current sketch
		case R.id.menu_export: {
			log.debug(Logging.NEUTRAL, "Menu - Screenshot pushed");
			
			/* ----------------------------------------------
			 * Show Dialog for export
			 * ---------------------------------------------- */
			new DialogExportImage(mActivity, controller, model).show();
			return true;
		}
		
		/* ------------------------
		 * Server items
		 * ------------------------ */
		
		//Connect to Server
		case R.id.menu_connect_to_server:
			// The same item connects or disconnects depending on the current state.
			// onPrepareOptionsMenu sets its title to match.
			log.debug(Logging.NEUTRAL, "Menu - Connect to Server pushed");

			//Connect or disconnect depending on the current state
			if(! controller.isConnected()){
				//Connect to server
				new DialogConnectToServer(mActivity, controller, null, false).show();
			} else {
				// A null host and false open the connect dialog for a fresh connection.
				// showReconnectDialog passes a host and true.
				controller.disconnectNetwork();
			}
			return true;
			
		//Sync with Server
		case R.id.menu_sync_server:
			log.debug(Logging.NEUTRAL, "Menu - Sync with Server pushed");

			new DialogSynchronizeSketch(mActivity, controller).show();
			return true;
			
		/* ------------------------
		 * Developer items
		 * ------------------------ */

		// Preferences Menu
		case R.id.menu_settings: {
			log.debug(Logging.NEUTRAL, "Menu - Settings pushed");

			Intent setPrefIntent = new Intent(mActivity,
															PrefsActivity.class);
			// Settings are started without a result, so returning from them does not reach
			// onActivityResult.
			mActivity.startActivity(setPrefIntent);
			return true;
		}
		
		// Survey for Participants
		case R.id.menu_survey: {
			log.debug(Logging.NEUTRAL, "Menu - Survey pushed");

			/* ----------------------------------------------
			 * Just start survey from here
			 * ---------------------------------------------- */
			showSurvey();
			return true;
		}

		// Close this activity
		case R.id.menu_exit: {
			log.debug(Logging.NEUTRAL, "Menu - Exit pushed");

			mActivity.finish();

			return true;
		}

		// Returning false lets the activity pass unhandled items on to the framework.
		default:
			return false;
		}
	}

	/**
	 * Cleans the GUI
	 */
	void cleanUpGUI() {
		// Clears the sketch without the flag set, and stops the memory watcher so it does not keep
		// posting after cleanup.
		log.trace(Logging.APP, "cleanUpGUI()");
		
		//Clear sketch
		controller.clearAll(false);
		
		//Clear timer for memory leaks
		handler.removeCallbacks(memoryWatcher);
	}

	/**
	 * Delete the selected element from the sketch
	 * 
	 * @param v
	 * 		View that was clicked
	 */
	private void deleteElement(View v){
		log.debug(Logging.MODEL, "Delete selected element");

		log.trace(Logging.APP, "Enter deleteElement()");

		// Just release previous selection: Otherwise same context menu will not be displayed because no selection change with the click
		controller.release();
		controller.deleteSelectedElement();

		//Simulate click 
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		
		log.trace(Logging.APP, "Exit deleteElement()");
	}
	
	/**
	 * Inserts a picture on the editor
	 */
	private void insertPicture(){
		// Start intent to retrieve a picture
		File tempDir = DataManager.getTempDir(this.mActivity.getExternalFilesDir(null), false);
		// The return value of mkdirs is not checked, so an existing directory is accepted
		// silently.
		tempDir.mkdirs();

		// Prepare the temp file in which the picture will be stored
		picture = new File(tempDir, TEMP_IMAGE_FILE);

		// Prepare the camera intent
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write the full image into the temp file, which onActivityResult
		// later reads from the same path.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));

		// Prepare the album intent
		Intent pictureChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Show the dialog
		Intent chooserIntent = Intent.createChooser(captureIntent, "Select Source");
		// The camera intent is the chooser's main target and the gallery pick is offered beside
		// it. Both report back under SELECT_PICTURE_REQUEST.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { pictureChooserIntent });

		//Pick proper intent
        this.mActivity.startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST);
	}
	
	/**
	 * Passes the actual activity result to the controller. Is needed to let the controller handle request results.
	 * 
	 * @param requestCode
	 *            see Android. 
	 * @param resultCode
	 *            see Android. 
	 * @param data
	 *           see Android. 
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.trace(Logging.APP, "Enter onActivityResult()");

		//Clear current selection and release the screen, if that is necessary
		controller.release();
		// The selection is released on every result, including cancelled ones and unrelated
		// request codes.
		controller.releaseSelectedElement();
		
		//Image select result
		if (resultCode == Activity.RESULT_OK) {
			log.debug(Logging.APP, "Receiving intent result");
			// Request code 0 from the save and load activities reaches this method too, but it is
			// ignored here after the selection has been released.
			if (requestCode == SELECT_PICTURE_REQUEST) {
				log.debug(Logging.APP, "Received intent result for picture select request");
				// Any exception during the import is only logged. The user gets no message and no
				// picture is added.
				try {
					// This must build the same path as insertPicture, tempDir plus
					// TEMP_IMAGE_FILE, because the camera wrote to that file. The path is rebuilt
					// here instead of read from the picture field.
					String fileTemp = DataManager.getTempDir(this.mActivity.getExternalFilesDir(null), false).getPath() + TEMP_IMAGE_FILE;
					File file = new File(fileTemp);

					//Was the picture taken from the camera or chosen from the file system?
					boolean fromCamera;
					// A null result intent is taken to mean the camera wrote the image to the
					// EXTRA_OUTPUT file.
					if (data == null) {
						fromCamera = true;
					} else {
						String action = data.getAction();
						// An intent with no action is taken to be a gallery pick, so its data URI
						// is looked up.
						if (action == null) {
							fromCamera = false;
						} else {
							// Only an intent whose action is exactly ACTION_IMAGE_CAPTURE counts
							// as a camera result. Any other action goes down the gallery path.
							fromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
						}
					}
					log.debug(Logging.APP, "Picture from camera: {}", fromCamera);

					// The path stays null when a gallery result carries no URI, and then nothing
					// is imported.
					String path = null;
					boolean wrongFileTypeSelected = false;
					
					if (fromCamera) {
						/* ----------------------------------------------
						 * From Camera
						 * ---------------------------------------------- */
						
						// Prepare image uri of the temp file
						Uri selectedImageUri = Uri.fromFile(file);
						// For camera results the import reads the temp file directly.
						path = file.getPath();
					} else {
						/* ----------------------------------------------
						 * From Gallery
						 * ---------------------------------------------- */
						
						//Extract data path from intent data
						Uri selectedImageUri = data == null ? null : data.getData();

						/* ---------> Get real path from uri */
						if(selectedImageUri != null){
							String[] proj = {MediaStore.Images.Media.DATA};
							// The file path is read from the DATA column of the first row. The
							// activity manages the cursor's lifecycle.
							Cursor cursor = mActivity.managedQuery(selectedImageUri, proj, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							
							/* ---------> Check file type; video files and incompatible picture files are rejected */
							//Video files
							String[] rejectedFilesVideo = {".3GP", ".MP4", ".TS", ".WEBM", ".MKV"};
							//Picture files
							String[] rejectedFilesPicture = {".WEBP"};
							
							//Normalize path and select path name
							String name = path.toUpperCase(Locale.getDefault());
							
							//Test if any rejected type matches
							wrongFileTypeSelected = false;
							// Matching is a substring test on the upper-cased full path, so the
							// extension may appear anywhere in it. For example, "/sdcard/clip.mp4"
							// becomes "/SDCARD/CLIP.MP4", which contains ".MP4".
							for (String type : rejectedFilesVideo) {
								if (name.contains(type)) {
									wrongFileTypeSelected = true;
									selectedImageUri = null;
									break;
								}
							}
							
							//Give error for Video files
							if(wrongFileTypeSelected){
								//Right format?
								MessageManager.publishMessage(
										new UserMessage(
												MessageContent.WARN_NO_VIDEO_FILES_ALLOWED,
												MessageType.WARNING,
												MessageDisplayType.TOAST_SHORT)
								);
							} else {
								// The second list is checked only when no video extension matched,
								// so a path gets at most one of the two warnings.
								wrongFileTypeSelected = false;
								for (String type : rejectedFilesPicture) {
									if (name.contains(type)) {
										wrongFileTypeSelected = true;
										selectedImageUri = null;
										break;
									}
								}
								//Give error if unreadable file 
								if(wrongFileTypeSelected){
									//Right format?
									MessageManager.publishMessage(
											new UserMessage(
													MessageContent.WARN_INCOMPATIBLE_FORMAT,
													MessageType.WARNING,
													MessageDisplayType.TOAST_SHORT)
									);
								} 							
							}	
						}
					}

					/* ----------------------------------------------
					 * resize provides width and height and creates base64 string
					 * ---------------------------------------------- */
					//Skip resize if error occurred
					if(path != null && ! wrongFileTypeSelected){
						// The import runs only with a path and no rejected extension. The temp
						// file is passed in as well, so the task can delete it after decoding.
						log.debug(Logging.APP, "Path of selected picture: {}", path);
						
						// Run resizing in background for animation purposes:
						new ImportPictureAsyncTask(mActivity, path, file).execute();

					}
					
				} catch (Exception e) {
					//Message for any occurring error
					log.error(Logging.APP, "Exception while receiving intent result!", e);
				}
			}
		}
		
		log.trace(Logging.APP, "Exit onActivityResult()");
	}
	
	/**
	 * 
	 * @return	options menu for the GUI.
	 */
	boolean onCreateOptionsMenu(Menu menu) {
		log.trace(Logging.APP, "Enter onCreateOptionsMenu()");

	    //Inflate menu
	    MenuInflater inflater = mActivity.getMenuInflater();
	    // The menu resource is inflated from R.layout, and the undo and redo icons are then
	    // replaced with Font Awesome drawables.
	    inflater.inflate(R.layout.options_menu, menu);
	    
	    //Set icons
	    menu
	    .findItem(R.id.menu_undo)
	    .setIcon(
	    		new IconDrawable(mActivity, IconValue.fa_undo)
	    		.colorRes(R.color.abc_primary_text_material_dark)
	    		.actionBarSize());
	    
	    menu
	    .findItem(R.id.menu_redo)
	    .setIcon(
	    		new IconDrawable(mActivity, IconValue.fa_repeat)
	    		.colorRes(R.color.abc_primary_text_material_dark)
	    		.actionBarSize());
	    
	    //Finished
	    log.trace(Logging.APP, "Exit onCreateOptionsMenu()");
	    
		return true;
	}
	
	/**
	 * Set proper icon and title for connection button
	 */
	boolean onPrepareOptionsMenu(Menu menu) {
		/* ----------------------------------------------
		 * Listen to server settings
		 * ---------------------------------------------- */
		
	    if(! controller.isConnected()){
	    	//Connection
	    	menu.findItem(R.id.menu_connect_to_server).setTitle(R.string.options_connectToServer);
	    	//Sync
			menu.findItem(R.id.menu_sync_server).setEnabled(false);
	    } else {
	    	//Connection
	    	menu.findItem(R.id.menu_connect_to_server).setTitle(R.string.options_connectToServer_disconnect);
	    	//Sync
			menu.findItem(R.id.menu_sync_server).setEnabled(true);
	    }
	    
	    //Hide server items if the networking addon is missing
	    if(! mActivity.checkAddon("NETWORKING")){
	    	//Connection
			menu.findItem(R.id.menu_connect_to_server).setVisible(false);
	    	//Sync
			menu.findItem(R.id.menu_sync_server).setVisible(false);
	    }

	    return true;
	}
	
	/**
	 * Returns the controller object of this GUI object. 
	 * 
	 * @return controller obj
	 */
	Controller getController() {
		// Returns the AController through its Controller type.
		return controller;
	}

	
	
	/**
	 * Callback to inform user on low memory problems.
	 */
	private void informCriticalMemory() {
		// This guard keeps the repeating watcher from stacking a new dialog every 10 seconds while
		// memory stays low.
		if(! memoryWarningDone){
        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.warning_low_memory_title);
            builder.setMessage(R.string.warning_low_memory_text);
            // The dialog cannot be dismissed by back or an outside touch, so the user has to press
            // OK.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        	memoryWarningDone = true;
        }
	}
	
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------
    //Dialogs and async processes
    //--------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Opens a reconnect dialog.
	 * 
	 * @param host
	 * 		Address of sketch host.
	 */
	public void showReconnectDialog(String host){
		// The true flag and the given host mark this as a reconnect, unlike the menu's fresh
		// connect.
		new DialogConnectToServer(mActivity, controller, host, true).show();
	}
	
	/**
	 * Starts the survey.
	 */
	public void showSurvey(){
		new DialogSurvey(mActivity).show();
	}
	
	
	/**
	 * Forces the sketch to be repainted.
	 */
	public void forceSketchRepaint(){
		// postInvalidate can be called from any thread, and the redraw runs on the UI thread.
		editor.postInvalidate();
	}
	//--------------------------------------------------------------------------------------------------------------------------------------------------
	//Async helper classes
	//--------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Thread to check on some general memory information.
	 * 
	 * This is kind of a memory leak detection.
	 * 
	 */
	private class MemoryWatcherRunnable implements Runnable {

		/**
		 * Runtime is a process-wide singleton, and the fields read from it are in bytes.
		 */
		Runtime runtime = Runtime.getRuntime();
		
		/**
		 * Each run reads the heap figures, updates the warning state, tells the controller and
		 * posts itself again 10000 ms later. The first run is posted 10000 ms after setupGUI. The
		 * loop stops only when cleanUpGUI removes the callback.
		 */
		@Override
		public void run() {
			
			
			//Retrieve memory
            memMax = runtime.maxMemory();
            memAllocated = runtime.totalMemory();
            memAvailableAllocated = runtime.freeMemory();
            memUsed = memAllocated - memAvailableAllocated;
            // The headroom counts both free space inside the current heap and room the heap may
            // still grow into. The next statement flags memory as critical below 10*1024*1024 =
            // 10,485,760 bytes. With max 64 MiB, total 48 MiB and free 8 MiB, used is 40 MiB and
            // headroom is 24 MiB, which is not critical.
            memAvailableMax = memMax - memUsed;
            
            //Memory for processing?
            memCritical = memAvailableMax < 10*1024*1024;
		
            log.debug(Logging.APP, "Memory: max {}, used {}, critical {}", memMax, memUsed, memCritical);
            log.trace(Logging.APP, "Memory: max {}, availableMax {}, alloc {}, availableAlloc {}, used {}, critical {}", 
					memMax, memAvailableMax, memAllocated, memAvailableAllocated, memUsed, memCritical);
            
            //Inform user on low memory
            if(memCritical){
            	// The warning dialog opens only once per critical period, because
            	// informCriticalMemory sets memoryWarningDone after showing it.
            	informCriticalMemory();
            } else {
            	// Resetting the flag once memory recovers lets the dialog appear again on the next
            	// drop below the threshold.
            	memoryWarningDone = false;
            }

            //Inform controller about that
            controller.setLowMemory(memCritical);
            
            //Reschedule
			handler.postDelayed(this , 10000);
		}
	};
	
	
	/**
	 * Importing of a picture with a proper progress dialog
	 */
	private class ImportPictureAsyncTask extends ProgressDialogAsyncTask{
		
		private String filePath;
		private File pictureFile;
		
		ImportPictureAsyncTask(Activity activity, String filePath, File pictureFile){
			// The superclass receives the progress text. The fields below hold what doInBackground
			// needs.
			super(activity, activity.getString(R.string.info_importing_picture));
			
			//Remember the informations for the result
			this.activity = activity;
			this.filePath = filePath;
			this.pictureFile = pictureFile;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			/*-----------------------------------------------------------
			 * Actual resize operation
			 *-----------------------------------------------------------*/
			Bitmap bitmap = ConverterBitmap.getMaxResolutionImageFromFile(filePath);
			// A file that cannot be decoded as an image adds no picture
			if (bitmap == null) {
				pictureFile.delete();
				return null;
			}
			String imageBase64 = ConverterBitmap.getBase64StringFromBitmap(bitmap);

			/*-----------------------------------------------------------
			 * Set Picture in controller 
			 *-----------------------------------------------------------*/
			int[] size = {bitmap.getWidth() , bitmap.getHeight()};

			//Add picture centered to current position
			PointJ center = controller.getCenterOfCurrentViewInWorld();
			// The picture's box is centred on the current view. Integer division drops one pixel
			// from odd sizes: with width 801 and center.x 500.7, left = 500 - 400 = 100 and right
			// = 500 + 400 = 900, a span of 800.
			RectJ boundaries = new RectJ();
			// The cast applies to center.x alone, so the centre is truncated before the half width
			// is subtracted.
			boundaries.left = (int) center.x - (size[0]/2);
			boundaries.right = (int) center.x + (size[0]/2);
			boundaries.top = (int) center.y - (size[1]/2);
			boundaries.bottom = (int) center.y + (size[1]/2);
			// After this call the temp file is deleted, even when the picture came from the
			// gallery and the file may not exist. The bitmap is recycled only after encoding and
			// measuring, because it cannot be read afterwards.
			controller.addPicture(imageBase64, boundaries);

			//Finish resizing
			//Delete tempFile again after using it
			pictureFile.delete();

			//Free the bitmap memory
			bitmap.recycle();

			//Stop resizing
			return null;
		}
	};

}

/*
 * Keeps drawing and display options in the Java Preferences store under a node named after this
 * class, and hands out one shared instance through init(). Each setter writes its key at once, and
 * each getter reads the key back with a built-in default. No field caches a value, so a change is
 * seen at once by every caller of init(). Anchor types are stored as their integer value and
 * mapped back to the enum on read. getCurrentLinkStrategy combines the bend-linking flag with the
 * anchor type to pick one of four link strategies.
 */
package ch.uzh.ifi.rerg.flexisketch.settings;

import ch.uzh.ifi.rerg.flexisketch.linkstrategy.BendPointStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.BendSmoothStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.LinkStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.NobendPointStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.NobendSmoothStrategy;

import java.awt.Color;
import java.awt.Font;
import java.util.prefs.Preferences;

/**
 * Class for settings functionality.
 * <p>
 * Singleton.
 *
 */
public final class Settings {
	
	public enum AnchorType {
		/**
		 * Each constant carries the number of anchor points it stands for, and that number is what
		 * gets stored; SMOOTH uses 0.
		 */
		SMOOTH(0),FOUR_POINTS(4),EIGHT_POINTS(8);
		
		private int value;
		
		private AnchorType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
	}
	
	/**
	 * Shared instance, created on the first call to init() and returned by every later call.
	 */
	private static Settings settings;

	/**
	 * Preference node that holds every key below; all getters and setters go through it.
	 */
	private Preferences userPrefs;
	
	/**
	 * Fixed at size 7, so the stored screen font size does not affect it.
	 */
	public static final Font TYPE_NAME_FONT = new Font("Arial",Font.BOLD,7);
	
	private static final int DEFAULT_EXP_TIME = 800;
	
	/**
	 * Limits and step for the screen font size, public for callers; setScreenFontSize stores
	 * whatever size it is given.
	 */
	public static final int DEFAULT_SCREEN_FONT_SIZE = 16;
	public static final int MAX_SCREEN_FONT_SIZE = 160;
	public static final int MIN_SCREEN_FONT_SIZE = 6;
	public static final int SCREEN_FONT_SIZE_STEP = 1;
	
	public static final Color DEFAULT_COLOR = Color.BLACK;
	
	private static final boolean DEFAULT_LINKING = true;
	private static final boolean DEFAULT_BEND_LINKING = true;
	private static final AnchorType DEFAULT_ANCHOR_TYPE = AnchorType.SMOOTH;
	private static final boolean DEFAULT_VISABILITY_NON_TYPES = false;
	private static final boolean DEFAULT_TYPE_NAME_VISIBLE = true;
	
	/**
	 * Stroke widths offered as constants; only the first is used as the default when no width is
	 * stored.
	 */
	public static final int DEFAULT_STROKE_WIDTH_1 = 3;
	public static final int STROKE_WIDTH_2 = 5;
	public static final int STROKE_WIDTH_3 = 8;
	public static final int STROKE_WIDTH_4 = 12;
	
	/**
	 * These equal the values of FOUR_POINTS and EIGHT_POINTS and act as case labels in
	 * getAnchorType, because a getValue() call is not a constant expression and cannot be a case
	 * label.
	 */
	private static final int FOUR_ANCHORS = 4;
	private static final int EIGHT_ANCHORS = 8;
	
	public static final int UNDO_REDO_STACK_SIZE = 10;
	
	/*
	 * Preferences names
	 */
	
	private static String prefLinking = "linking";
	/**
	 * Renaming any of these keys leaves values stored under the old name unread, so the getters
	 * fall back to their defaults.
	 */
	private static String prefBendLinking = "bendLinking";
	private static String prefAnchorType = "anchorType";
	
	private static String prefExpTime = "expTime";
	private static String prefScreenFontSize = "fontSize";
	private static String prefStrokeWidth = "strokeWidth";
	
	/**
	 * The colour is kept as three separate integer keys, one per RGB component; alpha is not
	 * stored.
	 */
	private static String prefRed = "red";
	private static String prefGreen = "green";
	private static String prefBlue = "blue";
	
	private static String prefTypeNameVisible = "typeNameVisible";
	private static String prefNonTypeVisible = "nonTypeVisible";
	
	/**
	 * Private constructor, reads every preference once.
	 */
	private Settings(){
		// Preferences.node creates the node if it does not exist yet, under the current user's
		// root.
		userPrefs = Preferences.userRoot().node(this.getClass().getName());
		// The values read here are discarded; every getter queries the node again on each call.
		userPrefs.getBoolean(prefLinking, DEFAULT_LINKING);
		userPrefs.getBoolean(prefBendLinking, DEFAULT_BEND_LINKING);
		userPrefs.getInt(prefAnchorType,DEFAULT_ANCHOR_TYPE.getValue());
		userPrefs.getBoolean(prefTypeNameVisible, DEFAULT_TYPE_NAME_VISIBLE);
		userPrefs.getInt(prefExpTime, DEFAULT_EXP_TIME);
		userPrefs.getInt(prefScreenFontSize, DEFAULT_SCREEN_FONT_SIZE);
		userPrefs.getInt(prefStrokeWidth, DEFAULT_STROKE_WIDTH_1);
		userPrefs.getInt(prefRed, DEFAULT_COLOR.getRed());
		userPrefs.getInt(prefGreen, DEFAULT_COLOR.getGreen());
		userPrefs.getInt(prefBlue, DEFAULT_COLOR.getBlue());
		userPrefs.getBoolean(prefNonTypeVisible, DEFAULT_VISABILITY_NON_TYPES);
	}


	public static Settings init(){
		// Lazy creation: the first caller builds the instance and opens the preference node.
		if (settings == null){
			settings = new Settings();
		}
		return settings;
	}



	/**
	 * @return the strokeWidth
	 */
	public int getStrokeWidth() {
		return userPrefs.getInt(prefStrokeWidth, DEFAULT_STROKE_WIDTH_1);
	}


	/**
	 * @param strokeWidth the strokeWidth to set
	 */
	public void setStrokeWidth(int strokeWidth) {
		userPrefs.putInt(prefStrokeWidth, strokeWidth);
	}


	/**
	 * @return the color
	 */
	public Color getColor() {		
		// Each component defaults to 0, so with nothing stored this yields black, the same as
		// DEFAULT_COLOR. The result is always opaque, and a stored component outside 0..255 makes
		// the Color constructor throw IllegalArgumentException.
		return new Color(userPrefs.getInt(prefRed, 0),userPrefs.getInt(prefGreen, 0),userPrefs.getInt(prefBlue, 0));
	}


	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		// Alpha is dropped, so for example a half-transparent red (255,0,0,128) reads back from
		// getColor as opaque (255,0,0).
		userPrefs.putInt(prefRed, color.getRed());
		userPrefs.putInt(prefGreen, color.getGreen());
		userPrefs.putInt(prefBlue, color.getBlue());
	}


	/**
	 * @return the expTime
	 */
	public int getExpTime() {
		return userPrefs.getInt(prefExpTime,DEFAULT_EXP_TIME);
	}


	/**
	 * @param expTime the expTime to set
	 */
	public void setExpTime(int expTime) {
		userPrefs.putInt(prefExpTime,expTime);
	}


	/**
	 * @param screenFontSize the screenFontSize to set
	 */
	public void setScreenFontSize(int screenFontSize) {
		userPrefs.putInt(prefScreenFontSize, screenFontSize);
	}


	
	/**
	 * @return the screen font in the stored font size
	 */
	public Font getScreenFont() {
		// Builds a new bold Arial font on every call, at the stored size or 16 when none is
		// stored.
		return new Font("Arial",Font.BOLD,userPrefs.getInt(prefScreenFontSize, DEFAULT_SCREEN_FONT_SIZE));
	}


	/**
	 * @param linking the linking to set
	 */
	public void setLinking(boolean linking) {
		userPrefs.putBoolean(prefLinking, linking);
	}
	
	/**
	 * @return the nonTypeVisible
	 */
	public boolean isNonTypeVisible() {
		return userPrefs.getBoolean(prefNonTypeVisible,DEFAULT_VISABILITY_NON_TYPES);
	}
	
	/**
	 * @param visible the nonTypeVisible to set
	 */
	public void setNonTypeVisible(boolean visible) {
		userPrefs.putBoolean(prefNonTypeVisible, visible);
	}


	/**
	 * @param bendLinking the bendLinking to set
	 */
	public void setBendLinking(boolean bendLinking) {
		userPrefs.putBoolean(prefBendLinking, bendLinking);
	}


	/**
	 * @param anchorType the anchorType to set
	 */
	public void setAnchorType(int anchorType) {
		// Expects 0, 4 or 8, the value of an AnchorType. Any other number is stored as well and
		// later makes getAnchorType return null.
		userPrefs.putInt(prefAnchorType, anchorType);
	}


	/**
	 * @param typeNameVisibility the typeNameVisibility to set
	 */
	public void setShowTypeNames(boolean typeNameVisibility) {
		userPrefs.putBoolean(prefTypeNameVisible, typeNameVisibility);
	}
	
	/**
	 * @return the linking
	 */
	public boolean isLinking() {
		return userPrefs.getBoolean(prefLinking, DEFAULT_LINKING);
	}


	/**
	 * @return the bendLinking
	 */
	public boolean isBendLinking() {
		return userPrefs.getBoolean(prefBendLinking, DEFAULT_BEND_LINKING);
	}
	
	/**
	 * @return the anchorType
	 */
	public AnchorType getAnchorType() {
		// Maps the stored count back to the enum: 0 gives SMOOTH, 4 gives FOUR_POINTS and 8 gives
		// EIGHT_POINTS.
		int value = userPrefs.getInt(prefAnchorType,DEFAULT_ANCHOR_TYPE.getValue()); 
		switch (value){
			case 0:return AnchorType.SMOOTH;
			case FOUR_ANCHORS:return AnchorType.FOUR_POINTS;
			case EIGHT_ANCHORS:return AnchorType.EIGHT_POINTS;
			// Any other stored number, for example 6, yields null. A caller comparing the result
			// with SMOOTH then treats it as a point type.
			default:return null;
		}
		
	}	
	/**
	 * @return the typeNameVisibility
	 */
	public boolean isTypeNameVisible() {
		return userPrefs.getBoolean(prefTypeNameVisible,DEFAULT_TYPE_NAME_VISIBLE);
	}
	
	  /**
	   * Get a linkStrategy from the current linking settings.
	   * 
	   * @return the current strategy.
	   * @see LinkStrategy
	   */
	  public LinkStrategy getCurrentLinkStrategy() {
	    // Bend linking with SMOOTH gives BendSmoothStrategy, and bend linking with any other
	    // anchor type, null included, gives BendPointStrategy. With bend linking off, the same
	    // split picks the Nobend pair. A new strategy object is built on every call, and isLinking
	    // is not consulted here.
	    if (isBendLinking()){
	        if (getAnchorType() == AnchorType.SMOOTH){
	          return new BendSmoothStrategy();
	        } else {
	          return new BendPointStrategy();
	        }
	      } else {
	        if (getAnchorType() == AnchorType.SMOOTH){
	          return new NobendSmoothStrategy();
	        } else {
	          return new NobendPointStrategy();
	        }
	      }
	  }

}

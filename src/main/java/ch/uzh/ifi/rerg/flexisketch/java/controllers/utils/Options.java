package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton for application options class and methods for processing. Only one
 * reference of the class can exist. The constructor is initialized to set all
 * content to a preset. If the options map is empty or no values given the
 * default is retrieved. If you want to change the given options use
 * setPreferences. There is a getter for each option field implemented.
 * 
 */
public class Options {
	// Logger
	private static Logger log = LoggerFactory.getLogger(Options.class);
	// Static variables.
	private static Options reference = null;
	// Fields.
	private static int waiting_time;
	private static boolean linking;
	private static String anchor_type;
	private static boolean show_types;
	private static boolean recognize;
	private static boolean replace;
	private static boolean bentLines;
	private static float minstroke;
	private static boolean useNewIcons;

	/**
	 * Get the reference. If there is no existing reference, a new one is
	 * created.
	 * 
	 * @return the singleton instance; never null
	 */
	public synchronized static Options get() {
		// This runs under the class lock, so concurrent first calls still create only one
		// instance.
		if (reference == null) {
			reference = new Options();
		}
		return reference;
	}

	/**
	 * Initialize the class fields with the default values.
	 */
	private Options() {
		// An empty map makes every option take its default.
		setPreferences(new HashMap<String, Object>());
	}

	/**
	 * Sets the options from the given preferences map. Missing keys fall back
	 * to their default values.
	 * 
	 * @param prefs
	 */
	public void setPreferences(Map<String, ?> prefs) {
		try {
			// A null map changes nothing. The fields are static, so every call overwrites state
			// shared by all callers.
			if (prefs != null) {
				// waiting_time, linking_anchors and minstroke are cast to String, so a value of
				// another type throws. Any exception stops the remaining assignments: earlier
				// fields keep their new values, and later ones keep their previous values.
				waiting_time = prefs.containsKey("waiting_time") ? Integer.parseInt((String) prefs.get("waiting_time"))
						: 500; // default
				linking = prefs.containsKey("linking") ? Boolean.parseBoolean(prefs.get("linking").toString()) : true; // default is true
				bentLines = prefs.containsKey("linking_bends") ? Boolean.parseBoolean(prefs.get("linking_bends").toString()) : true; // default is true
				anchor_type = prefs.containsKey("linking_anchors") ? (String) prefs.get("linking_anchors") : "2"; // default
				show_types = prefs.containsKey("show_types") ? Boolean.parseBoolean(prefs.get("show_types").toString())
						: true; // default is true
				recognize = prefs.containsKey("recognize") ? Boolean.parseBoolean(prefs.get("recognize").toString())
						: true; // default is true
				replace = prefs.containsKey("replace") ? Boolean.parseBoolean(prefs.get("replace").toString()) : true; // default is true
				minstroke = prefs.containsKey("minstroke") ? Float.parseFloat((String) prefs.get("minstroke")) : 5f; // default
				useNewIcons = prefs.containsKey("use_new_icons") ? Boolean.parseBoolean(prefs.get("use_new_icons").toString()) : true; // default is true
			}
		} catch (Exception e) {
			log.error(Logging.APP, "Exception while parsing App Options!", e);
		}
	}

	/**
	 * Obtain the waiting time.
	 * 
	 * @return
	 */
	public int getWaitingTime() {
		return waiting_time;
	}

	/**
	 * Obtain option whether symbols should be linked.
	 * 
	 * @return
	 */
	public boolean getLinking() {
		return linking;
	}

	/**
	 * Obtain the anchor type of the new link.
	 * 
	 * @return the anchor type, 0 if it cannot be parsed
	 */
	public int getAnchorType() {
		int anchor_mode;
		try {
			// The anchor string is parsed on every call. A null or non-numeric value gives 0, not
			// the default of 2.
			anchor_mode = Integer.parseInt(anchor_type);
		} catch (Exception e) {
			anchor_mode = 0;
		}
		return anchor_mode;
	}

	/**
	 * Obtain option whether types should be shown.
	 * 
	 * @return
	 */
	public boolean getShowTypes() {
		return show_types;
	}

	/**
	 * Obtain option whether shape recognition should be performed.
	 * 
	 * @return
	 */
	public boolean getRecognize() {
		return recognize;
	}

	/**
	 * Obtain option whether shape replacement should be displayed.
	 * 
	 * @return
	 */
	public boolean getReplace() {
		return replace;
	}

	/**
	 * Obtain option whether links may have bends.
	 * 
	 * @return
	 */
	public boolean getBentLines() {
		return bentLines;
	}

	/**
	 * Obtain standard value for minimum symbol stroke length.
	 * 
	 * @return
	 */
	public float getMinStroke() {
		return minstroke;
	}

	/**
	 * Obtain status if new icons should be used.
	 * 
	 * @return
	 */
	public boolean getUseNewIcons() {
		return useNewIcons;
	}
}

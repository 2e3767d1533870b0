/*
 * Shows a three-button prompt about a survey and reacts to the chosen button. The only state it
 * touches lives outside the dialog: the activity's hidden preference and the browser it may
 * launch. Never writes -1 under the "survey" key through the activity, Maybe Later only closes the
 * dialog, and Yes closes it and starts a view intent for the survey address.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that offers to open a survey about the user experience.
 * The user has the option to turn it off, postpone or open the survey.
 */
public class DialogSurvey extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogSurvey.class);
	
	/**
	 * Typed as MainActivity rather than a plain Context because the listeners call its
	 * updateHiddenPreference method as well as startActivity.
	 */
	private MainActivity activity;
	
	/**
     * Constructor.
     * @param activity  (MainActivity), the activity, allowing to open another Activity
     */
    public DialogSurvey(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setTitle(R.string.dialog_survey_title);
        
        setContentView(R.layout.dialog_survey);
        
        final Dialog dialog = this;
        
        dialog.setCanceledOnTouchOutside(true);
        
        //PROCESS UI ELEMENTS
        
        Button buttonNever = (Button) findViewById(R.id.dialog_survey_button_never);
        
        buttonNever.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				log.debug(Logging.NEUTRAL, "Survey Dialog closed with Never option");
				
				dialog.dismiss();
				
				// Stores -1 under the "survey" key; the dismiss above has already run, so the
				// preference is written after the dialog closes.
				activity.updateHiddenPreference("survey", -1);
			}
			
		});
        
        Button buttonLater = (Button) findViewById(R.id.dialog_survey_button_later);
        
        buttonLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				log.debug(Logging.NEUTRAL, "Survey Dialog closed with Maybe Later option");
				
				// Leaves the "survey" preference unchanged, unlike the Never button.
				dialog.dismiss();
				
			}
			
		});
        
        Button buttonOk = (Button) findViewById(R.id.dialog_survey_button_yes);
        
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				log.debug(Logging.NEUTRAL, "Survey Dialog closed with Yes option");
				
				dialog.dismiss();
				
				//open survey page
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ch"));
				// Started from the activity rather than from the dialog's own context; the dialog
				// is already dismissed, so the browser opens over the activity.
				activity.startActivity(browserIntent);
				
			}
			
		});
    }
}

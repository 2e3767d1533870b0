/*
 * Shows a credits dialog whose title carries the installed app's version name, read from the
 * package manager, with an OK button that closes it. The dialog also closes on a touch outside it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogCredits extends Dialog {

    private static Logger log = LoggerFactory.getLogger(DialogCredits.class);
    private Context currentContext;


    public DialogCredits(Context context) {
        super(context);
        this.currentContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager manager = currentContext.getPackageManager();
        String packageName = currentContext.getPackageName();
        // Stays empty if the package lookup fails, so the title then ends in a bare V.
        String myVersionName = ""; // initial version name
        try {
            // Flag 0 asks for the basic package info only, which is enough to read the version
            // name.
            myVersionName = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.error(Logging.APP, "Error retrieving version number", e);
        }
        // Example: a version name x gives the resource title followed by " Vx".
        String title = currentContext.getString(R.string.dialog_credits_title) + " V" + myVersionName;
        setTitle(title);

        int layoutId = R.layout.dialog_credits;
        setContentView(layoutId);
        final Dialog dialog = this;
        dialog.setCanceledOnTouchOutside(true);
        Button buttonOk = (Button) findViewById(R.id.dialog_credits_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Credits Dialog closed");
                dialog.dismiss();
            }
        });

    }
}

/*
 * Lets the user enter a server address, prefilled with a given one or a resource default, and
 * connects to it in a background task when OK is pressed. If the connection fails, the task opens
 * a fresh dialog holding the address just typed and the same reconnect flag, with a warning toast,
 * so the user can retry until it works or cancel. On success it publishes a connection message
 * that includes the address. The reconnect flag only changes the info text and the OK button
 * label.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogConnectToServer extends Dialog {

    private static Logger log = LoggerFactory.getLogger(FileManager.class);

    private Controller controller;
    private MainActivity mainActivity;
    /**
     * Prefilled address; when the constructor gets null, the one the resources set.
     */
    private String ipAddress;
    private boolean reconnect; // shows the reconnect info and button text

    public DialogConnectToServer(MainActivity mainActivity, Controller controller, String ipAddress, boolean reconnect) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.controller = controller;
        this.reconnect = reconnect;
        // A null argument falls back to the resource default, so the text field always gets a
        // string.
        if (ipAddress != null) {
            this.ipAddress = ipAddress;
        } else {
            this.ipAddress = mainActivity.getString(R.string.dialog_connect_to_server_default_address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.dialog_connect_to_server);
        int layoutId = R.layout.dialog_connect_to_server;
        setContentView(layoutId);
        // The field is filled once, when the dialog is created; later edits live only in the view.
        EditText ipAddressTextField = ((EditText) findViewById(R.id.dialog_connect_to_server_ipv4_address_textfield));
        ipAddressTextField.setText(ipAddress);
        final Dialog dialog = this;
        dialog.setCanceledOnTouchOutside(true);

        final Button buttonOk = (Button) findViewById(R.id.dialog_connect_to_server_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current text, which may differ from the prefilled address, and passes
                // it on as typed.
                EditText ipAddressField = (EditText) findViewById(R.id.dialog_connect_to_server_ipv4_address_textfield);
                String ipAddress = ipAddressField.getText().toString();

                log.debug(Logging.NEUTRAL, "Connect to Server Dialog, OK pushed (with IP {} )", ipAddress);
                // This dialog closes before the task starts, so on failure the task builds a new
                // dialog instead of reusing this one.
                dialog.dismiss();
                new ConnectToServerAsyncTask(mainActivity, ipAddress).execute();
            }

        });

        Button buttonCancel = (Button) findViewById(R.id.dialog_connect_to_server_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Connect to Server Dialog canceled");
                dialog.dismiss();
            }
        });

        // Done after the listeners are set; it only makes the info text visible and relabels OK,
        // with no effect on what OK does.
        if (reconnect) {
            TextView info = ((TextView) findViewById(R.id.dialog_connect_to_server_reconnect_info));
            info.setVisibility(View.VISIBLE);
            buttonOk.setText(R.string.dialog_connect_to_server_reconnect_button);
        }
    }

    /**
     * Connects to remote server.
     */
    private class ConnectToServerAsyncTask extends ProgressDialogAsyncTask {
        /**
         * Starts false, so the post step treats the attempt as failed unless the background call
         * returned true.
         */
        boolean result = false;
        String ipAddress;

        ConnectToServerAsyncTask(MainActivity activity, String ipAddress) {
            super(activity, activity.getString(R.string.info_connecting_to_server));
            this.ipAddress = ipAddress;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocking connect through the controller; only its boolean outcome is kept for the
            // post step.
            result = controller.connectToServer(ipAddress);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            if (!result) {
                // Passing the typed address and the enclosing dialog's reconnect flag opens the
                // retry dialog in the same state, and its toast is shown using the new dialog's
                // context.
                Dialog newDialog = new DialogConnectToServer((MainActivity) activity, controller, ipAddress, reconnect);
                newDialog.show();
                Toast.makeText(newDialog.getContext(), R.string.warning_connection_failed, Toast.LENGTH_SHORT).show();
            } else {
                // The extra text appends the address to the success message, for example "Server
                // IP: " followed by what the user typed.
                MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_CONNECTION_ESTABLISHED,
                        UserMessage.MessageType.INFO,
                        UserMessage.MessageDisplayType.TOAST_SHORT,
                        "Server IP: " + ipAddress));
            }
        }
    }
}

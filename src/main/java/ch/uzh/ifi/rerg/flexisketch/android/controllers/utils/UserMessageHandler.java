/*
 * Turns a UserMessage into localized text and shows it in the form the message asks for. onMessage
 * first maps the message content to a string resource looked up through the stored context. If the
 * content has no case, it writes a fixed English notice instead. It then appends any extra text
 * and uses the message type as a dialog title or toast prefix. A fatal message shows two long
 * toasts and finishes the activity returned by MainActivity.getInstance.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnMessageListener;

/**
 * Class UserMessageHandler
 *
 * This class is used to handle messages from FlexiSketch
 */

public class UserMessageHandler implements IOnMessageListener {

    /**
     * The only state: it is used for every getString lookup and as the owner of every dialog and
     * toast, so it has to stay usable for as long as messages can arrive.
     */
    private Context context;


    /**
     * Constructor
     * Constructs a UserMessageHandler for the given Context
     *
     * @param context Context of the Activity for which to create the UserMessageHandler
     */
    public UserMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * onMessage
     *
     * Is triggered when a new message should be displayed
     *
     * @param message   UserMessage Object to display
     */
    @Override
    public void onMessage(UserMessage message) {

        // The resource text is written first and the optional extra text after it, so the final
        // text reads as the resource text, a space, then the extra text.
        StringBuilder outputMessage = new StringBuilder();

        // Each listed content constant picks exactly one string resource and ends with break, so
        // the order of the cases does not change the result.
        switch(message.getMessageContent()) {
            case INFO_UNDO_EMPTY:
                outputMessage.append(context.getString(R.string.options_undo_info));
                break;
            case INFO_REDO_EMPTY:
                outputMessage.append(context.getString(R.string.options_redo_info));
                break;
            case INFO_SAVE_OK:
                outputMessage.append(context.getString(R.string.info_save_successful));
                break;
            case INFO_LOAD_OK:
                outputMessage.append(context.getString(R.string.info_load_successful));
                break;
            case INFO_CONNECTION_ESTABLISHED:
            	outputMessage.append(context.getString(R.string.info_connection_established));
            	break;
            case INFO_CONNECTION_REESTABLISHED:
            	outputMessage.append(context.getString(R.string.info_connection_reestablished));
            	break;
            case INFO_SYNC_TO_SERVER:
            	outputMessage.append(context.getString(R.string.info_sync_to_server));
            	break;
            case INFO_SYNC_FROM_SERVER:
            	outputMessage.append(context.getString(R.string.info_sync_from_server));
            	break;
            case WARN_NO_VIDEO_FILES_ALLOWED:
                outputMessage.append(context.getString(R.string.warning_video_not_allowed));
                break;
            case WARN_INCOMPATIBLE_FORMAT:
                outputMessage.append(context.getString(R.string.warning_incompatible_format));
                break;
            case WARN_DUPLICATES_NOT_LOADED:
                outputMessage.append(context.getString(R.string.type_library_duplicate_found));
                break;
            case WARN_CONNECTION_FAILED:
            	outputMessage.append(context.getString(R.string.warning_connection_failed));
            	break;
            case WARN_CONNECTION_LOST:
            	outputMessage.append(context.getString(R.string.warning_connection_lost));
            	break;
            case WARN_USE_EXISTING_TYPE:
                outputMessage.append(context.getString(R.string.warning_use_existing_type));
                break;
            case ERR_TYPE_NAME_EMPTY:
                outputMessage.append(context.getString(R.string.dialog_new_type_empty_string));
                break;
            case ERR_ANNOTATION_NAME_EMPTY:
                outputMessage.append(context.getString(R.string.dialog_annotation_name_empty_string));
                break;
            case ERR_TYPELIBRARY_UPGRADE_FAILED:
                outputMessage.append(context.getString(R.string.type_set_upgrade_failed));
                break;
            case ERR_TYPELIBRARY_NOT_FOUND:
                outputMessage.append(context.getString(R.string.type_set_info_file_not_found));
                break;
            case ERR_SKETCH_UPGRADE_FAILED:
                outputMessage.append(context.getString(R.string.sketch_upgrade_failed));
                break;
            case ERR_FILE_NAME_EMPTY:
            	outputMessage.append(context.getString(R.string.error_file_name_empty));
            	break;
            case ERR_FILE_EXISTS:
            	outputMessage.append(context.getString(R.string.error_file_exists));
            	break;
            case ERR_WRITING_FAILED:
            	outputMessage.append(context.getString(R.string.error_writing_failed));
            	break;
            case ERR_FILE_NOT_FOUND:
            	outputMessage.append(context.getString(R.string.error_file_not_found));
            	break;
            case ERR_NO_STORAGE_ACCESS:
            	outputMessage.append(context.getString(R.string.error_no_storage_access));
            	break;
            case ERR_EXPORT_PICTURE_TOO_LARGE:
            	outputMessage.append(context.getString(R.string.error_exporting_image_OOM));
            	break;
            case ERR_SYMBOL_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_symbol_type_name_exists));
                break;
            case ERR_LINK_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_link_type_name_exists));
                break;
            case ERR_LINK_SAME_TYPE_NAME_EXISTS:
                outputMessage.append(context.getString(R.string.type_library_link_same_type_name_exists));
                break;

            // Content without a case still yields a readable message: the fixed prefix followed by
            // the constant's toString, so a constant named FOO would show "Unknown message! Passed
            // message content: FOO".
            default:
                outputMessage.append("Unknown message! Passed message content: ");
                outputMessage.append(message.getMessageContent());
        }

        // check if there is some additional information
        if(!message.getAdditionalMessage().equals("")) {
            // A single space separates the extra text from the main text; the check above calls
            // equals on the extra text, so the message must supply a non-null value, with an empty
            // string meaning none.
            outputMessage.append(" ");
            outputMessage.append(message.getAdditionalMessage());
        }

        // The type's toString text serves as the dialog title and as the toast prefix; a type
        // printing as INFO with text Saved gives the toast "INFO: Saved".
        String type = message.getMessageType().toString();

        // The display type only decides how the text is shown; the text itself was fully built
        // above.
        switch (message.getMessageDisplayType()) {
            case DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(type);

                builder.setMessage(outputMessage.toString());

                // The listener does nothing, so pressing OK only closes the dialog in the usual
                // way.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                });

                builder.show();
                break;
            case TOAST_SHORT:
                // The short and long toast cases differ only in how long the toast stays on
                // screen.
                Toast.makeText(context, type + ": " + outputMessage.toString(), Toast.LENGTH_SHORT).show();
                break;
            case TOAST_LONG:
                Toast.makeText(context, type + ": " + outputMessage.toString(), Toast.LENGTH_LONG).show();
                break;
            // Unlike the toast cases above, the fatal toasts do not carry the type prefix.
            case FATAL:
                // for a fatal error, both Toasts are shown, and the application is closed
                Toast.makeText(context, outputMessage.toString(), Toast.LENGTH_LONG).show();
                // Both toasts are queued before the activity is finished, so the user still sees
                // the message and the closing notice one after the other.
                Toast.makeText(context, "Application must be closed, sorry!", Toast.LENGTH_LONG).show();
                // The activity to close comes from MainActivity.getInstance and not from the
                // stored context, so this call needs a current instance to be set when a fatal
                // message arrives.
                MainActivity.getInstance().finish(); // close the application
                break;
            default:
                // Any display type without its own case falls back to a short toast without the
                // type prefix.
                Toast.makeText(context, outputMessage.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}

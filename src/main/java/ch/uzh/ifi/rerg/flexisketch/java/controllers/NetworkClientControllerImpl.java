/*
 * Applies envelopes received from the network to the shared Controller. Depending on its event
 * tag, the message body is either passed straight to a Controller method or turned from XML into
 * an action object. Decoded actions are applied in one place after the switch through
 * performActionRedo, so each action-producing case only assigns the action. The handler is
 * synchronized, so only one envelope at a time is applied to the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MoveState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkClientControllerImpl implements INetworkClientController {

    /**
     * Instance logger; the messages written here carry the Logging.APP marker.
     */
    Logger log = LoggerFactory.getLogger(NetworkClientControllerImpl.class);

    /**
     * Controller that every incoming event is applied to; the constructor sets it, and it is also
     * passed to the MoveState created here.
     */
    protected Controller controller;

    public NetworkClientControllerImpl(Controller controller) {
        this.controller = controller;
    }


    /**
     * Handling message based on type and model action.
     *
     * @param receivedEnvelope  Envelope that was received.
     */
    @Override
    public synchronized void handleMessage(Sendable receivedEnvelope) {
        // A null event would make the switch below throw NullPointerException, because switching
        // on a null enum fails.
        EventEnum event = receivedEnvelope.getEvent();

        log.debug(Logging.APP, "Handling message with Event tag {} using Runnable", event);

        // Stays null for events that are handled directly or ignored, which skips the final
        // performActionRedo call.
        IAction action = null;
        String message = receivedEnvelope.getMessage();
        switch (event) {
            case ELEMENT_ADDED:
                // The message body is the XML of the matching action class.
                action = XMLManager.xmlToAction(message, ActionAddElement.class);
                break;
            case ELEMENT_MODIFIED:
                action = XMLManager.xmlToAction(message, ActionModifyElement.class);
                break;
            case ELEMENT_DELETED:
            // Deletions and merges both arrive as a combined action, so they share one decoder.
            case ELEMENT_MERGED:
                action = XMLManager.xmlToAction(message, ActionCombined.class);
                break;
            case ELEMENT_SELECT_REQUEST:
            case ELEMENT_DESELECTED:
                break;
            case ELEMENT_SELECT_GRANTED: {
                // A granted selection both selects the element and switches input to MoveState, so
                // the next touch on it starts a move. A body that is not a UUID string makes
                // UUID.fromString throw IllegalArgumentException.
                controller.setSelectedElement(UUID.fromString(message));
                controller.setInputState(new MoveState(controller));
                break;
            }
            case ELEMENT_LOCKED:
                controller.lockElement(UUID.fromString(message));
                break;
            case ELEMENT_UNLOCKED:
                controller.unlockElement(UUID.fromString(message));
                break;
            case TYPE_ADDED:
                action = XMLManager.xmlToAction(message, ActionAddType.class);
                break;
            case TYPE_DELETED:
                action = XMLManager.xmlToAction(message, ActionDeleteType.class);
                break;
            case TYPE_MODIFIED:
                break;
            case UNDO: {
                controller.performUndo(UUID.fromString(message));
                break;
            }
            case REDO: {
                controller.performRedo(UUID.fromString(message));
                break;
            }
            case SYNC_FROM_SERVER:
                // The body is passed on as XML for the controller to rebuild the sketch from.
                controller.recreateSketchFromXML(message);
                break;
            case SYNC_TO_SERVER:
                break;
            case SKETCH_CLEAR_ALL: {
                controller.clearAll(false);
                break;
            }
            case SKETCH_UNLOCK_ALL:
                controller.unlockAllElements();
                break;
            default:
                // Unhandled events are logged and dropped rather than thrown; action stays null,
                // so nothing is applied.
                log.warn(Logging.APP, "Tried handling network envelope for event {}, but handling is not defined!)", event);
                break;
        }

        // Decoded actions are applied through the redo path, the same call for every action type.
        if (action != null)
            controller.performActionRedo(action);
    }
}

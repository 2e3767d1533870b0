/*
 * Turns application events into text messages, wraps each with its event in a NettyEnvelope and
 * passes it to the registered client. send drops the event, with a debug log, when no client is
 * registered, the client is not connected or the data array is null; otherwise handleSending picks
 * the message format for the event. Each event needs its payload in data[0].
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSenderImpl implements IDataSender {

	protected static Logger log = LoggerFactory.getLogger(DataSenderImpl.class);

	/**
	 * Set by register, which replaces any earlier client; while null, send only logs and sends
	 * nothing.
	 */
	protected IClient client;

	@Override
	public void register(IClient client) {
		this.client = client;
		log.info(Logging.APP, "Registered client for sending network messages: {}", client.toString());
	}

	@Override
	public void send(EventEnum event, Object... data) {
		// A null event with a connected client passes this check and is then dropped by the inner
		// one without any log line.
		if (client != null && client.isConnected() && data != null) {
			if (event != null && data != null) {
				handleSending(event, data);
			}
		} else {
			log.debug(Logging.APP,
					"Tried to send network envelope with Tag {} without success (client was null: {} / data passed was null: {})",
					event, client == null, data == null);
		}
	}

	/**
	 * Action events are serialized to XML by XMLManager, selection, lock and undo events send a
	 * UUID's string form, and sync and sketch events pass a String unchanged; a missing data[0] or
	 * a wrong type throws to the caller of send.
	 */
	protected void handleSending(EventEnum event, Object... data) {

		IAction action = null;
		String message = "";
		boolean discard = false;

		switch (event) {

		case ELEMENT_ADDED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case ELEMENT_MODIFIED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case ELEMENT_DELETED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case ELEMENT_MERGED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case ELEMENT_SELECT_REQUEST:
			message = ((UUID) data[0]).toString();
			break;
		case ELEMENT_SELECT_GRANTED:
			// Select-granted and type-modified events set discard, so no envelope is built for
			// them.
			discard = true;
			break;
		case ELEMENT_DESELECTED:
			message = ((UUID) data[0]).toString();
			break;
		case ELEMENT_LOCKED:
			message = ((UUID) data[0]).toString();
			break;
		case ELEMENT_UNLOCKED:
			message = ((UUID) data[0]).toString();
			break;
		case TYPE_ADDED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case TYPE_MODIFIED:
			discard = true;
			break;
		case TYPE_DELETED:
			action = (IAction) data[0];
			message = XMLManager.actionToXml(action);
			break;
		case UNDO:
			message = ((UUID) data[0]).toString();
			break;
		case REDO:
			message = ((UUID) data[0]).toString();
			break;
		case SYNC_FROM_SERVER:
			message = (String) data[0];
			break;
		case SYNC_TO_SERVER:
			message = (String) data[0];
			break;
		case SKETCH_CLEAR_ALL:
			message = (String) data[0];
			break;
		case SKETCH_UNLOCK_ALL:
			message = (String) data[0];
			break;
		// Any event not listed above is logged as a warning and not sent.
		default:
			log.warn(Logging.APP,	"Tried creating network envelope for event {}, but handling is not defined!)", event);
			discard = true;
			break;
		}

		// For example send(UNDO, id) yields the message id.toString() and an envelope (UNDO, that
		// string) for client.send, which may still drop it if the channel is not writable.
		if (!discard) {
			Sendable envelope = new NettyEnvelope(event, message);
			client.send(envelope);
			log.debug(Logging.APP, "Sending network envelope for event {})", event);
			log.trace(Logging.APP, "Message of envelope: {})", message);
		}
	}
}

package ch.uzh.ifi.rerg.flexisketch.network.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.enums.ModelActionEnum;
import ch.uzh.ifi.rerg.flexisketch.network.models.IServerListener;
import ch.uzh.ifi.rerg.flexisketch.network.models.listener.ScrollListener;
import ch.uzh.ifi.rerg.flexisketch.network.models.listener.ZoomListener;
import ch.uzh.ifi.rerg.flexisketch.network.models.tools.MobileActionHandler;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerConfig;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies client edits to the server model, relays them to the other clients, and grants each
 * element lock to one client at a time.
 */
public class ServerControllerImpl implements IServerController {

	// contains uuid of element as key and the clientID of the owner as value
	private Map<String, Integer> lockedElements;
	private IDataSender dataSender;
	private List<IServerListener> listeners;
	private MobileActionHandler handler;

	private View view;

	public ServerControllerImpl(IDataSender sender, Model model, View view) {
		this.dataSender = sender;
		this.view = view;
		// After every handled message these listeners get modelChanged, zoom first, then scroll.
		this.listeners = new ArrayList<IServerListener>();
		this.listeners.add(new ZoomListener(model));
		this.listeners.add(new ScrollListener(model));

		this.lockedElements = new HashMap<String, Integer>();
		this.handler = new MobileActionHandler(model, view);

	}

	/**
	 * Synchronized so lock checks and the sends they trigger run for one message at a time; any
	 * exception is printed and not passed to the caller.
	 */
	@Override
	public synchronized void handleMessage(Integer sender, Sendable receivedEnvelope) {
		try {
			EventEnum event = receivedEnvelope.getEvent();
			String message = receivedEnvelope.getMessage();
			NettyEnvelope syncEnvelope = null;
			System.out.println(event);
			System.out.println(message);

			switch (event) {
			case ELEMENT_ADDED:
				// The model is updated before relaying, so the server state already holds the
				// change when other clients receive it.
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case ELEMENT_MODIFIED:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case ELEMENT_DELETED:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case ELEMENT_MERGED:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case ELEMENT_SELECT_REQUEST:
				handleLockingRequest(sender, message);
				break;
			case ELEMENT_DESELECTED:
				handleUnlockingRequest(sender, message);
				break;
			case ELEMENT_LOCKED:
				handleLockingConnectedElement(sender, message);
				break;
			case ELEMENT_UNLOCKED:
				handleUnlockingRequest(sender, message);
				break;
			case TYPE_ADDED:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case TYPE_DELETED:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				break;
			case UNDO:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				// Re-announces every current lock after the undo or redo has been relayed.
				handleLockingAndSelection();
				break;
			case REDO:
				handler.process(receivedEnvelope);
				sendToAllButSender(sender, receivedEnvelope);
				handleLockingAndSelection();
				break;
			case SYNC_FROM_SERVER:
				// Only the asking client gets the snapshot built from the server model.
				syncEnvelope = handler.handleSyncFromServer();
				sendToSenderOnly(sender, syncEnvelope);
				break;
			case SYNC_TO_SERVER:
				// All locks are dropped without any UNLOCKED message before the client's sketch is
				// applied; the resulting snapshot goes to every client except the sender.
				lockedElements.clear();
				
				handler.process(receivedEnvelope);

				syncEnvelope = handler.handleSyncFromServer();
				sendToAllButSender(sender, syncEnvelope);
				break;
			default:
				break;
			}

			// Runs for every event, including those that fall to default.
			notifyListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the locking request from a client.
	 * 
	 * If no element with the given ID exists in the locked elements map, a new
	 * entry is created, a GRANTED message is send to the sender and a LOCKED
	 * message to all remaining clients.
	 * 
	 * If such an entry exists but was already done by the same sender, a
	 * GRANTED message is send as well as a LOCKED message to all remaining
	 * clients.
	 * 
	 * While locking is disabled, the sender gets a GRANTED message and nothing
	 * is locked.
	 * 
	 * @param sender
	 *            the clientID
	 * @param elementID
	 *            the UUID of an element to select/lock
	 */
	private void handleLockingRequest(Integer sender, String elementID) {
		if (!ServerConfig.isLockingEnabled) {
			sendToSenderOnly(sender, new NettyEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, elementID));
			return;
		}
		if (!lockedElements.containsKey(elementID)) {
			lockedElements.put(elementID, sender);
			sendToSenderOnly(sender, new NettyEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, elementID));
			sendToAllButSender(sender, new NettyEnvelope(EventEnum.ELEMENT_LOCKED, elementID));
		} else {
			// A request for an element locked by another client gets no reply; a repeat request by
			// the owner resends both messages.
			if (lockedElements.get(elementID).equals(sender)) {
				sendToSenderOnly(sender, new NettyEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, elementID));
				sendToAllButSender(sender, new NettyEnvelope(EventEnum.ELEMENT_LOCKED, elementID));
			}
		}
	}

	/**
	 * Handles the locking of a sketch element announced by a client.
	 * 
	 * If no element with the given ID exists in the locked elements, a new
	 * entry is created and a LOCKED message to all remaining clients.
	 * 
	 * If such an entry exists but was already done by the same sender, a LOCKED
	 * message to all remaining clients is send.
	 * 
	 * While locking is disabled, nothing is locked.
	 * 
	 * @param sender
	 *            the clientID
	 * @param elementID
	 *            the UUID of an element to lock
	 */
	private void handleLockingConnectedElement(Integer sender, String elementID) {
		if (!ServerConfig.isLockingEnabled) {
			return;
		}
		if (!lockedElements.containsKey(elementID)) {
			lockedElements.put(elementID, sender);
			sendToAllButSender(sender, new NettyEnvelope(EventEnum.ELEMENT_LOCKED, elementID));
		} else {
			// An announcement for an element locked by another client is ignored.
			if (lockedElements.get(elementID).equals(sender)) {
				sendToAllButSender(sender, new NettyEnvelope(EventEnum.ELEMENT_LOCKED, elementID));
			}
		}
	}

	/**
	 * Handles the unlocking of a sketch element announced by a client.
	 * 
	 * The entry is removed and an UNLOCKED message is send to all remaining
	 * clients, unless the element is locked by another client.
	 * 
	 * @param sender
	 *            the clientID
	 * @param elementID
	 *            the UUID of an element to unlock
	 */
	private void handleUnlockingRequest(Integer sender, String elementID) {
		Integer owner = lockedElements.get(elementID);
		// Unlocking an element not in the map still broadcasts UNLOCKED; ELEMENT_DESELECTED and
		// ELEMENT_UNLOCKED both end here.
		if (owner == null || owner.equals(sender)) {
			lockedElements.remove(elementID);
			sendToAllButSender(sender, new NettyEnvelope(EventEnum.ELEMENT_UNLOCKED, elementID));
		}
	}

	@Override
	public final synchronized void unlockAllElements() {
		this.lockedElements.clear();
		// The payload is empty; the event alone tells every client, lock owners included, to
		// unlock.
		dataSender.send(ModelActionEnum.SEND_TO_ALL_CLIENTS, new NettyEnvelope(EventEnum.SKETCH_UNLOCK_ALL, ""));
	}

	// re-announces every current lock to all clients except its owner
	private synchronized void handleLockingAndSelection() {
		for (String uuid : lockedElements.keySet()) {
			// The owner is passed as sender, so every client except the owner gets the LOCKED
			// notice.
			sendToAllButSender(lockedElements.get(uuid), new NettyEnvelope(EventEnum.ELEMENT_LOCKED, uuid));
		}
	}

	@Override
	public final synchronized void clearAll() {
		this.lockedElements.clear();
		sendToAll(new NettyEnvelope(EventEnum.SKETCH_CLEAR_ALL, ""));
	}

	private void sendToAllButSender(Integer sender, Sendable nettyEnvelope) {
		dataSender.send(ModelActionEnum.SEND_TO_ALL_BUT_SENDER, sender, nettyEnvelope);
	}

	private void sendToSenderOnly(Integer sender, Sendable nettyEnvelope) {
		dataSender.send(ModelActionEnum.SEND_TO_CLIENT, sender, nettyEnvelope);
	}

	private void sendToAll(Sendable nettyEnvelope) {
		dataSender.send(ModelActionEnum.SEND_TO_ALL_CLIENTS, nettyEnvelope);
	}

	/**
	 * Notifies all listeners of a model change and repaints the view.
	 */
	private void notifyListeners() {
		// The repaint below casts the view to StdView; any other View throws ClassCastException,
		// which handleMessage catches.
		for (IServerListener l : listeners) {
			l.modelChanged();
		}

		((StdView) view).repaint();
	}

}

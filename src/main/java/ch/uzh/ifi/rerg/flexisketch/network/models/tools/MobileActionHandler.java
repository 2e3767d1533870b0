/*
 * Replays actions from mobile clients on the desktop Model and View, turning mobile element
 * classes into desktop ones through MobileToDesktopConverter. Each envelope's XML is parsed into
 * an action, which handleAction routes by class to add, delete, modify or type handlers; these
 * change the model and then refresh the view. Applied actions go into the action list and ID map
 * taken from the model, which undo, redo and handleSyncFromServer all read. A full sync clears the
 * model and rebuilds it from a mobile sketch state, adding symbols before text boxes and links.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models.tools;

import ch.uzh.ifi.rerg.flexisketch.events.ModelEvent;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchState;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.network.models.IServerTool;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class converts the mobile phone's flexisketch representation into a desktop application model.
 * It further converts user actions from the mobile representation into the desktop representation
 */
public class MobileActionHandler implements IServerTool {
	
	/**
	 * UNDO reverses an action. REDO applies it, both when it first arrives and when it is redone.
	 */
	private enum ActionEnum{UNDO, REDO};
	
	private Model model;
	private View view;
	/**
	 * Ordered log that handleSyncFromServer replays; undone actions leave it and redone ones are
	 * appended at its end.
	 */
	private List<IAction> actions;
	/**
	 * Lookup by action ID for undo and redo; it can hold actions that are not in the list, such as
	 * undone actions or the undo history of a synced sketch.
	 */
	private Map<UUID, IAction> actionsMap;
	
	/**
	 * Links remembered while their symbol is replaced, so they can be rebuilt with the same ID,
	 * type and direction.
	 */
	private class LinkAttributes
	{
		private UUID linkID;
		private int linkType;
		private UUID otherEndID;
		/**
		 * True when the replaced symbol was the link's first symbol, so restoreLinks puts it back
		 * on the same end.
		 */
		private boolean symbolIsFirstEnd;
		
		public LinkAttributes(UUID linkID, int linkType, UUID otherEndID, boolean symbolIsFirstEnd) {
			this.linkID = linkID;
			this.linkType = linkType;
			this.otherEndID = otherEndID;
			this.symbolIsFirstEnd = symbolIsFirstEnd;
		}
	}
	
	/**
	 * Text boxes of a symbol, captured with the symbol's old x and y before it is replaced, so
	 * each box keeps its offset from the new symbol's position.
	 */
	private class TextboxAttributes {
		private List<ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox> textboxes;
		private double elementX;
		private double elementY;
		
		public TextboxAttributes(List<ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox> textboxes, double elementX, double elementY)
		{
			this.elementX = elementX;
			this.elementY = elementY;
			this.textboxes = textboxes;
		}
	}
	
	/**
	 * Keeps the collections returned by the model and adds to them directly, so every action
	 * stored here goes into those collections.
	 */
	public MobileActionHandler(Model model, View view) {
		this.model = model;
		this.view = view;
		this.actions = model.getActions();
		this.actionsMap = model.getActionsMap();
	}


	/**
	 * Each element or type event is parsed into its action class and applied as REDO, then stored.
	 * Deletions and merges both arrive as ActionCombined. Undo, redo and sync leave action null,
	 * so nothing is stored at the end; unknown events are ignored.
	 */
	@Override
	public void process(Sendable envelope) {
		EventEnum event = envelope.getEvent();
		String message = envelope.getMessage();
		
		// Cast remote action to local action and handle it appropriately
		IAction action = null;
		switch (event) {
		case ELEMENT_ADDED:
			action = XMLManager.xmlToAction(message, ActionAddElement.class);
			handleAction(action, ActionEnum.REDO);
			break;
			
		case ELEMENT_MODIFIED:
			action = XMLManager.xmlToAction(message, ActionModifyElement.class);
			handleAction(action, ActionEnum.REDO);
			break;
			
		case ELEMENT_DELETED:
			action = XMLManager.xmlToAction(message, ActionCombined.class);
			handleAction(action, ActionEnum.REDO);
			break;

		case ELEMENT_MERGED:
			action = XMLManager.xmlToAction(message, ActionCombined.class);
			handleAction(action, ActionEnum.REDO);
			break;
			
		case TYPE_ADDED:
			action = XMLManager.xmlToAction(message, ActionAddType.class);
			handleAction(action, ActionEnum.REDO);
			break;
			
		case TYPE_DELETED:
			action = XMLManager.xmlToAction(message, ActionDeleteType.class);
			handleAction(action, ActionEnum.REDO);
			break;
			
		case UNDO:
			handleUndoRedo(UUID.fromString(message), ActionEnum.UNDO);
			break;
			
		case REDO:
			handleUndoRedo(UUID.fromString(message), ActionEnum.REDO);
			break;
			
		case SYNC_TO_SERVER:
			handleSyncToServer(message);			
			break;

		default:
			break;
		}
		
		// Store the action
		if (action != null) {
			// Stored only after it has been applied, under its own ID, so a later UNDO or REDO
			// message with that ID can find it.
			actions.add(action);
			actionsMap.put(action.getID(), action);
		}
	}
	
	
	/**
	 * Used when another client instance syncs its up-to-date 
	 * model to the server. This model overwrites any other model
	 * on the server.
	 */
	private void handleSyncToServer(String message)
	{
		// When the XML cannot be read into a state, only an error is printed and the current model
		// stays as it was.
		StoredSketchState sketch = XMLManager.readStateFromXML(message);
		
		if(sketch != null)
		{
			convertMobileSketchStateToDesktop(sketch.elements, sketch.undoManager, sketch.typeLibrary);
		}
		else
		{
			System.out.println("Error recreating stored sketch state!");
		}
	}
	
	
	/**
	 * Wipes the model and its type library, then re-adds every element as a fresh ActionAddElement
	 * in two passes. The first pass adds everything except text boxes and links; the second adds
	 * those. A text box looks up its parent symbol by ID and a link joins symbols, so they must
	 * come after. Each action is logged and mapped before it is applied.
	 */
	public final void convertMobileSketchStateToDesktop(ElementsContainer elementsContainer, UndoManager undoManager, TypeLibrary typeLibrary)
	{
		// Clear Model
		model.clear();
		model.getTypeLibrary().clear();
		
		// Recreate all elements
		List<IElement> elements = elementsContainer.getElements();
		
		for(IElement element : elements)
		{
			if(!(element instanceof TextBox) && !(element instanceof Link))
			{
				ActionAddElement action = new ActionAddElement(element);
				
				actions.add(action);
				actionsMap.put(action.getID(), action);
				
				handleAction(action, ActionEnum.REDO);
			}
		}
		
		// Create links and textboxes
		for(IElement element : elements)
		{
			if((element instanceof TextBox) || (element instanceof Link))
			{
				ActionAddElement action = new ActionAddElement(element);
				
				actions.add(action);
				actionsMap.put(action.getID(), action);
				
				handleAction(action, ActionEnum.REDO);
			}
		}
		
		// Recreate undoManager: the phone's undo and redo find its actions by ID. They stay out of
		// the action list, which a sync from the server replays after the elements added above.
		for(IAction action : undoManager.getUndoHistory())
		{
			actionsMap.put(action.getID(), action);
		}
		
		// Recreate typeLibrary
		for(ITypableElement element : typeLibrary.getAllElements())
		{
			// An empty ID list adds the symbol to the type library without retyping any element.
			addType(element.getType(), element, new LinkedList<UUID>());
			
			// Logged with an empty ActionCombined, so replaying it re-adds the type and redoes no
			// modifications.
			IAction typeAddAction = new ActionAddType(element.getType(), element, new ActionCombined());
			
			actions.add(typeAddAction);
			actionsMap.put(typeAddAction.getID(), typeAddAction);
		}
				
		// Make the view reflect these changes
		((StdView) view).getTypeLibraryPanel().update();
	}
	
	
	/**
	 * Provides the user list of all actions seen by
	 * the server
	 */
	public final NettyEnvelope handleSyncFromServer()
	{	
		// The whole action log is wrapped in one combined action, so a receiver replays it in log
		// order; undone actions are not in the log and are not sent.
		ActionCombined action = new ActionCombined(actions);	
		String message = XMLManager.actionToXml(action);
		
		return new NettyEnvelope(EventEnum.SYNC_FROM_SERVER, message);
	}

	/*########################################################################################*/
	/*###################################### Handle actions ##################################*/
	/*########################################################################################*/
	
	private void handleUndoRedo(UUID actionID, ActionEnum what) {
		// An action the server never stored is neither applied nor put into the list.
		if (!actionsMap.containsKey(actionID)) {
			return;
		}
		// The action is applied first, then the log is updated: undo removes its first occurrence
		// and redo appends it at the end, so replay order follows the order of redos.
		handleAction(actionsMap.get(actionID), what);
		
		if (what == ActionEnum.UNDO) {
			actions.remove(actionsMap.get(actionID));
		} else {
			actions.add(actionsMap.get(actionID));
		}
	}
	
	/**
	 * Routes by the action's class. A null action or one of another class fails every instanceof
	 * test and changes nothing.
	 */
	private void handleAction(IAction action, ActionEnum what) {
		if (action instanceof ActionAddElement) {
			handleActionAddElement((ActionAddElement) action, what);
		} else if (action instanceof ActionDeleteElement) {
			handleActionDeleteElement((ActionDeleteElement) action, what);
		} else if (action instanceof ActionModifyElement) {
			handleActionModifyElement((ActionModifyElement) action, what);
		} else if (action instanceof ActionAddType) {
			handleActionAddType((ActionAddType) action, what);
		} else if (action instanceof ActionDeleteType) {
			handleActionDeleteType((ActionDeleteType) action, what);
		}
		else if(action instanceof ActionCombined) {
			handleActionCombined((ActionCombined) action, what);
		}
	}

	/**
	 * Applies each child in stored order, in the same order for undo as for redo; a child may
	 * itself be combined, which recurses.
	 */
	private void handleActionCombined(ActionCombined action, ActionEnum what) {
		for (int i = 0; i < action.getParams().length; i++) {
			handleAction((IAction) action.getParams()[i], what);
		}
	}

	/**
	 * Parameter 0 holds the element; redo adds it and undo deletes it by server ID.
	 */
	private void handleActionAddElement(ActionAddElement action, ActionEnum what) {
		if (what == ActionEnum.REDO) {
			addElement((IElement) action.getParams()[0]);
		} else {
			deleteElement((IElement) action.getParams()[0]);
		}
	}
	
	/**
	 * The inverse of adding: redo removes the element and undo puts it back.
	 */
	private void handleActionDeleteElement(ActionDeleteElement action, ActionEnum what) {
		if (what == ActionEnum.REDO) {
			deleteElement((IElement) action.getParams()[0]);
		} else {
			addElement((IElement) action.getParams()[0]);
		}
	}
	
	/**
	 * Parameters are the type name, the typable element and an ActionCombined of modifications.
	 * Undo removes the type without retyping any IDs and then undoes those modifications.
	 */
	private void handleActionAddType(ActionAddType action, ActionEnum what) {
		if (what == ActionEnum.REDO) {
			addType((String) action.getParams()[0], (ITypableElement) action.getParams()[1], (ActionCombined) action.getParams()[2]);
		} else {
			removeType((String) action.getParams()[0], new LinkedList<UUID>());
			// Also undo all actions on elements which were part of the deleted type.
			handleActionCombined((ActionCombined) action.getParams()[2], ActionEnum.UNDO);
		}
	}
	
	/**
	 * Parameters are the type name, a list of typable elements whose first entry is used when the
	 * type is re-added, and the IDs of the symbols that carried the type.
	 */
	private void handleActionDeleteType(ActionDeleteType action, ActionEnum what) {
		if (what == ActionEnum.REDO) {
			removeType((String) action.getParams()[0], (List<UUID>) action.getParams()[2]);
		} else {
			addType((String) action.getParams()[0], ((List<ITypableElement>) action.getParams()[1]).get(0), (List<UUID>) action.getParams()[2]);
		}
	}
	
	
	/**
	 * Parameter 0 is the old version and parameter 1 the new one. Links and text boxes are
	 * captured before the swap so they can be reattached to the replacement. Restoring looks up
	 * parameter 0's server ID in both directions, so it relies on both versions sharing that ID.
	 */
	private void handleActionModifyElement(ActionModifyElement action, ActionEnum what) {
		// get existing links and textboxes of the old element
		TextboxAttributes tb = getExistingTextBoxes(((IElement)action.getParams()[0]).getServerID());
		Map<UUID, LinkAttributes> links = getExistingLinks(((IElement)action.getParams()[0]).getServerID());

		if (what == ActionEnum.REDO) {
			deleteElement((IElement) action.getParams()[0]);
			addElement((IElement) action.getParams()[1]);
		} else {
			deleteElement((IElement) action.getParams()[1]);
			addElement((IElement) action.getParams()[0]);
		}
		
		// restore links and textboxes
		restoreLinks(((IElement)action.getParams()[0]).getServerID(), links);
		restoreTextBoxes(((IElement)action.getParams()[0]).getServerID(), tb);
	}

	
	/**
	 * Converts the element to the desktop representation if necessary and adds it to the model
	 * @param element
	 */
	private void addElement(IElement element) {
		// Each mobile kind becomes its desktop counterpart, is added to the model and announced to
		// model listeners; a picture becomes a placeholder symbol. Elements of any other class
		// only cause the refresh at the end.
		if (element instanceof Symbol) {
			Symbol mobileSymbol = (Symbol) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol desktopSymbol = MobileToDesktopConverter.getConvertedSymbol(mobileSymbol, model);
			
			model.addSymbol(desktopSymbol);
			model.notifyModelListener(desktopSymbol, ModelEvent.ModelEventType.ELEMENT_ADDED);
		} 
		else if (element instanceof Link) {
			Link mobileLink = (Link) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.Link desktopLink = MobileToDesktopConverter.getConvertedLink(mobileLink, model);
			
			model.addLink(desktopLink);
			model.notifyModelListener(desktopLink, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		else if(element instanceof Picture) {
			// get the picture place holder
			ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol placeholder = MobileToDesktopConverter.getPicturePlaceholder((Picture)element, model);
			
			model.addSymbol(placeholder);
			model.notifyModelListener(placeholder, ModelEvent.ModelEventType.ELEMENT_ADDED);
		} 
		else if(element instanceof TextBox) {
			TextBox mobileTextBox = (TextBox) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox desktopTextBox = MobileToDesktopConverter.getConvertedTextBox(mobileTextBox, model);
			
			// A null result from the converter skips the box. Otherwise its parent is found by ID
			// and cast to a desktop symbol, so the parent must already be in the model.
			if(desktopTextBox != null) {
				// Add text box to parent
				ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol parentSymbol = (ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) model.getElementByID(desktopTextBox.getParent().getID());
				parentSymbol.addTextBox(desktopTextBox);
			
				model.addTextBox(desktopTextBox);
				model.notifyModelListener(desktopTextBox, ModelEvent.ModelEventType.ELEMENT_ADDED);
			}
		} 
		else if(element instanceof TextField) {
			TextField mobileTextField = (TextField) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.TextField desktopTextField = MobileToDesktopConverter.getConvertedTextField(mobileTextField, model);
		
			model.addTextField(desktopTextField);
			model.notifyModelListener(desktopTextField, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		((StdView) view).getTypeLibraryPanel().update();
		((StdView) view).repaint();
	}
	
	
	private void deleteElement(IElement element) {
		// Only the server ID is used, so any element object carrying the right ID removes the
		// model's element.
		model.removeElementByID(element.getServerID());
		((StdView) view).repaint();
	}
	
	
	/**
	 * Returns an empty map when the element is missing or is not a symbol.
	 */
	private Map<UUID, LinkAttributes> getExistingLinks(UUID elementID)
	{
		// Get Elements corresponding to ID's
		Element element = model.getElementByID(elementID);

		Map<UUID, LinkAttributes> result = new HashMap<>();
		
		if(element instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)
		{	
			for(ch.uzh.ifi.rerg.flexisketch.models.elements.Link link : ((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)element).getLinks())
			{
				// Entries are keyed by the link's ID, so every link to the same neighbour is
				// remembered, each with the end the symbol takes.
				if(link.getFirstSymbol().getID().equals(elementID))
				{
					LinkAttributes linkAtt = new LinkAttributes(link.getID(), link.getType(), link.getSecondSymbol().getID(), true);
					result.put(link.getID(), linkAtt);
				}
				
				if(link.getSecondSymbol().getID().equals(elementID))
				{
					LinkAttributes linkAtt = new LinkAttributes(link.getID(), link.getType(), link.getFirstSymbol().getID(), false);
					result.put(link.getID(), linkAtt);
				}
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	
	/**
	 * Returns null when the element is missing, which makes restoreTextBoxes do nothing; an
	 * element that is not a symbol gives an empty box list with its position.
	 */
	private TextboxAttributes getExistingTextBoxes(UUID elementID)
	{
		Element element = model.getElementByID(elementID);

		if(element != null)
		{
			if(element instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)
				return new TextboxAttributes(((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)element).getTextBoxes(), element.getBounds().x, element.getBounds().y);
			else
				return new TextboxAttributes(new LinkedList<ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox>(), element.getBounds().x, element.getBounds().y);
		}
		else
			return null;
	}

	
	/**
	 * Rebuilds every remembered link between the current element and its other end, which is
	 * looked up by ID and cast to a desktop symbol. Example: a link stored with symbolIsFirstEnd
	 * true goes from the element to the other end; with false it goes from the other end to the
	 * element.
	 */
	private void restoreLinks(UUID elementID, Map<UUID, LinkAttributes> attributes)
	{
		// Get Elements corresponding to IDs
		Element element = model.getElementByID(elementID);
		
		// Abort if no link attributes were saved or the element is not of type Symbol
		if(element == null || attributes.isEmpty() || !(element instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol))
			return;
		
		// Create Link between old and new element
		ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol firstElement = (ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)element;
		ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol secondElement = null;

		for(Map.Entry<UUID, LinkAttributes> entry : attributes.entrySet())
		{
			secondElement = (ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) model.getElementByID(entry.getValue().otherEndID);
			
			// The link is rebuilt with its former ID, type and direction so it keeps its identity.
			ch.uzh.ifi.rerg.flexisketch.models.elements.Link link = entry.getValue().symbolIsFirstEnd
					? new ch.uzh.ifi.rerg.flexisketch.models.elements.Link(firstElement, secondElement, model, entry.getValue().linkID)
					: new ch.uzh.ifi.rerg.flexisketch.models.elements.Link(secondElement, firstElement, model, entry.getValue().linkID);
			link.setType(entry.getValue().linkType);
			
			model.addLink(link);
		}
	}

	
	private void restoreTextBoxes(UUID elementID, TextboxAttributes boxes)
	{
		// Get element
		Element parent = model.getElementByID(elementID);
		
		if(parent == null || boxes == null)
			return;
		
		// Create new textboxes from old ones and add them to the new element
		for(ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox box : boxes.textboxes)
		{
			ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox newBox = new ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox(box.getText(), (ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)parent, model, box.getID());
			newBox.setParent((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol)parent);
			newBox.setColor(box.getColor());
			// The box keeps its offset from the symbol. Example: a box at (120, 80) on a symbol
			// formerly at (100, 50), now at (200, 60), lands at (120 − 100 + 200, 80 − 50 + 60) =
			// (220, 90). Width and height are kept.
			Rectangle2D.Double bounds = new Rectangle2D.Double(box.getBounds().x - boxes.elementX+ parent.getBounds().x, 
																box.getBounds().y - boxes.elementY + parent.getBounds().y, 
																box.getBounds().width, 
																box.getBounds().height);
			newBox.setBounds(bounds);
			
			// The old box is removed by the same ID the new box carries before the new one is
			// added, so only one box with that ID ends up in the model.
			model.removeElementByID(box.getID());
			model.addTextBox(newBox);
		}
	}
	
	
	/**
	 * Adds the symbol to the typeLibrary and then redoes the given
	 * modification action
	 * @param type
	 * @param element
	 * @param modificationAction
	 */
	private void addType(String type, ITypableElement element, ActionCombined modificationAction)
	{
		// Converts a mobile symbol, files it in the type library, then redoes the given
		// modifications as REDO. A link adds no library entry, but its modifications are still
		// redone.
		if (element instanceof Symbol) {
			Symbol mobileSymbol = (Symbol) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol desktopSymbol = MobileToDesktopConverter.getConvertedSymbol(mobileSymbol, model);
			
			addSymbolToTypeLibrary(desktopSymbol.getType(), desktopSymbol);
			
		} else if (element instanceof Link) {
			// Link types are not added to the type library
		}
		
	
		handleActionCombined(modificationAction, ActionEnum.REDO);
		((StdView) view).getTypeLibraryPanel().update();
	}
	
	/**
	 * Adds the symbol to the typeLibrary and assigns the type to the given elements
	 * @param type
	 * @param element
	 * @param elements
	 */
	private void addType(String type, ITypableElement element, List<UUID> elements) {
		
		// Add to type library
		if (element instanceof Symbol) {
			Symbol mobileSymbol = (Symbol) element;
			ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol desktopSymbol = MobileToDesktopConverter.getConvertedSymbol(mobileSymbol, model);
			
			addSymbolToTypeLibrary(desktopSymbol.getType(), desktopSymbol);
			
			// Each listed symbol is given the type name. A failure for one ID, such as a missing
			// element or one that is not a symbol, is printed, and the loop goes on with the next
			// ID.
			for (UUID elementID : elements) {
				try {
					((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) model.getElementByID(elementID)).setType(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} else if (element instanceof Link) {
			// Link types are not added to the type library
		}
		((StdView) view).getTypeLibraryPanel().update();
	}

	/**
	 * The symbol's bounds are moved to x = 0 and y = 0 and written back, so library entries sit at
	 * the origin and keep their width and height.
	 */
	private void addSymbolToTypeLibrary(String type, ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol symbol) {
		ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary tl = model.getTypeLibrary();
		
		Rectangle2D.Double bounds = symbol.getBounds();
		bounds.x = 0;
		bounds.y = 0;
		
		symbol.setBounds(bounds);
		
		tl.add(symbol);
	}


	/**
	 * Removes the type from the library, then clears the type on each listed element that is a
	 * desktop symbol. Missing IDs and other element classes are skipped.
	 */
	private void removeType(String type, List<UUID> elements) {
		model.getTypeLibrary().removeType(type);
		((StdView) view).getTypeLibraryPanel().update();
		
		// Delete type from affected symbols; the desktop keeps no link types
		for (UUID elementID : elements) {
			Element element = model.getElementByID(elementID);
			if (element instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) {
				((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) element).setType("");
			}
		}
	}
}

package ch.uzh.ifi.rerg.flexisketch.models;

import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.events.ModelEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ModelListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This interface represents the model of the application. The Model does
 * only contain the 'essential data' such as the elements, the typeLibrary,
 * global data and actions.
 */
public interface Model extends ElementListener {

	/**
	 * Re-adding an element already present fires no event. StdModel then only takes it off its
	 * removed record.
	 */
	void addSymbol(Symbol s);

	void addLink(Link link);

	void addTextBox(TextBox tb);

	void addTextField(TextField tf);

	void removeSymbol(Symbol s);

	void removeLink(Link link);

	void removeTextBox(TextBox tb);

	void removeTextField(TextField tf);

	/**
	 * Removes every element carrying this ID. Removal cascades as in the typed remove methods.
	 */
	void removeElementByID(UUID id);

	/**
	 * Clears the drawing area and creates a new and empty drawing.
	 */
	void clear();

	/**
	 * StdModel returns its live list. Changing it directly skips listener registration and events.
	 */
	List<Symbol> getSymbols();

	List<Link> getLinks();

	List<TextBox> getTextBoxes();

	List<TextField> getTextFields();

	GlobalData getGlobalData();

	TypeLibrary getTypeLibrary();

	List<IAction> getActions();

	Map<UUID, IAction> getActionsMap();

	void setSymbols(List<Symbol> list);

	void setLinks(List<Link> list);

	void setTextBoxes(List<TextBox> list);

	void setTextFields(List<TextField> list);

	void setGlobalData(GlobalData gd);

	void setTypeLibrary(TypeLibrary tl);

	void setActions(List<IAction> list);

	void setActionsMap(Map<UUID, IAction> map);

	/**
	 * Element adds, removes, edits and clear() set this. Only setChanged resets it.
	 */
	boolean isChanged();

	void setChanged(boolean b);

	void addModelListener(ModelListener listener);

	void removeModelListener(ModelListener listener);

	/**
	 * The element may be null for drawing-wide events such as DRAWING_CLEARED.
	 */
	void notifyModelListener(Element element, ModelEvent.ModelEventType eventType);
	
	/**
	 * Returns a list of all elements of the current model.
	 * 
	 * @return a list of all model elements
	 */
	List<Element> getAllElements();

	/**
	 * Returns null for a null ID or when nothing matches.
	 */
	Element getElementByID(UUID id);

}

/*
 * Connects the phone's screens to the model. Touches go through the three editorInputAction
 * methods to the current IInputState, and each state method returns the state for the next touch.
 * Local edits end in record, which stores them in the model's undo manager, sends them once a
 * sender exists, and gives back server locks of a selection that is gone. Calls prompted by the
 * server apply remote edits and locks without sending them back. Zoom and scrolling are kept here
 * too, and changing them notifies the observers.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ElementScaleState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.PictureCopyState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ScrollingZoomingState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageType;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.NettyClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.DataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The phone app's controller: every screen calls it, and it changes the model. Touches go to the
 * current input state, which calls back for the edits; every edit is recorded as an action in the
 * undo history. Observers are told when the view is zoomed or scrolled.
 */
public class Controller extends SimpleObservable<Controller> {

	private static final Logger log = LoggerFactory.getLogger(Controller.class);

	/**
	 * The model of the controller created last; elements read from XML look up their neighbours
	 * in it.
	 */
	private static Model currentModel;

	/**
	 * Protected, so subclasses can reach the model directly.
	 */
	protected final Model model;
	/**
	 * Taken from the model once, in the constructor; selection, locks and element lookups all go
	 * through this container.
	 */
	private final ElementsContainer elements;
	private final TypeLibrary typeLibrary;

	/**
	 * The state that takes the next touch.
	 */
	private IInputState state;

	/**
	 * Copy of the selected element from before a move or scaling, for the undo history.
	 */
	private IElement tempElement;

	/**
	 * Scale factors of the scaling in progress, as the elements container hands them back.
	 */
	private float[] scaleFactors;

	/**
	 * Both stay 0 until setDisplay is called, so until then the view centre is screen point (0,
	 * 0).
	 */
	private int displayWidth;
	private int displayHeight;
	/**
	 * 1 means unzoomed; getWorldPoint divides by this value, so it must never be set to 0.
	 */
	private float scaleFactor = 1f;
	private float scrollingX;
	private float scrollingY;

	/**
	 * Creates the controller of the given model; input starts with selecting.
	 */
	public Controller(Model model) {
		this.model = model;
		this.elements = model.getElementsContainer();
		this.typeLibrary = model.getTypeLibrary();
		this.state = new SelectState(this);
		// Each new controller overwrites this, so getElementByServerId searches the model of the
		// controller made last.
		currentModel = model;
	}

	/**
	 * Looks an element up in the model of the running controller.
	 *
	 * @return the element, or null if there is none or no controller exists
	 */
	public static IElement getElementByServerId(UUID serverID) {
		// Read once into a local, so the null check and the lookup see the same model even if
		// another controller is created meanwhile.
		Model model = currentModel;
		return model == null ? null : model.getElementsContainer().getElementByServerId(serverID);
	}

	// INPUT

	/**
	 * Passes a touch-down, in world coordinates, to the current input state.
	 */
	public synchronized void editorInputActionDown(PointJ point) {
		// The state hands back its successor, either itself or a new one. This assignment is how
		// input moves between modes, and synchronization keeps it from interleaving with
		// setInputState.
		this.state = this.state.down(point.x, point.y);
	}

	/**
	 * Passes a touch movement, in world coordinates, to the current input state.
	 */
	public synchronized void editorInputActionMove(PointJ point) {
		this.state = this.state.move(point.x, point.y);
	}

	/**
	 * Passes the lifting of a touch, in world coordinates, to the current input state.
	 */
	public synchronized void editorInputActionUp(PointJ point) {
		this.state = this.state.up(point.x, point.y);
	}

	/**
	 * Sets the state that takes the next touch, e.g. drawing a figure of the drawing aid. The
	 * network's thread sets it when the server grants a selection, so this waits for a touch in
	 * progress, which would otherwise put its own next state over it.
	 */
	public synchronized void setInputState(IInputState state) {
		this.state = state;
	}

	/**
	 * Returns the state that takes the next touch.
	 */
	public IInputState getInputState() {
		return this.state;
	}

	/**
	 * Returns the sketch, e.g. for drawing it.
	 */
	public Model getModel() {
		return this.model;
	}

	/**
	 * Makes the state that collects strokes until the sketch parser runs. A platform overrides it
	 * to schedule the parser.
	 */
	protected SketchState createSketchState() {
		return new SketchState(this);
	}

	/**
	 * Starts sketching with a touch-down at the given point.
	 *
	 * @return the sketch state that takes the following touches
	 */
	public IInputState startSketch(float x, float y) {
		// The sketch state is returned, not stored here, so the caller has to make it current, for
		// example by handing it back from a state method.
		return createSketchState().down(x, y);
	}

	/**
	 * Lets a gesture of several fingers scroll and zoom: until the gesture ends, touches do not
	 * reach the current state, which takes input again afterwards.
	 *
	 * @return whether scrolling and zooming may go on; always true
	 */
	public boolean trySetScrollingZoomingState() {
		this.state = new ScrollingZoomingState(this.state);
		return true;
	}

	/**
	 * Finishes the input in progress before a button acts: strokes still waiting for the sketch
	 * parser become an element now. The selection and any other state (scaling, merging, drawing a
	 * figure) stay, since the screens call this before every button's work, also before each touch
	 * on the scale button.
	 */
	public void release() {
		if (this.state instanceof SketchState) {
			((SketchState) this.state).run();
		}
	}

	// SELECTION

	/**
	 * Returns the selected element, or null.
	 */
	public IElement getSelectedElement() {
		return this.elements.getSelectedElement();
	}

	/**
	 * Clears the selection.
	 */
	public void releaseSelectedElement() {
		this.elements.releaseSelectedElement();
		// Nothing is selected after the release, so any locks this phone holds on the server are
		// given back.
		unlockLostSelection();
	}

	/**
	 * Returns whether the point lies on the selected element.
	 */
	public boolean checkIfSelectedElementTouched(float x, float y) {
		return this.elements.checkIfSelectedElementTouched(x, y);
	}

	/**
	 * Selects the smallest unlocked element at the point or, if the selected element is there,
	 * the next one after it, so that repeated taps go through overlapping elements. With no
	 * element at the point, the selection is cleared. While connected, the server is asked for
	 * the element instead, and it is selected once the server grants it (see
	 * {@link #setSelectedElement(UUID)}).
	 *
	 * @return whether an element is selected now
	 */
	public boolean selectElementAt(float x, float y) {
		List<IElement> touched = new LinkedList<IElement>();
		// Elements locked for another phone are filtered out first, so a tap cannot select them.
		for (IElement element : this.elements.checkTouchForSelection(x, y)) {
			if (!this.elements.isElementLocked(element.getServerID())) {
				touched.add(element);
			}
		}
		if (touched.isEmpty()) {
			releaseSelectedElement();
			return false;
		}
		// Cycles through the touched elements. With touched [A, B, C] and B selected, next is 2
		// and C is picked; with C selected, (2 + 1) % 3 = 0 picks A. A selection that is not among
		// them gives indexOf -1, so index 0 is picked.
		int next = (touched.indexOf(getSelectedElement()) + 1) % touched.size();
		// While connected, nothing is selected locally. The request goes to the server, and false
		// is returned because the selection only happens when the grant reaches
		// setSelectedElement.
		if (isConnected()) {
			send(EventEnum.ELEMENT_SELECT_REQUEST, touched.get(next).getServerID());
			return false;
		}
		this.elements.setSelectedElement(touched.get(next));
		return true;
	}

	// MOVING AND SCALING

	/**
	 * Keeps a copy of the selected element as it is before a move.
	 */
	public void copySelectedElementToTemp() {
		// The copy is the before side of the action that moveSelectedElementFinished records. If
		// nothing is selected when the move ends, recordModification records nothing.
		this.tempElement = copy(getSelectedElement());
	}

	/**
	 * Moves the selected element by the given distance.
	 */
	public void moveSelectedElement(float dx, float dy) {
		this.elements.moveSelectedElement(dx, dy);
	}

	/**
	 * Records the finished move of the selected element.
	 */
	public void moveSelectedElementFinished() {
		recordModification(this.tempElement, getSelectedElement());
	}

	/**
	 * Starts scaling the selected element, if it is scalable; the following touches change its
	 * size. The coordinates are those of the touch on the scale button and are not used.
	 */
	public void scaleElementStart(float x, float y) {
		// Any other selection, including none, leaves the state as it is, so the following touches
		// still go to the current state.
		if (getSelectedElement() instanceof IScalableElement) {
			this.tempElement = copy(getSelectedElement());
			// The factors start from the model's initial values and are fed back into every
			// scaleCurrentElement call.
			this.scaleFactors = this.model.getInitialScaleFactor();
			this.state = new ElementScaleState(this);
		}
	}

	/**
	 * Gives the selected element the size it had when scaling started plus the given offset.
	 *
	 * @param offset the offset of the touch since scaling started
	 */
	public void scaleSelectedElement(PointJ offset) {
		// The container changes the size relative to the current size, while the offset counts
		// from the start: ask for the difference, so that successive touches do not compound.
		RectJ start = this.tempElement.getBoundaries();
		RectJ current = getSelectedElement().getBoundaries();
		// Example: the element started at width 100, the touch offset is 20, and it is now 110
		// wide. The change asked for is 100 + 20 - 110 = 10, giving 120; passing the offset itself
		// would grow the element to 130.
		PointJ change = new PointJ(start.width() + offset.x - current.width(),
				start.height() + offset.y - current.height());
		// The factors the model returns replace the held ones, so the next touch continues from
		// them.
		this.scaleFactors = this.model.scaleCurrentElement(change, this.scaleFactors[0], this.scaleFactors[1]);
	}

	/**
	 * Records the finished scaling of the selected element, if its size changed.
	 */
	public void scaleElementStop() {
		if (this.scaleFactors[0] != 1 || this.scaleFactors[1] != 1) {
			recordModification(this.tempElement, getSelectedElement());
		}
	}

	// MERGING

	/**
	 * Starts merging: the next element touched is merged into the selected symbol.
	 */
	public void mergeEnabled() {
		IElement selected = getSelectedElement();
		// Needs a selection whose getForMerge is non-null; otherwise the state is left as it is.
		if (selected != null && selected.getForMerge() != null) {
			this.state = new MergeState(this.elements.getForMerge(), this);
		}
	}

	/**
	 * Stops merging, and any other mode: the next touch selects. The observers hear of it.
	 */
	public void mergeDisabled() {
		this.state = new SelectState(this);
		// Passing itself lets the observers read the controller's state, as they do on zoom and
		// scrolling changes.
		notifyObservers(this);
	}

	/**
	 * Merges the first element with the symbol at the given point into one new symbol. Links and
	 * text boxes of the two move to the new symbol; a link between the two is deleted.
	 */
	public void mergeElement(float x, float y, IMergableElement firstElement) {
		Symbol secondElement = this.model.getSecondElementToMerge(x, y, firstElement);
		// With no symbol there, nothing changes and nothing enters the undo history; only a debug
		// line is logged.
		if (secondElement == null) {
			log.debug(Logging.MODEL, "No symbol to merge with at {}/{}", x, y);
			return;
		}
		// The merged element is made before any action, so its server ID can serve below as the
		// new end of the links and the new parent of the text boxes.
		IElement merged = firstElement.merge(secondElement);
		UUID firstID = firstElement.getServerID();
		UUID secondID = secondElement.getServerID();
		// Every action concerns another element, so that their order does not matter on undo.
		List<IAction> actions = new LinkedList<IAction>();
		// Both elements leave the sketch and the merged one enters it, all within the same
		// combined action.
		actions.add(new ActionDeleteElement(copy(firstElement)));
		actions.add(new ActionDeleteElement(copy(secondElement)));
		actions.add(new ActionAddElement(merged));
		for (Link link : this.model.getLinks(firstElement, secondElement)) {
			// Any end on either merged element moves to the new element. Example: a link from
			// first to C becomes merged to C; a link from first to second becomes merged to
			// merged, so it is deleted below together with its text boxes.
			UUID from = link.getFrom().equals(firstID) || link.getFrom().equals(secondID) ? merged.getServerID() : link.getFrom();
			UUID to = link.getTo().equals(firstID) || link.getTo().equals(secondID) ? merged.getServerID() : link.getTo();
			if (from.equals(to)) {
				actions.addAll(deleteActions(link));
			} else {
				// The link keeps its ID, so that its text boxes stay with it.
				Link moved = new Link(from, to, link.getDirection(), link.isVisible(), new PointJ(link.getOffset()),
						link.getType(), null, link.getServerID());
				// The appearance is copied over separately, after construction.
				moved.setAppearance(link.getAppearance());
				actions.add(new ActionModifyElement(copy(link), moved));
			}
		}
		for (TextBox textBox : this.model.getTextBoxes(firstElement, secondElement)) {
			TextBox moved = TextBox.deepCopy(textBox);
			// Each text box of either element is moved onto the merged element through a modified
			// copy, with a copy of the original as the before side.
			moved.parent = merged.getServerID();
			actions.add(new ActionModifyElement(copy(textBox), moved));
		}
		// One combined action makes the whole merge a single undo step and a single ELEMENT_MERGED
		// event for the server.
		perform(new ActionCombined(actions), EventEnum.ELEMENT_MERGED);
	}

	// ADDING ELEMENTS

	/**
	 * Adds the element the sketch parser made of the collected strokes: a link or a symbol of a
	 * single stroke, a symbol of several. The type of a new symbol is then recognized, if the
	 * options say so.
	 *
	 * @param strokes the strokes, in the order they were drawn
	 * @param startPoint where the last stroke started
	 * @param endPoint where the last stroke ended
	 */
	public void addSketch(List<TracedPath> strokes, PointJ startPoint, PointJ endPoint) {
		// With one stroke, the model chooses between a link and a symbol using the stroke's start
		// and end points; more strokes always form a symbol.
		IElement element = strokes.size() == 1 ? this.model.createLinkOrSymbol(startPoint, endPoint, strokes.get(0))
				: new Symbol(strokes);
		perform(new ActionAddElement(element), EventEnum.ELEMENT_ADDED);
		if (element instanceof Symbol && Options.get().getRecognize()) {
			// Recognition gets the symbol that the container holds under the new element's server
			// ID, rather than the local reference.
			this.typeLibrary.recognizeSymbol((Symbol) this.elements.getElementByServerId(element.getServerID()));
		}
	}

	/**
	 * Adds a figure of the drawing aid as a symbol.
	 */
	public void addPredefinedFigure(TracedPath figure) {
		perform(new ActionAddElement(this.model.createSymbol(figure)), EventEnum.ELEMENT_ADDED);
	}

	/**
	 * Adds a picture.
	 *
	 * @param imageBase64 the image, Base64 encoded
	 * @param boundaries where the picture goes
	 */
	public void addPicture(String imageBase64, RectJ boundaries) {
		perform(new ActionAddElement(new Picture(imageBase64, boundaries)), EventEnum.ELEMENT_ADDED);
	}

	/**
	 * Starts copying a part of the selected picture: the next rectangle drawn tells which.
	 */
	public void copyPicture() {
		if (getSelectedElement() instanceof Picture) {
			// Other selections leave the state as it is; the selected element is handed to the new
			// state as a picture.
			this.state = new PictureCopyState(this.elements.returnSelectedElementAsPicture(), this);
		}
	}

	/**
	 * Adds the part of the picture inside the area as a new picture and selects it.
	 */
	public void createCopyOfPicture(RectJ area, Picture picture) {
		Picture copy = new Picture(picture, area);
		perform(new ActionAddElement(copy), EventEnum.ELEMENT_ADDED);
		// Selecting by server ID after perform selects the copy as the container holds it.
		this.elements.setSelectedElement(copy.getServerID());
	}

	/**
	 * Adds a text field in the middle of the view.
	 *
	 * @return false, with an error message to the user, if the text is empty
	 */
	public boolean addTextField(String text) {
		// isEmpty has already shown the error, so callers only need the false.
		if (isEmpty(text)) {
			return false;
		}
		// The field is centred on the world point shown in the middle of the display.
		PointJ center = getCenterOfCurrentViewInWorld();
		perform(new ActionAddElement(new TextField(text, center.x, center.y, PaintLibrary.getLibrary().getTextElementPaint())),
				EventEnum.ELEMENT_ADDED);
		return true;
	}

	/**
	 * Adds a text box to the selected symbol, picture or link, unless the text is empty.
	 */
	public void addTextBoxToSelectedElement(String text) {
		IElement selected = getSelectedElement();
		// The kind is checked first, so the empty-text message only appears when a text box could
		// actually have been added.
		if (selected instanceof ITextBoxableElement && !isEmpty(text)) {
			perform(new ActionAddElement(new TextBox(text, selected.getServerID())), EventEnum.ELEMENT_ADDED);
		}
	}

	/**
	 * Adds a copy of the first representative of a symbol type at the given position.
	 */
	public void createElementFromTypeLibrary(InputValuesElement values) {
		ITypableElement representative = this.typeLibrary.getFirstElementOfType(values.getTypeName());
		// A null representative or any other kind of representative adds nothing.
		if (representative instanceof Symbol || representative instanceof Picture) {
			perform(new ActionAddElement(this.model.createElementFromTypeLibrary(values, representative)),
					EventEnum.ELEMENT_ADDED);
		}
	}

	// EDITING ELEMENTS

	/**
	 * Hides or shows the selected text box.
	 */
	public void hideSelectedTextBox(boolean hidden) {
		IElement selected = getSelectedElement();
		// Only a real change is recorded, so choosing the current state adds no empty undo step.
		if (selected instanceof TextBox && ((TextBox) selected).isHidden() != hidden) {
			// The copy is taken before hide changes the box, so it can serve as the action's
			// before side.
			IElement before = copy(selected);
			((TextBox) selected).hide(hidden);
			recordModification(before, selected);
		}
	}

	/**
	 * Returns the text of the selected text box, or "".
	 */
	public String getCurrentTextBoxText() {
		return this.elements.getCurrentTextBoxText();
	}

	/**
	 * Returns the text of the selected text field, or "".
	 */
	public String getCurrentTextFieldText() {
		return this.elements.getCurrentTextFieldText();
	}

	/**
	 * Changes the text of the selected text box, unless the new text is empty.
	 */
	public void editSelectedTextBox(String text) {
		editSelectedText(TextBox.class, text);
	}

	/**
	 * Changes the text of the selected text field, unless the new text is empty.
	 */
	public void editSelectedTextField(String text) {
		editSelectedText(TextField.class, text);
	}

	private void editSelectedText(Class<? extends TextElement> kind, String text) {
		IElement selected = getSelectedElement();
		// isInstance is false for null and for the other text kind. That check comes first, so the
		// empty-text message appears only when the right kind is selected.
		if (kind.isInstance(selected) && !isEmpty(text)) {
			IElement before = copy(selected);
			((TextElement) selected).setText(text);
			recordModification(before, selected);
		}
	}

	/**
	 * Returns the appearance of the selected link, or null.
	 */
	public LinkAppearance getCurrentLinkAppearance() {
		return this.elements.getCurrentLinkAppearance();
	}

	/**
	 * Gives the selected link another appearance, and with it the direction.
	 */
	public void editSelectedLink(LinkAppearance appearance) {
		IElement selected = getSelectedElement();
		// An equal appearance adds no undo step.
		if (selected instanceof Link && !appearance.equals(((Link) selected).getAppearance())) {
			IElement before = copy(selected);
			((Link) selected).setAppearance(appearance);
			recordModification(before, selected);
		}
	}

	/**
	 * Deletes the selected element with its links and text boxes, as one step of the undo history.
	 */
	public void deleteSelectedElement() {
		IElement selected = getSelectedElement();
		if (selected == null) {
			return;
		}
		// The element's own deletions come first, then each associated link with its text boxes,
		// all undone together as one step.
		List<IAction> actions = deleteActions(selected);
		for (IElement link : this.model.getAssociatedLinks(selected)) {
			actions.addAll(deleteActions(link));
		}
		perform(new ActionCombined(actions), EventEnum.ELEMENT_DELETED);
	}

	/**
	 * Returns the actions that delete the element and its text boxes.
	 */
	private List<IAction> deleteActions(IElement element) {
		List<IAction> actions = new LinkedList<IAction>();
		actions.add(new ActionDeleteElement(copy(element)));
		// Passing the element as both arguments asks for the text boxes of that one element, the
		// same query that merging makes with two.
		for (TextBox textBox : this.model.getTextBoxes(element, element)) {
			actions.add(new ActionDeleteElement(copy(textBox)));
		}
		return actions;
	}

	// TYPES

	/**
	 * Returns the names of the types the selected element can have.
	 */
	public String[] getTypes() {
		return this.typeLibrary.getTypes(getSelectedElement());
	}

	/**
	 * Tells whether the library lacks types for the selected element: true when there are none to
	 * choose from. (The new-type dialog offers its list of types when this is false.)
	 */
	public boolean checkTypesAvailableForCurrentElement() {
		return this.typeLibrary.getAvailableTypesForElement(getSelectedElement());
	}

	/**
	 * Checks a new type name for the selected element. A name the element's kind of type already
	 * has is used as that type (with a warning to the user); a name of the other kind is refused
	 * with an error.
	 *
	 * @return whether the selected element may get the type
	 */
	public boolean verifyTypeValidity(String type) {
		// With nothing selected, instanceof is false, and the name is checked as a symbol type.
		boolean link = getSelectedElement() instanceof Link;
		// Example for a symbol: a known symbol type name passes with a warning, a known link type
		// name is refused, and a new name passes silently.
		if (link ? this.typeLibrary.containsLinkType(type) : this.typeLibrary.containsSymbolType(type)) {
			publish(MessageContent.WARN_USE_EXISTING_TYPE, MessageType.WARNING);
			return true;
		}
		if (link ? this.typeLibrary.containsSymbolType(type) : this.typeLibrary.containsLinkType(type)) {
			publish(link ? MessageContent.ERR_LINK_SAME_TYPE_NAME_EXISTS : MessageContent.ERR_LINK_TYPE_NAME_EXISTS,
					MessageType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Gives the selected element the type. A type new to the library is added to it, with a copy of
	 * the element as its representative.
	 */
	public void setTypeForSelectedElement(String type) {
		IElement selected = getSelectedElement();
		// A null or untypable selection changes nothing.
		if (!(selected instanceof ITypableElement)) {
			return;
		}
		// Decided before anything changes, so it tells whether the name existed before this call.
		boolean known = selected instanceof Link ? this.typeLibrary.containsLinkType(type)
				: this.typeLibrary.containsSymbolType(type);
		IElement before = copy(selected);
		((ITypableElement) selected).setType(type);
		// The element has already been changed, so record is used instead of perform, which would
		// apply the action once more.
		ActionModifyElement modification = new ActionModifyElement(before, copy(selected));
		if (known) {
			record(modification, EventEnum.ELEMENT_MODIFIED);
		} else {
			// The library holds the same representative that the action names, so that undo finds
			// it by its ID.
			ITypableElement representative = (ITypableElement) copy(selected);
			this.model.addType(representative, type);
			record(new ActionAddType(type, representative, new ActionCombined(modification)), EventEnum.TYPE_ADDED);
		}
		// The container's observers hear of the change for known and new types alike.
		this.elements.notifyObservers(this.elements);
	}

	/**
	 * Gives the recognized symbol the type of the proposal the user chose.
	 */
	public void changeSymbolTypeAfterSketchRecognition(TypeProposals proposals) {
		// The symbol is looked up by server ID in this sketch; if it is gone or is not a symbol,
		// nothing changes.
		IElement symbol = this.elements.getElementByServerId(proposals.getSymbol().getServerID());
		for (Proposal proposal : proposals.getTypeProposals()) {
			// Only the first chosen proposal is applied; with none chosen, nothing happens.
			if (proposal.isChosen() && symbol instanceof Symbol) {
				IElement before = copy(symbol);
				((Symbol) symbol).setType(proposal.getType());
				recordModification(before, symbol);
				return;
			}
		}
	}

	/**
	 * Deletes the type from the library and from the elements that have it.
	 */
	public void deleteType(String type) {
		List<ITypableElement> representatives = this.typeLibrary.getElements(type);
		// A null list means the library has no such type, and nothing happens.
		if (representatives == null) {
			return;
		}
		// Both lists are copied, so the action keeps the representatives and element IDs even when
		// the library and the model change later.
		perform(new ActionDeleteType(type, new LinkedList<ITypableElement>(representatives),
				new LinkedList<UUID>(this.model.getElementsWithType(type))), EventEnum.TYPE_DELETED);
		this.elements.notifyObservers(this.elements);
	}

	/**
	 * Returns the first representative of the type, or null.
	 */
	public ITypableElement getFirstElementOfType(String type) {
		return this.typeLibrary.getFirstElementOfType(type);
	}

	/**
	 * Returns whether the library has a link type of this name.
	 */
	public boolean typeLibraryContainsLinkType(String type) {
		return this.typeLibrary.containsLinkType(type);
	}

	// UNDO

	/**
	 * Undoes the last edit, on the server too if connected.
	 *
	 * @return false if there was nothing to undo
	 */
	public boolean performUndo() {
		// The undo manager returns the undone action or null, and sendUndoRedo turns that into the
		// result.
		return sendUndoRedo(EventEnum.UNDO, this.model.getUndoManager().undo(this.model));
	}

	/**
	 * Redoes the last undone edit, on the server too if connected.
	 *
	 * @return false if there was nothing to redo
	 */
	public boolean performRedo() {
		return sendUndoRedo(EventEnum.REDO, this.model.getUndoManager().redo(this.model));
	}

	/**
	 * Applies the action to the model and records it.
	 */
	private void perform(IAction action, EventEnum event) {
		// The action is applied before it is recorded, so unlockLostSelection in record judges the
		// selection after the edit, for example after the selected element has been deleted.
		action.redo(this.model);
		record(action, event);
	}

	/**
	 * Records an edit already applied to the model in the undo history, and sends it to the server
	 * if connected. Every edit passes here.
	 *
	 * @param event the kind of the edit, as the sketch server names it
	 */
	protected void record(IAction action, EventEnum event) {
		// History first, then the server, then the locks of a selection that the edit may have
		// removed.
		this.model.getUndoManager().addAction(action);
		send(event, action);
		unlockLostSelection();
	}

	/**
	 * Records the change of an element from the copy taken before to its present state.
	 */
	private void recordModification(IElement before, IElement element) {
		// A missing before copy or an empty selection records nothing and tells no observer.
		if (before != null && element != null) {
			record(new ActionModifyElement(before, copy(element)), EventEnum.ELEMENT_MODIFIED);
			this.elements.notifyObservers(this.elements);
		}
	}

	private static IElement copy(IElement element) {
		return ElementUtils.getDeepCopyOfElement(element);
	}

	/**
	 * Tells the user about an empty text, if it is.
	 */
	private static boolean isEmpty(String text) {
		// trim makes text of only spaces count as empty, so "  " also gets the error message.
		if (text.trim().isEmpty()) {
			publish(MessageContent.ERR_ANNOTATION_NAME_EMPTY, MessageType.ERROR);
			return true;
		}
		return false;
	}

	private static void publish(MessageContent content, MessageType type) {
		MessageManager.publishMessage(new UserMessage(content, type, UserMessage.MessageDisplayType.TOAST_SHORT));
	}

	// NETWORK

	/**
	 * The port the desktop editor's sketch server listens on (its ServerConfig.TCP_SERVER_PORT).
	 */
	private static final int SERVER_PORT = 55555;

	/**
	 * Sends the edits to the server through the client; both are made at the first connect.
	 */
	private IDataSender dataSender;
	/**
	 * Null until the first connect; later connects reuse the same client with a new address.
	 */
	private IClient client;

	/**
	 * The elements this phone has locked on the server: the selected one first, then those
	 * connected to it.
	 */
	private final List<UUID> lockedByThisPhone = new LinkedList<UUID>();

	/**
	 * Set while the user ends the connection, so that its end is not taken for a loss.
	 */
	private volatile boolean disconnecting;

	/**
	 * Set from the loss of the connection until it is made again.
	 */
	private volatile boolean connectionWasLost;

	/**
	 * Connects to the sketch server of the desktop editor; from then on, every edit is sent to it.
	 * Blocks until the attempt ends.
	 *
	 * @param ip the IPv4 address of the server
	 * @return whether the phone is connected
	 */
	public boolean connectToServer(String ip) {
		// Sender and client are made only once and stay after a disconnect, so the sender remains
		// non-null from then on.
		if (this.client == null) {
			this.dataSender = createDataSender();
			// Creating the client registers it with the sender.
			this.client = new NettyClient(SERVER_PORT, this.dataSender, createNetworkClientController(),
					new NetworkConnectionListener(this));
		}
		// Cleared before connecting, so an unplanned end of this new connection counts as a loss.
		this.disconnecting = false;
		this.client.setIPAddress(ip);
		this.client.connect();
		// connect blocks, so this reports the outcome of the attempt.
		return this.client.isConnected();
	}

	/**
	 * Makes the sender of the edits. A platform overrides it to send in the background.
	 */
	protected IDataSender createDataSender() {
		return new DataSenderImpl();
	}

	/**
	 * Makes the handler of the envelopes from the server, which arrive on the network's thread. A
	 * platform overrides it to handle them on its UI thread.
	 */
	protected INetworkClientController createNetworkClientController() {
		return new NetworkClientControllerImpl(this);
	}

	/**
	 * Ends the connection to the server, if there is one.
	 */
	public void disconnectNetwork() {
		if (isConnected()) {
			// Set before disconnect, so clientDisconnected sees it and raises no loss warning.
			this.disconnecting = true;
			this.client.disconnect();
		}
	}

	/**
	 * Returns whether the phone is connected to the server.
	 */
	public boolean isConnected() {
		// False before the first connect, when there is no client yet.
		return this.client != null && this.client.isConnected();
	}

	/**
	 * Called when the connection to the server is made. After a lost connection, the user is told
	 * that it is back.
	 *
	 * @param host the server's address
	 * @param port the server's port
	 */
	public void clientConnected(String host, int port) {
		log.info(Logging.APP, "Connected to the server at {}:{}", host, port);
		// The first connection is silent; the user is told only when a lost connection comes back.
		if (this.connectionWasLost) {
			this.connectionWasLost = false;
			publish(MessageContent.INFO_CONNECTION_REESTABLISHED, MessageType.INFO);
		}
	}

	/**
	 * Called when the connection to the server ends. Unless the user ended it, the user is told that
	 * it was lost, and {@link #connectionLost(String)} runs.
	 *
	 * @param host the server's address
	 * @param port the server's port
	 */
	public void clientDisconnected(String host, int port) {
		log.info(Logging.APP, "Disconnected from the server at {}:{}", host, port);
		// The flag is consumed here, so only this one end counts as intended.
		if (this.disconnecting) {
			this.disconnecting = false;
		} else {
			this.connectionWasLost = true;
			publish(MessageContent.WARN_CONNECTION_LOST, MessageType.WARNING);
			connectionLost(host);
		}
	}

	/**
	 * Runs when the connection to the server is lost, on the thread that reports the loss to
	 * {@link #clientDisconnected(String, int)}. A platform overrides it to offer to connect again.
	 *
	 * @param host the address of the lost server
	 */
	protected void connectionLost(String host) {
	}

	/**
	 * Asks the server for its sketch; its answer replaces this one (see
	 * {@link #recreateSketchFromXML(String)}).
	 */
	public void synchronizeSketchFromServer() {
		// The request is sent with an empty string as its data.
		send(EventEnum.SYNC_FROM_SERVER, "");
	}

	/**
	 * Replaces the server's sketch, and with it the other phones' sketches, by this one, with its
	 * undo history and type library.
	 */
	public void synchronizeSketchToServer() {
		String xml;
		try {
			xml = XMLManager.writeStateToXML(this.model);
		} catch (Exception e) {
			// nothing is sent, and the sketch of the server stays
			return;
		}
		send(EventEnum.SYNC_TO_SERVER, xml);
		publish(MessageContent.INFO_SYNC_TO_SERVER, MessageType.INFO);
	}

	/**
	 * Replaces the sketch by the server's. The server sends all the actions that made its sketch, as
	 * one combined action; they are done again, in their order, on an empty sketch.
	 *
	 * @param xml the combined action, as XML
	 */
	public void recreateSketchFromXML(String xml) {
		// A null result is logged, and the current sketch stays as it is.
		ActionCombined actions = (ActionCombined) XMLManager.xmlToAction(xml, ActionCombined.class);
		if (actions == null) {
			log.error(Logging.APP, "The sketch from the server could not be read");
			return;
		}
		// The server has dropped all locks.
		this.lockedByThisPhone.clear();
		// false, because the server must not be told to clear: its sketch is the one being copied.
		clearAll(false);
		// Each action is applied and recorded through performActionRedo, so the undo history holds
		// the server's actions in their order and later remote undos find them by ID.
		for (Object action : actions.getParams()) {
			performActionRedo((IAction) action);
		}
		publish(MessageContent.INFO_SYNC_FROM_SERVER, MessageType.INFO);
	}

	/**
	 * Selects the element the server has granted to this phone, and locks the elements connected to
	 * it for the other phones. The locks of an earlier selection are given back.
	 */
	public void setSelectedElement(UUID elementID) {
		// A repeated grant of the selected element keeps the locks. Example: with [A, B, C] held,
		// a grant of A sends nothing, while a grant of D deselects A, unlocks B and C, then lists
		// D and locks its connected elements.
		if (this.lockedByThisPhone.isEmpty() || !this.lockedByThisPhone.get(0).equals(elementID)) {
			giveBackLocks();
			this.lockedByThisPhone.add(elementID);
			// Only the connected elements are sent as locked; the granted one heads the list and
			// is later given back as deselected.
			for (UUID connected : this.elements.getConnectedElements(elementID)) {
				this.lockedByThisPhone.add(connected);
				send(EventEnum.ELEMENT_LOCKED, connected);
			}
		}
		this.elements.setSelectedElement(elementID);
	}

	/**
	 * Locks the element, which another phone uses, so that it cannot be selected here.
	 */
	public void lockElement(UUID elementID) {
		this.elements.setElementLocked(elementID, true);
	}

	/**
	 * Frees the element, which another phone no longer uses.
	 */
	public void unlockElement(UUID elementID) {
		this.elements.setElementLocked(elementID, false);
	}

	/**
	 * Frees all elements, as the server asks when its user unlocks all.
	 */
	public void unlockAllElements() {
		// Runs over every element in the container, locked or not.
		for (IElement element : this.elements.getElements()) {
			this.elements.setElementLocked(element.getServerID(), false);
		}
	}

	/**
	 * Undoes the edit with the given ID, as another phone did.
	 */
	public void performUndo(UUID actionID) {
		// Not sent back to the server, which reported it; only locks of a lost selection are given
		// back.
		this.model.getUndoManager().undo(actionID, this.model);
		unlockLostSelection();
	}

	/**
	 * Redoes the edit with the given ID, as another phone did.
	 */
	public void performRedo(UUID actionID) {
		this.model.getUndoManager().redo(actionID, this.model);
		unlockLostSelection();
	}

	/**
	 * Does the edit another phone made, and records it, so that an undo of it finds it.
	 */
	public void performActionRedo(IAction action) {
		// Unlike perform, this neither sends the action nor goes through record, since the edit
		// came from the server.
		action.redo(this.model);
		this.model.getUndoManager().addAction(action);
		unlockLostSelection();
	}

	/**
	 * Tells the server of the undo or redo of the action, if there was one.
	 *
	 * @return whether there was one
	 */
	private boolean sendUndoRedo(EventEnum event, IAction action) {
		// Nothing was undone or redone, so nothing is sent.
		if (action == null) {
			return false;
		}
		send(event, action.getID());
		unlockLostSelection();
		return true;
	}

	/**
	 * Gives the locks of the selection back to the server once the selection is released or its
	 * element has left the sketch.
	 */
	private void unlockLostSelection() {
		IElement selected = getSelectedElement();
		// Example: with [A, B] held and A selected, both stay locked; with nothing or another
		// element selected, A is deselected and B unlocked on the server.
		if (!this.lockedByThisPhone.isEmpty()
				&& (selected == null || !selected.getServerID().equals(this.lockedByThisPhone.get(0)))) {
			giveBackLocks();
		}
	}

	private void giveBackLocks() {
		if (!this.lockedByThisPhone.isEmpty()) {
			// remove(0) takes the selection off the list before the loop, so the loop only unlocks
			// the connected elements.
			send(EventEnum.ELEMENT_DESELECTED, this.lockedByThisPhone.remove(0));
			for (UUID connected : this.lockedByThisPhone) {
				send(EventEnum.ELEMENT_UNLOCKED, connected);
			}
			this.lockedByThisPhone.clear();
		}
	}

	/**
	 * Sends the edit or request to the server, if connected.
	 */
	private void send(EventEnum event, Object data) {
		// The only check is that a sender has been made, which happens at the first connect; until
		// then, edits stay local.
		if (this.dataSender != null) {
			this.dataSender.send(event, data);
		}
	}

	// VIEW

	/**
	 * Sets the size of the display, in pixels.
	 */
	public void setDisplay(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}

	/**
	 * Returns the width of the display, in pixels.
	 */
	public int getDisplayWidth() {
		return this.displayWidth;
	}

	/**
	 * Returns the height of the display, in pixels.
	 */
	public int getDisplayHeight() {
		return this.displayHeight;
	}

	/**
	 * Returns the zoom: screen pixels per world unit.
	 */
	public float getScaleFactor() {
		return this.scaleFactor;
	}

	/**
	 * Sets the zoom and tells the observers.
	 */
	public void setScaleFactor(float scaleFactor) {
		// Any value is stored as given and passed on to the observers.
		this.scaleFactor = scaleFactor;
		notifyObservers(this);
	}

	/**
	 * Sets the zoom back to 1 and tells the observers.
	 */
	public void resetScaleFactor() {
		setScaleFactor(1f);
	}

	/**
	 * Sets the scrolling, the world offset the view is drawn at, and tells the observers.
	 */
	public void setScrolling(float x, float y) {
		this.scrollingX = x;
		// Both offsets are set before the observers hear of them, so they never see half a change.
		this.scrollingY = y;
		notifyObservers(this);
	}

	/**
	 * Returns the horizontal scrolling, in world units.
	 */
	public float getScrollingX() {
		return this.scrollingX;
	}

	/**
	 * Returns the vertical scrolling, in world units.
	 */
	public float getScrollingY() {
		return this.scrollingY;
	}

	/**
	 * Scrolls back to the origin and tells the observers.
	 */
	public void resetScrolling() {
		setScrolling(0, 0);
	}

	/**
	 * Returns the world point shown at the given screen point. The view is drawn zoomed, then
	 * shifted by the scrolling.
	 */
	public PointJ getWorldPoint(float x, float y) {
		// Example: scale 2 and scrolling (10, 5) map screen point (100, 40) to (100 / 2 - 10, 40 /
		// 2 - 5) = (40, 15).
		return new PointJ(x / this.scaleFactor - this.scrollingX, y / this.scaleFactor - this.scrollingY);
	}

	/**
	 * Returns the world point shown in the middle of the display.
	 */
	public PointJ getCenterOfCurrentViewInWorld() {
		// Example: a 1080 by 1920 display takes screen point (540, 960) through getWorldPoint.
		return getWorldPoint(this.displayWidth / 2f, this.displayHeight / 2f);
	}

	/**
	 * Returns the rectangle around the visible elements, after scaling them all by 1/scaleFactor.
	 */
	public RectJ getSketchDimensions(float scaleFactor) {
		return this.elements.getSketchDimensions(scaleFactor);
	}

	/**
	 * Moves all elements by the given distance.
	 */
	public void moveSketch(float dx, float dy) {
		// No action is recorded here and nothing is sent.
		this.elements.moveAll(dx, dy);
	}

	/**
	 * Takes note that the device runs low on memory; the core holds nothing it could free.
	 */
	public void setLowMemory(boolean lowMemory) {
		// Only logs the flag; nothing else is done with it.
		log.info(Logging.APP, "Low memory: {}", lowMemory);
	}

	// STORAGE

	/**
	 * Returns the metadata of the sketch: name, author, perspective, package and comment.
	 */
	public String[] getCurrentSketchParams() {
		return this.elements.getSketchParams();
	}

	/**
	 * Saves the sketch with its type library and the given metadata, under the sketch's name.
	 *
	 * @param externalDir the directory to save in
	 * @param sketchParams name, author, perspective, package and comment
	 * @return the code of {@link DataManager#saveAll}: 0, 1 without storage, 3 if writing failed
	 */
	public int saveAll(File externalDir, String[] sketchParams) {
		// The metadata is stored in the container before saving, and sketchParams[0], the name, is
		// what DataManager saves under.
		this.elements.setSketchParams(sketchParams);
		return DataManager.saveAll(externalDir, this.model, sketchParams[0]);
	}

	/**
	 * Saves the type library under the given name.
	 *
	 * @return the code of {@link DataManager#saveTypeLibrary}: 0, 1 without storage, 3 if writing
	 *         failed
	 */
	public int saveTypeLibrary(String name, File externalDir) {
		return DataManager.saveTypeLibrary(externalDir, name, this.typeLibrary);
	}

	/**
	 * Loads the sketch of the given name in place of the current one; its types are added to the
	 * library. The observers of the elements and of the undo history are told.
	 *
	 * @return the code of {@link DataManager#loadSketch}, 0 to 6
	 */
	public int loadSketch(String name, File externalDir) {
		// The observers below are notified whatever code is returned, failures included.
		int result = DataManager.loadSketch(externalDir, name, this.model);
		log.info(Logging.APP, "Loading sketch {} gave {}", name, result);
		// Restoring a sketch tells the observers before the new elements are in, or not at all.
		this.elements.notifyObservers(this.elements);
		this.model.getUndoManager().notifyObservers(this.model.getUndoManager());
		return result;
	}

	/**
	 * Adds the types of the type library of the given name to the library. (The screens tell the
	 * library's observers.)
	 *
	 * @return the code of {@link DataManager#loadTypeLibrary}: 0, 1, 2, 5 or 6
	 */
	public int loadTypeLibrary(String name, File externalDir) {
		return DataManager.loadTypeLibrary(externalDir, name, this.typeLibrary);
	}

	/**
	 * Removes all elements, the metadata and the undo history; the types stay.
	 */
	public void clearSketch() {
		// Container first, then the undo history; the type library is not touched.
		this.elements.clear();
		this.model.getUndoManager().clear();
	}

	/**
	 * Removes all elements, the metadata, the undo history and the types.
	 *
	 * @param send whether the server is to clear too; true when the user asks, false when the
	 *            server or the app's cleanup does
	 */
	public void clearAll(boolean send) {
		// The sketch and undo history go first, then the library; the server hears of it only when
		// send is true.
		clearSketch();
		clearTypeLibrary();
		if (send) {
			send(EventEnum.SKETCH_CLEAR_ALL, "");
		}
	}

	/**
	 * Removes all types from the library.
	 */
	public void clearTypeLibrary() {
		this.typeLibrary.clear();
	}
}

/*
 * Holds the sketch model: the list of elements, the current selection, the ids of locked elements
 * and five sketch parameter strings. It notifies its observers when elements are added, removed or
 * cleared, when the selection changes and when the selection is scaled. A finished stroke goes
 * through createLinkOrSymbol, which hit-tests both ends with checkTouch, maps a text box hit to
 * its parent and lets linkElements decide between a new Link and a new Symbol; adding the result
 * is left to the caller. Selecting a new element first releases any previous selection, which also
 * unlocks it. Scaling the selection adjusts its child text boxes before the element itself, and
 * fields carry both XStream and Simple XML annotations with the selection left out.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.AbsoluteScalableLinkableTypableTextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ILinkableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementSizeComparator;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root
@XStreamInclude({Symbol.class, Link.class, Picture.class})
@XStreamAlias("ElementsContainer")
public class ElementsContainer extends SimpleObservable<ElementsContainer> {

    private static Logger log = LoggerFactory.getLogger(ElementsContainer.class);     
    
    // All sketch elements in insertion order. Links and text boxes refer to other elements by
    // server id rather than by reference, so those references are resolved through
    // getElementByServerId.
    @XStreamImplicit
    @ElementList
    private List<IElement> elements;

    // Five free-form sketch parameters; the default constructor and clearSketchParams both fill
    // them with empty strings.
    @ElementArray
    private String[] sketchParams;    
        
    // Current selection; it has no Simple XML annotation and is omitted from XStream, so a loaded
    // sketch starts with nothing selected.
    @XStreamOmitField
    private IElement selectedElement = null;    
    
    // Server ids of locked elements. An id can appear more than once, because locking appends
    // without checking for an existing entry.
    @ElementList
    private List<UUID> lockedElements;

    @XStreamOmitField
    private static ElementsContainer instance;

    
    // Used by Simple XML deserialization
    protected ElementsContainer(@ElementList(name = "elements") List<IElement> elements, @ElementList(name = "lockedElements") List<UUID> lockedElements, @ElementArray(name = "sketchParams") String[] sketchParams) {
        this.elements = elements;
        this.lockedElements = lockedElements;
        // Simple XML reads an empty entry back as null
        for (int i = 0; i < sketchParams.length; i++) {
            sketchParams[i] = sketchParams[i] == null ? "" : sketchParams[i];
        }
        this.sketchParams = sketchParams;
    }

    
    public ElementsContainer() {
        elements = new LinkedList<IElement>();
        lockedElements = new ArrayList<UUID>();
        
        sketchParams = new String[] { "", "", "", "", "" };
    }
    
    // Replaces this container's content with another's. clear() releases the selection, empties
    // elements and locks, and notifies; the other container's elements are then appended directly,
    // bypassing addElement's duplicate check and per-element notifications. The sketchParams array
    // is shared with the source rather than copied, so writes into it show in both containers.
    public void setElements(ElementsContainer elementContainer){
        
        clear();                                             
        
        for(int i = 0; i < elementContainer.elements.size(); i++){                
            elements.add(elementContainer.elements.get(i));
        }
        
        sketchParams = elementContainer.sketchParams;
    }

    @XStreamOmitField    
    public static boolean linkEqualsMode = true;
    

    // SELECTION
    
    public IElement getSelectedElement() {
        return selectedElement;
    }
    

    // SELECTORS
    
    public List<IElement> getElements() {
        // Read-only view backed by the live list: callers see later additions and removals but
        // cannot modify the list through it.
        return Collections.unmodifiableList(elements);
    }

    // Filters elements down to Link instances in list order. getTextBoxes and getSymbols below
    // follow the same pattern, and each returns a fresh read-only list.
    public List<Link> getLinks() {
        List<Link> links = new LinkedList<Link>();
        
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            
            if (currentElement instanceof Link) {
                links.add((Link) currentElement);
            }
        }
        
        return Collections.unmodifiableList(links);
    }

    List<TextBox> getTextBoxes() {
        List<TextBox> textBoxes = new LinkedList<TextBox>();

        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            
            if (currentElement instanceof TextBox) {
                textBoxes.add((TextBox) currentElement);
            }
        }
        
        return Collections.unmodifiableList(textBoxes);
    }

    public List<Symbol> getSymbols() {
        List<Symbol> symbols = new LinkedList<Symbol>();
        
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            
            if (currentElement instanceof Symbol) {
                symbols.add((Symbol) currentElement);
            }
        }
        
        return Collections.unmodifiableList(symbols);
    }

    // Linear search by server id; returns null for a null id or when no element matches.
    public IElement getElementByServerId(UUID serverId) {
        if (serverId == null || serverId.equals("")) {
            return null;
        }
        
        for (IElement e : elements) {
            if (e.getServerID().equals(serverId)) {
                return e;
            }
        }
        
        return null;
    }

    
    // Adds only when the element is not already present (by equals), and notifies observers only
    // when something was actually added.
    public void addElement(IElement element) {
        if (!elements.contains(element)) {
            elements.add(element);
            
            notifyObservers(this);
        }          
    }
    
    
    // Delegates to addElement and then marks the element visible; the element is made visible even
    // when it was already present and nothing was added.
    public void addElement(IElement element, TypeLibrary typeLibrary) {
        addElement(element);
        element.setVisible(true);
    }    
    
    // Casts the selection to Picture. A null selection returns null; any other non-Picture
    // selection throws ClassCastException, so callers must check what is selected.
    public Picture returnSelectedElementAsPicture() {
        log.debug(Logging.MODEL, "Copied currently selected picture");
        return (Picture) getSelectedElement();
    }

    IElement createSymbol(TracedPath tracedPath) {
        return new Symbol(tracedPath);
    }

    // Decides what a finished stroke becomes. With linking enabled in Options, checkTouch finds
    // the elements under the start and end points; the selected element is checked first
    // regardless of its type. A text box hit is remembered and replaced by its parent element. If
    // both ends land on two different linkable elements and linkElements accepts the stroke, the
    // new Link is returned; every other case yields a new Symbol from the path.
    IElement createLinkOrSymbol(PointJ startPoint, PointJ endPoint, TracedPath tracedPath) {        
    	IElement newElement = null;
                       
    	boolean toLink = Options.get().getLinking();
        if(toLink){                    
            IElement firstElement = checkTouch(startPoint.x, startPoint.y, true);
            IElement secondElement = checkTouch(endPoint.x, endPoint.y, true);

            TextBox firstTB = getTextBox(firstElement);
            TextBox secondTB = getTextBox(secondElement);
            
            firstElement = getTextBoxParentElement(firstElement);
            secondElement = getTextBoxParentElement(secondElement);

            if (firstElement instanceof ILinkableElement
                    && secondElement instanceof ILinkableElement 
                    && firstElement != secondElement) {

            	newElement = linkElements((ILinkableElement) firstElement, 
                           (ILinkableElement) secondElement,
                           tracedPath, firstTB, secondTB);
            	
            	if(newElement != null) return newElement;
            }                        
        }
        
        newElement = new Symbol(tracedPath);
        
        return newElement;
    }

    // Returns a Link built from the two elements' server ids, or null. A link is made only when no
    // link already joins them in either direction and the stroke's bounding box lies inside the
    // union of both elements' visible boundaries. Failing that, the union is widened by a text box
    // hit at either end and tested again; when both text boxes are present, the second one's test
    // decides the result.
    private IElement linkElements(ILinkableElement firstElement,
            ILinkableElement secondElement, TracedPath tracedPath,
            TextBox firstTB, TextBox secondTB) {        
        
        log.trace(Logging.APP, "Enter linkElements()");
                
        IElement link = null;
        RectJ firstBoundaries = firstElement.getVisibleBoundaries();
        RectJ secondBoundaries = secondElement.getVisibleBoundaries();
        firstBoundaries.union(secondBoundaries);
        RectJ pathBoundaries = tracedPath.getBoundaries();
        boolean linkThem = false; 
        
        if (!containsLink(firstElement, secondElement)) {                        
                    
            linkThem = checkLinking(firstBoundaries, pathBoundaries); 
            
            if (!linkThem) {

                if (firstTB != null) {              
                    linkThem = linkTextBox(firstTB, firstBoundaries, pathBoundaries);
                }
    
                if (secondTB != null) {
                    linkThem = linkTextBox(secondTB, firstBoundaries, pathBoundaries);
                }
            }
        }        
        
        if (linkThem) {            
            link = new Link(firstElement.getServerID(), secondElement.getServerID());
            log.debug(Logging.MODEL, "Linking elements {} and {}", firstElement.getServerID(), secondElement.getServerID());
        } 
        
        log.trace(Logging.APP, "Exit linkElements()");
        
        return link;
    }
   
   
    // True when any element carries the given server id.
    public boolean containsElement(UUID elementID){
        boolean result = false;
        
        for (IElement element : elements) {
            if(element.getServerID().equals(elementID)){
                result = true;
            }
        }
        
        return result;
    }
    
    
    // Synchronized together with setElementLocked, so checks and updates on lockedElements from
    // different threads do not interleave.
    public synchronized boolean isElementLocked(UUID elementID){
        return lockedElements.contains(elementID);
    }
    
    
    // Locking appends the id even if it is already present; unlocking removes every copy, so a
    // single unlock clears any number of earlier locks.
    public synchronized void setElementLocked(UUID elementID, boolean locked){
        if(!locked){
            while(lockedElements.contains(elementID)){
                lockedElements.remove(elementID);
            }            
        } else {
            lockedElements.add(elementID);
        }
    }
    
    
    // Collects ids tied to the element. A text box yields its parent, and a link yields its two
    // endpoints. A symbol yields each attached link's id followed by that link's far endpoint; for
    // example, symbol S with link L to T gives [L, T]. Other element types and unknown ids give an
    // empty list.
    public List<UUID> getConnectedElements(UUID elementID){
        ArrayList<UUID> result = new ArrayList<UUID>();
        IElement element = getElementByServerId(elementID);
        
        if(element != null){
            if(element instanceof TextBox){
                result.add(((TextBox) element).getParent());
            } else if(element instanceof Link){
                result.add(((Link) element).getFrom());
                result.add(((Link) element).getTo());
            } else if(element instanceof Symbol){
                List<IElement> links =  getAssociatedLinks(element);
                UUID temp;
                for(IElement el: links){
                    result.add(el.getServerID());
                    temp = ((Link) el).getFrom();
                    if(!temp.equals(elementID)){
                        result.add(temp);
                    }
                    temp = ((Link) el).getTo();
                    if(!temp.equals(elementID)){
                        result.add(temp);
                    }
                }
            }
        }
        
        return result;
    }

    
    // Undirected check: a link from A to B and a link from B to A both count as joining the pair.
    private boolean containsLink(ILinkableElement firstElement, ILinkableElement secondElement) {
        UUID firstID = firstElement.getServerID();
        UUID secondID = secondElement.getServerID();
        boolean contains = false;

        for (IElement element : elements) {
            if (element instanceof Link) {
                if (((Link) element).getFrom().equals(firstID) && ((Link) element).getTo().equals(secondID) 
                        || ((Link) element).getFrom().equals(secondID) && ((Link) element).getTo().equals(firstID)) {
                    contains = true;
                }
            }
        }

        return contains;
    }

    // Hit-test that returns the selection when it is touched, and otherwise the touched element
    // with the smallest bounding area, so a small shape lying on a large one wins. For example, a
    // 10x10 and a 50x50 element under the point have areas 100 and 2500, so the 10x10 one is
    // returned; on equal areas the earlier element stays. With ignoreLinksAndText set, only
    // AbsoluteScalableLinkableTypableTextBoxableElement instances are considered. Visibility is
    // not checked, and the result is null when nothing is hit.
    private IElement checkTouch(float x, float y, boolean ignoreLinksAndText) {
           
        if (selectedElement != null && selectedElement.checkTouch(x, y)) {
            return selectedElement;
        }
        
        // Look for smallest element that is being touched
        float currentMinSize = Float.MAX_VALUE;
        IElement smallestTouchedElement = null;

        for (IElement element : elements) {
            if (ignoreLinksAndText && !(element instanceof AbsoluteScalableLinkableTypableTextBoxableElement)) {
                continue;
            }

            if (!element.checkTouch(x, y)) {
                continue;
            }

            float elementSize = element.getBoundaries().height() * element.getBoundaries().width();
            if (elementSize < currentMinSize) {
                currentMinSize = elementSize;
                smallestTouchedElement = element;
            }
        }

        return smallestTouchedElement;
    }

    // Returns all visible elements under the point, sorted with ElementSizeComparator; the list is
    // empty when nothing is hit.
    public List<IElement> checkTouchForSelection(float x, float y) {
        ArrayList<IElement> result = new ArrayList<IElement>();
        
        for (IElement element : elements) {
            if (element.checkTouch(x, y) && element.isVisible()) {
                result.add(element);
            }
        }
        
        if (!result.isEmpty()) {
            ElementSizeComparator comp = new ElementSizeComparator(); 
            Collections.sort(result, comp);
        }
        
        return result;
    }

    // Releases any previous selection first, which unlocks it and notifies observers, then
    // notifies again for the new selection. Passing null just clears the selection.
    public void setSelectedElement(IElement e) {
        if (selectedElement != null) {
            releaseSelectedElement();
        }
        
        selectedElement = e;
        
        notifyObservers(this);
    }
    
    // Same as above, but resolves the id first; an unknown id leaves nothing selected.
    public void setSelectedElement(UUID serverID) {
        if (selectedElement != null) {
            releaseSelectedElement();
        }
        
        selectedElement = getElementByServerId(serverID);
        
        notifyObservers(this);
    }

    // Unlocks the selected element, clears the selection, notifies and returns the element's id.
    // With nothing selected it returns null without notifying.
    public UUID releaseSelectedElement() {
        if (selectedElement == null) {
            return null;
        }
        
        UUID tempID = selectedElement.getServerID(); 
        setElementLocked(selectedElement.getServerID(), false);
        selectedElement = null;
        
        notifyObservers(this);
        
        return tempID;
    }    

    public boolean checkIfSelectedElementTouched(float x, float y) {
        boolean returnValue = false;
        
        if (selectedElement != null) {
            returnValue = selectedElement.checkTouch(x, y);
        }
        
        return returnValue;
    }           
    
    // Copies a Symbol or Picture template; only these two types are copied. The copy is then
    // shifted by the offset that would bring the template's centre to the drop point in values.
    ITypableElement createElementFromTypeLibrary(InputValuesElement values,    
            ITypableElement oldElement) {                
        ITypableElement newElement = null;
        
        if (oldElement instanceof Symbol) {
            newElement = new Symbol((Symbol) oldElement);
        } else if (oldElement instanceof Picture) {
            newElement = new Picture((Picture) oldElement, ((Picture) oldElement).getBoundaries());
        }
        
        log.debug(Logging.MODEL, "Used D&D to insert an element (type {})", newElement.getType());
        
        moveAfterInsertingType(values, oldElement, newElement);
        
        return newElement;
    }    
    

    // A stroke counts as a link when its bounding box lies fully inside the given boundaries.
    private boolean checkLinking(RectJ firstBoundaries, RectJ pathBoundaries) {
        
        log.trace(Logging.APP, "Enter checkLinking()");
        
        if (firstBoundaries.contains(pathBoundaries)) {
            log.trace(Logging.APP, "Exit checkLinking(), result true");
            return true;
        }
        
        log.trace(Logging.APP, "Exit checkLinking(), result false");
        return false;
    }

    // Combines the boundaries with the text box's visible boundaries through union, then repeats
    // the containment test.
    private boolean linkTextBox(TextBox firstTB, RectJ firstBoundaries, RectJ pathBoundaries) {
        log.trace(Logging.APP, "Enter linkTextBox()");
        
        RectJ tbBoundaries = firstTB.getVisibleBoundaries();
        firstBoundaries.union(tbBoundaries);
        boolean linkThem = checkLinking(firstBoundaries, pathBoundaries);
        
        log.trace(Logging.APP, "Exit linkTextBox()");
        
        return linkThem;
    }    
    
    
    // COMMAND EXECUTERS
       
    float[] getInitialScaleFactor() {
        // The starting scale is 1 on both axes when a scalable element is selected, and 0
        // otherwise, including when nothing is selected.
        float[] scaleFactor = new float[] { 0, 0 };
        
        if (selectedElement instanceof IScalableElement) {
            scaleFactor[0] = 1;
            scaleFactor[1] = 1;
        }
        
        return scaleFactor;
    }    

    // Matches type names case-insensitively across all typable elements and returns the server ids
    // of the matches.
    List<UUID> getElementsWithType(String type) {
        List<UUID> matchingSketchElements = new LinkedList<UUID>();
        List<ITypableElement> te = getTypables();

        for (int i = 0; i < te.size(); i++) {
            if (te.get(i).getType().equalsIgnoreCase(type)) {
                matchingSketchElements.add(te.get(i).getServerID());
            }
        }

        return matchingSketchElements;
    }

    private List<ITypableElement> getTypables() {
        List<ITypableElement> te = new LinkedList<ITypableElement>();

        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            if (currentElement instanceof ITypableElement) {
                te.add((ITypableElement) currentElement);
            }
        }

        return Collections.unmodifiableList(te);
    }

    private TextBox getTextBox(IElement element) {
        TextBox tb = null;

        if (element instanceof TextBox) {
            tb = (TextBox) element;
        }

        return tb;
    }

    // Maps a text box with a parent id to its parent element; other elements pass through
    // unchanged. The result is null when the parent id is not found.
    private IElement getTextBoxParentElement(IElement element) {
        if (element instanceof TextBox) {
            TextBox tb = (TextBox) element;
            
            if (tb.getParent() != null) {
                element = getElementByServerId(tb.getParent());
            }
        }
    
        return element;
    }
    
    
    // Returns the appearance of the selected link, or null when the selection is not a Link.
    public LinkAppearance getCurrentLinkAppearance(){
    	IElement element = getSelectedElement();
    	LinkAppearance ap = null;
    	
    	if(element instanceof Link){
    		ap = ((Link) getSelectedElement()).getAppearance();
    	}
    	
    	return ap;
    }
    
    
    // Returns the selected text box's text, or an empty string when the selection is not a
    // TextBox; getCurrentTextFieldText does the same for TextField.
    public String getCurrentTextBoxText(){
    	IElement element = getSelectedElement();
    	String text = "";
    	
    	if(element instanceof TextBox){
    		text = ((TextBox) getSelectedElement()).getText();
    	}
    	
    	return text;
    }
    
    
    public String getCurrentTextFieldText(){
            IElement element = getSelectedElement();
            String text = "";
        
        if(element instanceof TextField){
            text = ((TextField) getSelectedElement()).getText();
        }
        
        return text;
    }
    

    // Collects links whose from or to id matches the given Symbol or Picture. The list is walked
    // from the end, so the links come out in reverse list order; other element types give an empty
    // list.
    List<IElement> getAssociatedLinks(IElement selectedElement){
        List<IElement> links = new LinkedList<IElement>();        
        
        if(selectedElement instanceof Symbol || 
                selectedElement instanceof Picture){
            List<IElement> allElements = getElements();
            
            IElement element = null;

            for(int i = allElements.size()-1; i >= 0; i--){
                element = allElements.get(i);
                if(element instanceof Link){                
                    if(((Link) element).getFrom().equals(selectedElement.getServerID()) 
                            || ((Link) element).getTo().equals(selectedElement.getServerID())){
                        links.add(element);
                    }                
                }
            }
        }

        return links;
    }

    // Returns the first visible symbol in list order under the point that is not firstElement, or
    // null. Unlike checkTouch, it does not prefer the smallest element.
    Symbol getSecondElementToMerge(float x, float y, IElement firstElement) {
        
        List<Symbol> allSymbols = getSymbols();        
        Symbol secondElement = null;
        
        for (Symbol s : allSymbols) {
             if (s.isVisible() && s.checkTouch(x, y) && firstElement != s) {
                 secondElement = s;
                 break;
             }
        }
        
        return secondElement;
    }
    

    // Returns text boxes whose parent id resolves to exactly firstElement or secondElement,
    // compared by reference.
    List<TextBox> getTextBoxes(IElement firstElement, IElement secondElement) {
        
        List<TextBox> textBoxes = new LinkedList<TextBox>();
        List<TextBox> allTextBoxes = getTextBoxes();
        
        for (TextBox tb : allTextBoxes) {
            if (getElementByServerId(tb.getParent()) == firstElement || getElementByServerId(tb.getParent()) == secondElement) {
                textBoxes.add(tb);
            }
        }
        
        return textBoxes;
    }

    // Returns links touching either element at either end; a link joining the two elements is
    // listed once.
    List<Link> getLinks(IElement firstElement, IElement secondElement){

        List<Link> links = new LinkedList<Link>();        
        List<Link> allLinks = getLinks();
        
        for(Link link: allLinks){
            if(link.getFrom().equals(firstElement.getServerID()) || link.getTo().equals(firstElement.getServerID()) 
            		|| link.getFrom().equals(secondElement.getServerID()) || link.getTo().equals(secondElement.getServerID())){
                links.add(link);
            }
        }
       
        return links;
    }

    // Releases the selection first when it is the removed element, so its lock is cleared and the
    // selection does not point at a removed element.
    private void removeElement(IElement element) {        
        if (selectedElement == element) {
            releaseSelectedElement();
        }

        elements.remove(element);
        
        notifyObservers(this);
    }        
    
    // Unknown ids are ignored.
    void removeElement(UUID elementID) {
        IElement element = getElementByServerId(elementID);
        
        if(element != null){
            removeElement(element);
        }
    }
    
    
    // Resets everything: the selection is released and unlocked, elements, locks and sketch
    // parameters are cleared, and observers are notified once more.
    public void clear() {
        releaseSelectedElement();
        elements.clear();
        lockedElements.clear();
        clearSketchParams();
        
        notifyObservers(this);
    }


    // Moves every element in place through moveAbsolute; unlike add and remove, this does not
    // notify observers, and neither does scaleAll below.
    public void moveAll(final float dx, final float dy) {                
        for (IElement element : elements) {
            element.moveAbsolute(dx, dy);
        } 
    }

    public void scaleAll(final float factor) {
        for (IElement element : elements) {
            element.scaleAbsolute(factor);
        }
    }
    
    private void moveAfterInsertingType(InputValuesElement values, ITypableElement oldElement, ITypableElement newElement) {        
        RectJ oldBoundaries = oldElement.getBoundaries();
        // Offsets by the drop point minus the template's centre. Example: a template at left 10,
        // top 20, width 40, height 60 dropped at (100, 200) moves by (70, 150), taking its centre
        // from (30, 50) to (100, 200).
        newElement.move(-oldBoundaries.left - oldBoundaries.width() / 2f + values.getX(), -oldBoundaries.top - oldBoundaries.height() / 2f + values.getY());
    }    
    
    public RectJ getSketchDimensions(float scaleFactor) {
        // This call changes the model itself: for example, a scaleFactor of 2 scales every element
        // by 0.5 before measuring.
        scaleAll(1/scaleFactor); // autoscale to original factor
        
        RectJ outerBoundaries = new RectJ();
        
        for (IElement s : getElements()) {
            if (!s.isVisible()) {
                continue;
            }                        
            // The result is the union of the boundaries of visible elements only.
            outerBoundaries.union(s.getBoundaries());
        }
        
        return outerBoundaries;
    }

    @XStreamOmitField
    final private PointJ originPoint = new PointJ();    

    
    // Applies a drag of scalingTo, added to the current width and height, to the selected scalable
    // element and returns sx and sy multiplied by the applied factors. Example: width 100 with
    // scalingTo.x 50 gives scale_x 1.5 and a target width of 150. Pictures keep their aspect ratio
    // by using the larger factor on both axes.
    float[] scaleCurrentElement(PointJ scalingTo, float sx, float sy) {
        if (selectedElement != null && selectedElement instanceof IScalableElement) {
            IScalableElement se = (IScalableElement) selectedElement;
            
            RectJ boundaries = se.getBoundaries();           
            float x = boundaries.left;
            float y = boundaries.top;
            float width = boundaries.width();
            float height = boundaries.height();
            float targetWidth = Math.abs(scalingTo.x + width);
            float targetHeight = Math.abs(scalingTo.y + height);

            float scale_x = (width + scalingTo.x) / width;
            float scale_y = (height + scalingTo.y) / height;            
            
            if (se instanceof Picture) {
                scale_x = Math.max(scale_x, scale_y);
                scale_y = Math.max(scale_x, scale_y);
            }
            
            float[] minSize = se.getMinimalSize();
            
            // Prevent scaling elements below minimal size
            if (targetWidth < minSize[1] && Math.abs(scale_x) < 1) { 
                // Only shrinking is blocked: minSize[1] bounds the width and minSize[0] the
                // height. A factor below 1 that would go under the limit is reset to 1, while
                // growth still applies.
                scale_x = 1;     
            }
            
            if (targetHeight < minSize[0] && Math.abs(scale_y) < 1) { 
                scale_y = 1;    
            }
                      
            // Scaling happens only when neither factor is zero or negative and at least one axis
            // changes by 3% or more. Example: width 100 with scalingTo.x 2 gives 1.02, which is
            // ignored unless the height changes enough.
            if ((scale_x != 1 || scale_y != 1) && !(scale_x <= 0) && !(scale_y <= 0) 
                    && (Math.abs(scale_x - 1) >= 0.03 || Math.abs(scale_y - 1) >= 0.03)) {
            	
                sx *= scale_x;
                sy *= scale_y;  
                
                // Text boxes are adjusted before the element is scaled, so scaleElementTextbox
                // still reads the element's old height.
                scaleElementTextbox(scale_x, scale_y, se, x, y );                
                scaleElement(scale_x, scale_y, se, x, y);
                
                notifyObservers(this);
            }
        } 
        
        // For pictures, sx and sy are set to the larger of the two even when no scaling was
        // applied.
        if (selectedElement instanceof Picture) {
            sx = Math.max(sx, sy);
            sy = Math.max(sx, sy);            
        }
        
        return new float[] { sx, sy };
    }

    // Shifts the element by minus its top-left corner, scales it, then shifts it back. If scale
    // works about the origin, the corner given by moveX and moveY stays in place.
    private void scaleElement(float x, float y, IScalableElement element, float moveX, float moveY) {        
        element.move(-moveX, -moveY);
        element.scale(x, y);
        element.move(moveX, moveY);
    }
    
    // Repositions the text boxes belonging to the element being scaled. Positive x offsets are
    // multiplied by scale_x. A y offset between 0 and minus the height is multiplied by scale_y,
    // so -40 with scale_y 1.5 becomes -60. A y offset beyond minus the height is shifted by the
    // height change instead: height 100 with scale_y 1.5 lowers it by 50. Other offsets stay
    // unchanged.
    private void scaleElementTextbox(float scale_x, float scale_y, IScalableElement se, float moveX, float moveY ){
        for(IElement element: elements){
            if(element instanceof TextBox){
                
                TextBox t = (TextBox) element;
                
                if(getElementByServerId(t.getParent()) == se){
                	if(t.offset.x > 0){
                		t.offset.x *= scale_x;
                	}
                	if(t.offset.y < 0 && t.offset.y >= -se.getBoundaries().height()){
                		t.offset.y -= t.offset.y*(1-scale_y);                		
                	} 
                	else if(t.offset.y < -se.getBoundaries().height()){
                		t.offset.y += se.getBoundaries().height()*(1-scale_y);                		
                	}
                }
            }
        }
    }

    // Callers must make sure something is selected; a null selection throws NullPointerException.
    public void moveSelectedElement(float x, float y) {
        selectedElement.move(x, y);
    }

    // Requires a selection whose getForMerge result is an IMergableElement; otherwise the cast
    // fails.
    public IMergableElement getForMerge() {
        IElement current = getSelectedElement();                
         
        return (IMergableElement) current.getForMerge();
    }    

    
    // Returns the live array rather than a copy, so writes by callers change this container's
    // parameters; setSketchParams likewise stores the caller's array itself.
    public String[] getSketchParams() {
        return sketchParams;
    }


    public void setSketchParams(String[] sketchParams) {
        this.sketchParams = sketchParams;
    }
    
    
    public void clearSketchParams() {
        this.sketchParams = new String[] { "", "", "", "" , "" };
    }



}

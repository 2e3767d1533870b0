package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Library of all known Types
 * 
 */
@Root
public class TypeLibrary extends SimpleObservable<TypeLibrary>
{
	private enum ElementType
	{
		SYMBOL, LINK, UNKNOWN
	}

	/**
	 * Persisted form of one type: its kind, its name and its representatives; the constructor
	 * parameter annotations must carry the same names as the fields so Simple XML can rebuild an
	 * Entry through the constructor.
	 */
	@Root
	private static final class Entry
	{
		@Attribute
		final ElementType elementType;

		@Attribute
		final String key;

		@ElementList
		final LinkedList<ITypableElement> elements;

		public Entry(@Attribute(name = "elementType") ElementType elementType, @Attribute(name = "key") String key, @ElementList(name = "elements") LinkedList<ITypableElement> elements)
		{
			this.elementType = elementType;
			this.key = key;
			this.elements = elements;
		}
	}

	private Logger										log				= LoggerFactory.getLogger(TypeLibrary.class);

	private final Map<String, LinkedList<ITypableElement>>	linkMap;
	private final Map<String, LinkedList<ITypableElement>>	symbolMap;

	private TypeProposals										symbolTypeProposal	= null;

	private SketchRecognizer recognizer;
	
	/**
	 * The empty TypeLibrary constructor
	 */
	public TypeLibrary()
	{
		linkMap 	= new HashMap<String, LinkedList<ITypableElement>>();
		symbolMap 	= new HashMap<String, LinkedList<ITypableElement>>();
		
		recognizer = new SketchRecognizer();
	}
	

	/**
	 * Constructor to create a new TypeLibrary from an array of entries
	 * @param types
	 */
	public TypeLibrary(@ElementArray(name = "types") Entry[] types)
	{
		log.trace(Logging.APP,"Enter constructor");
		log.debug(Logging.APP, "New TypeLibrary instantiated from Entry array");
		
		symbolMap = new HashMap<String, LinkedList<ITypableElement>>();
		linkMap = new HashMap<String, LinkedList<ITypableElement>>();
		
		recognizer = new SketchRecognizer();

		// A key repeated within one kind keeps the last entry's list; UNKNOWN entries are skipped.
		for (Entry entry : types)
		{
			if (entry.elementType == ElementType.SYMBOL) {
				symbolMap.put(entry.key, entry.elements);
				log.trace(Logging.APP,"Type with key {} added to symbol map", entry.key);
			}
			else if (entry.elementType == ElementType.LINK) {
				linkMap.put(entry.key, entry.elements);
				log.trace(Logging.APP,"Type with key {} added to link map", entry.key);
			}
			else {
				log.warn(Logging.APP,"Loading type from typeSet XML failed! (unknown ElementType)");
			}
		}
		
		notifyObservers(this);
		log.trace(Logging.APP,"Exit constructor");
	}

	/**
	 * Set the library to the input library
	 * @param library
	 * @return boolean false if no duplicates found, true otherwise
	 */
	public boolean setLibrary(TypeLibrary library)
	{
		log.trace(Logging.APP,"Enter setLibrary");
		log.debug(Logging.APP, "Setting library");
		// Links are merged before symbols; the two maps are checked independently, so a name may
		// end up in both.
		boolean duplicatesFound1 = addWithoutOverwrite(library.linkMap, this.linkMap, true);
		boolean duplicatesFound2 = addWithoutOverwrite(library.symbolMap, this.symbolMap, false);
		log.trace(Logging.APP,"Exit setLibrary");
		
		if (!duplicatesFound1 && !duplicatesFound2)
			return false;
		else	
			return true;
	}

	/**
	 * Get all available link and symbol types.
	 * @return set of all available types
	 */
	public Set<String> getAvailableTypes()
	{
		// Copy into a fresh map so the returned key set is independent of both libraries' maps.
		HashMap<String, LinkedList<ITypableElement>> totalMap = new HashMap<String, LinkedList<ITypableElement>>();
		totalMap.putAll(linkMap);
		totalMap.putAll(symbolMap);
		return totalMap.keySet();
	}

	/**
	 * Gets a list of possible types for an elements
	 * @param element the element to query for its type
	 * @return a set of strings of possible types for the element
	 */
	public Set<String> getAvailableTypes(IElement element)
	{
		if ((element instanceof Symbol) || (element instanceof Picture))
		{
			return getAvailableSymbolTypes();
		}
		return getAvailableLinkTypes();
	}

	/**
	 * Checks if there are no available types for an element
	 * @param e - the element to check
	 * @return true if no types are available for the element
	 */ 
	public boolean getAvailableTypesForElement(IElement e)
	{
		return getAvailableTypes(e).isEmpty();
	}

	/**
	 * Returns an array of possible types for an element
	 * @param e element
	 * @return string array
	 */
	public String[] getTypes(IElement e)
	{
		return getAvailableTypes(e).toArray(new String[getAvailableTypes(e).size()]);
	}

	/**
	 * Get all available link types.
	 * 
	 * @return set of all available link types
	 */
	public Set<String> getAvailableLinkTypes()
	{
		return linkMap.keySet();
	}

	/**
	 * Get all available symbol types.
	 * @return set of all available symbol types
	 */
	public Set<String> getAvailableSymbolTypes()
	{
		return symbolMap.keySet();
	}

	/**
	 * Get all example elements of type.
	 * @param type
	 * @return list of all elements that belong to type type
	 */
	public List<ITypableElement> getElements(String type)
	{
		// The symbol map wins when a name exists in both maps. Unlike the other getters, this
		// returns the stored list itself, not an unmodifiable view; null for an unknown type.
		if (symbolMap.containsKey(type))
		{
			log.trace(Logging.APP,"Return symbols for type {}", type);
			return symbolMap.get(type);
		}
		else if (linkMap.containsKey(type))
		{
			log.trace(Logging.APP,"Return links for type {}", type);
			return linkMap.get(type);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Retrieves all elements of a specific type
	 * @param type - the type to retrieve
	 * @param libraryElement - decides whether link or symbol types are searched
	 * @return unmodifiable list of the elements of the type, null if there is none
	 */
	public List<ITypableElement> getElements(String type, IElement libraryElement)
	{
		// Only a Link selects the link map; Symbol, Picture and every other element, including
		// null, select the symbol map. getAvailableTypes(IElement) divides the other way round.
		if (libraryElement instanceof Link)
			return linkMap.get(type) == null ? 
				null : Collections.unmodifiableList(linkMap
					.get(type));
		else
			return symbolMap.get(type) == null ? 
				null : Collections.unmodifiableList(symbolMap
					.get(type));
	}

	/**
	 * Get all example symbols of type 'type'
	 * 
	 * @param type
	 * @return list of all symbols that belong to type type
	 */
	public List<ITypableElement> getSymbols(String type)
	{
		return symbolMap.get(type) == null ? null : Collections.unmodifiableList(symbolMap.get(type));
	}
	
	/**
	 * Get all example links of type 'linktype'
	 * 
	 * @param linktype
	 * @return list of all links that belong to type linktype
	 */
	public List<ITypableElement> getLinks(String linktype)
	{
		return linkMap.get(linktype) == null ? null : Collections.unmodifiableList(linkMap.get(linktype));
	}
	
	/**
	 * Get all TypableElements in the TypeLibray
	 * @return list of all TypableElements in the TypeLibray (unmodifiable)
	 */
	public List<ITypableElement> getAllElements()
	{
		List<ITypableElement> result = new LinkedList<ITypableElement>();
		
		for (Map.Entry<String, LinkedList<ITypableElement>> entry : symbolMap.entrySet())
		{
			result.addAll(entry.getValue());
		}
		
		for (Map.Entry<String, LinkedList<ITypableElement>> entry : linkMap.entrySet())
		{
			result.addAll(entry.getValue());
		}
		
		return Collections.unmodifiableList(result);
	}
	
	/**
	 * Gets the complete TypeLibrary
	 * @return the entries of the library as array
	 */
	@ElementArray(name = "types")
	private Entry[] getEntries()
	{
		log.trace(Logging.APP,"Enter getEntries");
		Entry[] entries = new Entry[symbolMap.size() + linkMap.size()];
		log.debug(Logging.APP,"{} entries in type library", entries.length);

		String[] keysSymbols = symbolMap.keySet().toArray(new String[symbolMap.size()]);
		String[] keysLinks = linkMap.keySet().toArray(new String[linkMap.size()]);
		
		int sSize = symbolMap.size();
		
		for (int i=0;i<sSize;i++)
			entries[i] = new Entry(ElementType.SYMBOL, keysSymbols[i], symbolMap.get(keysSymbols[i]));
		
		for (int i=0;i<linkMap.size();i++)
			entries[i+sSize] = new Entry(ElementType.LINK, keysLinks[i], linkMap.get(keysLinks[i]));
		log.trace(Logging.APP,"Exit getEntries");
		return entries;
	}

	/**
	 * Returns the type iff a link with the given appearance exists, null otherwise
	 * 
	 * @param appearance Specifies the appearance of the link
	 * @return type Specifies the type of the link if found, null otherwise
	 */
	public String getLinkTypeWithAppearance(LinkAppearance appearance)
	{
		log.trace(Logging.APP,"Enter getLinkTypeWithAppearance");
		// Only the first representative of each link type is compared, and it is cast to Link, so
		// every link list must be non-empty and start with a Link.
		String[] keysLinks = this.linkMap.keySet().toArray(new String[this.linkMap.size()]);
		for (int i=0;i<this.linkMap.size();i++)
		{
			Link link = (Link)this.linkMap.get(keysLinks[i]).get(0); 
			if (link.getAppearance().equals(appearance))
			{
				log.debug(Logging.APP,"Link type found for appearance: {}", link.getType());
				log.trace(Logging.APP,"Exit getLinkTypeWithAppearance");
				return link.getType();
			}
		}
		log.debug(Logging.APP,"No Link type found for appearance");
		log.trace(Logging.APP,"Exit getLinkTypeWithAppearance");
		return null;
	}

	/*
	 * Returns the last added element of the given type. 
	 */
	public ITypableElement getLastElementType(String type,IElement element)
	{
		ITypableElement ele = null;
		if (element instanceof Link)
		{
			if (linkMap.containsKey(type))
				ele = linkMap.get(type).get(linkMap.get(type).size()-1);
		}
		else
		{
			if (symbolMap.containsKey(type))
				ele = symbolMap.get(type).get(symbolMap.get(type).size()-1);
		}
		return ele;
	}
	
	/**
	 * get the first matching element for a given type
	 * @param typeName - the type to search for
	 * @return the first element of the type typeName, returns null if there is no element of this type 
	 */
	public ITypableElement getFirstElementOfType(String typeName)
	{
		log.trace(Logging.APP,"Enter getFirstElementOfType");
		ITypableElement element = null;
		// Symbol types are searched before link types.
		List<ITypableElement> list = getSymbols(typeName);
		if (list != null)
		{
			element = list.get(0); // take first symbol
		}
		else 
		{
			list = getLinks(typeName);
			if (list != null)
			{
				element = list.get(0); // take first link
			}
		}
		log.trace(Logging.APP,"Exit getFirstElementOfType");
		return element;
	}
	
	/**
	 * Also drops proposals, since they refer to types that no longer exist.
	 */
	public void clear()
	{
		log.debug(Logging.APP,"Type library is cleared.");
		linkMap.clear();
		symbolMap.clear();
		symbolTypeProposal = null;
		notifyObservers(this);
	}

	/**
	 * Notifies without changing state, so observers re-read the library and its proposals.
	 */
	public void releaseTypeSuggestions()
	{
		notifyObservers(this);
	}
	
	/**
	 * Method to find out if TypeLibrary symbol map contains a given type
	 * @param type Type is the name of the type to search for
	 * @return boolean true if found
	 */
	public boolean containsSymbolType(String type)
	{
		if (symbolMap.containsKey(type))
		{
			log.debug(Logging.APP,"Type Library does contain symbol type {}", type);
			return true;
		}
		else
		{
			log.debug(Logging.APP,"Type Library does NOT contain symbol type {}", type);
			return false;
		}	
	}
	
	/**
	 * Method to find out if TypeLibrary link map contains a given type
	 * @param type Is the name of the type to search for
	 * @return boolean true if found
	 */
	public boolean containsLinkType(String type)
	{
		if (linkMap.containsKey(type))
		{
			log.debug(Logging.APP,"Type Library does contain link type {}", type);
			return true;
		}
		else
		{
			log.debug(Logging.APP,"Type Library does NOT contain link type {}", type);
			return false;
		}
	}
	
	/**
	 * Method to find out if TypeLibrary contains at least one representative of the given class
	 * returns true, iff there is at least one symbol type representative whose class name contains the given name
	 * @param className is a class name, e.g. Picture
	 * @return boolean true if found
	 */
	public boolean containsElementOfClass(String className)
	{
		log.trace(Logging.APP,"Enter containsElementOfClass");
		boolean containsElementOfClass = false;
		Set<String> types = this.getAvailableSymbolTypes();
		for (String type : types)
		{
			List<ITypableElement> elements = this.getElements(type);
			for (ITypableElement element : elements)
			{
				String currentClassName = element.getClass().getName();
				if (currentClassName.contains(className))
				{
					containsElementOfClass = true;
					break;
				}
			}
		}
		log.trace(Logging.APP,"Exit containsElementOfClass with result {}", containsElementOfClass);
		return containsElementOfClass;
	}
	
	/**
	 * Method to check if the selected Relation has a from- and to-type associated and
	 * checks if its link-type is specified.
	 * @param selectedLink
	 * @return boolean Is true iff a relation is defined
	 */
	public boolean isSelectedRelationDefined(Link selectedLink)
	{
		if (selectedLink == null)
			return false;
		
		if (selectedLink.getFrom() == null || selectedLink.getTo() == null)
			return false;
		
		if (selectedLink.getType().equals(""))
			return false;
		
		IElement firstElement = Controller.getElementByServerId(selectedLink.getFrom());
		IElement secondElement = Controller.getElementByServerId(selectedLink.getTo());
		
		if (firstElement instanceof Symbol)
		{
			if (((Symbol)firstElement).getType().equals(""))
				return false;
		}
		else if (firstElement instanceof Picture)
		{
			if (((Picture)firstElement).getType().equals(""))
				return false;
		}
		else
			return false;
		
		if (secondElement instanceof Symbol)
		{
			if (((Symbol)secondElement).getType().equals(""))
				return false;
		}
		else if (secondElement instanceof Picture)
		{
			if (((Picture)secondElement).getType().equals(""))
				return false;
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Any change drops the current proposals, since they were ranked against the previous library.
	 */
	public void addType(String type, ITypableElement element)
	{
		log.trace(Logging.APP,"Enter addType");
		if ((element instanceof Symbol) || (element instanceof Picture))
		{
			if (symbolMap.containsKey(type))
			{
				symbolMap.get(type).add(element);
				log.debug(Logging.APP,"Additional representative symbol/picture added for type {}", type);
			}
			else
			{
				symbolMap.put(type, new LinkedList<ITypableElement>());
				symbolMap.get(type).add(element);
				log.debug(Logging.APP,"New type {} and first representative symbol/picture added", type);
			}
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
		else
		{
			if (linkMap.containsKey(type))
			{
				linkMap.get(type).add(element);
				log.debug(Logging.APP,"Additional representative link added for type {}", type);
			}
			else
			{
				linkMap.put(type, new LinkedList<ITypableElement>());
				linkMap.get(type).add(element);
				log.debug(Logging.APP,"New type {} and first representative link added", type);
			}
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
		log.trace(Logging.APP,"Exit addType");
	}
	
	/**
	 * Merges newMap into oldMap and reports whether anything was left out. A key already in oldMap
	 * is never overwritten. A new link type is also refused when an existing link type's first
	 * representative has the same appearance; the check reads this.linkMap, so types added earlier
	 * in this loop count too. The incoming list instance itself is stored.
	 */
	private boolean addWithoutOverwrite(Map<String, LinkedList<ITypableElement>> newMap, Map<String, LinkedList<ITypableElement>> oldMap, boolean isLink)
	{
		log.trace(Logging.APP,"Enter addWithoutOverwrite");
		boolean addToMap = false;
		boolean duplicate = false;
		
		for (String type : newMap.keySet())
		{
			if (!oldMap.containsKey(type))
			{
				if (isLink)
				{
					Link l = (Link) newMap.get(type).get(0);
					LinkAppearance a = l.getAppearance();
					String result = getLinkTypeWithAppearance(a);
					if (result == null || result.isEmpty())
						addToMap = true;					
				}
				else
				{
					addToMap = true;
				}
				
			}
			if (addToMap)
			{
				oldMap.put(type, newMap.get(type));
				log.debug(Logging.APP,"Adding type to library: {}", type);
			}
			else
			{
				log.debug(Logging.APP,"Duplicate type {}, not adding to library", type);
				duplicate = true;
			}
			// Reset for each key so one accepted type does not carry over to the next.
			addToMap = false;
		}
		log.trace(Logging.APP,"Exit addWithoutOverwrite with duplicates found = {}", duplicate);
		return duplicate;
	}
	
	/**
	 * The element only selects the map; the whole type is removed. Observers are notified only if
	 * the type existed.
	 */
	public void removeType(String type, IElement element)
	{
		log.trace(Logging.APP,"Enter removeType");
		if (element instanceof Link)
		{
			if (linkMap.containsKey(type))
			{
				this.linkMap.remove(type);
				this.symbolTypeProposal = null;
				this.notifyObservers(this);
				log.debug(Logging.APP,"Removing link type from library: {}", type);
			}		
		}
		else
		{
			if (symbolMap.containsKey(type))
			{
				this.symbolMap.remove(type);
				this.symbolTypeProposal = null;
				this.notifyObservers(this);
				log.debug(Logging.APP,"Removing symbol type from library: {}", type);
			}
		}
		log.trace(Logging.APP,"Exit removeType");
	}
	
	public void removeTypeRepresentativeByUUID(UUID elementID, String type)
	{
		log.trace(Logging.APP,"Enter removeTypeRepresentativeByUUID");
		boolean isLinkType = false;
		
		// The link map is checked first, so a name present in both maps only touches the link
		// representatives.
		if (linkMap.containsKey(type))
		{
			isLinkType = true;
			LinkedList<ITypableElement> elements = linkMap.get(type);
			Iterator<ITypableElement> iterator = elements.iterator();
			while (iterator.hasNext())
			{
				ITypableElement element = iterator.next();
				if (element.getServerID().equals(elementID))
				{
					// Iterator removal allows deleting while walking the list; once the list is
					// empty the whole type is dropped through removeType.
					iterator.remove();
					log.debug(Logging.APP,"Removing link type representative with UUID {} from library (was for type {})", elementID.toString(), type);
					
					// if there was only one representative in the library for the given type, 
					// the remaining empty type needs to be deleted:
					if (linkMap.get(type).isEmpty())
						this.removeType(type, element);
				}
			}	
			// Runs even when no representative matched the id; together with removeType this can
			// notify observers twice.
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
		else
			if (!isLinkType)
				if (symbolMap.containsKey(type))
				{
					LinkedList<ITypableElement> elements = symbolMap.get(type);
					Iterator<ITypableElement> iterator = elements.iterator();
					while (iterator.hasNext())
					{
						ITypableElement element = iterator.next();
						if (element.getServerID().equals(elementID))
						{
							iterator.remove();
							log.debug(Logging.APP,"Removing symbol type representative with UUID {} from library (was for type {})", elementID.toString(), type);
							
							// if there was only one representative in the library for the given type, 
							// the remaining empty type needs to be deleted:
							if (symbolMap.get(type).isEmpty())
								this.removeType(type, element);
						}
					}
						
					this.symbolTypeProposal = null;
					this.notifyObservers(this);
				}
		log.trace(Logging.APP,"Exit removeTypeRepresentativeByUUID");
	}
	
	/**
	 * Method will delete the given type from the type library and remove the 
	 * linked relation to all corresponding drawn elements
	 * @param type 
	 * 			The type that shall be deleted
	 * @param representativeElements 
	 * 			All representative elements for the given type
	 * @param sketchedElementsMatch 
	 * 			All drawn elements that correspond to this type
	 */
	public void deleteTypeWithDependencies(String type, List<ITypableElement> representativeElements, List<ITypableElement> sketchedElementsMatch)
	{
		// The first representative decides which map the type is removed from, so the list must
		// not be empty. An empty string marks sketched elements as untyped.
		log.trace(Logging.APP,"Enter deleteTypeWithDependencies");
		log.debug(Logging.APP,"Removing type (including dependencies) from library: {}", type);
		this.removeType(type,representativeElements.get(0));
		for (int i = 0; i < sketchedElementsMatch.size(); i++){
			sketchedElementsMatch.get(i).setType("");
		}
		log.trace(Logging.APP,"Exit deleteTypeWithDependencies");
	}
	
	/**
	 * Reverses deleteTypeWithDependencies; each representative goes through addType, so observers
	 * are notified once per representative.
	 */
	public void insertTypeWithDependencies(String type, List<ITypableElement> representativeElements, List<ITypableElement> sketchedElementsMatch)
	{
		log.trace(Logging.APP,"Enter insertTypeWithDependencies");
		log.debug(Logging.APP,"Re-inserting type (including dependencies) into library: {}", type);
		for (IElement symbol : representativeElements)
		{
			if (symbol instanceof ITypableElement){
				ITypableElement t = (ITypableElement) symbol;
				t.setVisible(true);
				addType(type, t);
			}
		}
		for (int i = 0; i < sketchedElementsMatch.size(); i++){
			sketchedElementsMatch.get(i).setType(type);
		}
		log.trace(Logging.APP,"Exit insertTypeWithDependencies");
	}
	
	/**
	 * Orders proposals by ascending value.
	 */
	private class ProposalComperator implements Comparator<Proposal> 
	{
		@Override
		public int compare(Proposal o1, Proposal o2) {
			if (o1.getValue() > o2.getValue())
				return 1;
			if (o2.getValue() > o1.getValue())
				return -1;
			
			return 0;
		}
	}
	
	public void recognizeSymbol(Symbol symbol)
	{
		log.trace(Logging.APP,"Enter recognizeSymbol");
		log.debug(Logging.APP,"Recognizing Symbol with ID {}",symbol.getServerID());
		List<TracedPath> symbolPath = symbol.getPath();
		ChainCode cc = new ChainCode(symbolPath);
		LinkedList<Proposal> proposals = recognizer.recognizeType(cc.getCode(), this);
		
		// After sorting, the lowest value comes first; Collections.sort is stable, so equal values
		// keep the recognizer's order.
		Collections.sort(proposals,new ProposalComperator());
		this.symbolTypeProposal = new TypeProposals(symbol, proposals);
		this.notifyObservers(this);
		log.trace(Logging.APP,"Exit recognizeSymbol");
	}
	
	/**
	 * Same field as getCurrentProposal; null until a symbol is recognized and again after any
	 * library change.
	 */
	public TypeProposals getProposals()
	{
		return this.symbolTypeProposal;
	}

	public TypeProposals getCurrentProposal() {
		return this.symbolTypeProposal;
	}
}

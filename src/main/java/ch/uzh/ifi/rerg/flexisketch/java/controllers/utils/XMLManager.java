package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchState;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchStateNoTypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterPointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterRectJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterUUID;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.strategy.Strategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides conversion of the current state of the model (elements container) including the undo history and the currently loaded type library into XML format.
 */
public class XMLManager {
	private static final Logger log = LoggerFactory.getLogger(XMLManager.class);
	
	/**
	 * Gets the serializer used by XML Manager in all methods.
	 * @return serializer for de/serialization.
	 */
	private static Serializer getSerializer() {
		// A new Registry and Persister are built on every call, so every public method below pays
		// for converter registration each time.
		Registry registry = new Registry();
		try {
			registry.bind(PointJ.class, new XMLConverterPointJ());
			registry.bind(RectJ.class, new XMLConverterRectJ());
			registry.bind(UUID.class, new XMLConverterUUID());
		} catch (Exception e) {
			// A failed bind is only logged. The serializer is still returned, and the converters
			// bound after the failing one are skipped.
			log.error(Logging.APP, "Registration of XML Converters failed!", e);
		}
		
		//make unique references so that circular references can be properly de/serialized
		Strategy strategy = new RegistryStrategy(registry, new CycleStrategy("id", "ref"));
		
		// The "id"/"ref" attribute names are written into the XML. Anything read back must use
		// this same strategy, or shared and circular references will not resolve.
		return new Persister(strategy);
	}
	
	/**
	 * Converts a stored state XML file to an object.
	 * Catches the Exception in case of failure.
	 * @param state XML containing elements, undo manager and type library.
	 * @return stored state, or null if de-serialization failed.
	 */
	public static StoredSketchState readStateFromXML(String state) {
		log.debug(Logging.APP, "Creating stored state out of XML (whole sketch)");
		log.trace(Logging.APP, "Creating stored state out of XML (whole sketch) with input: {}", state);
		Serializer xmlSaver = getSerializer();
		// Stays null if parsing throws. Callers must null-check the result.
		StoredSketchState stateObject = null;
	    
		try {
			//Initialize object out of XML string
		    stateObject = xmlSaver.read(StoredSketchState.class, state);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!", e);
		}
	    
		return stateObject;
	}
	
	/**
	 * Converts the current state of the editor and the type library to an XML string.
	 * @return XML string.
	 * @throws Exception if the state cannot be written.
	 */
	public static String writeStateToXML(Model model) throws Exception {
		log.debug(Logging.APP, "Creating XML out of stored state (whole sketch)");
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Create state object containing whole model
			StoredSketchState state = new StoredSketchState(model.getElementsContainer(), model.getUndoManager(), model.getTypeLibrary());
			//Serialize object into XML
			xmlSaver.write(state, ba); 	
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
			throw e;
		}
		
		// The serializer writes UTF-8.
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Converts the current state of the editor to an XML string omitting type library.
	 * @return XML string.
	 * @throws Exception if the state cannot be written.
	 */
	public static String writeStateWithoutTypeLibraryToXML(Model model) throws Exception {
		log.debug(Logging.APP, "Creating XML of current sketch (without type library)");
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Create state object containing elements and undo manager only
			StoredSketchStateNoTypeLibrary state = new StoredSketchStateNoTypeLibrary(model.getElementsContainer(), model.getUndoManager());
			//Serialize object into XML
			xmlSaver.write(state, ba); 	
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
			throw e;
		}
		
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Converts a sketch file to an editor state.
	 * @param input XML containing elements and undo manager.
	 * @param model model into which the state is restored.
	 * @throws Exception if the input cannot be read; the model is then left unchanged.
	 */
	public static void readAndRestoreStateWithoutTypeLibraryFromXML(String input, Model model) throws Exception {
		log.debug(Logging.APP, "Reading stored state into editor");
		log.trace(Logging.APP, "State input: {}", input);
		Serializer xmlSaver = getSerializer();
		StoredSketchStateNoTypeLibrary state = null;
		
		try {
			//Initialize object out of XML string
			state = xmlSaver.read(StoredSketchStateNoTypeLibrary.class, input);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!", e);
			throw e;
		}
		
		//Restore loaded state to editor
		if (state != null) {
			ElementsContainer elementsContainer = model.getElementsContainer();
			elementsContainer.setElements(state.model);
			UndoManager undoManager = model.getUndoManager();
			undoManager.setManager(state.undoManager);
		}
	}
	
	/**
	 * Converts the type library to an XML string.
	 * @return XML string.
	 * @throws Exception if the type library cannot be written.
	 */
	public static String writeTypeLibraryToXML(TypeLibrary typeLibrary) throws Exception {
		log.debug(Logging.APP, "Creating XML of current state (type library only)");
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Serialize type library into XML
			xmlSaver.write(typeLibrary, ba); 
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
			throw e;
		}
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Restores type library from XML.
	 * @param input Type library XML string.
	 * @param typeLibrary type library into which the loaded types are set.
	 * @return true if duplicates were found while setting the library.
	 * @throws Exception if the input cannot be read; the library is then left unchanged.
	 */
	public static boolean readAndRestoreTypeLibraryFromXML(String input, TypeLibrary typeLibrary) throws Exception {
		log.debug(Logging.APP, "Reading stored type library state into editor");
		log.trace(Logging.APP, "Type library state input: {}", input);
		Serializer xmlSaver = getSerializer();
		TypeLibrary importTypeLibrary = null;
		
		try {
			//Initialize object out of XML string
			importTypeLibrary = xmlSaver.read(TypeLibrary.class, input);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!", e);
			throw e;
		}
		
		//Set the elements of the type library
		boolean duplicatesFound = false;
		if (importTypeLibrary != null) {
			duplicatesFound = typeLibrary.setLibrary(importTypeLibrary);
		}
		
		return duplicatesFound;
	}
	
	/**
	 * Converts an Action object into an XML string.
	 * @param action Action to serialize.
	 * @return Action as an XML String.
	 */
	public static String actionToXml(IAction action) {
		// action.getID() runs outside the try, so a null action throws here instead of being
		// logged.
		log.debug(Logging.APP, "Creating XML of Action: {}", action.getID());
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Serialize Action into XML
			xmlSaver.write(action, ba); 
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Converts an XML string into Action object.
	 * @param actionString Describing Action (XML string).
	 * @param type Type of Action, passed to method as .class.
	 * @return Action object.
	 */
	public static IAction xmlToAction(String actionString, Class<? extends IAction> type) {
		log.debug(Logging.APP, "Creating Action out of XML");
		log.trace(Logging.APP, "Creating Action out of XML: {}", actionString);
	
		try {
			Serializer xmlSaver = getSerializer();
			
			//Initialize object out of XML string
			if (type ==  ActionAddElement.class) {
				return xmlSaver.read(ActionAddElement.class, actionString);
			} else if (type == ActionAddType.class){
				return xmlSaver.read(ActionAddType.class, actionString);
			} else if (type == ActionCombined.class){
				return xmlSaver.read(ActionCombined.class, actionString);
			} else if (type == ActionDeleteElement.class){
				return xmlSaver.read(ActionDeleteElement.class, actionString);
			} else if (type == ActionDeleteType.class){
				return xmlSaver.read(ActionDeleteType.class, actionString);
			} else if (type == ActionModifyElement.class){
				return xmlSaver.read(ActionModifyElement.class, actionString);
			} else {
				log.warn(Logging.APP, "XML de-serialization to Action failed, unknown action category!");
			}
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!", e);
			// Failures are reported twice, through the logger and on standard error, and the
			// method returns null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Converts an XML string into IElement object.
	 * @param elementString Describing IElement (XML string).
	 * @param type Type of IElement, passed to method as .class.
	 * @return IElement object.
	 */
	public static IElement xmlToIElement(String elementString, Class<?> type) {
		log.debug(Logging.APP, "Creating Element out of XML");
		log.trace(Logging.APP, "Creating Element out of XML: {}", elementString);
	
		try {
			Serializer xmlSaver = getSerializer();
			//Initialize object out of XML string 
			if (type ==  Symbol.class) {
				return xmlSaver.read(Symbol.class, elementString);
			} else if (type == Link.class){
				return xmlSaver.read(Link.class, elementString);
			} else if (type == Picture.class){
				return xmlSaver.read(Picture.class, elementString);
			} else if (type == TextBox.class){
				return xmlSaver.read(TextBox.class, elementString);
			} else if (type == TextField.class){
				return xmlSaver.read(TextField.class, elementString);
			} else {
				log.warn(Logging.APP, "XML de-serialization to Element failed, unknown element category!");
			}
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!", e);
		}
		return null;
	}
	
	/**
	 * Converts an IElement object into an XML string.
	 * @param element IElement (Element) for which we want to create an XML string.
	 * @return IElement as an XML String.
	 */
	public static String iElementToXml(IElement element){
		log.debug(Logging.APP, "Creating XML out of Element");
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Serialize IElement into XML
			xmlSaver.write(element, ba); 
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}
		
		// The result may be empty or partial on failure.
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Converts a List<TracedPath> into an XML string.
	 * @param tracedPath List<TracedPath> for which we want to create an XML string.
	 * @return tracedPath as an XML String.
	 */
	public static String tracedPathToXml(List<TracedPath> tracedPath){
		log.debug(Logging.APP, "Creating XML out of TracedPath");
		Serializer xmlSaver = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			//Serialize tracedPath into XML
			xmlSaver.write(tracedPath, ba); 
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}
		
		// A failure yields an empty or partial string, not null.
		return new String(ba.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Creates a deep copy of an element using serialization to and from an XML string in order to resolve circular references.
	 * @param element element to copy.
	 * @return the copy, or null if the conversion failed.
	 */
	public static IElement createDeepCopy(IElement element) {
		// A null element throws here. The copy is read back as element.getClass(), so only the
		// five classes handled in xmlToIElement can be copied. For any other class, or a failed
		// write or read, the result is null.
		log.debug(Logging.APP, "Creating deep copy of element {} (using XML)", element.getServerID());
		String temp = XMLManager.iElementToXml(element);
		return XMLManager.xmlToIElement(temp, element.getClass());
	}
}

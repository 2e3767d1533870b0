package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * OldFileReader which reads sketches and type libraries stored in the old XML
 * format into the current model classes.
 */
class OldFileReader {
	/**
	 * Reads an old XML type library into the given type library.
	 * 
	 * @param input
	 * @param typeLibrary
	 * @return true if the input was parsed
	 */
	static boolean readXmlIntoTypeLibrary(String input, TypeLibrary typeLibrary) {
		// Both readers return false at once for null input; that covers an empty file, where the
		// caller's readLine() yields null.
		boolean success = false;
		if (input == null)
			return success;
		// init
		typeLibrary.clear();
		// parse document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Must be applied before newDocumentBuilder(), because the builder takes its settings from
		// the factory when it is created.
		disableExternalEntities(factory);
		try {
			// parse
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(input)));

			// get <FlexiSketch> sub-nodes
			NodeList root = dom.getDocumentElement().getChildNodes();
			// iterate <FlexiSketch> sub-nodes
			for (int root_i = 0; root_i < root.getLength(); root_i++) {
				Node flexiSketch = root.item(root_i);
				// get <TypeSet> node
				if (isElementNode(flexiSketch) && isNodeType(flexiSketch, "TypeSet")) {
					// Only direct children of the document element are scanned, so a TypeSet
					// nested any deeper is ignored.
					NodeList typeSets = flexiSketch.getChildNodes();
					// map of element IDs in old XML format to the new
					// element IDs
					Map<String, UUID> elementIDMap = new HashMap<String, UUID>();

					for (int typeSet_i = 0; typeSet_i < typeSets.getLength(); typeSet_i++) {
						Node type = typeSets.item(typeSet_i);
						// get <Type> node
						if (isElementNode(type) && isNodeType(type, "Type")) {
							elementIDMap = fetchType(type, typeLibrary, elementIDMap);
						}

					}
				}
			}
		} catch (Exception e) {
			// Any parse or conversion failure, including a bad Color or Style value inside a
			// Paint, ends up here and returns false with whatever was added so far.
			return success;
		}
		success = true;
		return success;
	}

	/**
	 * Fetch type nodes from XML serialization.
	 * 
	 * @param type
	 * @param typeLibrary
	 * @param elementIDMap
	 * @return
	 */
	private static Map<String, UUID> fetchType(Node type, TypeLibrary typeLibrary, Map<String, UUID> elementIDMap) {

		// The typeName attribute becomes the type of every symbol in this Type; when it is
		// missing, the name is an empty string.
		NamedNodeMap typeAttributes = type.getAttributes();
		String newTypeName = getNodeText(typeAttributes, "typeName");

		return fetchSymbols(elementIDMap, typeLibrary, type, newTypeName);
	}

	/**
	 * Reads an old XML sketch into the given elements container.
	 * 
	 * @param input
	 * @param undoManager
	 * @param model
	 * @return true if the input was parsed
	 */
	static boolean readXmlIntoEditor(String input, UndoManager undoManager, ElementsContainer model) {
		boolean success = false;
		if (input == null)
			return success;
		// element references by name
		Map<String, UUID> elementIDMap = new HashMap<String, UUID>();
		// init
		undoManager.clear();
		// The undo history and the model are both cleared before parsing, so a failed read still
		// leaves an empty editor.
		model.clear();

		// parse document

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			// parse
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(input)));

			// get <FlexiSketch> sub-nodes
			NodeList root = dom.getDocumentElement().getChildNodes();
			// iterate <FlexiSketch> sub-nodes
			for (int root_i = 0; root_i < root.getLength(); root_i++) {
				Node flexiSketch = root.item(root_i);
				// get <Elements> node
				if (isElementNode(flexiSketch) && isNodeType(flexiSketch, "Elements")) {
					elementIDMap = fetchElements(elementIDMap, model, flexiSketch);
				}
				// This is set for every child, element or text, so a document element with no
				// child nodes at all returns false.
				success = true;
			}
		} catch (Exception e) {
			return success;
		}
		return success;
	}

	/**
	 * Keeps the parser from resolving external entities and DTDs.
	 * 
	 * @param factory
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			// The SAX and Xerces feature names stop general entities, parameter entities and
			// external DTDs from being loaded. A parser that rejects a feature throws
			// ParserConfigurationException, which is ignored below, and that feature keeps its
			// default.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
	}

	/**
	 * Fetch elements nodes from XML serialization.
	 * 
	 * @param elementIDMap
	 * @param model
	 * @param elementsNode
	 */
	private static Map<String, UUID> fetchElements(Map<String, UUID> elementIDMap, ElementsContainer model, Node elementsNode) {
		// extract symbols, links and text boxes
		// get <Elements> sub-nodes
		NodeList elements = elementsNode.getChildNodes();
		// iterate <Elements> sub-nodes
		for (int element_i = 0; element_i < elements.getLength(); element_i++) {
			// Children are handled in document order. Links and TextBoxes only resolve symbols
			// that an earlier Symbols node has already put into elementIDMap.
			Node element = elements.item(element_i);
			// fetch symbols
			if (isElementNode(element) && isNodeType(element, "Symbols")) {
				// The empty type name is not used here, because the container is an
				// ElementsContainer.
				elementIDMap = fetchSymbols(elementIDMap, model, element, "");
			}
			// fetch links
			if (isElementNode(element) && isNodeType(element, "Links")) {
				fetchLinks(elementIDMap, model, element);
			}
			// fetch text boxes
			if (isElementNode(element) && isNodeType(element, "TextBoxes")) {
				fetchTextBoxes(elementIDMap, model, element);
			}
			// fetch text fields
			if (isElementNode(element) && isNodeType(element, "TextFields")) {
				// Text fields stand alone: they take no ids from the map and add none to it.
				fetchTextFields(model, element);
			}
		}
		return elementIDMap;
	}

	/**
	 * Fetch text fields from XML serialization.
	 * 
	 * @param model
	 * @param element
	 */
	private static void fetchTextFields(ElementsContainer model, Node element) {
		NodeList textFields = element.getChildNodes();
		// extract data from nodes
		for (int textField_i = 0; textField_i < textFields.getLength(); textField_i++) {
			Node textField = textFields.item(textField_i);
			NamedNodeMap tfAttributes = textField.getAttributes();
			if (isElementNode(textField) && isNodeType(textField, "TextField")) {
				// get text field attribute: text
				String text = getNodeText(tfAttributes, "text");
				// get text field attribute: left
				float left = getNodeFloat(tfAttributes, "left");
				// get text field attribute: top
				float top = getNodeFloat(tfAttributes, "top");
				PointJ origin = new PointJ(left, top);
				// get text field attribute: visible
				boolean visible = Boolean.parseBoolean(getNodeText(tfAttributes, "visible"));
				// create text field
				PaintJ black = new PaintJ();
				// Old text fields store no paint, so every one is given 30-point black text.
				black.setTextSize(30);
				black.setColor((PaintJ.ColorJ.BLACK).getRGB());
				TextField newTextField = new TextField(text, origin.x, origin.y, black);
				newTextField.setVisible(visible);
				model.addElement(newTextField);
			}
		}

	}

	/**
	 * Fetch text boxes from XML serialization.
	 * 
	 * @param elementIDMap
	 * @param model
	 * @param element
	 */
	private static void fetchTextBoxes(Map<String, UUID> elementIDMap, ElementsContainer model, Node element) {
		NodeList textBoxes = element.getChildNodes();
		// extract data from nodes
		for (int textBox_i = 0; textBox_i < textBoxes.getLength(); textBox_i++) {
			Node textBox = textBoxes.item(textBox_i);
			NamedNodeMap tbAttributes = textBox.getAttributes();
			if (isElementNode(textBox) && isNodeType(textBox, "TextBox")) {
				// get text box attribute: parent
				Symbol parent = null;
				String id_parent = getNodeText(tbAttributes, "parent");
				for (Symbol s : model.getSymbols()) {
					// When the parent id is not in the map, the loop only skips, parent stays null
					// and the text box is dropped.
					if (!elementIDMap.containsKey(id_parent))
						continue;
					UUID symbolID = elementIDMap.get(id_parent);
					if ((s.getServerID()).equals(symbolID)) {
						parent = s;
						break;
					}
				}
				if (parent != null) {
					// get text box attribute: text
					String text = getNodeText(tbAttributes, "text");
					// get text box attribute: left
					float left = getNodeFloat(tbAttributes, "left");
					// get text box attribute: top
					float top = getNodeFloat(tbAttributes, "top");
					RectJ parentBoundaries = parent.getVisibleBoundaries();
					float deltaLeft = left - parentBoundaries.left;
					// The offset is taken from the parent's left edge and vertical centre.
					// Example: parent top 100, height 40 and box top 130 give 130 - 100 - 20 = 10.
					float deltaTop = top - parentBoundaries.top - parentBoundaries.height()/2;
					PointJ offset = new PointJ(deltaLeft, deltaTop);
					// get text box attribute: visible
					boolean visible = Boolean.parseBoolean(getNodeText(tbAttributes, "visible"));
					// create text box
					TextBox newTextBox = new TextBox(text, parent.getServerID(), offset);
					newTextBox.setVisible(visible);
					model.addElement(newTextBox);
				}
			}
		}
	}

	/**
	 * Fetch link nodes from XML serialization.
	 * 
	 * @param elementIDMap
	 * @param model
	 * @param element
	 * @return
	 */
	private static Map<String, UUID> fetchLinks(Map<String, UUID> elementIDMap, ElementsContainer model, Node element) {
		NodeList links = element.getChildNodes();
		// extract data from nodes
		for (int link_i = 0; link_i < links.getLength(); link_i++) {
			Node link = links.item(link_i);
			NamedNodeMap linkAttributes = link.getAttributes();
			if (isElementNode(link) && isNodeType(link, "Link")) {
				// get link attribute: firstSymbol
				Symbol first = null;
				String id_first = getNodeText(linkAttributes, "firstSymbol");
				// The same lookup is done for both ends. A link whose first or second symbol
				// cannot be found is skipped without error.
				for (Symbol s : model.getSymbols()) {
					if (!elementIDMap.containsKey(id_first))
						continue;
					UUID symbolID = elementIDMap.get(id_first);
					if ((s.getServerID()).equals(symbolID)) {
						first = s;
						break;
					}
				}
				// get link attribute: secondSymbol
				Symbol second = null;
				String id_second = getNodeText(linkAttributes, "secondSymbol");
				for (Symbol s : model.getSymbols()) {
					if (!elementIDMap.containsKey(id_second))
						continue;
					UUID symbolID = elementIDMap.get(id_second);
					if ((s.getServerID()).equals(symbolID)) {
						second = s;
						break;
					}
				}
				if (first != null && second != null) {
					// get link attribute: id
					String linkId = getNodeText(linkAttributes, "id");
					// get link attribute: visible
					boolean visible = Boolean.parseBoolean(getNodeText(linkAttributes, "visible"));
					// get link appearance: type
					LinkAppearance.LineType lineType = LinkAppearance.LineType.SOLID;
					// get link: direction, start and end
					int intDirection = getNodeInt(linkAttributes, "type");
					Link.Direction direction;
					LinkAppearance.ArrowType startArrowType;
					LinkAppearance.ArrowType endArrowType;
					// 0 means no arrows, 1 an open arrow at the end only, 2 open arrows at both
					// ends; any other value is treated like 0. The line is always solid.
					switch (intDirection) {
					case 0:
						direction = Link.Direction.NONE;
						startArrowType = LinkAppearance.ArrowType.NONE;
						endArrowType = LinkAppearance.ArrowType.NONE;
						break;
					case 1:
						direction = Link.Direction.UNIDIRECTIONAL;
						startArrowType = LinkAppearance.ArrowType.NONE;
						endArrowType = LinkAppearance.ArrowType.OPEN;
						break;
					case 2:
						direction = Link.Direction.BIDIRECTIONAL;
						startArrowType = LinkAppearance.ArrowType.OPEN;
						endArrowType = LinkAppearance.ArrowType.OPEN;
						break;
					default:
						direction = Link.Direction.NONE;
						startArrowType = LinkAppearance.ArrowType.NONE;
						endArrowType = LinkAppearance.ArrowType.NONE;
						break;
					}
					// create link appearance
					LinkAppearance appearance = new LinkAppearance(startArrowType, endArrowType, lineType);
					// create link
					Link newLink = new Link(first.getServerID(), second.getServerID());
					newLink.setAppearance(appearance);
					newLink.setDirection(direction);
					newLink.setVisible(visible);
					// set new link ID
					elementIDMap.put(linkId, newLink.getServerID());
					model.addElement(newLink);
				}
			}
		}
		return elementIDMap;
	}

	/**
	 * Fetch symbol nodes from XML serialization.
	 * 
	 * @param elementIDMap
	 * @param container
	 *            an ElementsContainer or a TypeLibrary
	 * @param element
	 * @param typeName
	 * @return
	 */
	private static Map<String, UUID> fetchSymbols(Map<String, UUID> elementIDMap, Object container, Node element, String typeName) {
		NodeList symbols = element.getChildNodes();
		// extract data from nodes
		for (int symbol_i = 0; symbol_i < symbols.getLength(); symbol_i++) {
			Node symbol = symbols.item(symbol_i);
			NamedNodeMap attributes = symbol.getAttributes();
			// Attributes are read before the element check. Text nodes have no attributes, and
			// getNodeText then returns "".
			String newType = getNodeText(attributes, "type");
			String newId = getNodeText(attributes, "id");
			boolean newVisible = Boolean.parseBoolean(getNodeText(attributes, "visible"));
			if (isElementNode(symbol) && isNodeType(symbol, "Symbol")) {
				NodeList lines = symbol.getChildNodes();
				List<TracedPath> paths = new LinkedList<TracedPath>();
				for (int line_i = 0; line_i < lines.getLength(); line_i++) {
					Node line = lines.item(line_i);
					if (isElementNode(line) && isNodeType(line, "Line")) {
						NodeList pathAndPaints = line.getChildNodes();
						// create new paint
						PaintJ newPaint = new PaintJ();
						// create new path
						TracedPath newTracedPath = new TracedPath(newPaint);
						// modify traced path
						for (int pathOrPaint_i = 0; pathOrPaint_i < pathAndPaints.getLength(); pathOrPaint_i++) {
							Node pathOrPaint = pathAndPaints.item(pathOrPaint_i);
							if (isElementNode(pathOrPaint) && isNodeType(pathOrPaint, "Path")) {
								// get path points
								NodeList points = pathOrPaint.getChildNodes();
								for (int point_i = 0; point_i < points.getLength(); point_i++) {
									Node point = points.item(point_i);
									NamedNodeMap pointAttributes = point.getAttributes();
									if (isElementNode(point) && isNodeType(point, "MoveTo")) {
										newTracedPath.moveTo(getNodeFloat(pointAttributes, "x"), getNodeFloat(pointAttributes, "y"));
									} else if (isElementNode(point) && isNodeType(point, "LineTo")) {
										newTracedPath.lineTo(getNodeFloat(pointAttributes, "x"), getNodeFloat(pointAttributes, "y"));
									} else if (isElementNode(point) && isNodeType(point, "QuadTo")) {
										newTracedPath.quadTo(getNodeFloat(pointAttributes, "x1"), getNodeFloat(pointAttributes, "y1"),
												getNodeFloat(pointAttributes, "x2"), getNodeFloat(pointAttributes, "y2"));
									}
								}
							} else if (isElementNode(pathOrPaint) && isNodeType(pathOrPaint, "Paint")) {
								NodeList settings = pathOrPaint.getChildNodes();
								for (int setting_i = 0; setting_i < settings.getLength(); setting_i++) {
									Node setting = settings.item(setting_i);
									String text = setting.getTextContent();
									if (isElementNode(setting)) {
										if (isNodeType(setting, "Color")) { // getColor
											// Integer.parseInt and valueOf throw on text they
											// cannot parse; the exception ends the whole read.
											newPaint.setColor(Integer.parseInt(text));
										} else if (isNodeType(setting, "StrokeWidth")) { // getStrokeWidth
											newPaint.setStrokeWidth(Float.parseFloat(text));
										} else if (isNodeType(setting, "AntiAlias")) { // isAntiAlias
											newPaint.setAntiAlias(Boolean.parseBoolean(text));
										} else if (isNodeType(setting, "Dither")) { // getDither
											newPaint.setDither(Boolean.parseBoolean(text));
										} else if (isNodeType(setting, "Style")) { // getStyle
											newPaint.setStyle(PaintJ.Style.valueOf(text));
										} else if (isNodeType(setting, "StrokeJoin")) { // getStrokeJoin
											newPaint.setStrokeJoin(PaintJ.Join.valueOf(text));
										} else if (isNodeType(setting, "StrokeCap")) { // getStrokeCap
											newPaint.setStrokeCap(PaintJ.Cap.valueOf(text));
										}
									}
								}
							}
						}
						newTracedPath.setPaint(newPaint);
						// add this path to the symbol's paths
						paths.add(newTracedPath);
					}
				}
				// create new symbol
				Symbol newSymbol = new Symbol(paths);
				newSymbol.setType(newType);
				newSymbol.setVisible(newVisible);
				// add symbol to model / typeLibrary
				if (container instanceof ElementsContainer) {
					ElementsContainer newModel = (ElementsContainer) container;
					newModel.addElement(newSymbol);
				} else if (container instanceof TypeLibrary) {
					TypeLibrary typeLibrary = (TypeLibrary) container;
					// In a type library, the enclosing Type's name replaces the symbol's own
					// "type" attribute.
					typeLibrary.addType(typeName, newSymbol);
					newSymbol.setType(typeName);
				}
				// A duplicate old id overwrites the earlier entry, so later references resolve to
				// the last symbol read with that id.
				elementIDMap.put(newId, newSymbol.getServerID());

			}
		}
		return elementIDMap;

	}

	/**
	 * Get text of node specified by nodeName of specified attributes.
	 * 
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static String getNodeText(NamedNodeMap attributes, String nodeName) {
		String text = "";
		if ((attributes == null) || (nodeName == null))
			return text;
		try {
			// A missing attribute makes getNamedItem return null; the resulting
			// NullPointerException is caught and "" is returned.
			text = attributes.getNamedItem(nodeName).getTextContent();
		} catch (NullPointerException e) {
		} catch (DOMException e1) {
		}
		return text;
	}

	/**
	 * Get text of node specified by nodeName of specified attributes parsed as
	 * float.
	 * 
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static float getNodeFloat(NamedNodeMap attributes, String nodeName) {
		String text = getNodeText(attributes, nodeName);
		float returnValue = 0;
		try {
			// Missing or non-numeric text yields 0.
			returnValue = Float.parseFloat(text);
		} catch (NumberFormatException e2) {
		}
		return returnValue;
	}

	/**
	 * Get text of node specified by nodeName of specified attributes parsed as
	 * int.
	 * 
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static int getNodeInt(NamedNodeMap attributes, String nodeName) {
		String text = getNodeText(attributes, nodeName);
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(text);
		} catch (NumberFormatException e2) {
		}
		return returnValue;
	}

	/**
	 * Check if node name matches.
	 * 
	 * @param node
	 * @param nodeName
	 * @return
	 */
	private static boolean isNodeType(Node node, String nodeName) {
		// The match is exact and case-sensitive against the full node name.
		return node.getNodeName().equals(nodeName);
	}

	/**
	 * Check if node is XML tag.
	 * 
	 * @param node
	 * @return
	 */
	private static boolean isElementNode(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// A <Tag>
			return true;
		} else {
			// a text element
			return false;
		}
	}
}

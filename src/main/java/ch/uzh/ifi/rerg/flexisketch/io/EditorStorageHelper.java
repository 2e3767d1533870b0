/*
 * Converts a sketch model to and from files. save walks the model's symbols, with each line's path
 * and paint, then its links, text boxes and text fields, and writes them as nested XML under a
 * FlexiSketch root, together with the zoom, the scroll and an empty undo log. load clears the
 * model and then takes one of two routes. It either parses that XML back through DOM, with
 * readSymbol rebuilding each symbol, or unzips a mobile archive and hands its parsed state to a
 * converter. Links and text boxes find their symbols by ID among those already added, so Symbols
 * must come before them in the file, as save writes it. After either route, load fits zoom and
 * scroll to the bounds of everything loaded.
 */
package ch.uzh.ifi.rerg.flexisketch.io;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.network.models.tools.MobileActionHandler;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.management.modelmbean.XMLParseException;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public final class EditorStorageHelper {

	/**
	 * PathIterator.currentSegment(double[]) fills up to three coordinate pairs, so the buffer
	 * needs six slots even though only QuadTo uses more than two.
	 */
	private static final int POINTS_NUMBER = 6;
	
	private EditorStorageHelper() {

	}
	
	/**
	 * Writes the model to the file as a desktop XML sketch; a failure is shown in a dialog.
	 *
	 * @return true if the sketch was written, false if writing failed
	 */
	public static boolean save( final File output,  final Model model) {

		// These asserts run only when the JVM is started with assertions enabled; otherwise a null
		// argument fails later inside the body.
		assert(output != null);
		assert(model != null);

		// Only the zoom and scroll are taken from the global data for the file header.
		final GlobalData globalData = model.getGlobalData();

		XmlSerializer serializer = null;
		try {
			// A new serializer is created on each call, so no state is shared between saves.
			serializer = XmlPullParserFactory.newInstance().newSerializer();
		} catch (final XmlPullParserException e1) {
			JOptionPane.showMessageDialog(null, "Could not create an XML conform serialization", "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Opening the stream truncates an existing file. Try-with-resources closes it after the
		// flush on success, or when any exception leaves the block.
		try (final FileOutputStream stream = new FileOutputStream(output)) {

			// The output encoding given here matches the one declared in the XML prolog on the
			// next line.
			serializer.setOutput(stream, "utf-8");
			serializer.startDocument("UTF-8", true);

			//document start
			serializer.startTag("", "FlexiSketch");


			////write global data
			serializer.startTag("", "GlobalData");
			
			serializer.startTag("", "Zoom");
                        // load reads scaleFactor, x and y back with Float.parseFloat, so they are
                        // written as plain decimal strings.
                        serializer.attribute("", "scaleFactor", String
                                .valueOf(globalData.getScaleFactor()));
                        serializer.endTag("", "Zoom");
                        serializer.startTag("", "Scroll");
                        serializer.attribute("", "x", String.valueOf(globalData
                                .getScrollX()));
                        serializer.attribute("", "y", String.valueOf(globalData
                                .getScrollY()));
                        serializer.endTag("", "Scroll");
                        serializer.endTag("", "GlobalData");


			////write elements
			serializer.startTag("", "Elements");


			////write symbols
			serializer.startTag("", "Symbols");
			// The id is written with String.valueOf and read back with UUID.fromString, so getID
			// must print in UUID form for the round trip to work.
			for( final Symbol symbol : model.getSymbols() ) {
				serializer.startTag("", "Symbol");
				serializer.attribute("", "type", symbol.getType());
				serializer.attribute("", "id", String.valueOf(symbol.getID()));
				serializer.attribute("", "visible", String.valueOf(symbol.isVisible()));


				////write lines
				
				for (final Line line : symbol.getLines()){
				    // A null transform makes the iterator return the path's own coordinates, the
				    // same ones load feeds back into a GeneralPath.
				    final PathIterator pi = line.getPath().getPathIterator(null);
					final double[] points = new double[POINTS_NUMBER];
					
					serializer.startTag("", "Line");
                                        
                                        serializer.startTag("", "Path");
					

					////path
					while(!pi.isDone()) {
					       // currentSegment only reports the current segment without advancing, so
					       // calling it again in each branch yields the same type. Segment kinds
					       // other than move, line and quad match no branch and are not written.
					       if(pi.currentSegment(points) == PathIterator.SEG_MOVETO) {
						     serializer.startTag("", "MoveTo");
						     serializer.attribute("", "x", Double.toString(points[0]));
						     serializer.attribute("", "y", Double.toString(points[1]));
						     serializer.endTag("", "MoveTo");
					       } else if(pi.currentSegment(points) == PathIterator.SEG_LINETO) {
						     serializer.startTag("", "LineTo");
						     serializer.attribute("", "x", Double.toString(points[0]));
						     serializer.attribute("", "y", Double.toString(points[1]));
						     serializer.endTag("", "LineTo");
					       } else if(pi.currentSegment(points) == PathIterator.SEG_QUADTO) {
						     // points[0..1] hold the control point and points[2..3] the end point;
						     // readSymbol passes x1, y1, x2, y2 to quadTo in the same order.
						     serializer.startTag("", "QuadTo");
						     serializer.attribute("", "x1", Double.toString(points[0]));
						     serializer.attribute("", "y1", Double.toString(points[1]));
						     serializer.attribute("", "x2", Double.toString(points[2]));
						     serializer.attribute("", "y2", Double.toString(points[3]));
						     serializer.endTag("", "QuadTo");
					       }
				               pi.next();
				        }
					
					serializer.endTag("", "Path");


					////paint
					serializer.startTag("", "Paint");

					serializer.startTag("", "Color");
					// The color goes out as a decimal int, and readSymbol reads it back with
					// Integer.parseInt, so negative ARGB values survive the round trip.
					serializer.text(String.valueOf(line.getPaint().getColor()));
					serializer.endTag("", "Color");

					serializer.startTag("", "StrokeWidth");
					serializer.text(String.valueOf(line.getPaint().getStrokeWidth()));
				        serializer.endTag("", "StrokeWidth");

				        serializer.startTag("", "AntiAlias");
					serializer.text(String.valueOf(line.getPaint().isAntiAlias()));
					serializer.endTag("", "AntiAlias");

					serializer.startTag("", "Dither");
					serializer.text(String.valueOf(line.getPaint().isDither()));
					serializer.endTag("", "Dither");

					serializer.startTag("", "Style");
					// String.valueOf on the enum gives its name, which readSymbol turns back into
					// the constant with PaintStyle.valueOf.
					serializer.text(String.valueOf(line.getPaint().getPaintStyle()));
					serializer.endTag("", "Style");

					serializer.startTag("", "StrokeJoin");
					// readSymbol recognises only ROUND, BEVEL and MITER here, and ROUND, BUTT and
					// SQUARE for the cap; any other string leaves the Paint default.
					serializer.text(String.valueOf(line.getPaint().getStrokeJoinString()));
					serializer.endTag("", "StrokeJoin");

					serializer.startTag("", "StrokeCap");
					serializer.text(String.valueOf(line.getPaint().getStrokeCapString()));
					serializer.endTag("", "StrokeCap");

					serializer.endTag("", "Paint");

					serializer.endTag("", "Line");
				}

				serializer.endTag("", "Symbol");
			}
			serializer.endTag("", "Symbols");


			////write links
			serializer.startTag("", "Links");
			for( final Link link : model.getLinks() ) {
				Symbol symbol1 = link.getFirstSymbol();
				Symbol symbol2 = link.getSecondSymbol();
				int type = link.getType();
				// Links are normalised so the file never holds ARROW_TO_FIRST. Example: first A,
				// second B, arrow at A is written as firstSymbol B, secondSymbol A, type
				// ARROW_TO_SECOND, which still points at A.
				if(type == Link.ARROW_TO_FIRST) {
					type = Link.ARROW_TO_SECOND;
					final Symbol swap = symbol1;
					symbol1 = symbol2;
					symbol2 = swap;
				}

				serializer.startTag("", "Link");
				
				// The IDs written here are the ones after the swap; load rebuilds the link with
				// these ends in this order.
				serializer.attribute("", "firstSymbol", String.valueOf(symbol1.getID()));
				serializer.attribute("", "secondSymbol", String.valueOf(symbol2.getID()));				
				serializer.attribute("", "visible", String.valueOf(link.isVisible()));
				serializer.attribute("", "id", String.valueOf(link.getID()));				
				serializer.attribute("", "centerX", String.valueOf(link.getCenterX()));
				serializer.attribute("", "centerY", String.valueOf(link.getCenterY()));
				// The possibly rewritten local type is written, not the link's own value.
				serializer.attribute("", "type", String.valueOf(type));
				
				serializer.endTag("", "Link");
			}
			serializer.endTag("", "Links");


			////write text boxes
			serializer.startTag("", "TextBoxes");
			for( final TextBox textBox : model.getTextBoxes() ) {
				serializer.startTag("", "TextBox");

				// A text box stores only its parent's ID; on load it is matched against the
				// symbols already read, and the box is dropped if no symbol matches.
				serializer.attribute("", "parent", String.valueOf(textBox.getParent().getID()));
				serializer.attribute("", "left", String.valueOf(textBox.getLeft()));
				serializer.attribute("", "top", String.valueOf(textBox.getTop()));
				serializer.attribute("", "id", String.valueOf(textBox.getID()));
				// The text is stored as an attribute, so the serializer escapes markup characters
				// in it.
				serializer.attribute("", "text", String.valueOf(textBox.getText()));
				serializer.attribute("", "visible", String.valueOf(textBox.isVisible()));
				serializer.endTag("", "TextBox");
			}
			serializer.endTag("", "TextBoxes");


			//write text fields
			serializer.startTag("", "TextFields");
			// Text fields are written like text boxes but without a parent, since they stand alone
			// on the canvas.
			for( final TextField textField : model.getTextFields() ) {
				serializer.startTag("", "TextField");

				serializer.attribute("", "left", String.valueOf(textField.getLeft()));
				serializer.attribute("", "top", String.valueOf(textField.getTop()));
				serializer.attribute("", "id", String.valueOf(textField.getID()));
				serializer.attribute("", "text", String.valueOf(textField.getText()));
				serializer.attribute("", "visible", String.valueOf(textField.isVisible()));

				serializer.endTag("", "TextField");
			}
			serializer.endTag("", "TextFields");

			//end elements
			serializer.endTag("", "Elements");


			////write undo log (undos and redos are written empty)
			serializer.startTag("", "UndoLog");
			
			// Undos and Redos are always emitted as empty elements, so no undo history is kept in
			// the file.
			serializer.startTag("", "Undos");
			
			serializer.endTag("", "Undos");
			
			serializer.startTag("", "Redos");
			
			serializer.endTag("", "Redos");
			
			serializer.endTag("", "UndoLog");


			//document end
			serializer.endTag("", "FlexiSketch");

			serializer.endDocument();
			serializer.flush();
			// True is returned only after the document is ended and flushed; the stream is closed
			// as the try block exits.
			return true;

		} catch (final Exception ex) {
			// Any failure, including a serializer that could not be created above, ends here with
			// a dialog, and the caller is told that nothing was saved.
			JOptionPane.showMessageDialog(null, "Could not write the XML to the disk", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}

	/**
	 * Replaces the model's content with the sketch in the file, then fits zoom and scroll to it
	 * and marks the model unchanged.
	 */
	public static void load( final File input, final Model model, final View view) {

		assert(input != null);
		assert(model != null);

		final GlobalData globalData = model.getGlobalData();

		// Clearing first keeps elements of the previous sketch from mixing with the loaded ones; a
		// read that fails part way leaves whatever was added until then.
		model.clear();
		boolean loaded = false;

		// The file name is tested, not just the extension, and not its folders: any name
		// containing "xml" in any case takes the desktop route, everything else is treated as a
		// zipped mobile sketch.
		if(input.getName().toLowerCase().contains("xml")) { //load desktop sketch
			// The zoom and scroll that this restores from GlobalData are replaced by the fit
			// computed further below.
			loaded = loadDesktopXML(input, model, globalData);
		} else { //load mobile sketch
			loaded = loadMobile(input, model, view);
			// loadDesktopXML shows its own errors; a mobile sketch that could not be read is
			// reported here.
			if(!loaded) {
				XMLError("Could not read the mobile sketch " + input.getName());
			}
			// These defaults are also replaced by the fit below.
			globalData.setScaleFactor(1.0);
			globalData.setScrollX(0.0);
			globalData.setScrollY(0.0);
		}

		//set scroll, zoom
		Rectangle2D.Double bounds = null;

		for( final Symbol tmp : model.getSymbols() ) {
			if(bounds == null) {
				// The first symbol's bounds are cloned because Rectangle2D.add grows the rectangle
				// in place, and the symbol's own bounds must not change.
				bounds = (Rectangle2D.Double) tmp.getBounds().clone();
				continue;
			}
			bounds.add(tmp.getBounds());
		}

		// Links and text boxes only widen the box that the symbols started.
		for( final Link tmp : model.getLinks() ) {
			bounds.add(tmp.getBounds());
		}

		for( final TextBox tmp : model.getTextBoxes() ) {
			bounds.add(tmp.getBounds());
		}

		for( final TextField tmp : model.getTextFields() ) {
			// text fields may exist without any symbol
			if(bounds == null) {
				// setRect copies the field's bounds into a new rectangle, so later add calls grow
				// the copy and not the field.
				bounds = new Rectangle2D.Double();
				bounds.setRect(tmp.getBounds());
				continue;
			}
			bounds.add(tmp.getBounds());
		}

		// With no content, a display-sized box centred on the origin is used: both ratios are 1,
		// the height branch gives scale 1, times 0.9 is 0.9, and the origin lands at the display
		// centre.
		if(bounds == null) {
			bounds = new Rectangle2D.Double(
					-model.getGlobalData().getDisplayWidth()/2,
					-model.getGlobalData().getDisplayHeight()/2,
					model.getGlobalData().getDisplayWidth(),
					model.getGlobalData().getDisplayHeight()
			);
		}

		// The axis with the larger content-to-display ratio decides the scale, for content larger
		// or smaller than the display. Example: display 1000x800, content 2000x1000 gives ratios
		// 2 and 1.25, so scale is 1000/2000 = 0.5, then 0.45 after the margin below.
		if(bounds.width/model.getGlobalData().getDisplayWidth() > bounds.height/model.getGlobalData().getDisplayHeight()) {
			model.getGlobalData().setScaleFactor(model.getGlobalData().getDisplayWidth()/bounds.width);
		} else {
			model.getGlobalData().setScaleFactor(model.getGlobalData().getDisplayHeight()/bounds.height);
		}
		// The factor 0.9 makes the limiting axis fill 90% of the display, leaving 5% at each end.
		model.getGlobalData().setScaleFactor(model.getGlobalData().getScaleFactor()*0.9);
		// The view scales about the display centre after scrolling, so the scroll moves the
		// content's centre to the display centre.
		model.getGlobalData().setScrollX(model.getGlobalData().getDisplayWidth()/2 - bounds.getCenterX());
		// Example: a 1000x800 display with content centred at (300, 100) gives a scroll of (200,
		// 300).
		model.getGlobalData().setScrollY(model.getGlobalData().getDisplayHeight()/2 - bounds.getCenterY());

		// The load itself is not counted as an edit, so a freshly opened sketch is not reported as
		// unsaved.
		model.setChanged(false);

	}

	/**
	 * Unzips the archive into one fixed folder under the system temp directory and reads its two
	 * XML files into a mobile model and type library. A converter then fills the desktop model and
	 * view. Returns false if extraction, reading or parsing fails; exceptions from the conversion
	 * are not caught here.
	 */
	private static boolean loadMobile(final File input, final Model model, final View view) {

		boolean result = true;

		//decompress file
		final File outputDir = new File(System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "flexisketch_temp");
		// A mobile archive must contain typeSet.xml and editor.xml at its top level. Those left
		// by an earlier open are deleted first, so they never stand in for files this one lacks.
		final File typeLibFile = new File(outputDir, "typeSet.xml");
		final File sketchFile = new File(outputDir, "editor.xml");
		// File.delete returns false when the file is absent; that result is ignored because only
		// absence matters.
		typeLibFile.delete();
		sketchFile.delete();
		try {
			// Any IOException during extraction ends the load with false before anything is read.
			FileManager.extractZip(input, outputDir);
		} catch (final IOException e1) {
			e1.printStackTrace();
			result = false;
			return false;
		}

		String libraryXML, sketchXML;

		try {
			// Both files are read fully into strings before parsing; an IOException from either
			// returns false.
			libraryXML = FileManager.toString(typeLibFile);
			sketchXML = FileManager.toString(sketchFile);
		} catch (final IOException e) {
			e.printStackTrace();
			result = false;
			return false;
		}

		final ch.uzh.ifi.rerg.flexisketch.java.models.Model mobileModel = new ch.uzh.ifi.rerg.flexisketch.java.models.Model();
		final TypeLibrary typeLibrary = new TypeLibrary();

		//read XMLs
		try {
			// The sketch is restored without its types, the library is read separately, and the
			// two are joined on the next line so the converter receives both.
			XMLManager.readAndRestoreStateWithoutTypeLibraryFromXML(sketchXML, mobileModel);
			XMLManager.readAndRestoreTypeLibraryFromXML(libraryXML, typeLibrary);
		} catch(final Exception e) {
			e.printStackTrace();
			result = false;
			return false;
		}
		mobileModel.setTypeLibrary(typeLibrary);

		//rebuild data and convert it
		final MobileActionHandler converter = new MobileActionHandler(model, view);
		// The converter writes into the model and view given to its constructor, which are the
		// caller's desktop objects.
		converter.convertMobileSketchStateToDesktop(mobileModel.getElementsContainer(), mobileModel.getUndoManager(), mobileModel.getTypeLibrary());

		return result;

	}

	/**
	 * Parses the whole file into a DOM and walks the root's GlobalData and Elements children,
	 * restoring zoom, scroll and every element into the model. IO, configuration and SAX errors
	 * show a dialog and return false before the model is touched.
	 */
	private static boolean loadDesktopXML(final File input, final Model model, final GlobalData globalData) {

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document dom = null;
		try {
			// no DTDs, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
			dom = builder.parse(input);
		} catch (final IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error while reading the file", "Import Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (final ParserConfigurationException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error while parsing the file", "Import Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (final SAXException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error while parsing the file", "Import Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {

			// The child lists include whitespace text nodes, which is why every branch below
			// checks for ELEMENT_NODE before it compares names.
			final NodeList root = dom.getDocumentElement().getChildNodes();

			// The root name is checked before any child is read, so a document with another root
			// adds nothing to the model.
			if(!dom.getDocumentElement().getNodeName().equals("FlexiSketch")) throw new XMLParseException("Invalid document: " + dom.getDocumentElement().getNodeName());

			for(int rootI = 0; rootI < root.getLength(); rootI++) {
			    final Node flexiSketch = root.item(rootI);

				if(flexiSketch.getNodeType() == Node.ELEMENT_NODE && flexiSketch.getNodeName().equals("GlobalData")) {

					final NodeList datas = flexiSketch.getChildNodes();

					for(int dataI = 0; dataI < datas.getLength(); dataI++) {
					        final Node data = datas.item(dataI);

						if(data.getNodeType() == Node.ELEMENT_NODE && data.getNodeName().equals("Zoom")) {

						        // The float read here is widened to the setter's type; the file
						        // holds the value as written by save.
						        globalData.setScaleFactor(Float.parseFloat(data.getAttributes().getNamedItem("scaleFactor").getTextContent()));

						} else if(data.getNodeType() == Node.ELEMENT_NODE && data.getNodeName().equals("Scroll")) {

						        globalData.setScrollX(Float.parseFloat(data.getAttributes().getNamedItem("x").getTextContent()));
						        globalData.setScrollY(Float.parseFloat(data.getAttributes().getNamedItem("y").getTextContent()));

						}
					}

				} else if(flexiSketch.getNodeType() == Node.ELEMENT_NODE && flexiSketch.getNodeName().equals("Elements")) {

					final NodeList elements = flexiSketch.getChildNodes();

					for(int elementI = 0; elementI < elements.getLength(); elementI++) {
					        final Node element = elements.item(elementI);

						// Sections are handled in document order, with one independent if per
						// name, so an unknown section is simply ignored.
						if(element.getNodeType() == Node.ELEMENT_NODE && element.getNodeName().equals("Symbols")) {

						        final NodeList symbols = element.getChildNodes();

							for(int symbolI = 0; symbolI < symbols.getLength(); symbolI++) {
							        final Node symbol = symbols.item(symbolI);

								if(symbol.getNodeType() == Node.ELEMENT_NODE && symbol.getNodeName().equals("Symbol")) {
									model.addSymbol(readSymbol(symbol, model));
								}
							}

						}

						if(element.getNodeType() == Node.ELEMENT_NODE && element.getNodeName().equals("Links")) {

						       final NodeList links = element.getChildNodes();

							for(int linkI = 0; linkI < links.getLength(); linkI++) {
							        final Node link = links.item(linkI);

								if(link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("Link")) {

									Symbol first = null;
									// Each end is found by a linear search over the symbols
									// already added, so every link costs a pass over the symbol
									// list.
									final UUID idFirst = UUID.fromString(link.getAttributes().getNamedItem("firstSymbol").getTextContent());
									for(final Symbol s : model.getSymbols()) {
										if(s.getID().equals(idFirst)) {
											first = s;
											break;
										}
									}

									Symbol second = null;
									final UUID idB = UUID.fromString(link.getAttributes().getNamedItem("secondSymbol").getTextContent());
									for(final Symbol s : model.getSymbols()) {
										if(s.getID().equals(idB)) {
											second = s;
											break;
										}
									}

									// A link whose ends are not both found is skipped without any
									// message.
									if(first != null && second != null) {

										// The stored ID is reused, so saving again keeps the same
										// IDs for the same links.
										final Link newLink = new Link(first, second, model, UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent()));
										newLink.setVisibility(Boolean.parseBoolean(link.getAttributes().getNamedItem("visible").getTextContent()));
										newLink.setCenterX(Float.parseFloat(link.getAttributes().getNamedItem("centerX").getTextContent()));
										newLink.setCenterY(Float.parseFloat(link.getAttributes().getNamedItem("centerY").getTextContent()));
										newLink.setType(Integer.parseInt(link.getAttributes().getNamedItem("type").getTextContent()));
										model.addLink(newLink);
									}

								}
							}
						}

						//text boxes
						if(element.getNodeType() == Node.ELEMENT_NODE && element.getNodeName().equals("TextBoxes")) {

							final NodeList textBoxes = element.getChildNodes();

							for(int textBoxI = 0; textBoxI < textBoxes.getLength(); textBoxI++) {
							        final Node textBox = textBoxes.item(textBoxI);

								if(textBox.getNodeType() == Node.ELEMENT_NODE && textBox.getNodeName().equals("TextBox")) {

									Symbol parent = null;
									final UUID idParent = UUID.fromString(textBox.getAttributes().getNamedItem("parent").getTextContent());
									for(final Symbol s : model.getSymbols()) {
										if(s.getID().equals(idParent)) {
											parent = s;
											break;
										}
									}

									// A text box whose parent symbol is not found is skipped, like
									// an unresolved link.
									if(parent == null) continue;

									final String text = textBox.getAttributes().getNamedItem("text").getTextContent();
									final TextBox newTextBox = new TextBox(text, parent, model, UUID.fromString(textBox.getAttributes().getNamedItem("id").getTextContent()));
									newTextBox.setLeft(Float.parseFloat(textBox.getAttributes().getNamedItem("left").getTextContent()));
									newTextBox.setTop(Float.parseFloat(textBox.getAttributes().getNamedItem("top").getTextContent()));
									newTextBox.setVisibility(Boolean.parseBoolean(textBox.getAttributes().getNamedItem("visible").getTextContent()));

									model.addTextBox(newTextBox);
								}
							}
						}

						//text fields
						if(element.getNodeType() == Node.ELEMENT_NODE && element.getNodeName().equals("TextFields")) {

							final NodeList textFields = element.getChildNodes();

							for(int tFieldI = 0; tFieldI < textFields.getLength(); tFieldI++) {
							        final Node textField = textFields.item(tFieldI);

								if(textField.getNodeType() == Node.ELEMENT_NODE && textField.getNodeName().equals("TextField")) {

									final String text = textField.getAttributes().getNamedItem("text").getTextContent();
									// The field is built at the origin and then moved to the
									// stored left and top.
									final TextField newTextField = new TextField(text, 0.0, 0.0, model, UUID.fromString(textField.getAttributes().getNamedItem("id").getTextContent()));
									newTextField.setLeft(Float.parseFloat(textField.getAttributes().getNamedItem("left").getTextContent()));
									newTextField.setTop(Float.parseFloat(textField.getAttributes().getNamedItem("top").getTextContent()));
									newTextField.setVisibility(Boolean.parseBoolean(textField.getAttributes().getNamedItem("visible").getTextContent()));
									model.addTextField(newTextField);
								}
							}
						}
					}
				}
			}

		} catch (final XMLParseException e) {
			XMLError(new StringBuilder("An error happend while parsing the file:\n").append(e.getMessage()).toString());
		}


		return true;

	}

	/**
	 * Reads one Symbol element with its lines; the type library import reads the same encoding.
	 */
	static Symbol readSymbol(final Node symbol, final Model model) {
		        final String newType = symbol.getAttributes().getNamedItem("type").getTextContent();
		        final String newId = symbol.getAttributes().getNamedItem("id").getTextContent();
		        final String newVisible = symbol.getAttributes().getNamedItem("visible").getTextContent();

		final NodeList lines = symbol.getChildNodes();
		final List<Line> newLines = new ArrayList<Line>();

		// A Line object is created for every child node, but only children that are Line elements
		// are filled and added.
		for(int lineI = 0; lineI < lines.getLength(); lineI++) {

		        final Line newLine = new Line();
		        final Node line = lines.item(lineI);

			if(line.getNodeType() == Node.ELEMENT_NODE && line.getNodeName().equals("Line")) {

				final NodeList pathAndPaints = line.getChildNodes();

				final GeneralPath newTracedPath = new GeneralPath();
				final Paint newPaint = new Paint();

				// Path and Paint may appear in either order within a Line; the path's segments are
				// replayed in document order.
				for(int pathOrPaintI = 0; pathOrPaintI < pathAndPaints.getLength(); pathOrPaintI++) {
				        final Node pathOrPaint = pathAndPaints.item(pathOrPaintI);

					if(pathOrPaint.getNodeType() == Node.ELEMENT_NODE && pathOrPaint.getNodeName().equals("Path")) {

					        final NodeList points = pathOrPaint.getChildNodes();

						for(int pointI = 0; pointI < points.getLength(); pointI++) {
						        final Node point = points.item(pointI);

							if(point.getNodeType() == Node.ELEMENT_NODE && point.getNodeName().equals("MoveTo")) {
							        // Coordinates are narrowed to float when parsed, whatever
							        // precision save wrote them with.
							        newTracedPath.moveTo(Float.parseFloat(point.getAttributes().getNamedItem("x").getTextContent()), Float.parseFloat(point.getAttributes().getNamedItem("y").getTextContent()));
						        } else if(point.getNodeType() == Node.ELEMENT_NODE && point.getNodeName().equals("LineTo")) {
							        newTracedPath.lineTo(Float.parseFloat(point.getAttributes().getNamedItem("x").getTextContent()), Float.parseFloat(point.getAttributes().getNamedItem("y").getTextContent()));
							} else if(point.getNodeType() == Node.ELEMENT_NODE && point.getNodeName().equals("QuadTo")) {
							        newTracedPath.quadTo(Float.parseFloat(point.getAttributes().getNamedItem("x1").getTextContent()), Float.parseFloat(point.getAttributes().getNamedItem("y1").getTextContent()), Float.parseFloat(point.getAttributes().getNamedItem("x2").getTextContent()), Float.parseFloat(point.getAttributes().getNamedItem("y2").getTextContent()));
							}
						}

					} else if(pathOrPaint.getNodeType() == Node.ELEMENT_NODE && pathOrPaint.getNodeName().equals("Paint")) {

						final NodeList settings = pathOrPaint.getChildNodes();

						for(int settingI = 0; settingI < settings.getLength(); settingI++) {
						        final Node setting = settings.item(settingI);

							if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("Color")) {
							        // Integer.parseInt accepts the signed decimal that save
							        // writes, so colors with a high alpha come back unchanged.
							        newPaint.setColor(Integer.parseInt(setting.getTextContent()));
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("StrokeWidth")) {
							        newPaint.setStrokeWidth(Float.parseFloat(setting.getTextContent()));
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("AntiAlias")) {
							        newPaint.setAntiAlias(Boolean.parseBoolean(setting.getTextContent()));
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("Dither")) {
							        newPaint.setDither(Boolean.parseBoolean(setting.getTextContent()));
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("Style")) {
							        // PaintStyle.valueOf needs the exact constant name and throws
							        // IllegalArgumentException for any other text.
							        newPaint.setPaintStyle(Paint.PaintStyle.valueOf(setting.getTextContent()));
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("StrokeJoin")) {
							        // Exactly one of these comparisons can match; any other text
							        // leaves the join the Paint started with.
							        if(setting.getTextContent().equals("ROUND")) newPaint.setStrokeJoin(java.awt.BasicStroke.JOIN_ROUND);
							        if(setting.getTextContent().equals("BEVEL")) newPaint.setStrokeJoin(java.awt.BasicStroke.JOIN_BEVEL);
							        if(setting.getTextContent().equals("MITER")) newPaint.setStrokeJoin(java.awt.BasicStroke.JOIN_MITER);
							} else if(setting.getNodeType() == Node.ELEMENT_NODE && setting.getNodeName().equals("StrokeCap")) {
							        if(setting.getTextContent().equals("ROUND")) newPaint.setStrokeCap(java.awt.BasicStroke.CAP_ROUND);
							        if(setting.getTextContent().equals("BUTT")) newPaint.setStrokeCap(java.awt.BasicStroke.CAP_BUTT);
							        if(setting.getTextContent().equals("SQUARE")) newPaint.setStrokeCap(java.awt.BasicStroke.CAP_SQUARE);
							}
						}
					}
				}


				newLine.setPath(newTracedPath);
				newLine.setPaint(newPaint);
				newLines.add(newLine);
			}
		}

		// The symbol is built only after all its lines are read; its type and visibility are
		// applied after construction.
		final Symbol newSymbol = new Symbol( newLines, model, UUID.fromString(newId));
		newSymbol.setType(newType);
		newSymbol.setVisibility(Boolean.parseBoolean(newVisible));
		return newSymbol;
	}

	/**
	 * Shows a modal error dialog with no parent window, so it blocks until the user closes it.
	 */
	private static void XMLError(final String s) {
		JOptionPane.showMessageDialog(null, s, "Error while importing",JOptionPane.ERROR_MESSAGE);
	}
}

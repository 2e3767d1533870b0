/*
 * Reads a type library XML file into a model. The document is parsed, its root name is checked,
 * and its TypeSet, Type and Symbol elements are walked in turn. Each symbol is read by
 * EditorStorageHelper, given the name of its Type, moved to the origin and collected. The
 * collected symbols reach the library only after the whole file has been read.
 */
package ch.uzh.ifi.rerg.flexisketch.io;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helper that imports a type library file
 * (<code>&lt;FlexiSketch&gt;&lt;TypeSet&gt;&lt;Type typeName&gt;&lt;Symbol&gt;...</code>) into the
 * type library of a model. Symbols are written as in the desktop sketch files.
 */
public final class TypeStorageHelper {

	/**
	 * Private, since the class only has static methods.
	 */
	private TypeStorageHelper() {

	}

	/**
	 * Appends the types of the file to the model's type library. The library stays unchanged and
	 * a dialog is shown if the file cannot be read.
	 *
	 * @param file
	 *            the type library file
	 * @param model
	 *            the model whose library gets the types
	 */
	public static void readXmlIntoTypeLibrary(final File file, final Model model) {
		// Symbols are gathered here first, so nothing reaches the library until the loops have
		// finished without an error.
		final List<Symbol> symbols = new ArrayList<Symbol>();
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DTDs, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final Document dom = factory.newDocumentBuilder().parse(file);
			if (!dom.getDocumentElement().getNodeName().equals("FlexiSketch")) {
				throw new IllegalArgumentException("Invalid document: " + dom.getDocumentElement().getNodeName());
			}
			for (final Node typeSet : children(dom.getDocumentElement(), "TypeSet")) {
				for (final Node type : children(typeSet, "Type")) {
					// A Type without a typeName attribute makes getNamedItem return null. The
					// resulting NullPointerException ends the import through the catch below.
					final String typeName = type.getAttributes().getNamedItem("typeName").getTextContent();
					for (final Node symbolNode : children(type, "Symbol")) {
						final Symbol symbol = EditorStorageHelper.readSymbol(symbolNode, model);
						symbol.setType(typeName);
						// library symbols are stored at the origin
						final Rectangle2D.Double bounds = symbol.getBounds();
						bounds.x = 0;
						bounds.y = 0;
						// The moved rectangle is written back with setBounds rather than relying
						// on getBounds returning the symbol's own rectangle.
						symbol.setBounds(bounds);
						symbols.add(symbol);
					}
				}
			}
		} catch (final Exception e) {
			// Every failure ends up here: parse errors, a wrong root element and bad content
			// alike.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error while reading the type library:\n" + e.getMessage(),
					"Import Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (final Symbol symbol : symbols) {
			model.getTypeLibrary().add(symbol);
		}
	}

	/**
	 * Only direct element children with exactly this name count; text, comments and deeper
	 * descendants are skipped.
	 */
	private static List<Node> children(final Node parent, final String name) {
		final List<Node> result = new ArrayList<Node>();
		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
				result.add(nodes.item(i));
			}
		}
		return result;
	}
}

/*
 * Exports a model as a picture. createImage measures the union of all element bounds, then draws
 * the elements on a white background, shifted into a margin. writeImage stores the image it is
 * given, so createImage runs first. An empty model throws instead of producing a zero-sized image.
 */
package ch.uzh.ifi.rerg.flexisketch.io;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws all elements of a model at world scale onto a white image and writes it as JPG.
 */
public class ModelImage {

	/**
	 * White space in pixels around the elements.
	 */
	private static final int MARGIN = 20;

	private final Model model;

	public ModelImage(Model model) {
		this.model = model;
	}

	/**
	 * @return an image just large enough to hold all elements
	 * @throws IllegalStateException
	 *             if the model has no elements
	 */
	public BufferedImage createImage() {
		List<Element> elements = this.model.getAllElements();
		if (elements.isEmpty()) {
			throw new IllegalStateException("The sketch is empty");
		}
		// The first element's box seeds the union, so the later add calls only grow it.
		Rectangle2D bounds = null;
		for (Element element : elements) {
			if (bounds == null) {
				bounds = element.getBounds().getBounds2D();
			} else {
				bounds.add(element.getBounds());
			}
		}
		// JPG holds no alpha channel, so the image is RGB
		BufferedImage image = new BufferedImage((int) Math.ceil(bounds.getWidth()) + 2 * MARGIN,
				(int) Math.ceil(bounds.getHeight()) + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphic = image.createGraphics();
		graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphic.setColor(Color.WHITE);
		graphic.fillRect(0, 0, image.getWidth(), image.getHeight());
		// Shifts coordinates so the union's corner lands at (MARGIN, MARGIN). Example: elements
		// spanning x 10 to 130 give a width of 120, an image 160 wide and a shift of 10, so they
		// are drawn from x 20 to 140.
		graphic.translate(MARGIN - bounds.getMinX(), MARGIN - bounds.getMinY());
		for (Element element : elements) {
			element.draw(graphic);
		}
		graphic.dispose();
		return image;
	}

	/**
	 * Writes the image as JPG.
	 *
	 * @throws IOException
	 *             if the file cannot be written
	 */
	public void writeImage(BufferedImage image, String path) throws IOException {
		// ImageIO.write returns false when no writer accepts the image in this format, and that
		// result is turned into an exception.
		if (!ImageIO.write(image, "jpg", new File(path))) {
			throw new IOException("No JPG writer for the image");
		}
	}
}

package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterPaintJ;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterPath;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.PictureCopyState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ScrollingZoomingState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws the sketch on a canvas in world coordinates: symbols, pictures, links with their arrows,
 * text boxes and text fields, each with its selection and lock marks and, if the options say so,
 * its type; and, for the editor, what the current input is drawing (strokes, a figure, a copy
 * region).
 */
public class DrawingHandler {

	private static Logger log = LoggerFactory.getLogger(DrawingHandler.class);

	// Size of the arrow heads and of a link's middle handle
	private static final float ARROW_LENGTH = 25;
	private static final double ARROW_ANGLE = Math.PI / 6;
	private static final float HANDLE_RADIUS = 12;

	private final Controller controller;

	/**
	 * Decoded pictures of the last drawing, by element; a picture marked dirty is decoded again.
	 */
	private Map<UUID, Bitmap> pictures = new HashMap<UUID, Bitmap>();

	/**
	 * The paint of each stroke. A stroke hands out a new copy of its paint on every call, which the
	 * paint converter would cache anew each time, so each stroke's paint is converted once.
	 */
	private final Map<TracedPath, Paint> strokePaints = new WeakHashMap<TracedPath, Paint>();

	/**
	 * @param controller
	 * 		the controller of the sketch to draw
	 */
	public DrawingHandler(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Draws the sketch and what the current input is drawing.
	 * 
	 * @param canvas
	 * 		the editor's canvas, already scaled and translated to world coordinates
	 */
	public void drawModel(Canvas canvas) {
		drawModelWithoutState(controller.getModel(), canvas);
		drawState(controller.getInputState(), canvas);
	}

	/**
	 * Draws the elements of the given model only, e.g. for an export.
	 * 
	 * @param model
	 * 		the model to draw
	 * @param canvas
	 * 		the canvas, in world coordinates
	 */
	public void drawModelWithoutState(Model model, Canvas canvas) {
		ElementsContainer elements = model.getElementsContainer();
		IElement selected = elements.getSelectedElement();
		Map<UUID, Bitmap> drawnPictures = new HashMap<UUID, Bitmap>();
		for (IElement element : new ArrayList<IElement>(elements.getElements())) {
			if (!element.isVisible()) {
				continue;
			}
			boolean isSelected = element == selected;
			if (element instanceof Symbol) {
				drawBox(canvas, element.getBoundaries(), isSelected, PaintLibrary.getLibrary().getSymbolBackgroundPaint());
				for (TracedPath path : ((Symbol) element).getPath()) {
					drawPath(canvas, path);
				}
			} else if (element instanceof Picture) {
				drawPicture(canvas, (Picture) element, drawnPictures);
				if (isSelected) {
					drawBox(canvas, element.getBoundaries(), true, null);
				}
			} else if (element instanceof Link) {
				drawLink(canvas, (Link) element, isSelected);
			} else if (element instanceof TextBox) {
				drawTextBox(canvas, (TextBox) element, isSelected);
			} else if (element instanceof TextField) {
				drawText(canvas, (TextField) element, isSelected, convert(((TextField) element).getPaint()));
			}
			if (elements.isElementLocked(element.getServerID())) {
				canvas.drawRect(toRectF(element.getBoundaries()), convert(PaintLibrary.getLibrary().getElementLockedPaint()));
			}
			if (element instanceof ITypableElement && Options.get().getShowTypes()) {
				drawType(canvas, (ITypableElement) element);
			}
		}
		pictures = drawnPictures;
	}

	/**
	 * Draws what the input state is drawing: the strokes of a sketch, a figure being dragged open
	 * or the region of a picture to copy.
	 */
	private void drawState(IInputState state, Canvas canvas) {
		if (state instanceof ScrollingZoomingState) {
			state = ((ScrollingZoomingState) state).getOldState();
		}
		if (state instanceof SketchState) {
			for (TracedPath path : ((SketchState) state).getStrokes()) {
				drawPath(canvas, path);
			}
		} else if (state instanceof FigureDrawState) {
			TracedPath figure = ((FigureDrawState) state).getFigure();
			if (figure != null) {
				drawPath(canvas, figure);
			}
		} else if (state instanceof PictureCopyState) {
			RectJ rectangle = ((PictureCopyState) state).getRectangle();
			if (rectangle != null) {
				canvas.drawRect(toRectF(rectangle), convert(PaintLibrary.getLibrary().getSymbolSelectedBorderPaint()));
			}
		}
	}

	private void drawPath(Canvas canvas, TracedPath path) {
		Paint paint = strokePaints.get(path);
		if (paint == null) {
			paint = ConverterPaintJ.getAndroidPaint(path.getPaint());
			strokePaints.put(path, paint);
		}
		canvas.drawPath(ConverterPath.getAndroidPath(path.getTrace()), paint);
	}

	/**
	 * Draws an element's background, or if it is selected, the selection background and border.
	 * A null background leaves an unselected element as it is.
	 */
	private void drawBox(Canvas canvas, RectJ bounds, boolean isSelected, PaintJ background) {
		RectF rect = toRectF(bounds);
		if (isSelected) {
			canvas.drawRect(rect, convert(PaintLibrary.getLibrary().getSymbolBackgroundSelectedPaint()));
			canvas.drawRect(rect, convert(PaintLibrary.getLibrary().getSymbolSelectedBorderPaint()));
		} else if (background != null) {
			canvas.drawRect(rect, convert(background));
		}
	}

	private void drawPicture(Canvas canvas, Picture picture, Map<UUID, Bitmap> drawnPictures) {
		Bitmap bitmap = pictures.get(picture.getServerID());
		if (bitmap == null || picture.isDirty()) {
			bitmap = ConverterBitmap.getBitmapFromBase64(picture.getImageBase64());
			picture.setDirty(false);
		}
		if (bitmap == null) {
			log.error(Logging.APP, "Picture {} cannot be decoded", picture.getServerID());
			return;
		}
		drawnPictures.put(picture.getServerID(), bitmap);
		// The image source holds the shown part as fractions of the image
		RectJ source = picture.getImageSource();
		Rect src = new Rect((int) (source.left * bitmap.getWidth()), (int) (source.top * bitmap.getHeight()),
				(int) (source.right * bitmap.getWidth()), (int) (source.bottom * bitmap.getHeight()));
		canvas.drawBitmap(bitmap, src, toRectF(picture.getBoundaries()), null);
	}

	/**
	 * Draws a link from its source over its middle handle to its destination, with its arrows.
	 */
	private void drawLink(Canvas canvas, Link link, boolean isSelected) {
		PaintLibrary library = PaintLibrary.getLibrary();
		LinkAppearance appearance = link.getAppearance();
		Paint line = convert(appearance.getLine() == LinkAppearance.LineType.DASHED
				? library.getLinkLineDashedPaint() : library.getLinkLinePaint(appearance.getLineColor()));
		PointJ[] points = link.getPoints();
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		path.lineTo(points[1].x, points[1].y);
		path.lineTo(points[2].x, points[2].y);
		canvas.drawPath(path, line);
		drawArrow(canvas, appearance.getStartArrow(), points[1], points[0], line);
		drawArrow(canvas, appearance.getEndArrow(), points[1], points[2], line);

		canvas.drawCircle(points[1].x, points[1].y, HANDLE_RADIUS,
				convert(isSelected ? library.getLinkBackgroundSelectedPaint() : library.getLinkBackgroundPaint()));
		if (isSelected) {
			canvas.drawCircle(points[1].x, points[1].y, HANDLE_RADIUS, convert(library.getLinkSelectedBorderPaint()));
		}
	}

	/**
	 * Draws an arrow head at the tip of the segment from one point to the other: open as two
	 * strokes, closed as a filled triangle.
	 */
	private void drawArrow(Canvas canvas, LinkAppearance.ArrowType type, PointJ from, PointJ tip, Paint line) {
		if (type == LinkAppearance.ArrowType.NONE) {
			return;
		}
		double angle = Math.atan2(tip.y - from.y, tip.x - from.x);
		Path head = new Path();
		head.moveTo((float) (tip.x - ARROW_LENGTH * Math.cos(angle - ARROW_ANGLE)),
				(float) (tip.y - ARROW_LENGTH * Math.sin(angle - ARROW_ANGLE)));
		head.lineTo(tip.x, tip.y);
		head.lineTo((float) (tip.x - ARROW_LENGTH * Math.cos(angle + ARROW_ANGLE)),
				(float) (tip.y - ARROW_LENGTH * Math.sin(angle + ARROW_ANGLE)));
		Paint paint = new Paint(line);
		paint.setPathEffect(null);
		if (type == LinkAppearance.ArrowType.CLOSED) {
			head.close();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		canvas.drawPath(head, paint);
	}

	/**
	 * Draws a text box, unless it or its element is hidden, with a thin line to the point of its
	 * element it hangs on.
	 */
	private void drawTextBox(Canvas canvas, TextBox textBox, boolean isSelected) {
		if (textBox.isHidden()) {
			return;
		}
		Paint paint = new Paint(convert(PaintLibrary.getLibrary().getTextElementPaint()));
		paint.setColor(textBox.getTextColor());
		PointJ origin = textBox.getOrigin();
		PointJ anchor = new PointJ(origin.x - textBox.offset.x, origin.y - textBox.offset.y);
		canvas.drawLine(anchor.x, anchor.y, origin.x, origin.y, convert(PaintLibrary.getLibrary().getTextElementLinePaint()));
		drawText(canvas, textBox, isSelected, paint);
	}

	private void drawText(Canvas canvas, TextElement text, boolean isSelected, Paint paint) {
		PaintLibrary library = PaintLibrary.getLibrary();
		RectF rect = toRectF(text.getBoundaries());
		canvas.drawRect(rect, convert(isSelected ? library.getTextElementBackgroundSelectedPaint()
				: library.getTextElementBackgroundPaint()));
		if (isSelected) {
			canvas.drawRect(rect, convert(library.getTextElementSelectedBorderPaint()));
		}
		canvas.drawText(text.getText(), rect.left + 10, rect.centerY() + paint.getTextSize() / 3, paint);
	}

	/**
	 * Writes an element's type above it (a text box hangs under it).
	 */
	private void drawType(Canvas canvas, ITypableElement element) {
		String type = element.getType();
		if (type == null || type.isEmpty()) {
			return;
		}
		Paint paint = convert(PaintLibrary.getLibrary().getSymbolTypePaint());
		if (element instanceof Link) {
			PointJ middle = ((Link) element).getPoints()[1];
			canvas.drawText(type, middle.x + HANDLE_RADIUS, middle.y - HANDLE_RADIUS, paint);
		} else {
			RectJ bounds = element.getBoundaries();
			canvas.drawText(type, bounds.left, bounds.top - paint.getTextSize() / 4, paint);
		}
	}

	private static Paint convert(PaintJ paint) {
		return ConverterPaintJ.getAndroidPaint(paint);
	}

	private static RectF toRectF(RectJ rect) {
		return new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}
}

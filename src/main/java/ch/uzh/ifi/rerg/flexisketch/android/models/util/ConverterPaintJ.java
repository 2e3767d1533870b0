/*
 * Converts drawing styles between the app's PaintJ model and android.graphics.Paint in both
 * directions, copying antialias, dither, color, text size, style, path effect, cap, join and
 * stroke width. Each public getter first checks a static concurrent map for the given source
 * object and otherwise builds the target field by field. The matching private converter stores the
 * result in that map, so later calls with an equal key return the very same instance.
 */
package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConverterPaintJ {
	private static Logger log = LoggerFactory.getLogger(ConverterPaintJ.class);
	
	/**
	 * A returned Paint is the cached object itself, so callers that change it (for example its
	 * stroke width) must copy it first or the change reaches every later caller.
	 */
	private static Map<PaintJ, Paint> cachePaint = new ConcurrentHashMap<PaintJ, Paint>();
	private static Map<Paint, PaintJ> cachePaintJ = new ConcurrentHashMap<Paint, PaintJ>();
	
	/**
	 * Convert PaintJ object to type android.graphics.Paint
	 * @param paint PaintJ object
	 * @return android.graphics.Paint object
	 */
	public static Paint getAndroidPaint(PaintJ paint) {
		log.trace(Logging.APP, "Converting from PaintJ to android.graphics.Paint");
		
		// ConcurrentHashMap rejects null keys, so a null paint throws a NullPointerException here
		// rather than falling through to conversion.
		if (cachePaint.containsKey(paint)) {
			return cachePaint.get(paint);
		} else {
			return convertPaintJ(paint);
		}
	}
	
	/**
	 * Create android.graphics.Paint from PaintJ object
	 * @param paint PaintJ object
	 * @return corresponding Paint object
	 */
	private static Paint convertPaintJ(PaintJ paint) {
		Paint result = new Paint();
		
		result.setAntiAlias(paint.isAntiAlias());
		result.setDither(paint.isDither());
		result.setColor(paint.getColor());
		result.setTextSize(paint.getTextSize());

		switch (paint.getStyle()) {
			case FILL:
				result.setStyle(Paint.Style.FILL);
				break;
			case STROKE:
				result.setStyle(Paint.Style.STROKE);
				break;
			case FILL_AND_STROKE:
				result.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			default: result.setStyle(Paint.Style.STROKE);
				break;
		}
		
		PaintJ.PathEffect pathEffect = null;
		// A PaintJ without a path effect may throw here; the exception is logged and swallowed,
		// leaving pathEffect null so the result gets no path effect.
		try {
			pathEffect = paint.getPathEffect();
		} catch (Exception e){
			log.trace(Logging.APP, "Warning: PaintJ object has no PathEffect set, ignoring for conversion to Paint");
		}
		if (pathEffect != null) {
			// DASHED becomes 10 px drawn then 20 px gap, and DOTTED becomes 5 px drawn then 5 px
			// gap; any other value leaves the Paint without an effect.
			switch (pathEffect) {
				case DASHED:
					result.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
					break;
				case DOTTED:
					result.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
					break;
				default:
					break;
			}
		}
		// These switches have no default, so a value not listed keeps the new Paint's own default
		// cap or join.
		switch (paint.getStrokeCap()) {
			case BUTT:
				result.setStrokeCap(Paint.Cap.BUTT);
				break;
			case ROUND:
				result.setStrokeCap(Paint.Cap.ROUND);
				break;
			case SQUARE:
				result.setStrokeCap(Paint.Cap.SQUARE);
				break;
		}
		switch (paint.getStrokeJoin()) {
			case MITER:
				result.setStrokeJoin(Paint.Join.MITER);
				break;
			case ROUND:
				result.setStrokeJoin(Paint.Join.ROUND);
				break;
			case BEVEL:	
				result.setStrokeJoin(Paint.Join.BEVEL);
				break;
		}
			
		result.setStrokeWidth(paint.getStrokeWidth());
		
		// Storing before returning is what makes the next getAndroidPaint call with this key
		// return this same object.
		cachePaint.put(paint, result);
		return result;
	}
	
	/**
	 * Convert a Paint object to PaintJ object
	 * @param paint Paint object
	 * @return PaintJ object
	 */
	public static PaintJ getPaintJ(Paint paint) {
		log.trace(Logging.APP, "Converting from android.graphics.Paint to PaintJ");
		
		if (cachePaintJ.containsKey(paint)) {
			return cachePaintJ.get(paint);
		} else {
			return convertPaint(paint);
		}
	}
	
	/**
	 * Create PaintJ from Paint
	 * @param paint Paint object
	 * @return Paint converted to PaintJ
	 */
	private static PaintJ convertPaint(Paint paint) {
		PaintJ result = new PaintJ();
		
		result.setAntiAlias(paint.isAntiAlias());
		result.setDither(paint.isDither());
		result.setColor(paint.getColor());
		result.setTextSize(paint.getTextSize());
		switch (paint.getStyle()) {
			case FILL:
				result.setStyle(PaintJ.Style.FILL);
				break;
			case FILL_AND_STROKE:
				result.setStyle(PaintJ.Style.FILL_AND_STROKE);
				break;
			case STROKE:
				result.setStyle(PaintJ.Style.STROKE);
				break;
			// Any style outside the three listed ones falls back to STROKE, matching the forward
			// direction.
			default: result.setStyle(PaintJ.Style.STROKE);
				break;
		}
		
		PathEffect pathEffect = null;
		try {
			pathEffect = paint.getPathEffect();
		} catch (Exception e){
			log.trace(Logging.APP, "Warning: Paint object has no PathEffect set, ignoring for conversion to PaintJ");
		}
		// This mapping loses detail: every DashPathEffect becomes DASHED, so a DOTTED PaintJ
		// converted to Paint and back comes out DASHED. DiscretePathEffect maps to SOLID, and any
		// other effect leaves the PaintJ's path effect unset.
		if (pathEffect != null) {
			if (pathEffect instanceof DashPathEffect) {
				result.setPathEffect(PaintJ.PathEffect.DASHED);
			} else if (pathEffect instanceof DiscretePathEffect) {
				result.setPathEffect(PaintJ.PathEffect.SOLID);
			}
		}
		switch (paint.getStrokeCap()) {
			case BUTT:
				result.setStrokeCap(PaintJ.Cap.BUTT);
				break;
			case ROUND:
				result.setStrokeCap(PaintJ.Cap.ROUND);
				break;
			case SQUARE:
				result.setStrokeCap(PaintJ.Cap.SQUARE);
				break;
		}
		switch (paint.getStrokeJoin()) {
			case BEVEL:
				result.setStrokeJoin(PaintJ.Join.BEVEL);
				break;
			case MITER:
				result.setStrokeJoin(PaintJ.Join.MITER);
				break;
			case ROUND:
				result.setStrokeJoin(PaintJ.Join.ROUND);
				break;
		}
			
		result.setStrokeWidth(paint.getStrokeWidth());
		
		// getPaintJ looks up this cache by the Paint object, so a later call with an equal key
		// returns this same PaintJ.
		cachePaintJ.put(paint, result);
		return result;
	}
}

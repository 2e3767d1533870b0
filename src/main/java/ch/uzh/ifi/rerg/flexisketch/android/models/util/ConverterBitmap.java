package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.util.Base64;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class helps converting Android Bitmaps to our internal Java
 * representation and vice versa. 
 * 
 */
public class ConverterBitmap {
	private static Logger log = LoggerFactory.getLogger(ConverterBitmap.class);
    
    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    final static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/16th of the available memory for this memory cache.
    final static int cacheSize = maxMemory / 16;
    
    // Our thumbnail LRU (Least-Recently-Used) cache
    private static LruCache<UUID, BitmapDrawable> thumbnailCache = new LruCache<UUID, BitmapDrawable>(cacheSize) {
        // Must return kilobytes to match cacheSize. A 64x64 ARGB_8888 bitmap is 16384 bytes and
        // counts as 16, while a bitmap under 1024 bytes counts as 0.
        @Override
        protected int sizeOf(UUID key, BitmapDrawable bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.getBitmap().getByteCount() / 1024;
        }
    };
    
    /**
     * Get a thumbnail of a TypableElement with the given width and height.
     * The parameter <i>useCached</i> defines whether it should be created dynamically or
     * fetched from cache.
     * @param element TypableElement to get the thumbnail from
     * @return BitmapDrawable of element
     */
	public static BitmapDrawable getTypeThumbnail(ITypableElement element, int tWidth, int tHeight, boolean useCached) {
		// Stays null when the element is not a Symbol, Link or Picture, and nothing is cached
		// then.
		BitmapDrawable result = null;
		// Check if thumbnail was already created and cached
		if (useCached && thumbnailCache.get(element.getServerID()) != null) {
			log.debug(Logging.APP, "Returning cached thumbnail for element {}", element.getServerID());
			result = thumbnailCache.get(element.getServerID());
		} else {
			log.debug(Logging.APP, "Creating thumbnail for element {}", element.getServerID());
			if (element instanceof Symbol) {
				result = getSymbolThumbnail((Symbol) element, tWidth, tHeight);
			} else if (element instanceof Link) {
				result = getLinkThumbnail((Link) element, tWidth, tHeight);
			} else if (element instanceof Picture) {
				result = getPictureThumbnail((Picture) element, tWidth, tHeight);
			}
		}
		return result;
	}
	
	/**
	 * Create and return a Symbols BitmapDrawable thumbnail
	 * @param element Symbol to get the thumbnail from
	 * @param tWidth desired width
	 * @param tHeight desired height
	 * @return BitmapDrawable thumbnail of the given element
	 */
	private static BitmapDrawable getSymbolThumbnail(Symbol element, int tWidth, int tHeight) {
		log.debug(Logging.APP, "Creating thumbnail for Symbol {}", element.getServerID());
		BitmapDrawable result = null;
		Bitmap tBitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
		Canvas tCanvas = new Canvas(tBitmap);
		
		Path path;
		Paint paint;
		for (TracedPath tracedPath : element.getPath()) {
			// Set paths and scale them to fit size
			path = new Path(ConverterPath.getAndroidPath(tracedPath.getTrace()));
			// Copy the paint so the cached one is not modified
			paint = new Paint(ConverterPaintJ.getAndroidPaint(tracedPath.getPaint()));
			Matrix mScale = new Matrix();
			Matrix mTranslateMiddle = new Matrix();
			if (element.getBoundaries().width() < element.getBoundaries().height()){
					// When the element is taller than wide, its height drives both scale factors
					// so the aspect ratio is kept, and the width is centred. Example: bounds
					// 50x100, a 64x64 thumbnail and stroke 4 give scale 60/100 = 0.6, x offset 32
					// - 50*64/100/2 = 16, y offset 2 and stroke 4*64/100 = 2.56.
					mScale.preScale((tWidth - paint.getStrokeWidth()) / element.getBoundaries().height(), (tHeight - paint.getStrokeWidth()) / element.getBoundaries().height());
					mTranslateMiddle.preTranslate(tWidth / 2 - (element.getBoundaries().width() * tWidth / element.getBoundaries().height() / 2), paint.getStrokeWidth() / 2);
					paint.setStrokeWidth(paint.getStrokeWidth() * tHeight / element.getBoundaries().height());
				} else {
					mScale.preScale((tWidth - paint.getStrokeWidth()) / element.getBoundaries().width(), (tHeight - paint.getStrokeWidth()) / element.getBoundaries().width());
					mTranslateMiddle.preTranslate(paint.getStrokeWidth() / 2, tHeight / 2 - (element.getBoundaries().height() * tHeight / element.getBoundaries().width() / 2));
					paint.setStrokeWidth(paint.getStrokeWidth() * tWidth / element.getBoundaries().width());
				}
			// The symbol's top left corner goes to the origin first. Scaling runs before the
			// translation so the offsets are in thumbnail pixels rather than element units.
			path.offset(-element.getBoundaries().left, -element.getBoundaries().top);
			path.transform(mScale);
			path.transform(mTranslateMiddle);
			// Set minimum stroke width 1
			if (paint.getStrokeWidth() < 1){
				paint.setStrokeWidth(1);
			}
			// Draw path on canvas
			tCanvas.drawPath(path, paint);
		}		
		result = new BitmapDrawable(tBitmap);
		// Cache the created thumbnail
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	/**
	 * Create and return a Pictures BitmapDrawable thumbnail
	 * @param element Picture to get the thumbnail from
	 * @param tWidth desired width
	 * @param tHeight desired height
	 * @return BitmapDrawable thumbnail of the given element
	 */
	private static BitmapDrawable getPictureThumbnail(Picture element, int tWidth, int tHeight) {
		log.debug(Logging.APP, "Creating thumbnail for Picture {}", element.getServerID());
		BitmapDrawable result = null;
		Bitmap tBitmap = getBitmapFromBase64(element.getImageBase64());
		// Scale image to fit desired sizes
		tBitmap = Bitmap.createScaledBitmap(tBitmap, tWidth, tHeight, true);
		result = new BitmapDrawable(tBitmap);
		// Cache the created thumbnail
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	/**
	 * Create and return a Links BitmapDrawable thumbnail
	 * @param element Link to get the thumbnail from
	 * @param tWidth desired width
	 * @param tHeight desired height
	 * @return BitmapDrawable thumbnail of the given element
	 */
	private static BitmapDrawable getLinkThumbnail(Link element, int tWidth, int tHeight) {
		log.debug(Logging.APP, "Creating thumbnail for Link {}", element.getServerID());
		BitmapDrawable result = null;
		Bitmap tBitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
		// Link thumbnails are fixed drawables chosen by line type and arrows, and tWidth and
		// tHeight are not applied to them. Any start arrow on a solid line selects the double
		// arrow before the end arrow is checked.
		if (element.getAppearance().getLine() == LinkAppearance.LineType.SOLID) {
			if (element.getAppearance().getStartArrow() != LinkAppearance.ArrowType.NONE) {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_double_arrow);
			} else if (element.getAppearance().getEndArrow() == LinkAppearance.ArrowType.OPEN) {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrow);
			} else if (element.getAppearance().getEndArrow() == LinkAppearance.ArrowType.CLOSED) {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowclosed);
			} else {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_line);
			}
		} else {
			if (element.getAppearance().getEndArrow() != LinkAppearance.ArrowType.NONE) {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowdashed);
			} else {
				tBitmap = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_dashed);
			}
		}
		// Marking the bitmap as density 1000 makes the BitmapDrawable report an intrinsic size
		// scaled down from the pixel size by its target density over 1000.
		tBitmap.setDensity(1000);
		result = new BitmapDrawable(tBitmap);
		// Cache the created thumbnail
		thumbnailCache.put(element.getServerID(), result);
		return result;
	}
	
	/**
	 * Decode an image file, downsampled so that it roughly fits into 500x500 pixels.
	 * @param filePath path of the image file
	 * @return downsampled Bitmap, or null if the file cannot be decoded as an image
	 */
	public static Bitmap getMaxResolutionImageFromFile(String filePath) {
		// Get image dimensions
		int[] dim = getImageDimension(filePath);
		
		// Decode bitmap with inSampleSize set
		int downsampleBy = calculateInSampleSize(dim[0], dim[1], 500, 500);
		return getDownsampledImageFromFile(filePath, downsampleBy);
	}

	
	/**
	 * Create a Bitmap from file with downsampling set such that it could be loaded
	 * @param filePath
	 * @param downsampleBy
	 * @return
	 */
	private static Bitmap getDownsampledImageFromFile(String filePath, int downsampleBy) {
		log.trace(Logging.APP, "Enter getDownsampledImage");
		boolean done = false;
    	Bitmap result = null; 
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = downsampleBy;
		
    	while (!done) {
	    	try {
	    		result = BitmapFactory.decodeFile(filePath, options);
	    		if (result != null){
	    			log.debug(Logging.NEUTRAL, "Image decoded successfully with downsampling of {} with width {} and height {}", downsampleBy, result.getWidth(), result.getHeight());
	    			done = true;
	    		} else {
	    			log.error(Logging.APP, "Error while trying to decode image file! Filepath was {}", filePath);
	    			// A null result means the file cannot be decoded at all, so more downsampling
	    			// would not help; the method then returns null.
	    			break;
	    		}
	    	} catch (OutOfMemoryError e) {
	    		// Doubling keeps the sample size a power of two and cuts the decoded pixel count
	    		// by four on each retry.
	    		downsampleBy *= 2;
	    		options.inSampleSize = downsampleBy;
	    		log.debug(Logging.NEUTRAL, "Out of memory! Trying to downsample picture by factor {}", downsampleBy);
	    	} catch (Exception e){
	    		log.error(Logging.APP, "Exception while trying to decode image file!", e);
	    		// The same decode would fail again, so the method returns null.
	    		break;
	    	}
    	}
    	log.trace(Logging.APP, "Exit getDownsampledImage");
    	return result;
	}
	
	/**
	 * Read the width and height of an image file without decoding its pixels
	 * @param imagePath
	 * @return array of width and height
	 */
	public static int[] getImageDimension(String imagePath) {
		// Get image height and width.
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Only the header is read: decodeFile returns null and fills outWidth and outHeight, which
	    // are -1 if the file cannot be decoded.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);
	    int[] result = { options.outWidth, options.outHeight };
		return result;
	}
	
	/**
	 * Create a Base64 String from a given image file while making sure that the 
	 * image isn't too big
	 * @param filePath
	 * @return the Base64 string, or null if the file cannot be decoded as an image
	 */
	public static String getBase64StringFromImageFile(String filePath) {
		log.debug(Logging.NEUTRAL, "Creating Base64 String out of image file (with downsampling if needed)");
		Bitmap bitmap = getMaxResolutionImageFromFile(filePath);
		return bitmap == null ? null : ConverterBitmap.getBase64StringFromBitmap(bitmap);
	}
	
	/**
	 * Create a Base64 String from a Bitmap
	 * @param bitmap Bitmap to be converted into Base64 String
	 * @return base64 String representation (plain text)
	 */
	public static String getBase64StringFromBitmap(Bitmap bitmap) {
		log.debug(Logging.NEUTRAL, "Creating Base64 String out of Bitmap");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		// URL_SAFE uses '-' and '_' in place of '+' and '/', so getBitmapFromBase64 must decode
		// with the same flag.
		return Base64.encodeToString(b, Base64.URL_SAFE);
	}

	/**
	 * Create a Bitmap from Base64 String
	 * @param base64Image plain text representation
	 * @return Bitmap of given plain text
	 */
	public static Bitmap getBitmapFromBase64(String base64Image) {
		log.debug(Logging.NEUTRAL, "Creating Bitmap out of Base64 String");
		byte[] byteArrayImage = Base64.decode(base64Image, Base64.URL_SAFE);
		return BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
	}
	
    /**
     * Helper method to calculate the downsampling.
     * @param width
     * @param height
     * @param maxWidth
     * @param maxHeight
     * @return
     */
	private static int calculateInSampleSize(int width, int height, 
			int maxWidth, int maxHeight) {
		// Always a power of two, and 1 when the image already fits.
		int inSampleSize = 1;
		if (height > maxHeight || width > maxWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		    // height and width larger than the requested height and width.
		    while ((halfHeight / inSampleSize) > maxHeight
		    		&& (halfWidth / inSampleSize) > maxWidth) {
		        // Example for 3000x2000 into 500x500: the halves are 1500 and 1000, the loop stops
		        // at 2 because 1000/2 is not above 500, and the extra step gives 4, decoding to
		        // 750x500. The loop needs both sides above the limit, so 3000x600 ends at 2 and
		        // still decodes 1500 wide.
		        inSampleSize *= 2;
		    }
		    // Take one more step
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

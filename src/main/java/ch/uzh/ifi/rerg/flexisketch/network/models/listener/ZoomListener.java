/*
 * On each model change, finds the world bounding box of all elements from separate top-left and
 * bottom-right searches and converts both corners to screen coordinates. If the box is wider or
 * taller than the display, the global scale factor is multiplied by the smaller of the two ratios
 * that would fit it into the display minus a margin on each side. Because the scale factor lives
 * in the shared GlobalData, each adjustment compounds on the previous one. When the box fits,
 * nothing changes.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models.listener;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.network.models.IServerListener;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Is notified when model is changed by one of the subscribers.
 * Zooms out so that the model fits the display with a margin.
 */
public class ZoomListener implements IServerListener {
    /**
     * Applied on both sides, so twice this value is taken off each display dimension before the
     * fit ratios are computed.
     */
    private final int MARGIN = 50;
    
    private final double RIGHT_BOUND_MIN = -9999999;
    
    private final double BOTTOM_BOUND_MIN = -9999999;
    
    private Model model;
    
    private double rightBound = RIGHT_BOUND_MIN;
    
    private double bottomBound = BOTTOM_BOUND_MIN;
    
    public ZoomListener(Model model) {
        this.model = model;
    }

    @Override
    public void modelChanged() {
        zoomModel();        
    }
    
    private void zoomModel() {
        Point2D.Double topLeft = getTopLeftBound();
        Point2D.Double bottomRight = getBottomRightBound();
        
        // Both corners are converted before measuring, so the width and height below are compared
        // with the display size in screen units.
        topLeft = model.getGlobalData().worldToScreenCoordinates(topLeft);
        bottomRight = model.getGlobalData().worldToScreenCoordinates(bottomRight);
        
        double modelWidth = bottomRight.x - topLeft.x;
        double modelHeight = bottomRight.y - topLeft.y;
        
        // Zoom changes only when the model overflows in at least one dimension; otherwise the
        // scale factor is left untouched.
        if (modelWidth > model.getGlobalData().getDisplayWidth() || 
                modelHeight > model.getGlobalData().getDisplayHeight()) {
            
          double scaleX = (model.getGlobalData().getDisplayWidth() - 2 * MARGIN) 
                        / modelWidth;
          
          double scaleY = (model.getGlobalData().getDisplayHeight() - 2 * MARGIN) 
                        / modelHeight;
          
          // The smaller ratio is chosen so both dimensions fit. Example: display 1000×800, model
          // 1900×700 gives scaleX = 900/1900 ≈ 0.47 and scaleY = 700/700 = 1, so the scale factor
          // is multiplied by about 0.47.
          if (scaleX < scaleY) {
              model.getGlobalData().setScaleFactor(model.getGlobalData().getScaleFactor() 
                      * scaleX);
          } else {
              model.getGlobalData().setScaleFactor(model.getGlobalData().getScaleFactor() 
                      * scaleY);
          }
        }
    }
    
    private Point2D.Double getBottomRightBound() {
        List<Element> elements = model.getAllElements();
        // Starts at −99999 on both axes so the first element's right and bottom edges replace it.
        // An empty list returns (−99999, −99999). The x and y are updated independently, so the
        // corner can combine edges of different elements.
        Point2D.Double result = new Point2D.Double(-99999, -99999);
        
        for (Element e : elements) {
            if (e.getBounds().x + e.getBounds().width > result.x) {
                result.setLocation(e.getBounds().x + e.getBounds().width, result.y);
            }
            if (e.getBounds().y + e.getBounds().height > result.y) {
                result.setLocation(result.x, e.getBounds().y + e.getBounds().height);
            }
        }
        return result;
    }
    
    private Point2D.Double getTopLeftBound() {
        List<Element> elements = model.getAllElements();
        // Mirrors the bottom-right search: it starts at 99999 and keeps the smallest left and top
        // edges. An empty list returns (99999, 99999).
        Point2D.Double result = new Point2D.Double(99999, 99999);

        for (Element e : elements) {
            if (e.getBounds().x < result.x) {
                result.setLocation(e.getBounds().x, result.y);
            }
            if (e.getBounds().y < result.y) {
                result.setLocation(result.x, e.getBounds().y);
            }
        }        
        return result;
    }

    
    
    private void computeRightBound() {
        List<Element> elements = model.getAllElements();
        
        for (Element e : elements) {
            double worldRightBound = e.getBounds().x + e.getBounds().width;

            Point2D.Double screenBound = model.getGlobalData()
                    .worldToScreenCoordinates(new Point2D.Double(worldRightBound, 0));
            
            if (rightBound == RIGHT_BOUND_MIN) {
                rightBound = screenBound.x;
                continue;
            }
            
            if (rightBound < screenBound.x) {
                rightBound = screenBound.x;
            }
        }
    }
    
    private void computeBottomBound() {
        List<Element> elements = model.getAllElements();
        
        for (Element e : elements) {
            double worldBottomBound = e.getBounds().y + e.getBounds().height;
            
            Point2D.Double screenBound = model.getGlobalData()
                    .worldToScreenCoordinates(new Point2D.Double(0, worldBottomBound));
            
            if (bottomBound == BOTTOM_BOUND_MIN) {
                bottomBound = screenBound.y;
                continue;
            }
            
            if (bottomBound < screenBound.y) {
                bottomBound = screenBound.y;
            }
        }
    }

}

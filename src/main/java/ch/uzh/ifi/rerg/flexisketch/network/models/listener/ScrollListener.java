/*
 * On each model change, finds the smallest x and the smallest y over all element bounds and maps
 * that world point to screen coordinates. It then shifts the global scroll offsets by that screen
 * position divided by the scale factor, plus a fixed margin. The minima live in fields that are
 * never reset, so they carry over between calls and can only decrease.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models.listener;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.network.models.IServerListener;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Is notified when model is changed by one of the subscribers.
 * Scrolls the view so that the top left of the model lies at a fixed margin.
 */
public class ScrollListener implements IServerListener {
    private Model model;
    
    private final double LEFT_MARGIN = 50;
    
    private final double TOP_MARGIN = 50;
    
    /**
     * Sentinel meaning no element has been seen yet. While topBound still equals it, the next
     * element's y is taken unconditionally. If the model has no elements, the bound stays at this
     * value and the scroll is computed from it.
     */
    private final float TOP_BOUND_MAX = 9999999;
    
    private final float LEFT_BOUND_MAX = 9999999;
     
    private float topBound = TOP_BOUND_MAX;
    
    private float leftBound = LEFT_BOUND_MAX;
    
    public ScrollListener(Model model) {
        this.model = model;
    }

    @Override
    public void modelChanged() {
        scrollScreen();
    }
    
    private void scrollScreen() {
        computeLeftBound();
        computeTopBound();
        
        GlobalData globalData = model.getGlobalData();
        
        Point2D.Double point = new Point2D.Double(leftBound, topBound);
        Point2D.Double coord = globalData.worldToScreenCoordinates(point);
        
        // Example: scale factor 2, coord.x 300 and scrollX 0 give 0 − 300 × (1/2) + 50 = −100; the
        // y axis is handled the same way with TOP_MARGIN.
        globalData.setScrollX(globalData.getScrollX() - 
                coord.x * ( 1 / globalData.getScaleFactor() ) + LEFT_MARGIN);
        globalData.setScrollY(globalData.getScrollY() - 
                coord.y * ( 1 / globalData.getScaleFactor() ) + TOP_MARGIN);
    }
    
    private void computeTopBound() {
        List<Element> elements = model.getAllElements();
        
        // Iterates from the last element to the first; the order does not change the resulting
        // minimum.
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (topBound == TOP_BOUND_MAX) {
                topBound = (float)elements.get(i).getBounds().y;
            } else if (elements.get(i).getBounds().y < topBound) {
                topBound = (float)elements.get(i).getBounds().y;
            }
        }
    }
    
    private void computeLeftBound() {
        List<Element> elements = model.getAllElements();
        
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (leftBound == LEFT_BOUND_MAX) {
                leftBound = (float)elements.get(i).getBounds().x;
            } else if (elements.get(i).getBounds().x < leftBound) {
                leftBound = (float)elements.get(i).getBounds().x;
            }
        }
    }
}

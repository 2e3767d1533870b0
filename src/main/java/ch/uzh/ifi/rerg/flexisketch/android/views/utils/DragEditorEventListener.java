/*
 * Handles drags over the editor. It accepts drags labelled "type" or carrying plain text. On a
 * drop it reads the dragged type name and asks the editor's controller to create an element of
 * that type at the drop point. Names that the type library holds as link types are skipped.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

public class DragEditorEventListener implements View.OnDragListener {
    private Editor view;
    public DragEditorEventListener(Editor view) {
        this.view = view;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here means this view gets no further events for the current
                // drag. Returning true opts in to the enter, location, exit, drop and end events
                // below.
                if (event.getClipDescription().getLabel() == "type" || event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                    return true;
                else
                    return false;
            case DragEvent.ACTION_DRAG_ENTERED:
                 return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            case DragEvent.ACTION_DROP:
                // Only the first clip item is read. Its text is cast straight to String as the
                // type name.
                ClipData.Item item = event.getClipData().getItemAt(0);
                if (item != null) {
                    String typeName = (String)item.getText();
                    Controller controller = getController();
                    // A link type is dropped silently but still reported as handled, so no element
                    // is created for it.
                    if (controller.typeLibraryContainsLinkType(typeName)) {
                        return true;
                    }
                    // Drop coordinates are in view pixels and are mapped to world coordinates
                    // before the element is built. This way the element lands under the finger at
                    // any pan or zoom.
                    PointJ eventCoord = controller.getWorldPoint(event.getX(), event.getY());
                    InputValuesElement values = new InputValuesElement(eventCoord.x, eventCoord.y, typeName);
                    controller.createElementFromTypeLibrary(values);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            default:
                // Any other drag action is reported as not handled.
                return false;
        }
    }

    private Controller getController() {
        return view.getController();
    }
}

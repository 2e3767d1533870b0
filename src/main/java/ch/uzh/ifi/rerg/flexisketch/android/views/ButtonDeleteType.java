/*
 * Button in the type library that acts as a drop target for dragged types. On drag events it swaps
 * its background between icons from the shared options or drawable resources, and on a drop it
 * reads the dragged type name from the clip and asks the controller to delete it. setController
 * must be called before any drop, because the drop branch calls the controller directly.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

/**
 * Button to "delete" types from the library. The controller object handles the actual deletion.
 * 
 */
public class ButtonDeleteType extends Button {

	private Controller controller;
	private Context context;

	public ButtonDeleteType(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Accepting here is what makes the button receive the later drag events; returning
			// false opts it out of the whole drag.
			if (event.getClipDescription().getLabel() == "type" || event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				if (Options.get().getUseNewIcons()) {
					setBackgroundDrawable(new IconDrawable(context, Iconify.IconValue.fa_trash));
				} else {
					setBackgroundResource(R.drawable.ic_typelist_delete_show);
				}
				invalidate();
				return true;
			} else
				return false;
		// Sent when any drag ends, dropped here or not, so the icon returns to its resting trash
		// outline.
		case DragEvent.ACTION_DRAG_ENDED:
			if (Options.get().getUseNewIcons()) {
				setBackgroundDrawable(new IconDrawable(context, Iconify.IconValue.fa_trash_o));
			} else {
				setBackgroundResource(R.drawable.ic_typelist_delete_default);
			}
			invalidate();
			return true;
		// With new icons on, entering and exiting both show the filled trash; only the resource
		// icons have a separate hover picture.
		case DragEvent.ACTION_DRAG_ENTERED:
			if (Options.get().getUseNewIcons()) {
				setBackgroundDrawable(new IconDrawable(context, Iconify.IconValue.fa_trash));
			} else {
				setBackgroundResource(R.drawable.ic_typelist_delete_hover);
			}
			invalidate();
			return true;
		// Must return true while the drag moves over the button, even though nothing changes.
		case DragEvent.ACTION_DRAG_LOCATION:
			return true;
		case DragEvent.ACTION_DRAG_EXITED:
			if (Options.get().getUseNewIcons()) {
				setBackgroundDrawable(new IconDrawable(context, Iconify.IconValue.fa_trash));
			} else {
				setBackgroundResource(R.drawable.ic_typelist_delete_show);
			}
			invalidate();
			return true;
		case DragEvent.ACTION_DROP:
			// Restore the view states
			if (Options.get().getUseNewIcons()) {
				setBackgroundDrawable(new IconDrawable(context, Iconify.IconValue.fa_trash_o));
			} else {
				setBackgroundResource(R.drawable.ic_typelist_delete_default);
			}
			invalidate();
			// Get the item containing the text that was dropped on the button
			ClipData.Item item = event.getClipData().getItemAt(0);
			// Get the text from the item
			String typeName = (String)item.getText();
			// The type name comes from the text of the first clip item only; its cast to String
			// assumes the dragger put a String there.
			controller.deleteType(typeName);
			return true;
		default:
			return false;
		}
	}
}

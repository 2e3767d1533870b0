/*
 * Feeds the type list with one row per type name. Each row shows the name and, when the controller
 * finds an element of that type, a thumbnail of it. Long-pressing such a row starts a drag whose
 * clip is labelled "type" and carries the name, which is the form the editor's drag listener
 * accepts. As a listener on the type library, it replaces its items with the library's available
 * types on every change.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import java.util.LinkedList;
import java.util.Set;

public class TypeListAdapter extends ArrayAdapter<String> implements IOnChangeListener<TypeLibrary> {


    private LayoutInflater inflater;

    private Controller controller;

    public TypeListAdapter(Context context, Set<String> items, Controller controller) {
        // The set is copied into a LinkedList because clear and addAll in onChange need a list the
        // adapter can change.
        super(context, R.id.main_typelist_list, new LinkedList<String>(items));

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.controller = controller;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String typeName = getItem(position);
        Holder holder;

        // Rows are reused. The holder stored in the tag saves a findViewById call for every
        // recycled row.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.type_list_item, parent, false);
            holder = new Holder();

            holder.label = (TextView) convertView.findViewById(R.id.type_list_item_label);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.label.setText(typeName);

        // The first element of the type supplies the preview. When there is none, the row gets
        // neither a thumbnail nor a drag.
        ITypableElement element = controller.getFirstElementOfType(typeName);

        final BitmapDrawable image;

        Resources resources = getContext().getResources();
        int width = (int) resources.getDimension(R.dimen.type_item_preview_width);
        int height = (int) resources.getDimension(R.dimen.type_item_preview_height);

        if (element != null) {
            // The thumbnail is drawn at the preview size taken from the dimension resources.
            image = ConverterBitmap.getTypeThumbnail(element, width, height, true);

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Remove selection in editor, otherwise selected element will be part of the dragshadow too.
                    controller.releaseSelectedElement();

                    // The label "type" and the plain-text payload match what the editor's drag
                    // listener accepts when a drag starts.
                    ClipData dragData = ClipData.newPlainText("type", typeName);

                    View.DragShadowBuilder myShadow = new DragShadowBuilderType(image);

                    // The result of startDrag is returned as whether the long click was consumed.
                    return view.startDrag(dragData, myShadow, null, 0);
                }
            });

            // The thumbnail is shown above the label text.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        } else {
            // A recycled row keeps no thumbnail or drag of the type it showed before.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    private class Holder {
        public TextView label;
    }

    @Override
    public void onChange(TypeLibrary lib) {
        clear();
        addAll(lib.getAvailableTypes());
        notifyDataSetChanged();
    }
}

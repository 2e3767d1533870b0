/*
 * Draws a drag shadow from a given drawable, sized to the drawable's bounds and held at its
 * centre.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DragShadowBuilderType extends View.DragShadowBuilder {

    private Drawable shadow;

    public DragShadowBuilderType(Drawable image) {
        shadow = image;
    }

    @Override
    public void onProvideShadowMetrics (Point size, Point touch) {
        int width, height;

        width = shadow.getBounds().width();
        height = shadow.getBounds().height();

        size.set(width, height);

        // The touch point is the centre of the bounds. For example, 80x40 bounds give a touch
        // point of 40,20, so the shadow stays centred under the finger.
        touch.set(shadow.getBounds().width() / 2, shadow.getBounds().height() / 2);
    }


    @Override
    public void onDrawShadow(Canvas canvas) {
        shadow.draw(canvas);
    }
}

/*
 * Represents an embedded image: the picture data as a Base64 string, its boundaries on the canvas,
 * and imageSource. imageSource is the part of the image shown, given as fractions between 0 and 1
 * of the image's width and height. New pictures show the whole image, while the cropping
 * constructor narrows both the boundaries and imageSource to an area. isDirty is set to true by
 * every constructor except the plain copy and by setImageBase64, and is turned off only through
 * setDirty. move and scale change the boundaries, and getVisibleBoundaries pads small pictures to
 * at least 60 units per side.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@XStreamInclude(TextBox.class)
@XStreamAlias("Picture")
@Root
public class Picture extends AbsoluteScalableLinkableTypableTextBoxableElement {

    @Element(name = "imageBase64")
    protected String imageBase64;

    @XStreamOmitField
    @Element(name = "imageSource")
    protected RectJ imageSource;

    /**
     * Marks that the image or its crop has changed since the flag was last cleared.
     */
    protected boolean isDirty;

    /**
     * Rebuilds a picture from XML; it starts dirty and computes visibleBoundaries from the
     * restored boundaries.
     */
    private Picture(
            @Attribute(name = "visible") boolean visible,
            @Element(name = "imageBase64") String imageBase64,
            @Element(name = "boundaries") RectJ boundaries,
            @Element(name = "imageSource") RectJ imageSource,
            @Attribute(name = "type") String type,
            @Element(name = "serverID") UUID serverID) {

        this.visible = visible;
        this.imageBase64 = imageBase64;
        this.boundaries = boundaries;
        this.imageSource = imageSource;
        this.type = type;
        this.serverID = serverID;

        visibleBoundaries = getVisibleBoundaries();

        isDirty = true;
    }

    public Picture(String imageBase64, RectJ boundaries) {
        this.imageBase64 = imageBase64;

        this.imageSource = new RectJ(0, 0, 1, 1);
        this.boundaries = new RectJ(boundaries);

        float width = boundaries.width();
        // A zero side is treated as 1, so the ratios below never divide by zero.
        if (width == 0)
            width = 1;

        float height = boundaries.height();
        if (height == 0)
            height = 1;

        // limit the larger side to 500, keeping the aspect ratio
        if (width > 500.0F) {
            // Example: 1000 by 400 becomes 500 by 200. Width is tested first, so the height branch
            // runs only when the width is at most 500.
            height = height / width * 500.0F;
            width = 500.0F;
        }
        else if (height > 500.0F) {
            width = width / height * 500.0F;
            height = 500.0F;
        }

        // Only left and top of the given boundaries are kept; right and bottom are rebuilt from
        // the adjusted size.
        this.boundaries.right = this.boundaries.left + width;
        this.boundaries.bottom = this.boundaries.top + height;

        isDirty = true;
    }

    /**
     * Crops a picture to area: the new boundaries are the overlap of area and the old boundaries,
     * and an area with no overlap throws IllegalArgumentException. serverID is not assigned here.
     */
    public Picture(Picture picture, RectJ area) {
        this.type = picture.type;
        this.imageBase64 = picture.imageBase64;
        this.visible = picture.visible;

        RectJ picImageSource = picture.getImageSource();

        imageSource = new RectJ(picImageSource);
        // assumes 0 <= imageSource <= 1
        boundaries = new RectJ();
        if (!boundaries.setIntersect(area, picture.boundaries)) {
            throw new IllegalArgumentException("Boundary does not intersect with picture");
        }

        float width = picture.boundaries.width();
        if (width == 0)
            width = 1;

        float height = picture.boundaries.height();
        if (height == 0)
            height = 1;
        // Calculate new coords
        // Assumes that the old pic.imageSource coords are 0f <= x <= 1f
        imageSource.left += (boundaries.left - picture.boundaries.left) / width * picImageSource.width();
        imageSource.top += (boundaries.top - picture.boundaries.top) / height * picImageSource.height();
        imageSource.right += (boundaries.right - picture.boundaries.right) / width * picImageSource.width();
        imageSource.bottom += (boundaries.bottom - picture.boundaries.bottom) / height * picImageSource.height();
        // Clamp imageSource to [0, 1]
        imageSource.left = Math.min(Math.max(imageSource.left, 0), 1);
        imageSource.top = Math.min(Math.max(imageSource.top, 0), 1);
        imageSource.right = Math.min(Math.max(imageSource.right, 0), 1);
        imageSource.bottom = Math.min(Math.max(imageSource.bottom, 0), 1);

        isDirty = true;
    }

    /**
     * Copies type, image data, imageSource, boundaries and the dirty flag. visible and serverID
     * are not copied, and a null type or image string throws NullPointerException.
     */
    public Picture(Picture picture) {
        this.type = new String(picture.type);
        this.imageBase64 = new String(picture.imageBase64);
        this.imageSource = new RectJ(picture.imageSource);
        this.boundaries = new RectJ(picture.boundaries);
        this.isDirty = picture.isDirty;
    }

    /**
     * Gives the copy a serverID equal to the source's.
     */
    public static Picture deepCopy(Picture picture) {
        Picture result = new Picture(picture);
        result.serverID = UUID.fromString(picture.serverID.toString());
        return result;
    }

    public RectJ getImageSource() {
        return imageSource;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
        isDirty = true;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        boundaries.offset(delta_x, delta_y);
    }

    @Override
    public void scale(float sx, float sy) {
        // The larger factor is used for both axes so the image keeps its aspect ratio; sx 2 and sy
        // 0.5 scale both by 2.
        float max = Math.max(sx, sy);

        scale(max);
    }

    protected void scale(float s) {
        // All four edges of the picture's own rectangle are multiplied, so the position scales
        // along with the size, relative to (0, 0); a scale by 1 leaves the picture as it was.
        RectJ boundaries = getBoundaries();
        boundaries.left *= s;
        boundaries.top *= s;
        boundaries.right *= s;
        boundaries.bottom *= s;

        this.boundaries = boundaries;
    }

    @Override
    public RectJ getVisibleBoundaries() {

        RectJ visibleBoundaries = new RectJ();
        float min = 60;

        visibleBoundaries = getBoundaries();
        float width = visibleBoundaries.width();
        float height = visibleBoundaries.height();

        // Each pass grows the short side to 60 around the centre and grows the other side by the
        // same ratio. Example: 30 by 20 becomes 60 by 40 here, then the height pass makes it 90 by
        // 60, keeping the 3:2 shape.
        if (width < min) {
            float deltaWidth = (min - width) / 2;
            visibleBoundaries.right += deltaWidth;
            visibleBoundaries.left -= deltaWidth;
            float s = min / width;
            float deltaHeight = (height * s - height) / 2;
            visibleBoundaries.bottom += deltaHeight;
            visibleBoundaries.top -= deltaHeight;

            // updates the values in the visibleBoundaries
            width = visibleBoundaries.width();
            height = visibleBoundaries.height();
        }

        if (height < min) {
            float deltaHeight = (min - height) / 2;
            visibleBoundaries.bottom += deltaHeight;
            visibleBoundaries.top -= deltaHeight;
            float s = min / height;
            float deltaWidth = (width * s - width) / 2;
            visibleBoundaries.right += deltaWidth;
            visibleBoundaries.left -= deltaWidth;
        }

        return visibleBoundaries;
    }

}

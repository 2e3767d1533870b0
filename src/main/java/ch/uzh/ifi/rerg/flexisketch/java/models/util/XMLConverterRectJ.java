/*
 * Writes a RectJ as four float attributes, left, top, right and bottom, and read parses them back
 * in that same order into the RectJ constructor; Float.toString keeps enough digits for an exact
 * round trip.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * XML Converter to write RectJ into XML file
 * 
 */
public final class XMLConverterRectJ implements Converter<RectJ> {
  
  @Override
  public RectJ read(InputNode in) throws Exception {
    // A non-numeric value makes Float.parseFloat throw NumberFormatException, which leaves read.
    float left = Float.parseFloat(in.getAttribute("left").getValue());
    float top = Float.parseFloat(in.getAttribute("top").getValue());
    float right = Float.parseFloat(in.getAttribute("right").getValue());
    float bottom = Float.parseFloat(in.getAttribute("bottom").getValue());
    return new RectJ(left, top, right, bottom);
  }

  @Override
  public void write(OutputNode on, RectJ r) throws Exception {
    on.setAttribute("left", Float.toString(r.left));
    on.setAttribute("top", Float.toString(r.top));
    on.setAttribute("right", Float.toString(r.right));
    on.setAttribute("bottom", Float.toString(r.bottom));
  }
}

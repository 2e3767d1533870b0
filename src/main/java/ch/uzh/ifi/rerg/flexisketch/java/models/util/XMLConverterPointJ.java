/*
 * Serializes a PointJ as x and y attributes holding Float.toString text, and read parses them
 * back; Float.toString prints enough digits for parseFloat to recover the same float.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * XML Converter to write PointJ into XML file
 * 
 */
public final class XMLConverterPointJ implements Converter<PointJ> {
  
  @Override
  public PointJ read(InputNode in) throws Exception {
    float x = Float.parseFloat(in.getAttribute("x").getValue());
    float y = Float.parseFloat(in.getAttribute("y").getValue());
    return new PointJ(x, y);
  }

  @Override
  public void write(OutputNode on, PointJ p) throws Exception {
    on.setAttribute("x", Float.toString(p.x));
    on.setAttribute("y", Float.toString(p.y));
  }
}

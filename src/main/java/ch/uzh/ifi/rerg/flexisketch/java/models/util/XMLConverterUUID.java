/*
 * Stores a UUID as the element's text in its standard string form rather than as an attribute;
 * read turns it back with UUID.fromString.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import java.util.UUID;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * XML Converter to write UUID into XML file
 * 
 */
public final class XMLConverterUUID implements Converter<UUID> {
  
  @Override
  public UUID read(InputNode in) throws Exception {
    // Malformed text makes UUID.fromString throw IllegalArgumentException.
    return UUID.fromString(in.getValue());
  }

  @Override
  public void write(OutputNode on, UUID id) throws Exception {
    on.setValue(id.toString());
  }
}

/*
 * Wraps an event type and an XML string as a serializable message, passing both to the superclass
 * constructor.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.objects;

import java.io.Serializable;

public class NettyEnvelope extends Sendable implements Serializable
{
   /**
    * UID (serializeable)
    */
   private static final long serialVersionUID = -5083127930860079552L;

   public NettyEnvelope(EventEnum event, String xml)
   {
       super(event,xml);
   }
}

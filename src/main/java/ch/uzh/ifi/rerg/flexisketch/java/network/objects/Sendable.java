/*
 * An immutable envelope made of an event kind and a string payload. The fixed serialVersionUID
 * lets the phone and the server deserialise each other's objects as long as the class stays
 * compatible.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.objects;

import java.io.Serializable;

/**
 * What travels between the phones and the desktop server: an event kind and its message, written
 * with Java serialisation.
 */
public abstract class Sendable implements Serializable
{
   /**
    * Must be the same on both ends, since each one deserialises what the other wrote.
    */
   private static final long serialVersionUID = 4469152893386052216L;

   private final EventEnum event;
   private final String message;

   /**
    * @param event what happened
    * @param message the event's payload: action XML, a sketch state, an element or action ID
    */
   protected Sendable(EventEnum event, String message)
   {
       this.event = event;
       this.message = message;
   }

   /**
    * @return what happened
    */
   public EventEnum getEvent()
   {
       return event;
   }

   /**
    * @return the event's payload
    */
   public String getMessage()
   {
       return message;
   }
}

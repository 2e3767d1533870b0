package ch.uzh.ifi.rerg.flexisketch.java.network.objects;

/**
 * Kinds of network events; each NettyEnvelope carries one of these beside its XML body. Element
 * events describe single sketch elements, the select and lock events control who may edit.
 */
public enum EventEnum
{
	// Transmission types
    ELEMENT_ADDED,
    
    ELEMENT_MODIFIED,
    
    ELEMENT_DELETED,
    
    ELEMENT_MERGED,
    
    
    /**
     *  request by user/model
     */
    ELEMENT_SELECT_REQUEST, // by user/model
    
    /**
     * selected successfully, permission granted by controller
     */
    ELEMENT_SELECT_GRANTED, // by controller
    
    /**
     * request by user/model
     */
    ELEMENT_DESELECTED,
    
    /**
      * a user has locked the element, so other users cannot select it
     */
    ELEMENT_LOCKED, 
    
    /**
      * an element has been deselected by all users and is unlocked
     */
    ELEMENT_UNLOCKED, 
    
    /**
     * Type events carry element types rather than sketch elements.
     */
    TYPE_ADDED, 
    
    TYPE_MODIFIED,
    
    TYPE_DELETED,
    
    
    /**
     * undo command - undo last added sketch element
     */
    UNDO,
    
    /**
      * redo command - redo last undo'ed sketch element
     */
    REDO,
    
    
    /**
     * send all sketch elements stored on the server to a client
     */
    SYNC_FROM_SERVER,
    
    /**
     * send all sketch elements from a client to the server that are not yet stored on the server
     */
    SYNC_TO_SERVER,

    /**
     * clear all sketch elements stored in the sketch's elements array
     */
    SKETCH_CLEAR_ALL,
    
    /**
     * unlock all elements stored in the sketch's elements array
     */
    SKETCH_UNLOCK_ALL
  
    
}

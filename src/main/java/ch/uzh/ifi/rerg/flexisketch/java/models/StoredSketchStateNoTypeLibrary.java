/*
 * A Simple XML root holding an element container under the name model, plus an undo manager,
 * without a type library. When the state is read back, the constructor's parameters are matched to
 * those element names.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class StoredSketchStateNoTypeLibrary {
    
    @Element
    public final ElementsContainer model;
    
    @Element
    public final UndoManager undoManager;
    
    public StoredSketchStateNoTypeLibrary(@Element(name = "model") ElementsContainer model, 
            @Element(name = "undoManager") UndoManager undoManager) {        
        this.model = model;
        this.undoManager = undoManager;
    }
    
}

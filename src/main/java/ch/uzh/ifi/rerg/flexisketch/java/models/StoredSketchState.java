/*
 * Bundles a sketch's element container, undo manager and type library into one Simple XML root, so
 * all three are written and read together. The annotated constructor lets Simple XML rebuild the
 * final fields by element name.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class StoredSketchState {

    @Element
    public final ElementsContainer elements;
    
    @Element
    public final UndoManager undoManager;
    
    @Element
    public final TypeLibrary typeLibrary;
    
    
    public StoredSketchState(@Element(name = "elements") ElementsContainer elements, 
            @Element(name = "undoManager") UndoManager undoManager,
            @Element(name = "typeLibrary") TypeLibrary typeLibrary) {        
        this.elements = elements;
        this.undoManager = undoManager;
        this.typeLibrary = typeLibrary;
    }
    
}

/*
 * Supplies the identity, visibility, model reference and listener bookkeeping shared by concrete
 * elements, while drawing, geometry and cloning stay abstract for subclasses. Each element gets
 * its UUID at construction and keeps the model it was created with. After a change, a subclass
 * calls notifyElementListeners, which hands each registered listener its own ElementEvent in
 * registration order.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * StdElement is an abstract implementation for an element to
 * avoid duplicate code (dry)
 * 
 */
public abstract class StdElement implements Element {

    /**
     * The model check is an assert, so it only fires when the JVM runs with assertions enabled.
     */
    public StdElement(UUID id, Model model) {
        assert model != null;

        // Callers may pass a null id to get a fresh random UUID.
        if (id == null) {
            id = UUID.randomUUID();
        }

        this.id = id;
        this.model = model;
    }

    /**
     * Copy constructor
     */
    public StdElement(StdElement element) {
        assert element != null;

        // The copy never shares its source's id, but it shares the model and the listener objects.
        this.id = UUID.randomUUID();
        this.visible = element.visible;
        this.model = element.model;

        this.listeners = new ArrayList<ElementListener>();
        for (ElementListener listener : element.listeners) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final void addElementListener(ElementListener listener) {
        // Null and already registered listeners are ignored, so each listener is held at most once
        // and notified once per change.
        if (listener != null && !(listeners.contains(listener))) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeElementListener(ElementListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void notifyElementListeners() {
        // Listeners must not add or remove listeners on this element from elementChanged, because
        // changing the ArrayList while it is iterated makes the iterator throw
        // ConcurrentModificationException.
        for (ElementListener el : listeners) {
            el.elementChanged(new ElementEvent(this));
        }
    }

    @Override
    public final UUID getID() {
        return this.id;
    }

    @Override
    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public final void setID(UUID newID) {
    }

    @Override
    public final void setVisibility(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final Model getModel() {
        return model;
    }

    @Override
    public abstract StdElement clone();

    protected UUID id;
    protected boolean visible = true;
    protected Model model;
    /**
     * Initialized before any constructor body; the copy constructor replaces it with a copy of the
     * source list. Symbol reads and replaces it through getListeners and setListeners.
     */
    protected List<ElementListener> listeners = new ArrayList<ElementListener>();
}

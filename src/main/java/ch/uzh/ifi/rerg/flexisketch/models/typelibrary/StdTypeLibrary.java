/*
 * Groups symbols by type string into inner lists, where a group's type is read from its first
 * symbol and empty groups are passed over when types are matched. add puts a symbol into the first
 * group whose type matches, or opens a new group. removeType moves whole groups into a second
 * list, and getRomvedSymbols takes one group back out of it. Reads hand out copies of the groups,
 * so callers cannot change the stored lists through them.
 */
package ch.uzh.ifi.rerg.flexisketch.models.typelibrary;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Standard type library.
 * 
 * @see TypeLibrary
 */
public class StdTypeLibrary implements TypeLibrary {
	
	/**
	 * Stores types and the symbols associated to each type.
	 */
	private List<List<Symbol>> types;
	
	/**
	 * Groups taken out by removeType, kept until getRomvedSymbols claims them; clear leaves this
	 * list as it is.
	 */
	private List<List<Symbol>> removedTypes;

	/**
	 * Constructor.
	 */
	public StdTypeLibrary() {
		types = new LinkedList<List<Symbol>>();
		removedTypes = new LinkedList<List<Symbol>>();
	}

	/**
	 * @see TypeLibrary#add(Symbol)
	 */
	@Override
	public final void add(final Symbol symbol) {
		assert symbol != null;
		assert !symbol.getType().isEmpty();
		
		List<Symbol> isInList = null;
		for (List<Symbol> l : types) {
			if (!l.isEmpty() && symbol.getType().equals(l.get(0).getType())) {
				isInList = l;
				break;
			}
		}
		
		if (isInList == null) {
			isInList = new LinkedList<Symbol>();
			types.add(isInList);
		}
		isInList.add(symbol);
	}


	/**
	 * @see TypeLibrary#remove(String, Symbol)
	 */
	@Override
	public final void remove(final String type, final Symbol symbol) {
		assert type != null;
		assert symbol != null;
		
		for (List<Symbol> l : types) {
			if (!l.isEmpty() && type.equals(l.get(0).getType())) {
				for (Symbol s : l) {
					if (symbol.equals(s)) {
						// Breaking right after the removal stops the loop before its iterator
						// moves over the changed list; only the first equal symbol goes, and a
						// group emptied this way stays in types.
						l.remove(s);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * @see TypeLibrary#clear()
	 */
	@Override
	public final void clear() {
		types.clear();
	}
	
	/**
	 * @see TypeLibrary#getAll()
	 */
	@Override
	public final List<List<Symbol>> getAll() {
		List<List<Symbol>> ret = new LinkedList<List<Symbol>>();
		for (List<Symbol> l : types) {
			ret.add(new LinkedList<Symbol>(l));
		}
		return ret;
	}
	
	/**
	 * @see TypeLibrary#getAllTypes()
	 */
	@Override
	public final List<String> getAllTypes() {
		List<String> allTypes = new ArrayList<String>(types.size());
		for (List<Symbol> l : types) {
			if (!l.isEmpty()) {
				allTypes.add(l.get(0).getType());
			}
		}
		return allTypes;
	}
	
	/**
	 * @see TypeLibrary#getSymbolsOfType(String)
	 */
	@Override
	public final List<Symbol> getSymbolsOfType(final String type) {
		assert type != null;
		
		List<Symbol> ret = null;
		for (List<Symbol> l : types) {
			if (!l.isEmpty() && type.equals(l.get(0).getType())) {
				ret = new ArrayList<Symbol>(l);
				break;
			}
		}
		
		return ret;
	}

	/**
	 * @see TypeLibrary#removeType(String)
	 */
	@Override
	public final void removeType(final String type) {
		assert type != null;
		assert !type.isEmpty();
		
		// Matches are gathered first because removing from types inside this loop would throw
		// ConcurrentModificationException.
		List<List<Symbol>> toRemove = new LinkedList<List<Symbol>>();
		for (List<Symbol> l : types) {
			if (!l.isEmpty() && type.equals(l.get(0).getType())) {
				toRemove.add(l);
			}
		}
		types.removeAll(toRemove);
		removedTypes.addAll(toRemove);
	}

	@Override
	public List<Symbol> getRomvedSymbols(String addType) {
		for(List<Symbol> l: removedTypes){
			if (!l.isEmpty() && addType.equals(l.get(0).getType())) {
				removedTypes.remove(l);
				// Returns the stored group itself, not a copy; returning at once keeps the loop
				// from going on after the removal.
				return l;
			}
		}
		return null;
	}
	
}

package ch.uzh.ifi.rerg.flexisketch.models.typelibrary;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.util.List;

/**
 * Collection of library types and corresponding symbols.
 */
public interface TypeLibrary {
	/**
	 * Adds a new symbol to the type library. If the symbol belongs to an already
	 * existing type, it is added in the corresponding list. Otherwise, a new
	 * list of symbols is created to accommodate its type.
	 * 
	 * @param symbol
	 *            new symbol
	 */
	void add(Symbol symbol);
	
	/**
	 * Removes an existing symbol from the type library.
	 * @param type type of the symbol
	 * @param symbol symbol
	 */
	void remove(String type, Symbol symbol);
	
	/**
	 * Removes all symbols from the library.
	 */
	void clear();

	/**
	 * @return all type libraries and respective symbols of each type
	 */
	List<List<Symbol>> getAll();

	/**
	 * @return list of all types
	 */
	List<String> getAllTypes();

	/**
	 * @param type
	 *            symbol type
	 * @return all symbols of the given type, or null if the type is unknown
	 */
	List<Symbol> getSymbolsOfType(String type);

	/**
	 * Removes a whole library type.
	 * 
	 * @param type
	 *            library type to remove
	 */
	void removeType(String type);

	/**
	 * Takes the symbols of a previously removed type back out of the removed types.
	 * 
	 * @param addType
	 *            removed library type
	 * @return the symbols of that type, or null if no such type was removed
	 */
	List<Symbol> getRomvedSymbols(String addType);
}

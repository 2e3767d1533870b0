/*
 * Callback interface that receives an object of type T on change.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

public interface IOnChangeListener<T>
{
	public void onChange(T obj);
}

/*
 * Keeps a list of change listeners and calls each with a given value; adding and copying are
 * synchronized on the list, so callbacks run outside the lock.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;

public class SimpleObservable<T>
{

	/**
	 * Excluded from XStream serialization, so listeners are not written out.
	 */
	@XStreamOmitField
	private final ArrayList<IOnChangeListener<T>> listeners = new ArrayList<IOnChangeListener<T>>();
	
	public void addListener(IOnChangeListener<T> listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void notifyObservers(T observable)
	{
		IOnChangeListener<T>[] listeners;
		synchronized(this.listeners)
		{
			listeners = (IOnChangeListener<T>[]) this.listeners
					.toArray(new IOnChangeListener[this.listeners.size()]);
		}
		
		for(IOnChangeListener<T> l : listeners)
			l.onChange(observable);
	}
}

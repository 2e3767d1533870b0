/*
 * Mutable holder for one boolean that a method and the listeners it creates can both read and
 * write.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.utils;

/**
 * A boolean that anonymous listeners can change: they may only capture final locals.
 */
public class Wrapper {

	/**
	 * A primitive field, so it starts as false.
	 */
	private boolean bool;

	/**
	 * @return the value held, false until it is set
	 */
	public boolean getBool() {
		return bool;
	}

	/**
	 * @param bool
	 * 		the value to hold
	 */
	public void setBool(boolean bool) {
		this.bool = bool;
	}
}

/*
 * Holds the shared SLF4J markers that log calls pass as their first argument, as FileManager does
 * with APP, so log output can be filtered by marker.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Provides the SLF4J {@link org.slf4j.Marker}s used by the application.
 * 
 */
public final class Logging {

	public static final Marker APP = MarkerFactory.getMarker("APP");
	public static final Marker NEUTRAL = MarkerFactory.getMarker("NEUTRAL");
	public static final Marker MODEL = MarkerFactory.getMarker("MODEL");
	public static final Marker MM = MarkerFactory.getMarker("METAMODEL");

}

/*
 * Lists the kinds of action a confirmation prompt can ask about.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

public enum ConfirmTypeEnum {
    LOAD_SKETCH,
    DELETE_SKETCH,
    LOAD_TYPE_LIBRARY,
    DELETE_TYPE_LIBRARY,
    CLEAR_TYPE_LIBRARY
}

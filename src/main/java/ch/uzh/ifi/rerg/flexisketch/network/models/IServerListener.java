/*
 * Single no-argument callback an implementation uses to react to model changes.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models;

public interface IServerListener {
    void modelChanged();
}

/*
 * Single-method contract for handling one incoming Sendable payload.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

public interface IServerTool {
    void process(Sendable data);
}

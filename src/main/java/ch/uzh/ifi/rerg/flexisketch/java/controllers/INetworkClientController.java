/*
 * Declares the callback that receives each network envelope so the client can handle it.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

public interface INetworkClientController {

    void handleMessage(Sendable receivedEnvelope) throws Exception;

}

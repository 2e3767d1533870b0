package ch.uzh.ifi.rerg.flexisketch.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.network.datasender.enums.ModelActionEnum;
import ch.uzh.ifi.rerg.flexisketch.network.server.IServer;

/**
 * For sending data to clients on different events.
 */
public interface IDataSender {
    /**
     * Sends data based on the action.
     * @param action action to send data
     * @param data data to send
     */
    void send(ModelActionEnum action, Object... data);
    
    /**
     * Registers a server for the data to send.
     * @param server Which server needs data to be sent through
     */
    void register(IServer server);
}

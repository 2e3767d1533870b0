/*
 * Forwards a Sendable payload to a registered server, choosing single-client, all-but-one or
 * broadcast delivery from the action. Both methods are synchronized on the same instance, so a
 * send never overlaps a server swap.
 */
package ch.uzh.ifi.rerg.flexisketch.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.enums.ModelActionEnum;
import ch.uzh.ifi.rerg.flexisketch.network.server.IServer;

public class DataSenderImpl implements IDataSender {

    private IServer server;
    
    @Override
    public synchronized void send(ModelActionEnum action, Object... data) {
        // Until a server is registered and running, sends are dropped with no error.
        if (server == null) {
            return;
        } else if(!server.isRunning()) {
            return;
        }
        
        Sendable envelope = null;
        // The data array is positional. Targeted cases expect an Integer client id at index 0 and
        // the payload at index 1, and broadcast expects the payload at index 0.
        // LOCKING_SETTING_CHANGED sends nothing, and a null action makes the switch throw
        // NullPointerException.
        switch (action) {
            case SEND_TO_CLIENT:
                Integer to = (Integer) data[0];
                envelope = (Sendable) data[1];
                server.send(to, envelope);
                break;
                
            case SEND_TO_ALL_BUT_SENDER:
                Integer notTo = (Integer) data[0];
                envelope = (Sendable) data[1];
                server.sendToAllButSender(notTo, envelope);
                break;
            
            case SEND_TO_ALL_CLIENTS:
                envelope = (Sendable) data[0];
                server.send(envelope);
                break;
        }   
    }

    @Override
    public synchronized void register(IServer server) {
        this.server = server;
    }
}

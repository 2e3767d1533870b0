package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;

/**
 * Forwards connect and disconnect notices to the controller unchanged; with a null controller both
 * calls throw NullPointerException.
 */
public class NetworkConnectionListener
{
    private Controller controller;

    public NetworkConnectionListener(Controller controller)
    {
        this.controller = controller;
    }

    /**
     * Executes a method on its controller on connect.
     * 
     * @param host
     *            client host
     * @param port
     *            client port
     */
    public void clientConnected(String host, int port)
    {
        controller.clientConnected(host, port);
    }

    /**
     * Executes a method on its controller on disconnect.
     * 
     * @param host
     *            client host
     * @param port
     *            client port
     */
    public void clientDisconnected(String host, int port)
    {
        controller.clientDisconnected(host, port);
    }
}

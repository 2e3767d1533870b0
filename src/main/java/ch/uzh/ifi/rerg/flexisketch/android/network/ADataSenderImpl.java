/*
 * Sends network events on a background AsyncTask instead of the calling thread. The send method
 * first checks the client and the data, then wraps the event and its arguments in a task whose
 * background step hands them to the inherited handleSending.
 */
package ch.uzh.ifi.rerg.flexisketch.android.network;

import android.os.AsyncTask;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.DataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for class the asynchronously sends data
 *
 */
public class ADataSenderImpl extends DataSenderImpl {

    private static Logger log = LoggerFactory
            .getLogger(ADataSenderImpl.class);

    /**
     * AsyncTask for sending
     *
     */
    private class SendAsyncTask extends AsyncTask<Void, Void, Void> {

        private EventEnum event;
        private Object[] data;

        public SendAsyncTask(EventEnum event, Object... data) {
            this.event = event;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, so handleSending must not touch views.
            handleSending(event, data);
            return null;
        }

    }

    @Override
    public void send(EventEnum event, Object... data) {
            // Nothing is queued when there is no connected client or the varargs array is null;
            // the attempt is only logged at debug level.
            if (client == null || !client.isConnected() || data == null) {
                log.debug(Logging.APP,
                        "Tried to send network envelope with Tag {} without success (client was null: {} / data passed was null: {})",
                        event, (client == null), (data == null));
                return;
            }

            if (event != null && data != null) {
                // A null event is dropped silently, with no log entry.
                new SendAsyncTask(event, data).execute();
            }
    }

}

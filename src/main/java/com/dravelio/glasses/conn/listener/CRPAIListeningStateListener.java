package com.dravelio.glasses.conn.listener;

/**
 * Told when the AI assistant starts listening for a query, when that query's listening ends, and
 * when listening is cancelled.
 */
public interface CRPAIListeningStateListener {
    void onListeningStart(int queryId);

    void onListeningEnd(int queryId);

    void onListeningCancel();
}

package roku.fwloader;

/**
 * Invoked on the Swing event thread, never on the upload thread.
 */
public interface NewFWLoaderHandler {

    /**
     * Called when the NewFWLoader thread has finished its work to load new FW.
     */
    void newFwLoaderHandleDone();
    
}

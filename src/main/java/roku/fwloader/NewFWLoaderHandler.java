package roku.fwloader;

/**
 * Invoked on the Swing event thread, never on the upload thread.
 */
public interface NewFWLoaderHandler {

    /**
     * Called when the NewFWLoader thread has finished its work to load new FW: exception is null
     * when the upload went through, otherwise the one that stopped it.
     */
    void newFwLoaderHandleDone(Exception exception);
    
}

package roku.fwloader;

public interface DevModeWaiterHandler {
    /**
     * Called once the device answered discovery and its location was updated (exception null),
     * or with the exception that stopped discovery from being sent.
     */
    public void devModeWaiterHandleDone(Exception exception);
}

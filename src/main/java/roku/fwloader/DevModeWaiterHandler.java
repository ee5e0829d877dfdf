package roku.fwloader;

public interface DevModeWaiterHandler {
    /**
     * Called once the device answered discovery and its location was updated.
     */
    public void devModeWaiterHandleDone();
}

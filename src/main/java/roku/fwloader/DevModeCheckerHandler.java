package roku.fwloader;

/**
 * Interface which serves for determination if a concrete device is in Dev Mode
 *
 */
public interface DevModeCheckerHandler {
    /**
     * Called on the event thread with the HTTP code, or -1 when unreachable.
     */
    public void devModeCheckerHandleDone(int responseCode);
}

package roku.fwloader;

/**
 * DevModeSwitcherHandler represents Handshake between DevModeSwitcher
 * and any other classes
 */
public interface DevModeSwitcherHandler {
    /**
     * Called on the event thread; null means every keypress was sent without an exception.
     */
    public void devModeSwitcherHandleDone(Exception exception);
}

package roku;

/**
 * interface that classes must
 * implement in order to serve as handlers of log-messages
 * shown to the user.
 */
public interface InfoLoggerHandler {
    /**
     * Receives one line of status text meant to be shown to the user.
     */
    public void infoLoggerHandleMessage(String logText);
}

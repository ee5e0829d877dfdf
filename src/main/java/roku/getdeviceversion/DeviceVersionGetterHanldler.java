package roku.getdeviceversion;

/**
 * Callback invoked on the Swing event thread once the device query ends.
 */
public interface DeviceVersionGetterHanldler {
  /**
   * exception is null when the device's app list was read; currVersion is then null when the
   * channel is not installed.
   */
  public void deviceVersionGetterHandleReceived(String currVersion, Exception exception);
}

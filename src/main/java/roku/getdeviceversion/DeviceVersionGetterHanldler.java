package roku.getdeviceversion;

public interface DeviceVersionGetterHanldler {
  public void deviceVersionGetterHandleReceived(String currVersion);
}

package roku.getdeviceversion;

public interface RokuWebsiteChecketHandler {
	public void rokuWebSizeCheckerHandleDone(int responseCode);
}

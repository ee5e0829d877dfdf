/*
 * Callback receiving the downloaded firmware byte count and contents.
 */
package roku.getdeviceversion;

public interface NewFWGetterHandler {
  public void newFwGetterHandleDone(int totalReadedFileSize, byte[] body);
}

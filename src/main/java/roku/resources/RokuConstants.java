/*
 * Static strings for a Roku channel: the URLs of a remote version text file and a channel zip,
 * plus the channel name.
 */
package roku.resources;

public class RokuConstants {

    public static final String HTTP_PATH_ACTUAL_VERSION = "http://sampletv.example/tvplugins/roku/version.txt";
    public static final String HTTP_PATH_NEW_FW = "http://sampletv.example/tvplugins/roku/SampleChannel_Roku.zip";
    /**
     * Same URL as the version path, so the site check reads the version file.
     */
    public static final String HTTP_PATH_CHECK_WEBSITE = "http://sampletv.example/tvplugins/roku/version.txt";
    public static final String CHANNEL_NAME = "SampleChannel";

}

/*
 * Pins down compareVersionStrings, which answers -1, 0 or 1 by comparing the dot-separated places
 * as numbers. It answers -1 whenever either side is null, empty, short of a place or not numeric.
 */
package roku.getdeviceversion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionUtilitiesTest {

    @Test
    public void comparesEachPlaceAsANumber() {
        assertEquals(0, VersionUtilities.compareVersionStrings("1.2.3", "1.2.3"));
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.2.3", "2.2.3"));
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.2.3", "1.3.3"));
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.2.3", "1.2.4"));
        assertEquals(1, VersionUtilities.compareVersionStrings("2.0.0", "1.9.9"));
        // The middle place decides: 10 beats 9 as a number, though as text "1.10.0" sorts before
        // "1.9.9".
        assertEquals(1, VersionUtilities.compareVersionStrings("1.10.0", "1.9.9"));
        assertEquals(1, VersionUtilities.compareVersionStrings("1.2.10", "1.2.9"));
    }

    @Test
    public void missingOrMalformedVersionsCountAsOlder() {
        assertEquals(-1, VersionUtilities.compareVersionStrings(null, "1.2.0"));
        assertEquals(-1, VersionUtilities.compareVersionStrings("", "1.2.0"));
        // A null second argument also gives -1, so swapping the arguments does not always reverse
        // the result.
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.2.0", null));
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.2", "1.2.0"));
        assertEquals(-1, VersionUtilities.compareVersionStrings("1.x.0", "1.2.0"));
    }
}

/*
 * Compares dotted three-part version strings numerically, part by part.
 */
package roku.getdeviceversion;

public class VersionUtilities {
  /**
   * Returns 1, 0 or -1; it also returns -1 when either string is null, empty or unparseable.
   * Example: 1.10.0 against 1.9.5 gives 1, since 10 > 9.
   */
  public static final int compareVersionStrings(String v1, String v2) {
  	int ret = -1;		
  	try {
  		if (v1 != null && v1.length() > 0 && v2 != null && v2.length() > 0) {
  			int[] vi1 = parseVersion(v1);
  			int[] vi2 = parseVersion(v2);
  			if (vi1[0] > vi2[0]) ret = 1;
  			else if (vi1[0] == vi2[0]) {
  				if (vi1[1] > vi2[1]) ret = 1;
  				else if (vi1[1] == vi2[1]) {
  					if (vi1[2] > vi2[2]) ret = 1;
  					else if (vi1[2] == vi2[2]) ret = 0;
  					else ret = -1;
  				}
  			}
  		}
  	}
  	catch (Exception ex) {		}
  	return ret;
	}

  private static final int[] parseVersion(String v) {
  	int[] vi = new int[3];
  	int dot1index = v.indexOf('.');
  	int dot2Index = v.indexOf('.', dot1index + 1);
  	vi[0] = Integer.parseInt(v.substring(0, dot1index));
  	vi[1] = Integer.parseInt(v.substring(dot1index + 1, dot2Index));
  	vi[2] = Integer.parseInt(v.substring(dot2Index + 1));
  	return vi;
	}
}

/*
 * Supplies the version string used by the INI migration; with dev false, getVersion returns
 * "1.8.0". dateTime is formatted once, when the class loads.
 */
package NET.ixnelix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WPlus {

	private final static String stable_version = "1.8.0";	
	final static String dateTime = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date());
	private final static boolean dev = false;

	public static String getVersion() {
		return stable_version + (dev ? " Dev" : "");
	}
}

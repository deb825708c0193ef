/*
 * Holds the version string and a timestamp formatted once when the class loads.
 */
package NET.ixnelix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WPlus {
    static final String dateTime = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date());
    private static final boolean dev = false;

    public static String getVersion() {
        return "1.7.1";
    }
}

package NET.dravono.console;

/**
 * Stands in for the client's console of the signed-in user.
 */
public class Console {
	private static Console active;
	private final String longID;

	public Console(String longID) {
		this.longID = longID;
	}

	public static void setActive(Console console) {
		active = console;
	}

	public static Console getActive() {
		return active;
	}

	public String getLongID() {
		return longID;
	}
}

package NET.dravono.scape;

/**
 * Stands in for the client's pilot, the user's avatar: the room it is in, by name.
 */
public class Pilot {
	private static String activeRoom;

	public static void setActiveRoom(String room) {
		activeRoom = room;
	}

	public static String getActiveRoom() {
		return activeRoom;
	}
}

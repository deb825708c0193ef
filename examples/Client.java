/*
 * Does the client's part, and no more, for "The Blair Witch World" and the 1.8.0 mod: it enters
 * the world as the user NAME, then reads one event a line from standard input (see README.md).
 */
import NET.dravono.console.Console;
import NET.dravono.scape.Pilot;
import NET.dravono.scape.Toolkit;
import NET.dravono.scape.WorldScript;
import NET.dravono.scape.WorldScriptThe_Blair_Witch_World;
import NET.ixnelix.ChatSaver;
import NET.ixnelix.IniUpdater;
import NET.ixnelix.MumbleLink;
import NET.ixnelix.WPlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Client {
	public static void main(String[] args) throws IOException {
		final String user = args[0];
		Console.setActive(new Console(user));
		new IniUpdater();
		new ChatSaver();
		System.loadLibrary("mumblelink");
		final MumbleLink mumble = new MumbleLink();
		System.out.println("Mod version " + WPlus.getVersion());

		final Toolkit toolkit = new Toolkit();
		// The toolkit is installed as the shared static before the script is built and entered, in
		// the same order the tests use.
		WorldScript.toolkit = toolkit;
		final WorldScript script = new WorldScriptThe_Blair_Witch_World();
		script.worldEnter();
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			// The line is split into at most four words so that a whisper keeps its spaces in
			// word[3]. For "chat Bob hi there all", the chat case splits again into three parts to
			// get "hi there all".
			final String[] word = line.trim().split(" ", 4);
			try {
				switch (word[0]) {
				case "room":
					// The script leaves the previous room before the next one is entered. For the
					// first room there is no previous one, so nothing is exited.
					if (Pilot.getActiveRoom() != null) script.roomExit(Pilot.getActiveRoom());
					Pilot.setActiveRoom(word[1]);
					script.roomEnter(word[1]);
					break;
				case "click":
					script.onTriggerAction(word[1]);
					break;
				case "wait":
					// Each second moves the stub clock and then runs one frame; a count of 0 or
					// less does nothing.
					for (int i = Integer.parseInt(word[1]); i > 0; i--) {
						toolkit.passSeconds(1);
						script.onEachFrame();
					}
					break;
				case "yes":
				case "no":
					// Answers the dialog opened last; with no dialog open, the toolkit drops the
					// answer.
					toolkit.answer(word[0].equals("yes"));
					break;
				case "chat":
					final String text = line.trim().split(" ", 3)[2];
					System.out.println("[" + Pilot.getActiveRoom() + "] " + word[1] + ": " + text);
					ChatSaver.chatSaver.saveRoom(word[1], text);
					break;
				case "whisper":
					System.out.println("[whisper " + word[1] + " > " + word[2] + "] " + word[3]);
					ChatSaver.chatSaver.saveWhisper(word[1], word[2], word[3]);
					break;
				case "move":
					// Before any room command, the room is passed as an empty string rather than
					// null.
					final String room = Pilot.getActiveRoom() == null ? "" : Pilot.getActiveRoom();
					mumble.updateMumble(user, Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]),
							0, 0, 1, 0, 1, room);
					break;
				}
			} catch (IOException e) {
				System.out.println("Chat log: " + e);
			}
		}
		// End of input counts as leaving the world, so worldExit runs once, at the end.
		script.worldExit();
	}
}

/*
 * Does the client's part, and no more, for the 1.7.1 mod's chat log: the user NAME reads one
 * event a line from standard input: room NAME, chat NAME TEXT, whisper FROM TO TEXT.
 */
import NET.dravono.console.Console;
import NET.dravono.scape.Pilot;
import NET.ixnelix.ChatSaver;
import NET.ixnelix.WPlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Client171 {
	public static void main(String[] args) throws IOException {
		Console.setActive(new Console(args[0]));
		new ChatSaver();
		System.out.println("Mod version " + WPlus.getVersion());
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			final String[] word = line.trim().split(" ", 4);
			try {
				if (word[0].equals("room")) {
					Pilot.setActiveRoom(word[1]);
				} else if (word[0].equals("chat")) {
					final String text = line.trim().split(" ", 3)[2];
					System.out.println("[" + Pilot.getActiveRoom() + "] " + word[1] + ": " + text);
					ChatSaver.chatSaver.saveChat(word[1], text);
				} else if (word[0].equals("whisper")) {
					System.out.println("[whisper " + word[1] + " > " + word[2] + "] " + word[3]);
					ChatSaver.chatSaver.saveWhisper(word[1], word[2], word[3]);
				}
			} catch (IOException e) {
				System.out.println("Chat log: " + e);
			}
		}
	}
}

package NET.ixnelix;

import NET.dravono.console.Console;
import NET.dravono.core.IniFile;
import NET.dravono.network.URL;
import NET.dravono.scape.Pilot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Only the first instance becomes the shared chatSaver; later constructions leave it unchanged.
 */
public class ChatSaver {
	public static ChatSaver chatSaver = null;
	private final static String folder = IniFile.modChatLog().getIniString("Location", "home:chats/");
	private final boolean enabled = IniFile.gamma().getIniInt("EnableChatLog", 1) == 1;
	public static Vector chatBlacklist = parseChatBlacklist();
	
	
	/*
	 * Initializes ChatSaver once and creates the log folder if logging is enabled.
	 */
	public ChatSaver() {
		if(chatSaver == null) {
			System.out.println("Initialized ChatSaver module...");
			if(this.enabled) {
				final File fold = new File(URL.make(ChatSaver.folder).unalias());
				if(!fold.exists()) fold.mkdir();
			}
			chatSaver = this;
		}
	}
	
	/*
	 * Returns an appropriate file writer based on room name
	 * always initializes a new file writer in append mode
	 */
	private FileWriter grabWriter(String name) throws IOException {
		// Rejects any name whose canonical path falls outside the chat folder, such as one
		// containing "../".
		name = stripInvalid(name);
		final File fold = new File(URL.make(ChatSaver.folder).unalias());
		final File log = new File(URL.make(ChatSaver.folder + name + ".log").unalias());
		String base = fold.getCanonicalPath();
		// The trailing separator stops a sibling folder like "chats2" from passing the prefix
		// check for "chats".
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if(!log.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid chat log name: " + name);
		}
		assert log.exists() || log.createNewFile();
		// Opens in append mode and is closed after each message, so logs build up across sessions.
		return new FileWriter(log, true);
	}
	
	/*
	 * Saves a generic message to a file
	 * abstract level of save*() methods
	 * not a public method; ChatSaver should be forced to save a room or whisper
	 */
	private void save(String name, String from, String message) throws IOException {
		// Vector.contains uses equals, so a blacklist entry must match the room or whisper name
		// exactly, including case.
		if(enabled && !chatBlacklist.contains(name)) {
			try(final FileWriter writer = grabWriter(name)) {
				writer.write("[" + getCurrentDate() + "] " + from + ": " + message);
				writer.write(System.getProperty("line.separator"));
			}
		}
	}
	
	/*
	 * Saves a chat message with the given user and message to a file
	 */
	public void saveRoom(String user, String message) throws IOException {
		save(Pilot.getActiveRoom().toString(), user, message);
	}
	
	/*
	 * Saves a whisper with the message to a file named after the other party
	 * from: person sending
	 * to: person receiving
	 * chat message must be passed in along with its from and to
	 */
	public void saveWhisper(String from, String to, String message) throws IOException {
		// Sent whispers are filed under the recipient and received ones under the sender, so both
		// sides of one conversation share a file.
		save(from.equals(Console.getActive().getLongID()) ? to : from, from, message);
	}
	
	/*
	 * Returns the current date/time in the format dd/MM/yyyy HH:mm:ss
	 */
	public String getCurrentDate(){
	    return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
	
	/*
	 * Strips HTML-style tags from the name
	 */
	private static String stripInvalid(String s) {
		// Removes tags like "<b>"; closing tags such as "</b>" contain "/" and are left in place.
		return s.replaceAll("(?i)(<[a-zA-Z0-9-_]+>)", "");
	}
	
	private static Vector parseChatBlacklist() {
		final IniFile f = IniFile.modChatLog();
		final String s = f.getIniString("ChatBlacklist", "WORLDSMASTER,trade");
		// Entries are not trimmed, so "a, b" yields " b" as an entry.
		final String[] s1 = s.split(",");
		return new Vector(Arrays.asList(s1));
	}
}

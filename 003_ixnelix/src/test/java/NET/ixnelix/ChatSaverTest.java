/*
 * Checks the 1.8.0 chat log with its default settings. client.ini and the whole chats folder are
 * deleted, and one saver is built once for the class, so every test shares it and the log folder.
 * Each test writes to its own file names, so the tests do not depend on their order. Room logs are
 * named after the active room and whispers after the other party.
 */
package NET.ixnelix;

import static org.junit.Assert.*;

import NET.dravono.console.Console;
import NET.dravono.core.IniFile;
import NET.dravono.scape.Pilot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 1.8.0's chat log with the default settings: home:chats/ and the blacklist "WORLDSMASTER,trade".
 */
public class ChatSaverTest {

	@BeforeClass
	public static void start() {
		new File("client.ini").delete();
		final File chats = new File("chats");
		if(chats.exists()) for(File log : chats.listFiles()) log.delete();
		chats.delete();
		Console.setActive(new Console("Alice"));
		new ChatSaver();
	}

	private static List<String> log(String name) throws IOException {
		return Files.readAllLines(new File("chats", name + ".log").toPath());
	}

	@Test
	public void roomChatIsLoggedUnlessTheRoomIsBlacklisted() throws IOException {
		// A room named "<b>lobby" is logged to lobby.log.
		Pilot.setActiveRoom("<b>lobby");
		ChatSaver.chatSaver.saveRoom("Bob", "hello");
		// trade is on the default blacklist, so no trade.log appears.
		Pilot.setActiveRoom("trade");
		ChatSaver.chatSaver.saveRoom("Bob", "selling");
		assertTrue(log("lobby").get(0).matches("\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\] Bob: hello"));
		assertFalse(new File("chats", "trade.log").exists());
	}

	@Test
	public void whispersAreFiledUnderTheOtherParty() throws IOException {
		ChatSaver.chatSaver.saveWhisper("Alice", "Carol", "psst");
		ChatSaver.chatSaver.saveWhisper("Carol", "Alice", "what");
		// A whisper from the blacklisted WORLDSMASTER leaves no file under that name.
		ChatSaver.chatSaver.saveWhisper("WORLDSMASTER", "Alice", "rules");
		final List<String> lines = log("Carol");
		assertTrue(lines.get(0).endsWith("] Alice: psst"));
		assertTrue(lines.get(1).endsWith("] Carol: what"));
		assertFalse(new File("chats", "WORLDSMASTER.log").exists());
	}

	@Test
	public void aNameLeadingOutOfTheFolderIsRefused() {
		// A room name containing .. must fail with an IOException and leave no file outside chats.
		Pilot.setActiveRoom("../outside");
		assertThrows(IOException.class, () -> ChatSaver.chatSaver.saveRoom("Bob", "hi"));
		assertFalse(new File("outside.log").exists());
	}

	@Test
	public void nothingIsWrittenWhenTheChatLogIsOff() throws IOException {
		// The log is switched off before a new saver is built. client.ini is then deleted so that
		// the later tests run with the defaults again.
		IniFile.gamma().setIniInt("EnableChatLog", 0);
		Pilot.setActiveRoom("quiet");
		new ChatSaver().saveRoom("Bob", "hi");
		new File("client.ini").delete();
		assertFalse(new File("chats", "quiet.log").exists());
	}
}

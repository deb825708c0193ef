/*
 * Checks the 1.7.1 chat log without a client.ini. Room chat goes to chats/<room>.log. Whispers
 * both ways between Alice, the signed-in user, and Carol go to Carol.log, one line per call. Old
 * logs are deleted first so that only this run's lines are checked.
 */
package NET.ixnelix;

import static org.junit.Assert.*;

import NET.dravono.console.Console;
import NET.dravono.scape.Pilot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * 1.7.1's chat log with the default settings: LogChats=1 into home:chats/.
 */
public class ChatSaverTest {

    @Test
    public void roomChatAndWhispersAreLogged() throws IOException {
        new File("client.ini").delete();
        new File("chats", "lobby.log").delete();
        new File("chats", "Carol.log").delete();
        Console.setActive(new Console("Alice"));
        // The instance is not kept; the calls below go through the static chatSaver field.
        new ChatSaver();
        Pilot.setActiveRoom("lobby");
        ChatSaver.chatSaver.saveChat("Bob", "hello");
        ChatSaver.chatSaver.saveWhisper("Alice", "Carol", "psst");
        ChatSaver.chatSaver.saveWhisper("Carol", "Alice", "what");
        assertTrue(Files.readString(new File("chats", "lobby.log").toPath())
                .matches("\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\] Bob: hello\\R"));
        List<String> whispers = Files.readAllLines(new File("chats", "Carol.log").toPath());
        assertTrue(whispers.get(0).endsWith("] Alice: psst"));
        assertTrue(whispers.get(1).endsWith("] Carol: what"));
    }
}

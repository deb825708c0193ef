/*
 * Appends timestamped chat and whisper lines to per-room or per-conversation log files in a
 * configured folder, but only when the LogChats setting is 1. The first constructed instance
 * creates the folder and is kept in the static field. Each save call opens a writer through
 * grabWriter, which sanitizes the name, creates the file if needed and opens it for appending;
 * try-with-resources closes it after every message.
 */
package NET.ixnelix;

import NET.dravono.console.Console;
import NET.dravono.core.IniFile;
import NET.dravono.network.URL;
import NET.dravono.scape.Pilot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatSaver {
    public static ChatSaver chatSaver = null;
    private static final String folder = IniFile.modModules().getIniString("ChatFolder", "home:chats/");
    private boolean enabled = IniFile.modModules().getIniInt("LogChats", 1) == 1;

    public ChatSaver() {
        if (chatSaver == null) {
            System.out.println("Initialized ChatSaver module...");
            if (this.enabled) {
                File fold = new File(URL.make(folder).unalias());
                if (!fold.exists()) fold.mkdir();
            }
            chatSaver = this;
        }
    }

    /**
     * Opening with append set to true keeps earlier lines; a room and a whisper partner whose
     * sanitized names match share one file.
     */
    private FileWriter grabWriter(String name) throws IOException {
        String cname = stripInvalid(name);
        File log = new File(URL.make(folder + cname + ".log").unalias());
        if (!log.exists()) log.createNewFile();
        return new FileWriter(log, true);
    }

    public void saveChat(String user, String message) throws IOException {
        if(this.enabled) {
            try (FileWriter writer = grabWriter(Pilot.getActiveRoom().toString())) {
                writer.write("[" + getCurrentDate() + "] " + user + ": " + message);
                writer.write(System.getProperty("line.separator"));
            }
        }
    }

    public void saveWhisper(String from, String to, String message) throws IOException {
        if (this.enabled) {
            // Whispers the active user sent are filed under the recipient and all others under the
            // sender, so both directions of a conversation land in one log.
            try (FileWriter writer = grabWriter(from.equals(Console.getActive().getLongID()) ? to : from)) {
                writer.write("[" + getCurrentDate() + "] " + from + ": " + message);
                writer.write(System.getProperty("line.separator"));
            }
        }
    }

    public String getCurrentDate() {
        return (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(new Date());
    }

    /**
     * Example: "<i>a/b" becomes "a/b" after the tag pass and then "ab" after the separator pass.
     */
    private static String stripInvalid(String s) {
        // Get rid of unwanted HTML tags
        s = s.replaceAll("(?i)<[a-zA-Z0-9-_]+>", "");
        // Path separators cannot be part of a log file name
        s = s.replaceAll("[/\\\\]", "");
        return s;
    }

}

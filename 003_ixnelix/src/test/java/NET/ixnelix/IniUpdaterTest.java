/*
 * Starts each test from a 1.7.1-style client.ini. It checks that IniUpdater moves the old keys
 * into their 1.8.0 sections and records 1.8.0 as the version.
 */
package NET.ixnelix;

import static org.junit.Assert.*;

import NET.dravono.core.IniFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

public class IniUpdaterTest {

	@Before
	public void oldSettings() throws IOException {
		Files.writeString(Paths.get("client.ini"), "[Modules]\nLogChats=0\nChatFolder=home:old/\n[Friendly]\nWhisperFeedback=0\n");
	}

	@Test
	public void settingsOf171AreMigratedOnce() {
		new IniUpdater();
		assertEquals(0, IniFile.gamma().getIniInt("EnableChatLog", 1));
		assertEquals("home:old/", IniFile.modChatLog().getIniString("Location", ""));
		assertEquals(0, IniFile.modPrivacy().getIniInt("WhisperFeedback", 1));
		assertEquals("1.8.0", IniFile.modPlus().getIniString("Version", ""));
		// Changing the old key after the version has been recorded has no effect, so the migration
		// runs only once.
		IniFile.modModules().setIniInt("LogChats", 1);
		new IniUpdater();
		assertEquals(0, IniFile.gamma().getIniInt("EnableChatLog", 1));
	}

	@Test
	public void bottomVersionSkipsTheMigrationOnce() {
		// With 0.0.0 already recorded, the updater leaves EnableChatLog unset, so the default of
		// -1 comes back, yet it still records 1.8.0.
		IniFile.modPlus().setIniString("Version", "0.0.0");
		new IniUpdater();
		assertEquals(-1, IniFile.gamma().getIniInt("EnableChatLog", -1));
		assertEquals("1.8.0", IniFile.modPlus().getIniString("Version", ""));
	}
}

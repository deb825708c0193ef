/*
 * Brings stored INI settings up to the running version. The Version value is read once, when the
 * object is built, and compared with WPlus.getVersion(). If it differs, settings from the old
 * Modules and Friendly sections are copied into the newer sections, except when the stored version
 * is "0.0.0". The current version is then always written back, so a later start with the same
 * version skips this migration.
 */
package NET.ixnelix;

import NET.dravono.core.IniFile;

public class IniUpdater {
	private final String ver = IniFile.modPlus().getIniString("Version", "");
	
	public IniUpdater() {
		if(needUpdate()) {
			if(ver.equals("0.0.0")) {
				System.out.println("INI file set to bottom version, will not update.");
			} else {
				// migrate settings from the old Modules and Friendly sections
				final IniFile modules = IniFile.ini("Modules");
				IniFile.gamma().setIniInt("DisableTalkAction", modules.getIniInt("DisableTalkAction", 1));
				IniFile.gamma().setIniInt("DisableAction2", modules.getIniInt("DisableAction2", 1));
				IniFile.gamma().setIniInt("AllowSleep", modules.getIniInt("AllowSleep", 1));
				IniFile.gamma().setIniInt("ColorfulTags", modules.getIniInt("ColorfulTags", 0));
				IniFile.gamma().setIniInt("EnableChatLog", modules.getIniInt("LogChats", 1));
				IniFile.modChatLog().setIniString("Location", modules.getIniString("ChatFolder", "home:chats/"));
				final IniFile friendly = IniFile.ini("Friendly");		
				IniFile.modPrivacy().setIniInt("WhisperFeedback", friendly.getIniInt("WhisperFeedback", 1));
				IniFile.modPrivacy().setIniInt("TeleportFeedback", friendly.getIniInt("TeleportFeedback", 1));
				IniFile.modPrivacy().setIniInt("WhisperResponse", friendly.getIniInt("WhisperResponse", 1));
				IniFile.modPrivacy().setIniInt("TeleportResponse", friendly.getIniInt("TeleportResponse", 0));
				IniFile.modPrivacy().setIniInt("ShowStatusUpdate", friendly.getIniInt("ShowStatusUpdate", 0));
				// The two privacy values are read from the gamma section itself, not from
				// Friendly.
				IniFile.modPrivacy().setIniInt("WhisperPrivacy", IniFile.gamma().getIniInt("WhisperPrivacy", 0));
				IniFile.modPrivacy().setIniInt("TeleportPrivacy", IniFile.gamma().getIniInt("TeleportPrivacy", 0));
			}
		}
		IniFile.modPlus().setIniString("Version", WPlus.getVersion());
	}
	
	/**
	 * An empty stored version means none was written yet; for example, "1.7.0" against "1.8.0"
	 * also returns true.
	 */
	public boolean needUpdate() {
		return ver.equals("") || !ver.equals(WPlus.getVersion());
	}
}

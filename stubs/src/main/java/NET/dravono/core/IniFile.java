package NET.dravono.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the client's settings: one section of client.ini in the client's home folder,
 * which is the working folder. The file is read on each get and written on each set.
 */
public class IniFile {
	private static final File file = new File("client.ini");
	private final String section;

	private IniFile(String section) {
		this.section = section;
	}

	public static IniFile ini(String section) {
		return new IniFile(section);
	}

	public static IniFile gamma() {
		return ini("Gamma");
	}

	public static IniFile modModules() {
		return ini("Modules");
	}

	public static IniFile modChatLog() {
		return ini("ChatLog");
	}

	public static IniFile modPlus() {
		return ini("Plus");
	}

	public static IniFile modPrivacy() {
		return ini("Privacy");
	}

	public String getIniString(String key, String def) {
		return read().getOrDefault(section, Map.of()).getOrDefault(key, def);
	}

	public int getIniInt(String key, int def) {
		final String value = getIniString(key, null);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public void setIniString(String key, String value) {
		final Map<String, Map<String, String>> all = read();
		all.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(key, value);
		final StringBuilder text = new StringBuilder();
		all.forEach((name, keys) -> {
			text.append('[').append(name).append("]\n");
			keys.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
		});
		try {
			Files.writeString(file.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setIniInt(String key, int value) {
		setIniString(key, Integer.toString(value));
	}

	private static Map<String, Map<String, String>> read() {
		final Map<String, Map<String, String>> all = new LinkedHashMap<>();
		if (!file.exists()) return all;
		try {
			Map<String, String> keys = null;
			for (String line : Files.readAllLines(file.toPath())) {
				line = line.trim();
				final int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					keys = all.computeIfAbsent(line.substring(1, line.length() - 1), s -> new LinkedHashMap<>());
				} else if (keys != null && eq > 0) {
					keys.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return all;
	}
}

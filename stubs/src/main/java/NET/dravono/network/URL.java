package NET.dravono.network;

import java.io.File;

/**
 * Stands in for the client's addresses: "home:" is the client's home folder, the working folder.
 */
public class URL {
	private final String text;

	private URL(String text) {
		this.text = text;
	}

	public static URL make(String text) {
		return new URL(text);
	}

	public String unalias() {
		if (!text.startsWith("home:")) return text;
		return new File("").getAbsolutePath() + File.separator + text.substring("home:".length());
	}
}

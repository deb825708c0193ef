/*
 * Loads the native mumblelink library, writes through MumbleLink and checks the bytes it leaves in
 * /dev/shm/MumbleLink.<uid>. The file is mapped once, after the first update, and read after the
 * second update, so the checks see the live shared memory and not a copy taken when the file was
 * opened.
 */
package NET.ixnelix;

import static org.junit.Assert.*;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class MumbleLinkTest {

	private static String wide(ByteBuffer shm, int offset) {
		final StringBuilder s = new StringBuilder();
		// Reads 4-byte code points from the offset until it reaches a zero, appending each one.
		for(int c; (c = shm.getInt(offset)) != 0; offset += 4) s.appendCodePoint(c);
		return s.toString();
	}

	@Test
	public void updatesAreReadBackFromTheSharedMemory() throws Exception {
		System.loadLibrary("mumblelink");
		final MumbleLink link = new MumbleLink();
		link.updateMumble("Alice", 1, 2, 3, 0, 0, 1, 0, 1, "lobby");
		final int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
		try(RandomAccessFile file = new RandomAccessFile("/dev/shm/MumbleLink." + uid, "r")) {
			assertEquals(10580, file.length());
			final ByteBuffer shm = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 10580).order(ByteOrder.nativeOrder());
			final int tick = shm.getInt(4);
			link.updateMumble("Alice", 4, 5, 6, 0, 0, 1, 0, 1, "diner");
			assertEquals(2, shm.getInt(0));
			// The value at offset 4 must go up by exactly one per update.
			assertEquals(tick + 1, shm.getInt(4));
			assertEquals(4, shm.getFloat(8), 0);
			assertEquals(6, shm.getFloat(16), 0);
			assertEquals(1, shm.getFloat(36), 0);
			assertEquals(0, shm.getFloat(40), 0);
			assertEquals(6, shm.getFloat(1076), 0);
			assertEquals("WPlus", wide(shm, 44));
			assertEquals("Alice", wide(shm, 1104));
			assertEquals(5, shm.getInt(2128));
			final byte[] context = new byte[5];
			// The context's byte count sits at 2128, here 5 for "diner", and the raw bytes follow
			// at 2132.
			shm.get(2132, context);
			assertEquals("diner", new String(context, "UTF-8"));
		}
	}
}

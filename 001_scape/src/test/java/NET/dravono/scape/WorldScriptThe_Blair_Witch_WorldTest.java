/*
 * Drives the world script through its hooks in the order the client calls them. The stub toolkit
 * prints everything into a captured buffer, and each test reads that buffer back with output().
 * enter() rebuilds the script and a fresh toolkit, so the clock starts at zero, but files on disk
 * carry state from one visit to the next. @Before deletes those files, so each test begins with
 * nothing found. waitSeconds moves the clock one second per frame.
 */
package NET.dravono.scape;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Visits of the world, with the hooks called as the client calls them. Each visit is a new start
 * of the client: the script's statics and the loaded finds start over, the files stay.
 */
public class WorldScriptThe_Blair_Witch_WorldTest {
   private final PrintStream console = System.out;
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private WorldScript script;
   private String room;

   @Before
   public void newFolder() {
      // These files outlive a visit, so deleting them stops one test's saved state or script.die
      // from leaking into the next test.
      for(String name : new String[]{"blairdiner.dat", "blairwitch.dat", "blairwitchdiary.html", "script.die"})
         new File(name).delete();
      // Autoflush is on, so each println reaches the buffer before output() reads it.
      System.setOut(new PrintStream(out, true));
   }

   @After
   public void restoreOut() {
      System.setOut(console);
   }

   private void enter() {
      // Clearing these statics stands for a client restart; without it the next enter() would
      // reuse the previous visit's finds, rooms and teleport timer.
      BlairWitchData.instance = null;
      WorldScriptThe_Blair_Witch_World.currentRoom = WorldScriptThe_Blair_Witch_World.lastRoom = null;
      WorldScriptThe_Blair_Witch_World.nextTeleportTime = -1;
      room = null;
      // A new toolkit restarts the clock at 0 and the walk friction at 1.
      WorldScript.toolkit = new Toolkit();
      script = new WorldScriptThe_Blair_Witch_World();
      script.worldEnter();
      // Throws away what worldEnter printed, so each test sees only what comes after.
      output();
   }

   private void room(String name) {
      // The client leaves the old room before it enters the new one, so the script gets roomExit
      // first.
      if(room != null) script.roomExit(room);
      room = name;
      script.roomEnter(name);
   }

   private String toForest() {
      room("theburkittsvillediner");
      room("NForest1");
      return output();
   }

   private void waitSeconds(int seconds) {
      for(int i = 0; i < seconds; i++) {
         // Runs one frame per simulated second, so waitSeconds(60) runs 60 frames at times 1 to
         // 60.
         WorldScript.toolkit.passSeconds(1);
         script.onEachFrame();
      }
   }

   private String output() {
      String text = out.toString();
      // Resets the buffer so the next call returns only what was printed after this one.
      out.reset();
      return text;
   }

   @Test
   public void walkFrictionIsSetOnEntryAndRestoredOnExit() {
      enter();
      // worldEnter sets the friction to -7, and worldExit puts back the default of 1.
      assertEquals(-7.0f, WorldScript.toolkit.getWalkFriction(), 0);
      script.worldExit();
      assertEquals(1.0f, WorldScript.toolkit.getWalkFriction(), 0);
   }

   @Test
   public void mitchGreetsAfterAMinuteAndKnowsARegular() {
      enter();
      room("theburkittsvillediner");
      // 60 seconds is not enough; the greeting comes on the 61st second.
      waitSeconds(60);
      assertFalse(output().contains("Mitch"));
      waitSeconds(1);
      assertTrue(output().contains("Mitch> </color> </b>  C'mon in... Always room for one more"));
      script.worldExit();
      // On a second visit the state saved on disk makes Mitch greet again, but without the
      // first-visit line.
      enter();
      room("theburkittsvillediner");
      waitSeconds(61);
      String greeting = output();
      assertTrue(greeting.contains("Mitch>"));
      assertFalse(greeting.contains("C'mon in"));
   }

   @Test
   public void mitchQuipsOnHisTriggers() {
      enter();
      for(String trigger : new String[]{"mitchtalk2", "MitchTalk3", "mitchtalk4", "mitchtalk5"})
         script.onTriggerAction(trigger);
      String quips = output();
      assertTrue(quips.contains("That's some crazy stuff, you may like it."));
      assertTrue(quips.contains("I wouldn't mess with that if I were you..."));
      assertTrue(quips.contains("Hey, quit pawin' at that."));
      assertTrue(quips.contains("This ain't no disco."));
   }

   @Test
   public void evidenceOpensTheNextPageOfItsKindUntilUsedUp() {
      enter();
      // Four clicks on three papers: the first three open paper1 to paper3 and the fourth reports
      // the item as already viewed. Only the first page opened is followed by the note about
      // returning.
      for(int i = 0; i < 4; i++) script.onTriggerAction("journal_html");
      script.onTriggerAction("reel_video");
      script.onTriggerAction("tape_audio");
      // Removing the shared prefix leaves just the file names and the other messages, in order.
      String clicks = output().replaceAll("\\[web page\\] home:TheBlackHillsForest/evidence/", "");
      assertEquals("paper1.html\n[box: Note] Click the 3D/arrow button  to return to the game.\npaper2.html\npaper3.html\n"
         + "[chat] You have already viewed this item.\nfilmreel1.html\ntape1.html\n", clicks);
   }

   @Test
   public void theDiaryListsTheFinds() throws Exception {
      enter();
      script.onTriggerAction("mitchtalk6");
      // Declining the dialog opens no page. After one tape find, accepting writes the diary and
      // shows it by its absolute path.
      WorldScript.toolkit.answer(false);
      assertFalse(output().contains("[web page]"));
      script.onTriggerAction("tape_audio");
      script.onTriggerAction("mitchtalk6");
      WorldScript.toolkit.answer(true);
      String diary = Files.readString(new File("blairwitchdiary.html").toPath());
      assertTrue(output().contains("[web page] " + new File("blairwitchdiary.html").getAbsolutePath()));
      assertTrue(diary.contains("TheBlackHillsForest/evidence/tape1.html"));
      assertFalse(diary.contains("paper1.html"));
   }

   @Test
   public void theForestTeleportsToTheFourDestinationsInTurn() {
      enter();
      assertTrue(toForest().contains("Mitch> </color> </b>  See you later... maybe..."));
      waitSeconds(1500);
      // In 1500 seconds the forest sends the visitor to four places in a fixed order. Splitting on
      // the marker leaves an empty first element, which is why the length is 5.
      String[] teleports = output().split("\\[teleport\\] ");
      assertEquals(5, teleports.length);
      assertTrue(teleports[1].startsWith("home:TheBlackHillsForest/blackhillsforestnight.world#NForest1\n"));
      assertTrue(teleports[2].startsWith("home:TheBlackHillsForest/blackhillsforestnight.world#NForest7\n"));
      assertTrue(teleports[3].startsWith("home:TheBlackHillsForest/therustinparrhouse.world\n"));
      assertTrue(teleports[4].startsWith("home:TheBurkittsvilleDiner/theburkittsvillediner.world\n"));
   }

   @Test(timeout = 30000)
   public void aSilentTimeServerDoesNotHoldUpTheForest() throws Exception {
      // The pom's jdk.net.hosts.file points the time server's name at this machine.
      try(ServerSocket silent = new ServerSocket(37, 1, InetAddress.getLoopbackAddress())) {
         // Clearing the flag makes the script ask the time server again. The socket takes
         // connections but never sends anything, so the forest must report a timeout rather than
         // wait past the test's 30-second limit.
         WorldScriptThe_Blair_Witch_World.syncTimeInited = false;
         enter();
         assertTrue(toForest().contains("Error retrieving network time: java.net.SocketTimeoutException"));
      }
   }

   @Test
   public void scriptDieTurnsTeleportsOff() throws Exception {
      // The presence of script.die is enough to stop every teleport, even after 1500 seconds in
      // the forest.
      new File("script.die").createNewFile();
      enter();
      toForest();
      waitSeconds(1500);
      assertFalse(output().contains("[teleport]"));
   }

   @Test
   public void findsAreKeptUntilTheWinnerStartsANewDiary() {
      enter();
      // After one paper find and a world exit, the next visit reports 2 papers left, so exiting
      // keeps the finds.
      script.onTriggerAction("journal_html");
      script.worldExit();
      enter();
      assertTrue(toForest().contains("[box: Evidence remaining] Paper: 2\nFilm reels: 3\nTapes: 3\n"));
      // The a_ triggers count as finds of the matching kind, and these eight use up what is left:
      // 2 + 3 + 3.
      for(String trigger : new String[]{"a_html", "a_html", "a_video", "a_video", "a_video", "a_audio", "a_audio", "a_audio"})
         script.onTriggerAction(trigger);
      script.worldExit();
      enter();
      // With nothing left, the next visit offers a win dialog. Accepting it starts a new diary,
      // and the visit after that shows all nine items remaining.
      assertTrue(toForest().contains("[dialog: You won!]"));
      WorldScript.toolkit.answer(true);
      script.worldExit();
      enter();
      assertTrue(toForest().contains("[box: Evidence remaining] Paper: 3\nFilm reels: 3\nTapes: 3\n"));
   }
}

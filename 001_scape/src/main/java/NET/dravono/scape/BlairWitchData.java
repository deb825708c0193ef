/*
 * Keeps one count per evidence kind and uses it as an index into three fixed lists, so handing out
 * an item returns the entry at the count and then raises the count. The counts are read from
 * blairwitch.dat only when the single instance is built, and they are written back only by save,
 * so finds made after the last save stay in memory alone. The diary page is rebuilt from the
 * counts on each notebookHTML call. clear zeroes the counts in memory and leaves the file alone.
 */
package NET.dravono.scape;

import NET.dravono.network.URL;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The evidence hidden in the forest, what of it was found (kept in blairwitch.dat) and the diary
 * that lists the finds. Each kind is found in the order of its list.
 */
public class BlairWitchData {

   private static final String textItems[] = new String[]{
      "home:TheBlackHillsForest/evidence/paper1.html",
      "home:TheBlackHillsForest/evidence/paper2.html",
      "home:TheBlackHillsForest/evidence/paper3.html",
   };
   private static final String videoItems[] = new String[]{
      "home:TheBlackHillsForest/evidence/filmreel1.html",
      "home:TheBlackHillsForest/evidence/filmreel2.html",
      "home:TheBlackHillsForest/evidence/filmreel3.html",
   };
   private static final String audioItems[] = new String[]{
      "home:TheBlackHillsForest/evidence/tape1.html",
      "home:TheBlackHillsForest/evidence/tape2.html",
      "home:TheBlackHillsForest/evidence/tape3.html",
   };
   /**
    * The row index is the kind number that foundItem and the loops use (0 paper, 1 film, 2 tape),
    * so kindNames must follow the same order.
    */
   private static final String items[][] = new String[][]{textItems, videoItems, audioItems};
   private static final String kindNames[] = new String[]{"Paper", "Film reels", "Tapes"};

   private static final File dataFile = new File("blairwitch.dat");
   private static final File notebookFile = new File("blairwitchdiary.html");

   private final int found[] = new int[items.length]; // how many of each kind were found
   private boolean instructionsShown;

   static BlairWitchData instance; // the one instance, loaded at the client's first world entry

   public static BlairWitchData getInstance() {
      if(instance == null) instance = new BlairWitchData();
      return instance;
   }

   private BlairWitchData() {
      try {
         // The file holds one count per kind, separated by single spaces, for example "1 0 3". A
         // count above a list's length is cut down to that length, so "5 0 0" loads as 3 papers
         // found.
         String counts[] = Files.readString(dataFile.toPath()).trim().split(" ");
         for(int kind = 0; kind < found.length; kind++)
            found[kind] = Math.min(Integer.parseInt(counts[kind]), items[kind].length);
      } catch (IOException e) {} // no file yet: nothing found
   }

   public String foundTextItem() {
      return foundItem(0);
   }

   public String foundVideoItem() {
      return foundItem(1);
   }

   public String foundAudioItem() {
      return foundItem(2);
   }

   private String foundItem(int kind) {
      // A count equal to the list length means the kind is used up, and null tells the caller so.
      // Otherwise the next item in list order is returned and counted: a count of 1 returns
      // paper2.html and leaves the count at 2.
      if(found[kind] == items[kind].length) return null;
      return items[kind][found[kind]++];
   }

   public int getNumRemaining() {
      int remaining = 0;
      // Sums the unfound items over all kinds: with one paper found and nothing else, 2 + 3 + 3 =
      // 8.
      for(int kind = 0; kind < items.length; kind++) remaining += items[kind].length - found[kind];
      return remaining;
   }

   public String getRemaining() {
      String text = "";
      // Gives one line per kind, for example "Paper: 2" after one paper find.
      for(int kind = 0; kind < items.length; kind++)
         text += kindNames[kind] + ": " + (items[kind].length - found[kind]) + "\n";
      return text;
   }

   public String notebookHTML() {
      String finds = "";
      // Lists the finds kind by kind in list order, each linked to the item's unaliased address
      // and labelled with its kind name and a 1-based number, such as "Tapes 1".
      for(int kind = 0; kind < items.length; kind++)
         for(int i = 0; i < found[kind]; i++)
            finds += "<p><a href=\"" + URL.make(items[kind][i]).unalias() + "\">" + kindNames[kind] + " " + (i + 1) + "</a></p>\n";
      if(finds.isEmpty()) finds = "<p>No evidence found yet.</p>\n";
      try {
         // The page is rewritten on every call, so it matches the current counts, and a failed
         // write gives null instead of a path.
         Files.writeString(notebookFile.toPath(), "<html><head><title>Diary</title></head><body><h1>Diary</h1>\n"
            + finds + "</body></html>\n");
      } catch (IOException e) {
         return null;
      }
      return notebookFile.getAbsolutePath();
   }

   public boolean displayToolbarInstructions() {
      // Returns true only on the first call for this instance.
      if(instructionsShown) return false;
      instructionsShown = true;
      return true;
   }

   public void clear() {
      // Clears the counts in memory only; blairwitch.dat keeps the old counts until save runs.
      for(int kind = 0; kind < found.length; kind++) found[kind] = 0;
   }

   public void save() {
      try {
         // Writes the three counts in the order the constructor reads them back.
         Files.writeString(dataFile.toPath(), found[0] + " " + found[1] + " " + found[2] + "\n");
      } catch (IOException e) {
         // A failed save is only reported on the console, and the in-memory counts stay as they
         // are.
         System.out.println("Error saving the diary: " + e);
      }
   }
}

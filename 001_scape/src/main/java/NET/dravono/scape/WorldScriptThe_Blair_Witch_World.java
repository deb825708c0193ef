/*
 * Runs a themed world: on entry it changes walk friction and loads the shared evidence data, and
 * on exit it saves that data and restores the friction. Each frame, a diner character may speak in
 * chat while the player is in a room whose name contains "dine", and a timed teleport sequence
 * advances while the player is elsewhere. Walking from a diner room into a forest room starts that
 * sequence, aligned to a clock fetched once from a network time server. Trigger names route to
 * chat remarks, a diary prompt, or evidence pages through BlairWitchData. Room names, teleport
 * progress and the clock offset are static, so they are shared by every instance of the script.
 */
package NET.dravono.scape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WorldScriptThe_Blair_Witch_World extends WorldScript{

   private static final float walkSpeed = -7.0f;
	
   final static boolean shutUpMitch = true; // mitch chattiness off
	
   // teleport related
   private static final int teleportTime = 180; // default teleport interval in seconds
   private static final String teleportDestinations[] = 
     new String[]{"home:TheBlackHillsForest/blackhillsforestnight.world#NForest1",
                  "home:TheBlackHillsForest/blackhillsforestnight.world#NForest7", 
                  "home:TheBlackHillsForest/therustinparrhouse.world", // rusted y
				  "home:TheBurkittsvilleDiner/theburkittsvillediner.world"
	 };
	/**
	 * Entry i is the interval, in seconds, used to schedule the step after destination i; it is
	 * also the period the next deadline is rounded up to.
	 */
	private static final int teleportTimes[] = 
	  new int[]{180, 180, 360, 360}; // twice as long for the last two steps
	
   private static final String dinerGuyName = "<b> <color=\"#FF00FF\"> " + "Mitch" + "> </color> </b>  ";

   private static final int dinerGuyTalkSeconds = 60; // about once a minute, average
   private static final int dinerGuyTalkFluff = 5; // plus or minus some fluff
 
   private static final String dinerGuyInitialPhrases[] = new String[]{
    "All we need... another tourist... it just gets monotonous...",
      "Liked the movie, eh? Extreme sports not enough for you?",
      "Let me tell you something: all you need is to go through that door and you are on your own. Or you can stay in and watch the TV, which would show you still got some brains left up there.",
      "Hey, Pengy, why not go to the Avatar Gallery and put on a decent body?",
      "Just go through those doors if you dare, and you'll head for the forest...",
      "Look for the ol' tapes, film reels, and paper in the forest - click 'em to see the evidence",
      "Funny thing about them woods... sometimes, you just find yourself taken places...",
      "Legend has it, you don't want to get too close to Coffin Rock in them woods...",
   };

   private static final String dinerGuySubsequentPhrases[] = new String[]{
      "You lookin' kinda tired there, why don't you click the green button on the TV and watch a video for a bit?",
      "You, while you're over there, click that juke box and let's get some tunes in here!",
      "Well, have a seat at the bar and click on the diary - show me the evidence you got...",
      "Heh, heh... who says we're not worldly here at Burkittville, click on the posters here, they take you lots of places...",
      "Did you see the Elly Kedwards tree out in the woods?",
      "Never thought all this witch bull would be so good for business.",
      "What's on the tube?",
      "Jeez... You'd think it was Ghost hunting season.",
      "Don't get any fingerprints on those posters.",
      "No tabs... last three students who ran a tab never paid.",
      "Don't be writing anything bad about me in that diary of yours.",
      "We got both kinds of music on that juke box... Country and Western.",
      "You look like you could use a cup o' joe.",
      "Wipe your durn feet... yer trackin' mud all over the place.",
      "He he... the witch just came in for a bowl of soup - ya just missed her... he he...",
      "It's just like the good book says... Deuteronomy Twenty-Eight-Thirty-six",
   };

	private static final String initialGreetings[] = new String[]{
	  "C'mon in... Always room for one more",
	};

   private static final String subsequentGreetings[] = new String[]{
      "Back so soon? Don't tell me I didn't warn you.",
      "Cripes, you look like you've just seen a ghost.",
	  "You again.",
      "Well... You're turning out to be quite a regular.",
   };

   // trigger messages
   private static final String diaryMessage			 = "mitchtalk6";
   private static final String distantCornersMessage = "mitchtalk2";
   private static final String artisanMessage		 = "mitchtalk3";
   private static final String worldsMessage 		 = "mitchtalk4";
   private static final String jukeboxMessage		 = "mitchtalk5";
   
   static String currentRoom; // current room we're in
   static String lastRoom; //last room we were in
   
   /**
    * Keeps the handle of the restart dialog so dialogDone can tell it apart from the diary prompt,
    * whose handle is not stored.
    */
   static Object clearDiaryDialog;
   
   float origWalkFriction; // original walk friction when starting
   static int nextTalkTime; // next time diner guy (Mitch) talks
   /**
    * Stays -1 until enterForest runs, so no teleport happens before the player first walks from
    * the diner into the forest.
    */
   static int nextTeleportTime=-1; // next time a teleport is due
   static int teleportStep = -2; // where in the teleport sequence we are (-2 = starting)
   int messagesDisplayed; // # of messages displayed by diner guy
   BlairWitchData blairWitchData; // data structure class
   boolean disableTeleports = false;

   final static String alreadyViewed = "You have already viewed this item.";
   boolean firstTimeIn;
   
   public int getMinScriptVersion() {
      return 2;
   }
   
   public WorldScriptThe_Blair_Witch_World() {
			// A file with this name in the working directory turns off all teleports for this
			// instance.
			disableTeleports = new File("script.die").exists();
      }
      
      public void worldEnter() {
      // The original friction is kept so worldExit can restore it.
      origWalkFriction = toolkit.getWalkFriction();
      toolkit.setWalkFriction(walkSpeed);

      	nextTalkTime = toolkit.getTime() + dinerGuyTalkSeconds;
      	messagesDisplayed = 0;
      	// enterForest and the trigger handlers use this field, so worldEnter must run before them.
      	blairWitchData = BlairWitchData.getInstance();
      }
   
   public void roomEnter(String roomName) {
	  currentRoom = new String(roomName);

	  // entering the forest from the diner executes below code...
	  if(lastRoom != null && lastRoom.indexOf("dine") != -1 && roomName.indexOf("Forest") != -1){
	  	enterForest();
	  }
   }
   
   public void roomExit(String roomName) {
	  lastRoom = new String(roomName);
	  }
  
   public void enterForest() {
	  mitchSays("See you later... maybe...");
	  int time = getSynchronizedTime();
	  // Rounds up to the next multiple of 180 that is strictly later. For example, time 1000 gives
	  // 1000 + (180 - 100) = 1080, and time 1080 gives 1260. Any client with the same clock base
	  // therefore gets the same deadlines.
	  nextTeleportTime = time + (teleportTime - time % teleportTime);
	  // Each entry from the diner restarts the sequence, including its idle first interval.
	  teleportStep = -2;
	  if(blairWitchData.getNumRemaining() > 0)
	  	toolkit.messageBox(blairWitchData.getRemaining(), "Evidence remaining");
	  else clearDiaryDialog = toolkit.yesNoDialog("You have already found all of the evidence in the " +
		  "\nforest! Would you like to start over with a new diary?", "You won!", "Yes", "No", this);
	  }
      
   public void worldExit() {
      blairWitchData.save();
      toolkit.setWalkFriction(origWalkFriction);
   }
   
   public void onTriggerAction(String trigger) {
   	 // The trigger constants are lower case, so this comparison ignores case.
   	 trigger = trigger.toLowerCase();
   	if(trigger.equals(diaryMessage)) {
   		mitchSays("You gonna read or eat?");
   		// There is no return here, but "mitchtalk6" contains none of the substrings tested below,
   		// so nothing else runs.
   		promptForDiary();
   	}

   	if(trigger.equals(distantCornersMessage)){
   		mitchSays("That's some crazy stuff, you may like it.");
   		return;
   	}
   	if(trigger.equals(artisanMessage)){
   		mitchSays("I wouldn't mess with that if I were you...");
   		return;
   	}
   	if(trigger.equals(worldsMessage)){
   		mitchSays("Hey, quit pawin' at that.");
   		return;
   	}
   	if(trigger.equals(jukeboxMessage)){
   		mitchSays("This ain't no disco.");
   		return;
   	}
   	// The checks run in order, so a trigger containing both "html" and "video" is treated as a
   	// text item. A null result from the data object is reported as already viewed.
   	if(trigger.indexOf("html") != -1){
		String url = blairWitchData.foundTextItem();
		if(url == null) toolkit.printToChat(alreadyViewed);
		else{
			toolkit.showWebPage(url);
			displayInstructions();
			}
		return;
	}
	if(trigger.indexOf("video") != -1){
		String url = blairWitchData.foundVideoItem();
		if(url == null) toolkit.printToChat(alreadyViewed);
		else{
			toolkit.showWebPage(url);
			displayInstructions();
			}
		return;
	}
	if(trigger.indexOf("audio") != -1){
		String url = blairWitchData.foundAudioItem();
		if(url == null) toolkit.printToChat(alreadyViewed);
		else{
			toolkit.showWebPage(url);
			displayInstructions();
			}
		return;
	}
   }

   public void onEachFrame() {
      handleDinerGuy(); 
	  handleTeleports();
   }

   public void dialogDone(Object dialog, boolean confirmed) {
   	 if(dialog == clearDiaryDialog){
   	 	if(confirmed){
   	 		blairWitchData.clear();
   	    }
   	 }
   	 else if(confirmed) displayDiary();
   } 
   
   private void promptForDiary() {
   	 toolkit.yesNoDialog("Would you like to view your diary?", "Diary", "Yes", "No", this);
   }
   
   private void displayDiary() {
		String html = blairWitchData.notebookHTML();
		if(html != null)
			toolkit.showWebPage(html);
		}
		
	private void displayInstructions() {
		if(blairWitchData.displayToolbarInstructions())
			toolkit.messageBox("Click the 3D/arrow button " + " to return to the game.", "Note");
		}
		
   private void displayGreeting(){
   	 // Only the marker file's existence matters. If it cannot be created, the next visit shows the
   	 // first-time greeting again.
   	 File first = new File("blairdiner.dat");
   	 // Greetings are picked with Math.random() * length, which gives an index from 0 to length -
   	 // 1. With one initial greeting, the index is always 0.
   	 if(first.exists()){
	   	firstTimeIn = false;
		int index = (int)(Math.random() * subsequentGreetings.length);
   	    toolkit.printToChat(dinerGuyName + subsequentGreetings[index]);
   	    }
   	 else {
   	 	 // first time
   	 	 firstTimeIn = true;
   	 	 int index = (int)(Math.random() * initialGreetings.length);
   	     toolkit.printToChat(dinerGuyName + initialGreetings[index]);
   	     try (RandomAccessFile out = new RandomAccessFile(first, "rw")) {
   	     	out.write(1);
   	     	} catch (IOException e){}
   	    }
   	 }
   	 
   private void mitchSays(String s){
   	 toolkit.printToChat(dinerGuyName + s);
   	 }
      
   // make the diner guy talk 
   private void handleDinerGuy() {
      if(currentRoom == null) return;
      if(currentRoom.indexOf("dine") == -1) return; // not in dining room
      // nextTalkTime is a deadline that advances from its previous value, not from the current
      // time.
      if(toolkit.getTime() > nextTalkTime) {

         // choose a phrase to display
         if(messagesDisplayed++ == 0) {
            /* don't choose from the initial phrases - for that we call displayGreeting */
         	displayGreeting();
        } 
         else if(!shutUpMitch) {
            int index = (int)(Math.random() * dinerGuySubsequentPhrases.length);
            mitchSays(dinerGuySubsequentPhrases[index]);
            }
            
         // The compound assignment adds a double to an int and truncates. The step is 55 + [0, 10)
         // seconds, so each gap falls between 55 and 64 seconds.
         nextTalkTime += dinerGuyTalkSeconds - dinerGuyTalkFluff + Math.random() * 2 * dinerGuyTalkFluff;
      }
   }

   // handle all the teletransportation, mutha elvis
   private void handleTeleports(){
	 if(currentRoom == null) return;
	 if(disableTeleports) return;
	 if(nextTeleportTime == -1) return;
	 // Time in the diner does not advance the sequence, but the deadline keeps running. On
	 // leaving, a step fires as soon as the deadline has passed.
	 if(currentRoom.indexOf("dine") != -1) return; // don't teleport if in diner
	 int time = getSynchronizedTime();
	 if(time > nextTeleportTime){
	 	// next step in sequence
		teleportStep++;
		// Negative steps and steps past the end use the default 180 seconds.
		int thisMultiple = (teleportStep >= 0 && teleportStep < teleportTimes.length) ? teleportTimes[teleportStep] : teleportTime;
		// With a 360 second period at time 1100, this gives 1100 + (360 - 20) = 1440.
		nextTeleportTime = time + (thisMultiple - time % thisMultiple);
		if(teleportStep<0) return;
		if(teleportStep>= teleportDestinations.length) {
			// The step is clamped, so later deadlines move it to 5 and back to 4. No teleport
			// happens after the last destination.
			teleportStep = teleportDestinations.length;
		  	return; // stay there.
		}
		toolkit.teleport(teleportDestinations[teleportStep], false);
	 }
	}      

	/**
	 * This stays 0 if the fetch fails, so the synchronized time then equals the toolkit time.
	 */
	static int syncTimeBase; // base synchronized time, assumed to be one second resolution
	static boolean syncTimeInited = false;
	
	public static int getSynchronizedTime(){
	initSyncTime();
	return toolkit.getTime() + syncTimeBase;	
	}
	
	static void initSyncTime(){
	  // The flag is set before the attempt, so a failed or slow fetch is tried only once per run.
	  if(syncTimeInited == false){
		syncTimeInited = true;
		String dayTimeServer = "time.timehost.example"; // hard coded
		Socket s = new Socket();
		try {
			InetAddress addr = InetAddress.getByName(dayTimeServer);
			// Bounded, as this runs on the frame: a silent server gives up after 5 seconds.
			s.connect(new InetSocketAddress(addr, 37), 5000);
			// Each of the four reads below may block for up to 5 seconds.
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			int b1 = in.read();
			int b2 = in.read();
			int b3 = in.read();
			int b4 = in.read();
			in.close();
			// The bytes are combined big-endian, first byte most significant, into one int.
			int raw = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
			// shift by 100 * 365 days, in seconds
			syncTimeBase = (int)(raw - 3153600000L) - toolkit.getTime();
			s.close();
		} catch (Exception e){
			System.out.println("Error retrieving network time: " + e);
			// The socket is closed on this path too, and any error from closing it is ignored.
			try { s.close(); } catch (IOException x){}
			}
	    }
    }	      
}

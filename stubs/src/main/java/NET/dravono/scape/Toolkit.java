package NET.dravono.scape;

/**
 * Stands in for the client's toolkit of world scripts: what it would show, it prints, and its
 * clock moves only when the client lets time pass.
 */
public class Toolkit {
	private int time;
	private float walkFriction = 1;
	private Object openDialog;
	private WorldScript dialogScript;

	public int getTime() {
		return time;
	}

	public void passSeconds(int seconds) {
		time += seconds;
	}

	public float getWalkFriction() {
		return walkFriction;
	}

	public void setWalkFriction(float walkFriction) {
		this.walkFriction = walkFriction;
		System.out.println("[walk friction] " + walkFriction);
	}

	public void printToChat(String text) {
		System.out.println("[chat] " + text);
	}

	public void messageBox(String text, String title) {
		System.out.println("[box: " + title + "] " + text);
	}

	public void showWebPage(String url) {
		System.out.println("[web page] " + url);
	}

	public void teleport(String url, boolean flag) {
		System.out.println("[teleport] " + url);
	}

	public Object yesNoDialog(String text, String title, String yes, String no, WorldScript script) {
		System.out.println("[dialog: " + title + "] " + text + " (" + yes + "/" + no + ")");
		openDialog = new Object();
		dialogScript = script;
		return openDialog;
	}

	/** The user's answer to the open dialog, handed to the script that opened it. */
	public void answer(boolean confirmed) {
		final Object dialog = openDialog;
		openDialog = null;
		if (dialog != null) dialogScript.dialogDone(dialog, confirmed);
	}
}

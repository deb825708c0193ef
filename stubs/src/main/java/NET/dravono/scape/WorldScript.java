package NET.dravono.scape;

/**
 * Stands in for the client's base class of world scripts: the shared toolkit and the hooks that
 * the client calls.
 */
public abstract class WorldScript {
	public static Toolkit toolkit;

	public abstract int getMinScriptVersion();

	public void worldEnter() {
	}

	public void worldExit() {
	}

	public void roomEnter(String roomName) {
	}

	public void roomExit(String roomName) {
	}

	public void onTriggerAction(String trigger) {
	}

	public void onEachFrame() {
	}

	public void dialogDone(Object dialog, boolean confirmed) {
	}
}

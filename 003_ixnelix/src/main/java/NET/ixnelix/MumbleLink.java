/*
 * The constructor calls a native method, so the native library must already be loaded or
 * construction throws UnsatisfiedLinkError.
 */
package NET.ixnelix;

public class MumbleLink {
	
	public MumbleLink() {
    	initMumble();
    }
	
	private native void initMumble();
	
	public native void updateMumble(String charName,
            float posX, float posY, float posZ,
            float frontX, float frontY, float frontZ,
            float topX, float topY,
            String context);
}

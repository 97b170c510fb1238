// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Mesh extends Node {
	private final Appearance appearance = new Appearance();
	private int time;

	public void animate(int time) {
		this.time = time;
	}

	public int getSubmeshCount() {
		return 1;
	}

	public Appearance getAppearance(int index) {
		return appearance;
	}
}

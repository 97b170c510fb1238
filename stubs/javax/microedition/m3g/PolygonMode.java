// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;
	public static final int SHADE_SMOOTH = 165;

	/**
	 * Settings are dropped, unlike M3G.
	 */
	public void setShading(int mode) {
	}

	public void setCulling(int mode) {
	}
}

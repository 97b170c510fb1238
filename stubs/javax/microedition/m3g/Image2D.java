// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGBA = 100;

	/**
	 * Checks and keeps nothing, unlike M3G.
	 */
	public Image2D(int format, Object image) {
	}
}

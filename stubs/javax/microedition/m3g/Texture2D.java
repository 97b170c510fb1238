// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_REPLACE = 228;

	/**
	 * Settings are dropped, unlike M3G.
	 */
	public void setBlending(int func) {
	}

	public void setFiltering(int levelFilter, int imageFilter) {
	}
}

// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int REPLACE = 68;

	/**
	 * Settings are dropped, unlike M3G.
	 */
	public void setBlending(int mode) {
	}

	public void setDepthTestEnable(boolean enable) {
	}

	public void setDepthWriteEnable(boolean enable) {
	}
}

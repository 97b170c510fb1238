// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public void setBlending(int func) {
	}

	public void setFiltering(int levelFilter, int imageFilter) {
	}
}

// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Background extends Object3D {
	boolean colorClear = true;
	int color;

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public void setDepthClearEnable(boolean enable) {
	}

	public void setColor(int argb) {
		color = argb;
	}
}

// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Sprite3D extends Node {
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
	}
}

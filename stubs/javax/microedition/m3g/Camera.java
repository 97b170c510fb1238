// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Camera extends Node {
	float fovy = 60, aspect = 1, near = 1;

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspect = aspectRatio;
		this.near = near;
	}
}

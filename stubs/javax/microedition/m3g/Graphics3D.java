// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the camera and the bound Graphics; render draws a small marker where
 * the node's origin projects through the camera, coloured by the node's user id.
 */
public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;
	private Camera camera;
	private final Transform view = new Transform();

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void clear(Background background) {
		if (background != null && background.colorClear) {
			target.setColor(background.color);
			target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		}
	}

	public void resetLights() {
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		view.setIdentity();
		if (transform != null) {
			float[] m = new float[16];
			transform.get(m);
			view.set(m);
			view.invert();
		}
	}

	public void render(Node node, Transform transform) {
		if (target == null || camera == null)
			return;
		float[] p = { 0, 0, 0, 1 };
		if (transform != null)
			transform.transform(p);
		view.transform(p);
		float depth = -p[2];
		if (depth < camera.near)
			return;
		float f = 1 / (float) Math.tan(Math.toRadians(camera.fovy) / 2);
		int w = target.getClipWidth(), h = target.getClipHeight();
		int sx = target.getClipX() + (int) ((1 + f * p[0] / (depth * camera.aspect)) * w / 2);
		int sy = target.getClipY() + (int) ((1 - f * p[1] / depth) * h / 2);
		int id = node.getUserID();
		target.setColor(id == 0 ? 0xFFFFFF : (id * 0x9E3779B1) >>> 8 | 0x404040);
		target.fillRect(sx - 2, sy - 2, 5, 5);
	}
}

/*
 * Draws a bonus mesh at the object's own position, then its own mesh shifted along x by the
 * camera's x. The shifted position is published through a static array that all instances share.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;

public final class TimedObject extends GameObject
{
	private long lastTime;
	private static float[] position = new float[3];
	private Mesh bonusMesh;

	public TimedObject(int type, float radius) {
		super(type, radius);
		bonusMesh = HoleScene.findMesh(26);
	}

	public static final float[] getPosition() {
		return position;
	}

	public final void render(Graphics3D g3d) {
		long timeDiff = System.currentTimeMillis() - lastTime;
		float frameX = x + CourseView.getCameraX();
		float frameY = y;
		float frameZ = z;
		// The shared position is written before culling, so it updates even when nothing is drawn.
		position[0] = frameX;
		position[1] = frameY;
		position[2] = frameZ;
		if (!CourseView.trackView.isVisible(frameX, frameZ, radius)) return;
		transform.setIdentity();
		transform.postTranslate(x, y, z);
		g3d.render(bonusMesh, transform);
		transform.setIdentity();
		transform.postTranslate(frameX, frameY, frameZ);
		// Within 50 ms of lastTime, the mesh is drawn 30 units further along negative x.
		if (timeDiff < 50L)
			transform.postTranslate(-30.0F, 0.0F, 0.0F);
		g3d.render(mesh, transform);
	}
}

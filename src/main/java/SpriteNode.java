/*
 * Draws one object by translating its mesh to its position, skipping it when the track camera's
 * wedge test rejects it.
 */
import javax.microedition.m3g.Graphics3D;

public final class SpriteNode extends GameObject {

	public SpriteNode(int type, float radius) {
		super(type, radius);
	}
	
	@Override
	public final void render(Graphics3D g3d) {
		if (!CourseView.trackView.isVisible(x, z, radius))
			return;
		transform.setIdentity();
		transform.postTranslate(x, y, z);
		if (mesh != null)
			g3d.render(mesh, transform);
	}
}

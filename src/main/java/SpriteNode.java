import java.util.Random;

import javax.microedition.m3g.Graphics3D;

public final class SpriteNode extends GameObject {

	public SpriteNode(int idx, float yaw) {
		super(idx, yaw);
	}
	
	private Random random = new Random();
	int jitter = 0;
	
	@Override
	public final void render(Graphics3D g3d) {
		jitter += random.nextInt(50);
		int colorRGB = 0;
		float px = x, py = y, pz = z;
		if (!CourseView.trackView.isVisible(px, pz, radius))
			return;
		transform.setIdentity();
		transform.postTranslate(px, py, pz);
		if (mesh != null)
			g3d.render(mesh, transform);
	}
}

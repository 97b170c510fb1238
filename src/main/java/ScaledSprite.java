/*
 * Wraps a Sprite3D chosen from HoleScene.spriteTable, whose rows are 9 ints each, and applies that
 * row's uniform scale when the sprite is drawn.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public final class ScaledSprite
{
	private Sprite3D sprite;
	private float scaleX;
	private float scaleY;
	private float scaleZ;

	public ScaledSprite(int resId) {
		if (sprite == null)
			for (int i = 0; i < HoleScene.spriteCount; i++)
			{
				// Every row is scanned without stopping, so the last matching row wins. Flag 2 in
				// column 1 decides whether a sprite is created from column 2, and column 3 gives
				// the scale.
				if (resId != HoleScene.spriteTable[i * 9 + 0]) continue;
				if ((HoleScene.spriteTable[i * 9 + 1] & 2) != 0)
					sprite = CourseView.createSprite(HoleScene.spriteTable[i * 9 + 2], HoleScene.overlayAppearance);
				else
					sprite = null;
				float s = HoleScene.spriteTable[i * 9 + 3];
				setScale(s, s, s);
			}
	}

	public final void setScale(float sx, float sy, float sz) {
		scaleX = sx; scaleY = sy; scaleZ = sz;
	}

	public final void render(Graphics3D g3d, Transform t) {
		if (sprite != null)
		{
			t.postScale(scaleX, scaleY, scaleZ);
			g3d.render(sprite, t);
		}
	}
}

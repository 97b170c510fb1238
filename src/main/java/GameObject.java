/*
 * Holds an object's position, yaw, scale and collision radius, and draws it with the mesh found
 * for its type, or with the type's sprite when there is no mesh. render rebuilds the transform
 * every frame instead of relying on setPlacement. Some types sit on the course height at their
 * x,z. Types 27 to 30 are also lifted and tilted by tile, and type 47 is stretched vertically.
 * Every object is culled before drawing.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class GameObject
{
	public Transform transform;
	public Mesh mesh;
	public ScaledSprite sprite;
	public float x, y, z;
	public int type;
	public float angle;
	public float scaleX, scaleY, scaleZ;
	public float radius;

	public GameObject(int type, float radius) {
		this.type = type;
		this.radius = radius;
		scaleX = 1.0F; scaleY = 1.0F; scaleZ = 1.0F;
		sprite = null;
		transform = new Transform();
		// The sprite is fetched only when no mesh is found. If both are null, render draws
		// nothing.
		mesh = HoleScene.findMesh(type);
		if (mesh == null)
			sprite = HoleScene.getSprite(type);
	}

	public final void setPlacement(float x, float y, float z, float angle)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.angle = angle;
		transform.setIdentity();
		transform.postTranslate(x, y, z);
		transform.postRotate(angle, 0.0F, 1.0F, 0.0F);
	}

	public void render(Graphics3D g3d) {
		float frx = x;
		float fry = y;
		float frz = z;
		boolean scale = false;
		int rotIndex = -1;
		switch (type)
		{
		default:
			break;
		case 44:
			frx = x;
			frz = z;
			fry = CourseView.getHeightAt(x, z);
			if (mesh != null)
			{
				if (CourseView.isShotActive())
					mesh.animate(700);
				else
					mesh.animate(0);
			}
			break;
		case 30:
		case 29:
		case 28:
		case 27:
			frx = x;
			frz = z;
			fry = CourseView.getHeightAt(x, z) + 10.0F;
			rotIndex = CourseView.getTileIndex(frx, frz);
			break;
		case 47:
			frx = x;
			frz = z;
			fry = CourseView.getHeightAt(x, z);
			scaleX = 1.0F;
			scaleY = CourseView.getAngle();
			scaleZ = 1.0F;
			scale = true;
		}
		if (!CourseView.trackView.isVisible(frx, frz, radius)) return;
		transform.setIdentity();
		transform.postTranslate(frx, fry, frz);
		// Translation comes first and the tilt follows the yaw, so the tilt is applied in the
		// object's yawed local frame.
		transform.postRotate(angle, 0.0F, 1.0F, 0.0F);
		switch (rotIndex)
		{
		case 2:
			// 26.565 degrees is the angle whose tangent is 0.5.
			transform.postRotate(26.565F, 0.0F, 0.0F, 1.0F);
			break;
		case 3:
			transform.postRotate(26.565F, 1.0F, 0.0F, 0.0F);
			break;
		case 4:
			transform.postRotate(-26.565F, 1.0F, 0.0F, 0.0F);
			break;
		case 5:
			transform.postRotate(-26.565F, 0.0F, 0.0F, 1.0F);
		}
		if (mesh != null)
		{
			if (scale)
				transform.postScale(scaleX, scaleY, scaleZ);
			g3d.render(mesh, transform);
		}
		else if (sprite != null) {
			sprite.render(g3d, transform);
		}
	}
}

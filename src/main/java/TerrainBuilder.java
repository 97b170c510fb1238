import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

/**
 * The course's ground: for each tile a tile piece of world 0 (1 flat, 2-5 the
 * slopes) at the tile's height, tilted on slopes, and a raised piece on each
 * solid block (48).
 */
public final class TerrainBuilder
{
	private Mesh[] pieces;
	private Transform[] transforms;
	private float[] centers;
	private int count;

	public final void clear()
	{
		pieces = null;
		transforms = null;
		centers = null;
		count = 0;
	}

	public final void build(byte[][] heights, byte[][] tiles, byte[][] actors, int theme)
	{
		int size = actors.length;
		for (int z = 0; z < heights.length; z++)
			size += heights[z].length;
		pieces = new Mesh[size];
		transforms = new Transform[size];
		centers = new float[2 * size];
		for (int z = 0; z < heights.length; z++)
			for (int x = 0; x < heights[z].length; x++)
				if (heights[z][x] != 0)
					add(tiles[z][x] >= 2 && tiles[z][x] <= 5 ? tiles[z][x] : 1, x, z, 0.0F);
		for (int i = 0; i < actors.length; i++)
			if (actors[i][0] == 48)
				add(1, actors[i][1], actors[i][2], 120.0F);
	}

	private void add(int piece, int x, int z, float raise)
	{
		float centerX = x * 120.0F + 60.0F;
		float centerZ = -(z * 120.0F) - 60.0F;
		Transform transform = new Transform();
		transform.postTranslate(centerX, CourseView.getHeightAt(centerX, centerZ) + raise, centerZ);
		switch (piece)
		{
		case 2:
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
		pieces[count] = (Mesh) CourseView.getWorld(0).find(piece);
		transforms[count] = transform;
		centers[2 * count] = centerX;
		centers[2 * count + 1] = centerZ;
		count++;
	}

	public final void render(Graphics3D g3d)
	{
		for (int i = 0; i < count; i++)
		{
			if (CourseView.trackView.isVisible(centers[2 * i], centers[2 * i + 1], 85.0F))
				g3d.render(pieces[i], transforms[i]);
		}
	}

	/**
	 * Tells whether the point lies inside the quadrilateral of the four (x, z)
	 * corners, by counting the edges a ray from the point crosses.
	 */
	public static final boolean isInside(float x, float z, float[] corners)
	{
		boolean inside = false;
		for (int i = 0, j = 6; i < 8; j = i, i += 2)
		{
			if ((corners[i + 1] > z) != (corners[j + 1] > z)
					&& x < (corners[j] - corners[i]) * (z - corners[i + 1]) / (corners[j + 1] - corners[i + 1]) + corners[i])
				inside = !inside;
		}
		return inside;
	}
}

/*
 * Positions an M3G camera each frame. update chooses eye and target points from a numeric view
 * mode. render turns those points into a look-at transform and caches the two side edges of a
 * 60-degree horizontal wedge, which isVisible then uses to cull objects by x and z. The per-hole
 * map installed by setMap gives cell boxes and eye points in byte units that are multiplied by
 * 120. setFocus must run before setMap, because setMap uses the focus to build the corridor
 * rectangles that mode 1 uses to switch cells. Most of this state is static, so every instance
 * shares it.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class GameCamera {

	public float eyeX, eyeY, eyeZ;

	private float targetX, targetY, targetZ;

	/**
	 * Half-angles of the culling wedge, -30 and +30 degrees in radians; only computeFrustum reads
	 * them.
	 */
	private static float leftAngle = -0.5235988f;
	private static float rightAngle = 0.5235988f;

	/**
	 * A,B and C,D are the unit x,z directions of the left and right wedge edges; render refreshes
	 * them and isVisible reads them.
	 */
	private float frustumA;
	private float frustumB;
	private float frustumC;
	private float frustumD;

	private Camera camera;
	private Transform cameraTransform;
	private float[] matrix;
	private static boolean resetRequested;

	private static float focusX, focusZ;

	/**
	 * Bytes 1 to 4 of a row are the cell box minX, minZ, maxX, maxZ. Bytes 0 and 5 are an x,z
	 * point, used as the mode 1 eye and as the corridor end in setMap. Byte 6 is the eye height.
	 * Row 0 serves mode 2 and rows from 1 onward serve mode 1.
	 */
	private static byte[][] cellMap;
	private static int currentCell;
	/**
	 * Indices of up to two cells whose boxes contain the focus; zero means no cell was found.
	 */
	private static int firstCell;
	private static int secondCell;
	private float[] firstCorners = new float[8];
	private float[] secondCorners = new float[8];
	/**
	 * Eased look-at point for mode 1, carried over between frames.
	 */
	private static float aimX, aimY, aimZ;
	private static long startTime = 0;
	/**
	 * Half-width of each corridor rectangle built in setMap.
	 */
	private int cellRadius = 220;

	public GameCamera(int width, int height) {
		matrix = new float[16];
		camera = new Camera();
		// 60-degree field of view, aspect ratio taken from the screen size, near plane 10 and far
		// plane 10000.
		camera.setPerspective(60.0f, (float) width / height, 10.0f, 10000.0f);
		cameraTransform = new Transform();
	}

	public final void clearMap() {
		cellMap = null;
	}

	public final void setMap(byte[][] map) {
		cellMap = map;
		currentCell = 1;
		firstCell = 0;
		secondCell = 0;
		// Row 0 is skipped. Only a box that strictly contains the focus yields a corridor, and a
		// third match overwrites the second.
		for (int i = 1; i < map.length; i++) {
			int minX = 120 * map[i][1];
			int maxX = 120 * map[i][3];
			int minZ = 120 * map[i][2];
			int maxZ = 120 * map[i][4];
			if ((int) focusX > minX && (int) focusX < maxX && (int) focusZ > minZ && (int) focusZ < maxZ) {
				float startX = 120.0f * cellMap[i][0];
				float startZ = 120.0f * cellMap[i][5];
				float dx = startX - focusX;
				float dz = startZ - focusZ;
				float dy;
				if (dz == 0.0f) {
					dy = cellRadius;
				} else {
					// dy and dz2 form an offset of length cellRadius perpendicular to dx,dz. For
					// example, dx=300 and dz=400 give dy=132 and dz2=-176, and
					// sqrt(176²+132²)=220.
					dy = (float) Math.sqrt(dx * dx * (cellRadius * cellRadius) / (dx * dx + dz * dz));
				}
				float dz2;
				if (dx == 0.0f) {
					dz2 = cellRadius;
				} else {
					dz2 = -(dz * dy) / dx;
				}
				// Flipping the sign for negative dx (or zero dx with positive dz) always puts the
				// offset on the same side of the direction, so the corners keep a fixed order.
				int sign = 1;
				if (dx < 0.0f || (dx == 0.0f && dz > 0.0f)) {
					sign = -1;
				}
				// Corners are x,z pairs going focus+offset, start+offset, start-offset,
				// focus-offset, which describes a rectangle around the focus-to-start segment.
				float[] corners = new float[8];
				corners[0] = focusX + sign * dz2;
				corners[1] = focusZ + sign * dy;
				corners[2] = startX + sign * dz2;
				corners[3] = startZ + sign * dy;
				corners[4] = startX - sign * dz2;
				corners[5] = startZ - sign * dy;
				corners[6] = focusX - sign * dz2;
				corners[7] = focusZ - sign * dy;
				if (firstCell == 0) {
					firstCell = i;
					firstCorners = corners;
				} else {
					secondCell = i;
					secondCorners = corners;
				}
			}
		}
	}

	public final void requestReset() {
		resetRequested = true;
	}

	public final void update(float playerX, float playerY, float playerZ, int mode, float yaw, int speed, int smoothing) {
		// Any of these three cases drops easing, so the aim jumps straight to the player.
		if (smoothing == 0 || resetRequested || mode == 2) {
			startTime = 0;
			aimX = playerX;
			aimY = playerY;
			aimZ = playerZ;
			resetRequested = false;
		}
		if (mode == 5) {
			// Mode 5 orbits 1000 units out from the last ball position at rotationAngle, with the
			// eye raised 700 and the target raised 400.
			float trackX = (float) (1000.0 * Math.cos(CourseView.holeScene.rotationAngle));
			float trackZ = -(float) (1000.0 * Math.sin(CourseView.holeScene.rotationAngle));
			setEye(CourseView.holeScene.lastX + trackX, CourseView.holeScene.lastY + 700.0f, CourseView.holeScene.lastZ + trackZ);
			setTarget(CourseView.holeScene.lastX, CourseView.holeScene.lastY + 400.0f, CourseView.holeScene.lastZ);
			return;
		} else if (mode == 4) {
			setEye(-250.0f, 700.0f, 1100.0f);
			setTarget(-250.0f, 450.0f, 0.0f);
			return;
		} else if (mode == 6) {
			setEye(0.0f, 700.0f, 1000.0f);
			setTarget(0.0f, 450.0f, 0.0f);
			return;
		} else if (mode == 7) {
			// Modes 7 and 8 look at an offset from TimedObject's position and differ only in their
			// z offsets.
			float[] pos = TimedObject.getPosition();
			setEye(pos[0] - 800.0f, pos[1] + 800.0f, pos[2] - 700.0f);
			setTarget(pos[0] + 480.0f, pos[1] + 380.0f, pos[2] - 100.0f);
			return;
		} else if (mode == 8) {
			float[] pos = TimedObject.getPosition();
			setEye(pos[0] - 800.0f, pos[1] + 800.0f, pos[2] + 600.0f);
			setTarget(pos[0] + 480.0f, pos[1] + 380.0f, pos[2] - 400.0f);
			return;
		} else if (cellMap.length == 0) {
			setEye(100.0f, 100.0f, 100.0f);
			setTarget(0.0f, 0.0f, 0.0f);
			return;
		} else if (mode == 1) {
			boolean anchorUpdated = false;
			// The first mode 1 frame after a reset starts the easing clock and counts as an anchor
			// change.
			if (startTime == 0) {
				anchorUpdated = true;
				startTime = System.currentTimeMillis();
			}
			// The easing factor grows with elapsed time up to 1 at 7 seconds. At 3500 ms, each
			// frame moves the aim halfway to the player.
			long elapsed = Math.min(System.currentTimeMillis() - startTime, 7000);
			aimX += (playerX - aimX) * (elapsed / 7000.0f);
			aimY += (playerY - aimY) * (elapsed / 7000.0f);
			aimZ += (playerZ - aimZ) * (elapsed / 7000.0f);
			// Map boxes are stored with z negated, so the aim is tested against -aimZ.
			if (aimX < 120 * cellMap[currentCell][1] || aimX > 120 * cellMap[currentCell][3] || -aimZ < 120 * cellMap[currentCell][2] || -aimZ > 120 * cellMap[currentCell][4]) {
				for (int i = 1; i < cellMap.length; i++) {
					byte[] cell = cellMap[i];
					int minX = 120 * cell[1];
					int maxX = 120 * cell[3];
					int minZ = 120 * cell[2];
					int maxZ = 120 * cell[4];
					if (aimX >= minX && aimX <= maxX && -aimZ >= minZ && -aimZ <= maxZ) {
						currentCell = i;
						anchorUpdated = true;
						// Entering a new cell snaps the aim to the player instead of easing
						// across.
						aimX = playerX;
						aimY = playerY;
						aimZ = playerZ;
						break;
					}
				}
			}
			// When the anchor changes and the ball lies inside the active cell's corridor, the
			// view switches to the other focus cell.
			if (anchorUpdated && smoothing != 0) {
				if (currentCell == secondCell) {
					if (TerrainBuilder.isInside(CourseView.holeScene.lastX, -CourseView.holeScene.lastZ, secondCorners)) {
						currentCell = firstCell;
					}
				} else if (currentCell == firstCell) {
					if (TerrainBuilder.isInside(CourseView.holeScene.lastX, -CourseView.holeScene.lastZ, firstCorners)) {
						currentCell = secondCell;
					}
				}
			}
			// The eye sits at the cell's fixed point; z is negated to return to world space.
			setEye(120.0f * cellMap[currentCell][0], 120.0f * cellMap[currentCell][6], -120.0f * cellMap[currentCell][5]);
			setTarget(aimX, aimY, aimZ);
			return;
		} else if (mode == 0) {
			// Chase view whose distance and height grow with speed. For example, speed 10 gives
			// distance 830 and an eye 627.5 above playerY.
			float distance = 700 + speed * 13;
			setEye(playerX - (float) Math.cos(yaw) * distance, playerY + 300.0f + 0.25f * speed + 0.25f * speed * speed + 300.0f, playerZ - -(float) Math.sin(yaw) * distance);
			setTarget(playerX, playerY + 300.0f, playerZ);
			return;
		} else if (mode == 3) {
			// Mode 3 only tracks the aim and leaves the eye and target as they were.
			aimX = playerX;
			aimY = playerY;
			aimZ = playerZ;
			return;
		} else if (mode == 2) {
			setEye(120.0f * cellMap[0][0], 120.0f * cellMap[0][6], -120.0f * cellMap[0][5]);
			// The target is the centre of cell 0's box at height 0, because subtraction binds
			// before the shift. For example, min 2 and max 7 give 2+2=4, which becomes 480.
			setTarget(120.0f * (cellMap[0][1] + (cellMap[0][3] - cellMap[0][1] >> 1)), 0.0f, -120.0f * (cellMap[0][2] + (cellMap[0][4] - cellMap[0][2] >> 1)));
		}
	}

	public final void setEye(float x, float y, float z) {
		eyeX = x;
		eyeY = y;
		eyeZ = z;
	}

	public final void setTarget(float x, float y, float z) {
		targetX = x;
		targetY = y;
		targetZ = z;
	}

	/**
	 * Converts cell coordinates to world units for the next setMap call.
	 */
	public static final void setFocus(int cellX, int cellZ) {
		focusX = cellX * 120.0f;
		focusZ = cellZ * 120.0f;
	}

	/**
	 * Uses the 2D cross product of the eye-to-point vector with each wedge edge. A point is culled
	 * once it lies more than radius outside either edge. Before the first render all four values
	 * are zero, so nothing is culled.
	 */
	public final boolean isVisible(float px, float pz, float radius) {
		float dx = px - eyeX;
		float dz = pz - eyeZ;
		float side1 = dx * frustumB - dz * frustumA;
		if (side1 > radius)
			return false;
		float side2 = dx * frustumD - dz * frustumC;
		if (side2 < -radius)
			return false;
		return true;
	}

	private final void computeFrustum() {
		float fx = targetX - eyeX;
		float fz = targetZ - eyeZ;
		// Rotates the horizontal view direction by each half-angle.
		float invLen = 1.0f / (float) Math.sqrt(fx * fx + fz * fz);
		float dirX = fx * invLen;
		float dirZ = fz * invLen;
		frustumA = (float) Math.cos(leftAngle) * dirX - (float) Math.sin(leftAngle) * dirZ;
		frustumB = (float) Math.cos(leftAngle) * dirZ + (float) Math.sin(leftAngle) * dirX;
		frustumC = (float) Math.cos(rightAngle) * dirX - (float) Math.sin(rightAngle) * dirZ;
		frustumD = (float) Math.cos(rightAngle) * dirZ + (float) Math.sin(rightAngle) * dirX;
	}

	/**
	 * Builds a camera-to-world matrix in the row-major order that Transform.set takes.
	 */
	private final void buildTransform(Transform out) {
		float fx = targetX - eyeX;
		float fy = targetY - eyeY;
		float fz = targetZ - eyeZ;
		float invLen = 1.0f / (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		fx *= invLen;
		fy *= invLen;
		fz *= invLen;
		// side vector: forward x world up (0, 1, 0)
		float sx = fy * 0.0f - fz * 1.0f;
		float sy = fz * 0.0f - fx * 0.0f;
		float sz = fx * 1.0f - fy * 0.0f;
		float invS = 1.0f / (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
		sx *= invS;
		sy *= invS;
		sz *= invS;
		float ux = sy * fz - sz * fy;
		float uy = sz * fx - sx * fz;
		float uz = sx * fy - sy * fx;
		// Columns hold side, up, negated forward and the eye position, so the camera looks down
		// its local -z. matrix[4] is sy, which is always zero and is left at its initial 0.
		matrix[0] = sx;
		matrix[1] = ux;
		matrix[2] = -fx;
		matrix[3] = eyeX;
		matrix[5] = uy;
		matrix[6] = -fy;
		matrix[7] = eyeY;
		matrix[8] = sz;
		matrix[9] = uz;
		matrix[10] = -fz;
		matrix[11] = eyeZ;
		matrix[12] = 0.0f;
		matrix[13] = 0.0f;
		matrix[14] = 0.0f;
		matrix[15] = 1.0f;
		out.set(matrix);
	}

	/**
	 * Measures the target-to-eye direction in x,z and scales atan2Fast's result by 6.
	 */
	public final float getYaw() {
		float fz = eyeZ - targetZ;
		float fx = eyeX - targetX;
		float invLen = 1.0f / (float) Math.sqrt(fx * fx + fz * fz);
		float dirX = fx * invLen;
		float dirZ = fz * invLen;
		float yaw = CourseView.atan2Fast(dirX, dirZ) * 6.0f;
		return yaw;
	}

	public final float getPitch() {
		float fx = targetX - eyeX;
		float fy = targetY - eyeY;
		float fz = targetZ - eyeZ;
		float invLen = 1.0f / (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		float dirY = fy * invLen;
		// Looking upward returns the raw y component. Otherwise it returns the negated, scaled
		// atan2Fast of the downward slope.
		if (dirY > 0.0f) {
			return dirY;
		}
		float pitch = CourseView.atan2Fast(-dirY, CourseView.octantLimit) * 8.0f;
		return -pitch;
	}

	public final void render(Graphics3D g3d) {
		// The frustum must be refreshed before isVisible is used, and the transform must be built
		// before it reaches Graphics3D.
		computeFrustum();
		buildTransform(cameraTransform);
		g3d.setCamera(camera, cameraTransform);
	}
}

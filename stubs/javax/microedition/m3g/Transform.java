// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, acting on column vectors. */
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1 : 0;
	}

	private void postMultiply(float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++)
					r[i * 4 + j] += m[i * 4 + k] * b[k * 4 + j];
		set(r);
	}

	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	/** Rotates by angle degrees about the axis (x, y, z). */
	public void postRotate(float angle, float x, float y, float z) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero axis returns here with the matrix unchanged, unlike M3G, which throws
		// IllegalArgumentException for a zero axis with a nonzero angle.
		if (angle == 0 || len == 0)
			return;
		x /= len;
		y /= len;
		z /= len;
		float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle)), t = 1 - c;
		postMultiply(new float[] { t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0, t * x * y + s * z, t * y * y + c,
				t * y * z - s * x, 0, t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0, 0, 0, 0, 1 });
	}

	/** Inverts the matrix by Gauss-Jordan elimination. */
	public void invert() {
		float[] a = new float[16], inv = new float[16];
		get(a);
		for (int i = 0; i < 4; i++)
			inv[i * 5] = 1;
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++)
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col]))
					pivot = row;
			if (a[pivot * 4 + col] == 0)
				throw new ArithmeticException("singular transform");
			for (int k = 0; k < 4; k++) {
				float swap = a[col * 4 + k]; a[col * 4 + k] = a[pivot * 4 + k]; a[pivot * 4 + k] = swap;
				swap = inv[col * 4 + k]; inv[col * 4 + k] = inv[pivot * 4 + k]; inv[pivot * 4 + k] = swap;
			}
			float d = a[col * 4 + col];
			for (int k = 0; k < 4; k++) {
				a[col * 4 + k] /= d;
				inv[col * 4 + k] /= d;
			}
			for (int row = 0; row < 4; row++) {
				float f = a[row * 4 + col];
				if (row != col && f != 0)
					for (int k = 0; k < 4; k++) {
						a[row * 4 + k] -= f * a[col * 4 + k];
						inv[row * 4 + k] -= f * inv[col * 4 + k];
					}
			}
		}
		set(inv);
	}

	/** Transforms the 4-component vectors packed in v, in place. */
	public void transform(float[] v) {
		// Elements after the last whole group of four are left untouched in this stub, whereas M3G
		// throws IllegalArgumentException when the length is not a multiple of 4.
		for (int n = 0; n + 3 < v.length; n += 4) {
			float[] r = new float[4];
			for (int i = 0; i < 4; i++)
				r[i] = m[i * 4] * v[n] + m[i * 4 + 1] * v[n + 1] + m[i * 4 + 2] * v[n + 2] + m[i * 4 + 3] * v[n + 3];
			System.arraycopy(r, 0, v, n, 4);
		}
	}
}

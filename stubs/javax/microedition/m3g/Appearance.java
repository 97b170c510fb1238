// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	public void setCompositingMode(CompositingMode mode) {
	}

	public void setPolygonMode(PolygonMode mode) {
	}

	public void setLayer(int layer) {
	}

	public void setMaterial(Material material) {
	}

	/** Placeholder art has no textures. */
	public Texture2D getTexture(int index) {
		// Always null here, unlike M3G.
		return null;
	}
}

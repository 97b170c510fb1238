// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a placeholder world file: an int count, then that many mesh user ids. */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException(name);
		DataInputStream data = new DataInputStream(in);
		World world = new World();
		// Reads plain ints, not the M3G file format; meshes carry only user IDs.
		for (int i = data.readInt(); i > 0; i--) {
			Mesh mesh = new Mesh();
			mesh.setUserID(data.readInt());
			world.addChild(mesh);
		}
		data.close();
		return new Object3D[] { world };
	}
}

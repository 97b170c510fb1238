// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Node {
	private final Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
	}

	/** The child with this user id, or null. */
	public Object3D find(int userID) {
		for (int i = 0; i < children.size(); i++) {
			Object3D child = (Object3D) children.elementAt(i);
			if (child.getUserID() == userID)
				return child;
		}
		return null;
	}
}

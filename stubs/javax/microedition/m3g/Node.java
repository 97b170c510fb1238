// Stand-in for the phone's M3G (JSR-184): only what Mini Golf Castles calls; it renders nothing but markers.
package javax.microedition.m3g;

/** What Graphics3D renders. */
public abstract class Node extends Object3D {
}

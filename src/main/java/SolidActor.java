/**
 * The solid block (48): it has no mesh or sprite of its own, the terrain draws
 * it and the ball bounces off its tile.
 */
public final class SolidActor extends GameObject {

	public SolidActor(int type, float radius) {
		super(type, radius);
	}
}

/*
 * Checks the hole rules by writing MiniGolfCastles' static fields directly and stepping its
 * physics, with no key input. place loads one hole's heights, tiles and actors and puts the ball
 * there; roll then steps until the ball settles or a step limit runs out. Every test shares the
 * game's static state, so each one calls place before stepping, and obstacle tests set clock
 * before calling it. Camera, point-in-quadrilateral and score ranking are each checked once on
 * their own classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the holes are played by: slopes, friction, walls, obstacles, the cup, the penalty, the ranks. */
public class CourseRulesTest {
	/**
	 * Starts the MIDlet before any test reads its static tables; Phone.game returns the running
	 * instance if one already exists.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.game();
	}

	/**
	 * Sets startX/startZ along with the ball, so a penalty reset returns to (x, z). Clears strokes
	 * and holed so counts start from zero, but leaves clock alone.
	 */
	private static void place(int hole, float x, float z, float velX, float velZ) {
		MiniGolfCastles.heights = MiniGolfCastles.HEIGHTS[hole];
		MiniGolfCastles.tiles = MiniGolfCastles.TILES[hole];
		MiniGolfCastles.actors = MiniGolfCastles.ACTORS[hole];
		MiniGolfCastles.ballX = MiniGolfCastles.startX = x;
		MiniGolfCastles.ballZ = MiniGolfCastles.startZ = z;
		MiniGolfCastles.velX = velX;
		MiniGolfCastles.velZ = velZ;
		MiniGolfCastles.strokes = 0;
		MiniGolfCastles.holed = false;
	}

	/** Steps as the game does while the ball rolls. */
	private static void roll(int steps) {
		// steps is only an upper bound: the loop stops as soon as isSettled holds, so a settled
		// ball is not stepped again.
		for (int i = 0; i < steps && !MiniGolfCastles.isSettled(); i++)
			MiniGolfCastles.step();
	}

	@Test
	public void slopesRiseHalfATileTowardTheirSide() {
		place(2, 0, 0, 0, 0);
		// Positions are in units where 1024 spans a tile; heights come back shifted left by 10, so
		// 12 << 10 is 12288.
		assertEquals(12 << 10, MiniGolfCastles.heightAt(1024, 2000));
		// x = 2047 is the last unit of tile 1, so the height there is compared within 4 to allow
		// for rounding.
		assertEquals(8 << 10, MiniGolfCastles.heightAt(2047, 2000), 4);
		assertEquals(12 << 10, MiniGolfCastles.heightAt(6 * 1024 - 1, 2000), 4);
		place(0, 0, 0, 0, 0);
		assertEquals(12 << 10, MiniGolfCastles.heightAt(2560, 5 * 1024));
		assertEquals(16 << 10, MiniGolfCastles.heightAt(2560, 6 * 1024));
		place(1, 0, 0, 0, 0);
		assertEquals(16 << 10, MiniGolfCastles.heightAt(2560, 3 * 1024));
		assertEquals(8 << 10, MiniGolfCastles.heightAt(2560, 5 * 1024));
		// A point left of the course (x = -1) has height 0.
		assertEquals(0, MiniGolfCastles.heightAt(-1, 2000));
	}

	@Test
	public void aBallRollsDownASlopeAndUpOneSlower() {
		// Starts 900 units into tile 1 moving toward lower x. Ending right of 2048 means the ball
		// rolled onto the bank and came back down.
		place(2, 1024 + 900, 3 * 1024, -5.3F, 0);
		roll(400);
		assertTrue("back down the bank, not resting on it", MiniGolfCastles.ballX > 2048);
		// Both runs start at speed 40 along Z for 20 steps; the one from 4 * 1024 + 10 must end
		// more than 5 slower.
		place(0, 2560, 4 * 1024 + 10, 0, 40);
		roll(20);
		float uphill = MiniGolfCastles.velZ;
		place(0, 2560, 2 * 1024, 0, 40);
		roll(20);
		assertTrue(uphill < MiniGolfCastles.velZ - 5);
	}

	@Test
	public void wallsBounceAndARestingBallSettles() {
		// Starts 40 units right of x = 1024 at speed -60. Within two steps velX must turn positive
		// without the ball crossing 1024.
		place(0, 1024 + 40, 2560, -60, 0);
		roll(2);
		assertTrue(MiniGolfCastles.velX > 0);
		assertTrue(MiniGolfCastles.ballX >= 1024);
		// A ball moving at speed 2 must settle within 10 steps.
		place(0, 2560, 2560, 2, 0);
		roll(10);
		assertTrue(MiniGolfCastles.isSettled());
	}

	@Test
	public void obstaclesBlockTheirTile() {
		// Each obstacle run starts 20 units before a tile edge at speed 40, so one step carries it
		// into the next tile; a negative velZ means it bounced back.
		place(0, 2560, 7 * 1024 - 20, 0, 40);
		roll(2);
		assertTrue(MiniGolfCastles.velZ < 0);
		// clock is set before place because place does not reset it. These runs expect the gate
		// down at clock 0 and up at 2000, and the moving block aside at 0 and in the ball's path
		// at 1500.
		MiniGolfCastles.clock = 0;
		place(1, 2560, 8 * 1024 - 20, 0, 40);
		roll(2);
		assertTrue("a lowered gate lets the ball by", MiniGolfCastles.velZ > 0);
		MiniGolfCastles.clock = 2000;
		place(1, 2560, 8 * 1024 - 20, 0, 40);
		roll(2);
		assertTrue("a raised gate blocks", MiniGolfCastles.velZ < 0);
		MiniGolfCastles.clock = 0;
		place(1, 2560, 6 * 1024 - 20, 0, 40);
		roll(2);
		assertTrue("the moving block is a tile aside", MiniGolfCastles.velZ > 0);
		MiniGolfCastles.clock = 1500;
		place(1, 2560, 6 * 1024 - 20, 0, 40);
		roll(2);
		assertTrue("the moving block in the middle", MiniGolfCastles.velZ < 0);
	}

	@Test
	public void offTheCourseTheBallGoesBackWithAPenalty() {
		// The start stays at 3 * 1024; ballZ then moves to 20 units before 6 * 1024. One step at
		// speed 40 must put it back at startZ with one stroke counted.
		place(0, 3 * 1024 + 512, 3 * 1024, 0, 0);
		MiniGolfCastles.ballZ = 6 * 1024 - 20;
		MiniGolfCastles.velZ = 40;
		roll(1);
		assertEquals(3 * 1024, MiniGolfCastles.ballZ, 0);
		assertEquals(1, MiniGolfCastles.strokes);
	}

	@Test
	public void onlyASlowBallDropsInTheCup() {
		// Same spot near the cup: at speed 80 the ball passes, at 20 it drops.
		place(0, 2560, 9 * 1024 + 400, 0, 80);
		roll(3);
		assertFalse(MiniGolfCastles.holed);
		place(0, 2560, 9 * 1024 + 400, 0, 20);
		roll(3);
		assertTrue(MiniGolfCastles.holed);
	}

	@Test
	public void aLongRollLeavesTheFollowCameraOnTheBall() throws Exception {
		GameCamera camera = new GameCamera(176, 156);
		camera.setMap(new byte[][] { { 0, 0, 0, 20, 20, 0, 5 }, { 0, 0, 0, 20, 20, 0, 5 } });
		// yaw after this first update is the reference value.
		camera.update(900, 0, -800, 1, 0, 0, 0);
		float onTheBall = camera.getYaw();
		camera.update(900, 0, -300, 3, 0, 0, 1);
		Field startTime = GameCamera.class.getDeclaredField("startTime");
		startTime.setAccessible(true);
		// startTime is a static field, hence null as the target; backdating it 21000 ms makes the
		// next update run as if 21 s had passed.
		startTime.setLong(null, System.currentTimeMillis() - 21000);
		camera.update(900, 0, -800, 1, 0, 0, 1);
		assertEquals("no overshoot after 21 s", onTheBall, camera.getYaw(), 0.001F);
	}

	@Test
	public void isInsideTellsAPointInTheQuadrilateral() {
		// Four x,y corners in order: (0,0), (100,20), (120,120), (-10,100). (115,10) lies below
		// the edge from (0,0) to (100,20), which is about y = 23 at x = 115, so it is outside.
		float[] corners = { 0, 0, 100, 20, 120, 120, -10, 100 };
		assertTrue(TerrainBuilder.isInside(50, 50, corners));
		assertFalse(TerrainBuilder.isInside(115, 10, corners));
	}

	@Test
	public void aBetterScoreRanksHigher() throws Exception {
		// submit returns the rank: 600 with 5 takes 1, 500 with 6 comes second, 700 with 4 takes
		// 1, and 0 with 99 gets 11.
		HighScoreScreen screen = Phone.game().screen;
		assertEquals(1, screen.submit(1, new int[] { 600, 5 }, "ACME"));
		assertEquals(2, screen.submit(1, new int[] { 500, 6 }, "ACME"));
		assertEquals(1, screen.submit(1, new int[] { 700, 4 }, "ACME"));
		assertEquals(11, screen.submit(1, new int[] { 0, 99 }, "ACME"));
	}
}

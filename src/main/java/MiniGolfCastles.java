/*
 * Plays a course's holes on the current hole's arrays, kept in static fields. update loads a hole
 * with loadHole and then moves through the phases overview, aim, power, swing, roll and holed,
 * while keys change the phase or the aim. During the roll, step moves the ball in 10 ms steps,
 * using tileAt and heightAt for slopes and blocked for walls and actors, and clock drives the gate
 * and the moving block. nextHole adds up strokes and par and, after the last hole, submits the
 * score and asks for screen 2. The GameMIDlet hooks set up the view, the intro and the menu
 * background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Mini Golf Castles: the MIDlet the phone starts, its intro, and the game
 * screen (screen 1) that plays a course's holes: aim, power, shot, the
 * ball's physics, the cup, the strokes and the score.
 *
 * Units: one tile is 1024 game units; heights are bytes in eighths of a tile.
 */
public final class MiniGolfCastles extends GameMIDlet {
	// Phases of a hole
	static final int OVERVIEW = 0;
	static final int AIM = 1;
	static final int POWER = 2;
	static final int SWING = 3;
	static final int ROLL = 4;
	static final int HOLED = 5;

	// Ball physics, in game units for each step of 10 ms
	static final float FRICTION = 0.4F;
	/**
	 * Added to the velocity each step on a slope tile, toward its low side.
	 */
	static final float PULL = 0.6F;
	/**
	 * Share of a velocity component kept, reversed, when the ball hits something.
	 */
	static final float BOUNCE = 0.7F;
	/**
	 * Speed at full power; power 50 gives 60 units per step.
	 */
	static final float MAX_SPEED = 120.0F;
	/**
	 * The ball drops within this distance of the cup's tile centre, if it moves slower than
	 * CUP_SPEED.
	 */
	static final float CUP_RADIUS = 160.0F;
	static final float CUP_SPEED = 30.0F;
	/** A rise of more than this (in heightAt's units: a quarter tile) is a wall. */
	static final int STEP = 2048;

	/** Courses: {theme, first hole, hole count}. */
	static final int[][] COURSES = { { 1, 0, 2 }, { 2, 2, 2 } };
	/** High score tables: {course name, score column headers}. */
	private static final int[][] LEVELS = { { 40, 42, 43 }, { 41, 42, 43 } };
	/** Holes: {tee tile x, tee tile z, par}. */
	static final int[][] TEES = { { 2, 1, 3 }, { 2, 1, 3 }, { 3, 1, 2 }, { 2, 1, 3 } };
	/** Ground heights of the holes, [z][x]; 0 is off the course. */
	static final byte[][][] HEIGHTS = {
		{ { 24, 24, 24, 24, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 },
			{ 24, 12, 12, 12, 24 }, { 24, 16, 16, 0, 24 }, { 24, 16, 16, 16, 24 }, { 24, 16, 16, 16, 24 },
			{ 24, 16, 16, 16, 24 }, { 24, 24, 24, 24, 24 } },
		{ { 24, 24, 24, 24, 24 }, { 24, 16, 16, 16, 24 }, { 24, 16, 16, 16, 24 }, { 24, 12, 12, 12, 24 }, { 24, 8, 8, 8, 24 },
			{ 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 },
			{ 24, 24, 24, 24, 24 } },
		{ { 24, 24, 24, 24, 24, 24, 24 }, { 24, 8, 8, 8, 8, 8, 24 }, { 24, 8, 8, 8, 8, 8, 24 }, { 24, 8, 8, 8, 8, 8, 24 },
			{ 24, 8, 0, 8, 8, 8, 24 }, { 24, 8, 8, 8, 8, 8, 24 }, { 24, 8, 8, 8, 8, 8, 24 }, { 24, 8, 8, 8, 8, 8, 24 },
			{ 24, 8, 8, 8, 8, 8, 24 }, { 24, 24, 24, 24, 24, 24, 24 } },
		{ { 24, 24, 24, 24, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 8, 8, 8, 24 }, { 24, 12, 12, 12, 24 },
			{ 24, 12, 0, 12, 24 }, { 24, 12, 12, 12, 24 }, { 24, 12, 12, 12, 24 }, { 24, 24, 24, 24, 24 } } };
	/** Tiles of the holes, [z][x]: 1 flat, 2-5 slopes rising toward +x, +z, -z, -x; 0 is no course. */
	static final byte[][][] TILES = {
		{ { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 3, 3, 3, 1 }, { 1, 3, 3, 3, 1 },
			{ 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 } },
		{ { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 4, 4, 4, 1 }, { 1, 4, 4, 4, 1 }, { 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 } },
		{ { 1, 1, 1, 1, 1, 1, 1 }, { 1, 5, 1, 1, 1, 2, 1 }, { 1, 5, 1, 1, 1, 2, 1 }, { 1, 5, 1, 1, 1, 2, 1 },
			{ 1, 5, 1, 1, 1, 2, 1 }, { 1, 5, 1, 1, 1, 2, 1 }, { 1, 5, 1, 1, 1, 2, 1 }, { 1, 5, 1, 1, 1, 2, 1 },
			{ 1, 5, 1, 1, 1, 2, 1 }, { 1, 1, 1, 1, 1, 1, 1 } },
		{ { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 3, 3, 3, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1 } } };
	/** Actors of the holes: {type, tile x, tile z, height, angle}. */
	static final byte[][][] ACTORS = {
		{ { 27, 2, 9, 16, 0 }, { 48, 2, 7, 16, 0 } },
		{ { 27, 2, 9, 8, 0 }, { 49, 2, 6, 8, 0 }, { 47, 2, 8, 8, 0 } },
		{ { 27, 3, 8, 8, 0 }, { 44, 4, 5, 8, 0 } },
		{ { 27, 3, 7, 12, 0 }, { 48, 1, 6, 12, 0 }, { 44, 3, 2, 8, 0 } } };
	/** Camera cells: {eye x, min x, min z, max x, max z, eye z, eye y}; row 0 is the overview. */
	static final byte[][][] CELLS = {
		{ { 2, 0, 0, 5, 11, -5, 10 }, { 2, 0, 0, 5, 6, -3, 6 }, { 2, 0, 6, 5, 11, 3, 7 } },
		{ { 2, 0, 0, 5, 11, -5, 10 }, { 2, 0, 0, 5, 6, -3, 6 }, { 2, 0, 6, 5, 11, 3, 7 } },
		{ { 3, 0, 0, 7, 10, -5, 10 }, { 3, 0, 0, 7, 5, -3, 6 }, { 3, 0, 5, 7, 10, 2, 7 } },
		{ { 2, 0, 0, 5, 9, -5, 9 }, { 2, 0, 0, 5, 4, -3, 6 }, { 2, 0, 4, 5, 9, 2, 7 } } };

	static CourseView view;
	/**
	 * The current hole's arrays, set by loadHole and read by the static physics.
	 */
	static byte[][] heights;
	static byte[][] tiles;
	static byte[][] actors;
	/**
	 * Ball position and velocity in game units; startX and startZ are where the last shot began.
	 */
	static float ballX, ballZ, velX, velZ, startX, startZ;
	static int strokes;
	static int phase;
	static boolean holed;
	/** Game time in ms: moves the gate and the moving block. */
	static int clock;
	static boolean suspended;
	private static int progress;
	private static int tune;

	/**
	 * aim runs 0 to 1023 for a full turn, power 0 to 100; phaseTime and rollTime count ms.
	 */
	int course, hole, aim, power, phaseTime, rollTime, totalStrokes, totalPar, lastElapsed;
	/**
	 * false makes the next update load the hole instead of playing.
	 */
	boolean loaded;
	private int nextScreen = -1;
	private int introStart = -1;
	private boolean introSkipped;
	private Command backCommand;

	/**
	 * A height byte counts 1024 here and a slope rises 4 per game unit, 4096 over its tile.
	 * Example: tile 2 with height byte 8 at x offset 512 gives 8192 + 2048 = 10240. Off the grid
	 * the result is 0, and so it is in cells of height 0, which step treats as off the course.
	 */
	public static final int heightAt(int x, int z) {
		int tile = tileAt(x, z);
		if (tile == 0)
			return 0;
		int height = heights[z >> 10][x >> 10] << 10;
		switch (tile) {
		case 2:
			return height + 4 * (x & 1023);
		case 3:
			return height + 4 * (z & 1023);
		case 4:
			return height + 4 * (1024 - (z & 1023));
		case 5:
			return height + 4 * (1024 - (x & 1023));
		default:
			return height;
		}
	}

	public static final int tileAt(int x, int z) {
		// Anything outside the grid, or with no tiles loaded, counts as tile 0.
		if (tiles == null || x < 0 || z < 0 || z >> 10 >= tiles.length || x >> 10 >= tiles[z >> 10].length)
			return 0;
		return tiles[z >> 10][x >> 10];
	}

	/**
	 * Triangle wave: rises from 0 to amplitude over half the period, then falls back. Example:
	 * wave(1000, 4000, 1024) gives 2 * 1024 * 1000 / 4000 = 512.
	 */
	private static int wave(int time, int period, int amplitude) {
		int t = time % period;
		return 2 * amplitude * Math.min(t, period - t) / period;
	}

	/** The gate's (47) height, 0 to 1024; it blocks while raised past half. */
	public static final int getAngleUnits() {
		return wave(clock, 4000, 1024);
	}

	/** The moving block's (49) offset along x, one tile each way. */
	public static final int getCameraXUnits() {
		// wave gives 0 to 2048 here, so the offset runs from -1024 to 1024.
		return wave(clock, 6000, 2048) - 1024;
	}

	public static final boolean isShotActive() {
		return phase == SWING || phase == ROLL;
	}

	public static final boolean isSettled() {
		return velX == 0.0F && velZ == 0.0F;
	}

	public static final boolean isCancelled(int step) {
		// Keeps the loading step for the loading text, repaints, and returns true once onPause has
		// set suspended.
		progress = step;
		getInstance().repaintScreen();
		return suspended;
	}

	static final void playTune(int id) {
		tune = id;
		getInstance().music.play(id, -1);
	}

	/** Tells whether the ball at (x, z) would stand in a wall, outside the course or in an obstacle. */
	static final boolean blocked(float x, float z) {
		// A rise of more than STEP over the ball's current height counts as a wall; for example, a
		// height-24 cell is (24 - 8) * 1024 = 16384 above a height-8 floor. A drop of any size
		// passes.
		if (tileAt((int) x, (int) z) == 0 || heightAt((int) x, (int) z) - heightAt((int) ballX, (int) ballZ) > STEP)
			return true;
		for (int i = 0; i < actors.length; i++) {
			int type = actors[i][0];
			// The moving block's span shifts with getCameraXUnits; the other actors fill their own
			// tile.
			int left = (actors[i][1] << 10) + (type == 49 ? getCameraXUnits() : 0);
			// Solid blocks and the moving block always block, the gate only while raised past
			// half; each covers x from left to left + 1024 on its tile row.
			if ((type == 48 || type == 49 || type == 47 && getAngleUnits() > 512) && x >= left && x < left + 1024
					&& (int) z >> 10 == actors[i][2])
				return true;
		}
		return false;
	}

	/** Moves the ball by 10 ms: slopes, friction, walls, obstacles, off the course, the cup. */
	static final void step() {
		// The clock advances here during the roll, and update skips it then, so the gate and the
		// block move in step with the ball.
		clock += 10;
		int tile = tileAt((int) ballX, (int) ballZ);
		// Each slope pulls toward its low side: tile 2 rises toward +x, so velX drops.
		switch (tile) {
		case 2:
			velX -= PULL;
			break;
		case 3:
			velZ -= PULL;
			break;
		case 4:
			velZ += PULL;
			break;
		case 5:
			velX += PULL;
		}
		float speed = (float) Math.sqrt(velX * velX + velZ * velZ);
		// Friction takes FRICTION off the speed along the direction of motion. Below that the ball
		// stops, except on a slope, where the pull keeps it rolling.
		if (speed > FRICTION) {
			velX -= velX * FRICTION / speed;
			velZ -= velZ * FRICTION / speed;
		} else if (tile < 2 || tile > 5) {
			velX = 0.0F;
			velZ = 0.0F;
		}
		boolean hit = false;
		// The axes are tested one at a time, x with the old z and then z with the new x, so a hit
		// reverses only the blocked component.
		if (blocked(ballX + velX, ballZ)) {
			velX = -velX * BOUNCE;
			hit = true;
		} else
			ballX += velX;
		if (blocked(ballX, ballZ + velZ)) {
			velZ = -velZ * BOUNCE;
			hit = true;
		} else
			ballZ += velZ;
		if (hit)
			getInstance().vibration.vibrate(50);
		// Height 0 is a hole in the course: the ball goes back, stopped, to where the shot began,
		// with one penalty stroke.
		if (heightAt((int) ballX, (int) ballZ) == 0) {
			ballX = startX;
			ballZ = startZ;
			velX = 0.0F;
			velZ = 0.0F;
			strokes++;
		}
		for (int i = 0; i < actors.length; i++) {
			float dx = ballX - (actors[i][1] * 1024 + 512);
			float dz = ballZ - (actors[i][2] * 1024 + 512);
			// speed is the one from before friction; only type 27 is a cup.
			if (actors[i][0] == 27 && dx * dx + dz * dz < CUP_RADIUS * CUP_RADIUS && speed < CUP_SPEED) {
				holed = true;
				velX = 0.0F;
				velZ = 0.0F;
			}
		}
	}

	private void setPhase(int newPhase) {
		phase = newPhase;
		phaseTime = 0;
	}

	private void loadHole() {
		// Holes are numbered across courses: course 1 starts at 2, so its holes use rows 2 and 3.
		int index = COURSES[course][1] + hole;
		heights = HEIGHTS[index];
		tiles = TILES[index];
		actors = ACTORS[index];
		// The ball starts at the tee tile's centre; tile (2, 1) gives (2560, 1536).
		ballX = TEES[index][0] * 1024 + 512;
		ballZ = TEES[index][1] * 1024 + 512;
		velX = 0.0F;
		velZ = 0.0F;
		strokes = 0;
		holed = false;
		aim = 256;
		power = 0;
		// Cleared before loading, so that a pause during loadLevel leaves loaded false and the
		// next update loads the hole again.
		suspended = false;
		view.loadLevel(actors, heights, tiles, CELLS[index], COURSES[course][0], SaveStore.getIntSlot(1));
		loaded = !suspended;
		setPhase(OVERVIEW);
	}

	private void shoot() {
		// aim 0 to 1023 maps to a full turn; aim 256 with power 50 gives velX about 0 and velZ 60.
		double angle = aim * Math.PI * 2.0 / 1024.0;
		velX = (float) Math.cos(angle) * MAX_SPEED * power / 100.0F;
		velZ = (float) Math.sin(angle) * MAX_SPEED * power / 100.0F;
		startX = ballX;
		startZ = ballZ;
		strokes++;
		rollTime = 0;
		setPhase(ROLL);
	}

	private void nextHole() {
		totalStrokes += strokes;
		totalPar += TEES[COURSES[course][1] + hole][2];
		loaded = false;
		// While holes remain, loaded false makes update load the next one.
		if (++hole < COURSES[course][2])
			return;
		// The score is 1000 * par / strokes; par 6 in 8 strokes gives 750.
		screen.submit(course, new int[] { 1000 * totalPar / totalStrokes, totalStrokes }, "ACME");
		nextScreen = 2;
	}

	// The game screen

	public final void onShow() {
		course = SaveStore.getLevel();
		hole = 0;
		totalStrokes = 0;
		totalPar = 0;
		lastElapsed = 0;
		loaded = false;
		backCommand = new Command(ResourceLoader.getString(13), Command.BACK, 1);
		display.addSoftkey(backCommand, null);
		playTune(1);
	}

	public final void switchScreen() {
		if (nextScreen != -1) {
			display.removeSoftkey(backCommand);
			SaveStore.setScreen(nextScreen);
			nextScreen = -1;
		}
	}

	public final void update(int tick, int elapsed) {
		// Time since the last update, which the phases and the roll consume.
		int delta = elapsed - lastElapsed;
		lastElapsed = elapsed;
		// Nothing moves once a screen change is pending, which also keeps a finished course from
		// loading another hole.
		if (nextScreen != -1)
			return;
		if (!loaded) {
			// Loading takes a whole update; play starts on the next one.
			loadHole();
			return;
		}
		phaseTime += delta;
		if (phase != ROLL)
			clock += delta;
		switch (phase) {
		case OVERVIEW:
			if (phaseTime > 2500)
				setPhase(AIM);
			break;
		case POWER:
			// Power swings 0 to 100 and back every 2000 ms until fire is pressed; 500 ms gives 50.
			power = wave(phaseTime, 2000, 100);
			break;
		case SWING:
			// The swing lasts 400 ms, then shoots with the power held since fire was pressed.
			view.setBallFrame(1000 + phaseTime);
			if (phaseTime >= 400)
				shoot();
			break;
		case ROLL:
			// One step for each full 10 ms, keeping the rest: a delta of 35 runs 3 steps and
			// carries 5. Stepping stops early once the ball is holed or settled.
			for (rollTime += delta; rollTime >= 10 && !holed && !isSettled(); rollTime -= 10)
				step();
			if (holed)
				setPhase(HOLED);
			else if (isSettled())
				setPhase(AIM);
			break;
		case HOLED:
			if (phaseTime > 1500)
				nextHole();
		}
		CourseView.setCameraMode(phase == OVERVIEW ? 2 : phase == ROLL ? 1 : 0);
		// The view's z axis is the negated game z, and its heights are heightAt shifted right by
		// 3.
		view.updateBall((int) ballX, heightAt((int) ballX, (int) ballZ) >> 3, -(int) ballZ,
				phase == ROLL || phase == OVERVIEW ? 1 : 0, phase == OVERVIEW || phase == HOLED, -1, aim);
	}

	/** A key press: skips the intro, or plays. */
	public final void keyPressed(int keyCode, int gameAction) {
		boolean fire = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE;
		// Any key skips the intro, and in the overview any key starts aiming; fire moves aim to
		// power and power to swing. Other keys fall through to keyRepeated, so a single press also
		// turns the aim.
		if (state == STATE_INTRO)
			introSkipped = true;
		else if (phase == OVERVIEW)
			setPhase(AIM);
		else if (phase == AIM && fire)
			setPhase(POWER);
		else if (phase == POWER && fire)
			setPhase(SWING);
		else
			keyRepeated(keyCode, gameAction);
	}

	/** A key repeat: left and right turn the aim. */
	public final void keyRepeated(int keyCode, int gameAction) {
		// Each press or repeat turns the aim by 8 of 1024, wrapping; 128 presses make a full turn.
		if (phase == AIM && (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT))
			aim = (aim + 8) & 1023;
		else if (phase == AIM && (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT))
			aim = (aim - 8) & 1023;
	}

	public final void onCommand(Command command) {
		// Back leads to screen 0 at the next switchScreen.
		if (command == backCommand)
			nextScreen = 0;
	}

	public final void paint(Graphics g, boolean forced) {
		g.setFont(menuScreen.getFont());
		// Until the hole is loaded, the screen shows the progress that isCancelled stored.
		if (!loaded) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString(ResourceLoader.getFormattedString(14, new String[] { "" + progress }), screenWidth / 2,
					screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		view.render(g, phase != HOLED);
		g.setColor(0xFFFFFF);
		// The corners show the hole number and count, the hole's par, the strokes and the power.
		g.drawString(ResourceLoader.getFormattedString(30, new String[] { "" + (hole + 1), "" + COURSES[course][2] }), 6, 6,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(ResourceLoader.getFormattedString(31, new String[] { "" + TEES[COURSES[course][1] + hole][2] }),
				screenWidth - 6, 6, Graphics.TOP | Graphics.RIGHT);
		g.drawString(ResourceLoader.getFormattedString(32, new String[] { "" + strokes }), 6, screenHeight - 20,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(ResourceLoader.getFormattedString(33, new String[] { "" + power }), screenWidth - 6, screenHeight - 20,
				Graphics.TOP | Graphics.RIGHT);
	}

	// GameMIDlet's members

	protected final void onResume() {
		display.setActive(true);
		// Restarts the last tune given to playTune.
		playTune(tune);
	}

	protected final void onPause() {
		// Read by isCancelled while a hole loads.
		suspended = true;
	}

	protected final void onDestroy() {
		view.release();
		view = null;
	}

	protected final void onStart() {
		// Slot 0 is 0 while vibration is on.
		vibration.setEnabled(SaveStore.getIntSlot(0) == 0);
	}

	protected final void releaseAssets() {
		ResourceLoader.closeStreams();
	}

	protected final void onLoad() {
		view = new CourseView(screenWidth, screenHeight);
	}

	protected final void onIntroFinished() {
		SaveStore.dirty = true;
	}

	/** The intro: a few seconds, or until a key. */
	protected final boolean updateIntro(int tick, int timeAccum) {
		// The first call records the start time and starts the intro animation and music.
		if (introStart == -1) {
			introStart = timeAccum;
			view.playIntro(0);
			playTune(0);
		}
		// True while the intro goes on: under 5000 ms since the first call and no key pressed.
		return timeAccum - introStart < 5000 && !introSkipped;
	}

	protected final void drawIntro(Graphics g) {
		g.setColor(0x1A2A4A);
		g.fillRect(0, 0, screenWidth, screenHeight);
		view.drawFrame(g, 0);
		g.setColor(0xFFFFFF);
		g.setFont(menuScreen.getFont());
		g.drawString(ResourceLoader.getString(0), screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
	}

	/** What stands behind the menus: the turning golfer while one is chosen. */
	protected final void drawWorld(Graphics g) {
		g.setColor(0x1A2A4A);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The golfer preview shows only while the golfer page is open.
		if (menuScreen.page == MenuScreen.PAGE_GOLFERS)
			view.drawRotatingPreview(g);
	}

	protected final void updateMenu() {
	}

	public final int[][] getLevels() {
		return LEVELS;
	}

	public final String getText(int level, int column, int value) {
		return String.valueOf(value);
	}
}

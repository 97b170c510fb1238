/*
 * Base MIDlet that owns the canvas, music, vibration and screens and runs one game thread. The
 * constructor loads the saved settings. startApp starts run, which each pass measures a smoothed
 * frame tick, picks a screen from SaveStore's screen value, updates it and repaints synchronously.
 * While initialized is true no screen is picked, and run instead drives the startup sequence:
 * load, language list, sound question, intro. When the intro ends, control passes to the menu
 * screen. Keys and commands go to the current screen or to the startup handler. On exit the loop
 * saves the settings and releases assets.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable, ScreenListener {
	/**
	 * Startup step; it advances only while initialized is true.
	 */
	public int state = STATE_UNINITIALIZED;
	private boolean exiting, started, destroyed, paused, resourcesReleased, forceRepainting;
	public boolean repainting;
	private Thread gameThread;
	protected GameCanvas display;
	protected MidiPlayer music;
	protected VibrationController vibration;
	protected MenuScreen menuScreen;
	protected HighScoreScreen screen;

	private Command pendingCommand;
	private int menuItemCount;
	String[] menuItems;
	private Command selectCommand;
	private Command secondaryCommand;

	/**
	 * Total ms since resetTimer, the time of the last tick, the ring position, the last 8 clamped
	 * frame times, and their running sum.
	 */
	private int tickAccumulator = -1;
	private long lastTickTime = -1L;
	private int sampleIndex = -1;
	private int[] frameSamples;
	private int smoothedTick = -1;

	// State flags
	private boolean hasSettings = true;
	/**
	 * While true, selectScreen returns null and run drives updateState instead of a screen.
	 */
	private boolean initialized;
	private boolean menuLoaded;
	private boolean commandsBuilt;

	// Game state constants
	public static final int STATE_UNINITIALIZED = -1;
	public static final int STATE_INIT_MAP = 0;
	public static final int STATE_LANGUAGE_MENU = 1;
	public static final int STATE_SOUND_QUESTION = 2;
	public static final int STATE_INTRO = 3;

	/**
	 * A single frame counts at most this many ms in the smoothed tick.
	 */
	private static final int SMALL_FRAME_TICK_THRESHOLD = 500;

	private ScreenListener currentScreen;

	public static int screenWidth;
	public static int screenHeight;

	private static GameMIDlet instance = null;

	public GameMIDlet() {
		instance = this;

		try {
			frameSamples = new int[8];
			resetTimer();
			display = Factory.createCanvas();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			music = Factory.createMusicPlayer();
			vibration = Factory.createVibration();
			menuScreen = new MenuScreen(display);
			DataInputStream settingsStream;
			// The settings record holds two ints that the exit path in run writes back. Without
			// the record, hasSettings turns false, which makes the language list appear.
			if ((settingsStream = SaveStore.openReader("settings")) != null) {
				SaveStore.setIntSlot(0, settingsStream.readInt());
				SaveStore.setIntSlot(2, settingsStream.readInt());
				settingsStream.close();
			} else
				hasSettings = false;
			SaveStore.closeStreams();
			ResourceLoader.init();
			// With only one locale there is nothing to choose.
			if (ResourceLoader.getLocaleNames().length == 1)
				SaveStore.setValueSlot(2, 1);
			MenuList.setFont(menuScreen.getFont());
			SaveStore.setValueSlot(4, 1);
			screen = Factory.createScreen();
			screen.init(this, menuScreen, display);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static final GameMIDlet getInstance() {
		return instance;
	}

	private void releaseResources() {
		if (!resourcesReleased) {
			ResourceLoader.closeStreams();
			resourcesReleased = true;
		}
	}

	/**
	 * Only the first call starts the thread; later calls resume. initialized is set first so the
	 * loop begins with the startup sequence.
	 */
	protected final void startApp() {
		try {
			if (started)
				resume();
			else {
				initialized = true;
				onStart();
				display.setHandler(this);
				display.setActive(true);
				(gameThread = new Thread(this)).start();
				started = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The paused flag makes run skip updates until resume.
	 */
	protected final void pauseApp() {
		try {
			music.halt();
			paused = true;
			onPause();
		} catch (Throwable unused) {
		}
	}

	protected final void resume() {
		try {
			if (state == STATE_UNINITIALIZED)
				onResume();
			SaveStore.dirty = true;
			// Resetting lastTickTime keeps the paused time out of the next frame delta.
			lastTickTime = System.currentTimeMillis();
			paused = false;
			if (state != STATE_UNINITIALIZED)
				MenuList.moveSelection(0);
		} catch (Throwable unused) {
		}
	}

	/**
	 * Joining waits for run to save the settings. The destroyed flag stops run from calling
	 * notifyDestroyed again.
	 */
	protected final void destroyApp(boolean flag) {
		try {
			destroyed = true;
			exiting = true;
			if (gameThread != null) {
				gameThread.join();
				gameThread = null;
			}
		} catch (Throwable unused) {
		}
	}

	public final void run() {
		try {
			ScreenListener screen;
			while (!exiting) {
				if (!paused) {
					int tick = computeTick();

					currentScreen = selectScreen();
					if (currentScreen != null) {
						// switchScreen may change the screen value, so selection is repeated. A
						// new screen is shown and the timer is reset so the switch does not
						// inflate the tick.
						currentScreen.switchScreen();
						screen = selectScreen();
						if (currentScreen != screen) {
							if (screen != null) {
								screen.onShow();
								resetTimer();
							}
							currentScreen = screen;
						} else if (currentScreen == menuScreen)
							updateMenu();
						if (!exiting && !paused) {
							// The exit and pause flags are checked again because the calls above
							// may set them.
							currentScreen.update(tick, tickAccumulator);
							repaintScreen();
						}
					} else if (initialized) {
						boolean needsRepaint = updateState(tick, tickAccumulator);
						if (!exiting && !paused && needsRepaint)
							repaintScreen();
					}
				}
				try {
					Thread.yield();
				} catch (Exception ignored) {
				}
			}
			// Saves slots 0 and 2 in the same order the constructor reads them.
			if (exiting) {
				music.halt();
				DataOutputStream settingsWriter;
				(settingsWriter = SaveStore.openWriter("settings")).writeInt(SaveStore.getIntSlot(0));
				settingsWriter.writeInt(SaveStore.getIntSlot(2));
				settingsWriter.close();
				SaveStore.closeStreams();
				releaseAssets();
				onDestroy();
				releaseResources();
				if (!destroyed)
					notifyDestroyed();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (!destroyed)
				notifyDestroyed();
		}
	}

	/**
	 * The repainting flag lets paintGame draw only on this path, and serviceRepaints makes the
	 * call finish drawing before it returns.
	 */
	public final void repaintScreen() {
		repainting = true;
		display.repaint();
		display.serviceRepaints();
		repainting = false;
	}

	public final void forceRepaint() {
		forceRepainting = true;
		repaintScreen();
		forceRepainting = false;
	}

	public final void paintGame(Graphics g) {
		if (!repainting)
			return;

		if (currentScreen != null) {
			// The game world is drawn under the active screen when the store is dirty, except when
			// the MIDlet itself is the screen.
			if (currentScreen != this && SaveStore.dirty)
				drawWorld(g);
			currentScreen.paint(g, forceRepainting);
		} else if (initialized) {
			drawCurrentState(g);
		}
	}

	public final void onKeyPressed(int keyCode) {
		int gameAction = 0;
		try {
			gameAction = display.getGameAction(keyCode);
		} catch (Exception ignored) {
		}
		if (currentScreen != null)
			currentScreen.keyPressed(keyCode, gameAction);
		else if (initialized)
			handleKey(keyCode, gameAction);
	}

	public final void onKeyReleased(int keyCode) {
		if (currentScreen != null)
			display.getGameAction(keyCode);
	}

	public final void onKeyRepeated(int keyCode) {
		if (currentScreen != null)
			currentScreen.keyRepeated(keyCode, display.getGameAction(keyCode));
	}

	public final void onCanvasCommand(Command command) {
		if (currentScreen != null)
			currentScreen.onCommand(command);
		else if (initialized) {
			// During startup, commands are only recorded; updateState consumes them on its next
			// tick.
			pendingCommand = command;
			// In the intro, a command acts as the fire key.
			if (state == STATE_INTRO) {
				handleKey(Canvas.KEY_NUM5, Canvas.FIRE);
			}
		}
	}

	/* Implemented by the concrete game */
	protected abstract void onResume();
	protected abstract void onPause();
	protected abstract void onDestroy();
	protected abstract void onStart();
	protected abstract void releaseAssets();
	protected abstract void onLoad();
	protected abstract void onIntroFinished();
	protected abstract boolean updateIntro(int tick, int timeAccum);
	protected abstract void drawIntro(Graphics g);
	protected abstract void drawWorld(Graphics g);
	protected abstract void updateMenu();
	public abstract int[][] getLevels();
	public abstract String getText(int level, int column, int value);
	public abstract void keyPressed(int keyCode, int gameAction);

	private void loadGame() {
		onLoad();
	}

	private void finishIntro() {
		onIntroFinished();
	}

	private void handleKey(int keyCode, int gameAction) {
		switch (state) {
		case STATE_UNINITIALIZED:
			break;
		case STATE_INIT_MAP:
			break;
		case STATE_LANGUAGE_MENU:
			// Selection stops at both ends. Each move replaces the OK softkey with the label
			// string of the newly selected locale.
			if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				if (SaveStore.selection < menuItemCount - 1) {
					SaveStore.selection++;
					MenuList.moveSelection(1);
					display.removeSoftkey(selectCommand);
					selectCommand = new Command(menuItems[SaveStore.selection], Command.OK, 1);
					display.addSoftkey(selectCommand, null);
					return;
				}
				break;
			}
			if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
				if (SaveStore.selection > 0) {
					SaveStore.selection--;
					MenuList.moveSelection(-1);
					display.removeSoftkey(selectCommand);
					selectCommand = new Command(menuItems[SaveStore.selection], Command.OK, 1);
					display.addSoftkey(selectCommand, null);
					return;
				}
				break;
			}
			if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
				// Confirmation reuses the path a softkey press takes and is handled by
				// updateState.
				pendingCommand = selectCommand;
				return;
			}
			break;
		case STATE_SOUND_QUESTION:
			break;
		case STATE_INTRO:
			keyPressed(keyCode, gameAction);
			break;
		}
	}

	private boolean updateState(int tick, int timeAccum) {
		boolean needsRepaint = true;

		MenuList.moveSelection(0);

		switch (state) {
		case STATE_UNINITIALIZED:
			// Loads and then re-enters at once, so the language step also runs on this tick.
			loadGame();
			state = STATE_LANGUAGE_MENU;
			needsRepaint = updateState(tick, timeAccum);
			break;
		case STATE_LANGUAGE_MENU:
			// Saved settings skip the language choice.
			if (hasSettings)
				state = STATE_SOUND_QUESTION;
			else if (!menuLoaded) {
				String[] localeNames = ResourceLoader.getLocaleNames();
				menuItemCount = localeNames.length;
				menuItems = new String[this.menuItemCount];
				// Each locale is loaded in turn to read its own label, so the last one stays
				// loaded until a choice reloads the selected locale.
				for (int i = 0; i < this.menuItemCount; ++i) {
					ResourceLoader.loadLocale(i);
					menuItems[i] = ResourceLoader.getString(11);
				}
				MenuList.openList(localeNames.length, null, "", 1, 0, 0, screenWidth, screenHeight, null);
				for (int i = 0; i < localeNames.length; i++)
					MenuList.setItem(i, null, localeNames[i], 0);
				// Falls back to the first entry when no locale matches.
				SaveStore.selection = ResourceLoader.findLocaleIndex();
				if (SaveStore.selection == -1)
					SaveStore.selection = 0;
				selectCommand = new Command(menuItems[SaveStore.selection], Command.OK, 1);
				display.addSoftkey(selectCommand, null);
				MenuList.moveSelection(0);
				menuLoaded = true;
			} else if (pendingCommand != null) {
				if (pendingCommand == selectCommand) {
					MenuList.close();
					display.removeSoftkey(selectCommand);
					selectCommand = null;
					ResourceLoader.loadLocale(SaveStore.selection);
					// Stored in slot 2, which is saved on exit and restored by the constructor.
					SaveStore.setIntSlot(2, SaveStore.selection);
					state = STATE_SOUND_QUESTION;
				}
				pendingCommand = null;
			}
			break;
		case STATE_SOUND_QUESTION:
			if (!commandsBuilt) {
				selectCommand = new Command(ResourceLoader.getString(15), Command.OK, 1);
				secondaryCommand = new Command(ResourceLoader.getString(16), Command.CANCEL, 1);
				display.addSoftkey(selectCommand, null);
				display.addSoftkey(secondaryCommand, null);
				MenuList.openImage(ResourceLoader.loadImage(15), "", 1, 0, 0, screenWidth, screenHeight, null);
				MenuList.setText(ResourceLoader.getString(10));
				commandsBuilt = true;
			} else if (pendingCommand != null) {
				// Any pending command ends the question; only OK and cancel set slot 3 and the
				// music switch.
				if (pendingCommand == selectCommand) {
					SaveStore.setIntSlot(3, 0);
					if (music != null)
						music.setEnabled(true);
				} else if (pendingCommand == secondaryCommand) {
					SaveStore.setIntSlot(3, 1);
					if (music != null)
						music.setEnabled(false);
				}
				MenuList.close();
				display.removeSoftkey(selectCommand);
				display.removeSoftkey(secondaryCommand);
				selectCommand = null;
				secondaryCommand = null;
				state = STATE_INTRO;
			}
			break;
		case STATE_INTRO: {
			// When the intro ends, initialized is cleared and screen 0 is selected, so the next
			// pass runs menuScreen.
			boolean stillRunning = updateIntro(tick, timeAccum);
			if (!stillRunning) {
				finishIntro();
				state = STATE_UNINITIALIZED;
				initialized = false;
				needsRepaint = false;
				SaveStore.setScreen(0);
			}
			break;
		}
		default:
			break;
		}

		return needsRepaint;
	}

	private void drawCurrentState(Graphics g) {
		switch (state) {
		case STATE_INIT_MAP:
			break;
		case STATE_LANGUAGE_MENU:
			MenuList.paint(g);
			break;
		case STATE_SOUND_QUESTION:
			MenuList.paint(g);
			break;
		case STATE_INTRO:
			drawIntro(g);
			break;
		default:
			break;
		}
	}

	protected final void resetTimer() {
		// Seeds 8 samples of 40 ms, so the sum is 320 and the first ticks average 40.
		tickAccumulator = 0;
		lastTickTime = System.currentTimeMillis();
		sampleIndex = 0;
		for (int i = 0; i < 8; ++i)
			frameSamples[i] = 40;
		smoothedTick = 320;
	}

	/**
	 * Returns the average of the last 8 clamped deltas. Right after a reset, a 900 ms frame adds
	 * 900 to the accumulator but only 500 to the ring, giving (320-40+500)>>3 = 97.
	 */
	private int computeTick() {
		long now;
		int delta = (int) ((now = System.currentTimeMillis()) - lastTickTime);
		tickAccumulator += delta;
		lastTickTime = now;
		if (delta > SMALL_FRAME_TICK_THRESHOLD)
			delta = SMALL_FRAME_TICK_THRESHOLD;
		smoothedTick -= frameSamples[sampleIndex];
		smoothedTick += delta;
		frameSamples[sampleIndex] = delta;
		// The ring has 8 entries, so masking with 7 wraps the index.
		sampleIndex = (sampleIndex + 1) & 7;
		return smoothedTick >> 3;
	}

	/**
	 * Value 0 selects the menu, 1 the MIDlet itself, 2 the high-score screen, and 4 starts the
	 * exit. Value 3 and any other value keep the current screen.
	 */
	private ScreenListener selectScreen() {
		if (initialized)
			return null;
		switch (SaveStore.getScreen()) {
		case 0:
			return menuScreen;
		case 1:
			return this;
		case 2:
			return screen;
		case 3:
			return currentScreen;
		case 4:
			exiting = true;
			return null;
		default:
			return currentScreen;
		}
	}
}

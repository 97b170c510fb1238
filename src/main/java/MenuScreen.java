/*
 * Runs the menu screen. openPage fills MenuList, puts Select (and Back, except on the main page)
 * on the softkeys and sets the selected row. Keys and commands only set flags or move
 * SaveStore.selection; update consumes the flags and calls select, which either opens another page
 * or records a pending screen in nextScreen. switchScreen then removes the page and passes that
 * screen number to SaveStore. The class is also the ScreenNavigator of the high score screen,
 * whose list rows are bounded by rowCount.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu (Play, High scores, Sound, Vibration, Exit), the choice of
 * course and golfer, and the navigator that shows the high score screen's
 * pages. Screen switches are made in switchScreen.
 */
public final class MenuScreen implements ScreenListener, ScreenNavigator {
	public static final int PAGE_MAIN = 0;
	public static final int PAGE_COURSES = 1;
	public static final int PAGE_GOLFERS = 2;

	/**
	 * -1 means no page is open; update then opens the main page.
	 */
	public int page = -1;
	private final GameCanvas canvas;
	private Command[] commands;
	private Command selectCommand;
	private Command backCommand;
	private boolean selectPressed, backPressed;
	/**
	 * Row count of the last list shown. navigate keeps the selection between 0 and rowCount - 1.
	 */
	private int rowCount;
	/**
	 * Screen to switch to at the next switchScreen, or -1 for none.
	 */
	private int nextScreen = -1;

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final Font getFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	private void openPage(int newPage, int titleId, String[] rows, int selected) {
		page = newPage;
		MenuList.openList(rows.length, null, ResourceLoader.getString(titleId), 0, 0, 0, -1, -1, null);
		for (int i = 0; i < rows.length; i++)
			MenuList.setItem(i, null, rows[i], 0);
		selectCommand = new Command(ResourceLoader.getString(11), Command.OK, 1);
		backCommand = new Command(ResourceLoader.getString(13), Command.BACK, 1);
		// showScreen resets SaveStore.selection to 0, so the wanted row is set only after it;
		// moveSelection then scrolls that row into view.
		showScreen(0, rows.length, newPage == PAGE_MAIN ? new Command[] { selectCommand } : new Command[] { selectCommand, backCommand });
		SaveStore.selection = selected;
		MenuList.moveSelection(0);
	}

	private void openMain(int selected) {
		// The third and fourth labels follow the music and vibration settings, which is why
		// toggling either reopens this page.
		openPage(PAGE_MAIN, 0, new String[] { ResourceLoader.getString(1), ResourceLoader.getString(2),
				ResourceLoader.getString(GameMIDlet.getInstance().music.getEnabled() ? 3 : 4),
				ResourceLoader.getString(SaveStore.getIntSlot(0) == 0 ? 5 : 6), ResourceLoader.getString(7) }, selected);
	}

	private void openCourses() {
		int[][] levels = GameMIDlet.getInstance().getLevels();
		String[] names = new String[levels.length];
		for (int i = 0; i < levels.length; i++)
			names[i] = ResourceLoader.getString(levels[i][0]);
		openPage(PAGE_COURSES, 8, names, SaveStore.getLevel());
	}

	private void select() {
		GameMIDlet midlet = GameMIDlet.getInstance();
		if (page == PAGE_COURSES) {
			// The selected row index becomes the course, and the golfer page opens on its first
			// row.
			SaveStore.setLevel(SaveStore.selection);
			MiniGolfCastles.view.playPreview();
			openPage(PAGE_GOLFERS, 9, new String[] { ResourceLoader.getString(20), ResourceLoader.getString(21),
					ResourceLoader.getString(22), ResourceLoader.getString(23) }, 0);
		} else if (page == PAGE_GOLFERS) {
			// Slot 1 keeps the golfer's row index, which the game screen passes to the view when
			// it loads a hole.
			SaveStore.setIntSlot(1, SaveStore.selection);
			nextScreen = 1;
		} else if (SaveStore.selection == 0)
			openCourses();
		else if (SaveStore.selection == 1) {
			SaveStore.setIntSlot(8, 1);
			nextScreen = 2;
		} else if (SaveStore.selection == 2) {
			midlet.music.setEnabled(!midlet.music.getEnabled());
			// Restarts tune 0 under the new setting; openMain(2) relabels the row and keeps it
			// selected.
			MiniGolfCastles.playTune(0);
			openMain(2);
		} else if (SaveStore.selection == 3) {
			// Slot 0 holds 0 while vibration is on and 1 while it is off; 1 minus the value flips
			// it.
			SaveStore.setIntSlot(0, 1 - SaveStore.getIntSlot(0));
			midlet.vibration.setEnabled(SaveStore.getIntSlot(0) == 0);
			openMain(3);
		} else
			nextScreen = 4;
	}

	public final void switchScreen() {
		if (nextScreen != -1) {
			// An empty command array takes the page's softkeys off. page -1 makes the main page
			// open again when the menu next updates.
			showScreen(1, 0, new Command[0]);
			MenuList.close();
			page = -1;
			SaveStore.setScreen(nextScreen);
			nextScreen = -1;
		}
	}

	public final void onShow() {
		MiniGolfCastles.playTune(0);
		openMain(0);
	}

	public final void update(int tick, int elapsed) {
		if (page == -1)
			openMain(0);
		// Select wins when both flags are set in one tick; the Back flag then waits for the next
		// update.
		if (selectPressed) {
			selectPressed = false;
			select();
		} else if (backPressed) {
			backPressed = false;
			// Back from the golfers returns to the courses; from the courses it returns to the
			// main page.
			if (page == PAGE_GOLFERS)
				openCourses();
			else
				openMain(0);
		}
	}

	public final void keyPressed(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
			selectPressed = true;
		else
			navigate(keyCode, gameAction);
	}

	public final void keyRepeated(int keyCode, int gameAction) {
	}

	public final void onCommand(Command command) {
		if (command == selectCommand)
			selectPressed = true;
		else if (command == backCommand)
			backPressed = true;
	}

	public final void paint(Graphics g, boolean forced) {
		MenuList.paint(g);
	}

	public final void showScreen(int kind, int count, Command[] newCommands) {
		for (int i = 0; commands != null && i < commands.length; i++)
			canvas.removeSoftkey(commands[i]);
		commands = newCommands;
		for (int i = 0; i < commands.length; i++)
			canvas.addSoftkey(commands[i], null);
		// Only lists (kind 0) take a row count; other kinds set 0, so Up and Down do nothing.
		rowCount = kind == 0 ? count : 0;
		SaveStore.selection = 0;
	}

	public final void handleAction(int action) {
		// Every action leads to screen 0.
		SaveStore.setScreen(0);
	}

	public final void updateNavigation(int tick, int elapsed) {
	}

	public final void navigate(int keyCode, int gameAction) {
		// With 5 rows and the selection on 4, Down is ignored; Up at row 0 is ignored likewise.
		if ((keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) && SaveStore.selection < rowCount - 1) {
			SaveStore.selection++;
			MenuList.moveSelection(1);
		} else if ((keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) && SaveStore.selection > 0) {
			SaveStore.selection--;
			MenuList.moveSelection(-1);
		}
	}

	public final void commandAction(Command command) {
	}
}

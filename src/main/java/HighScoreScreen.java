import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Per-level high score table with ten ranked rows. Rows are stored in the record store "HoF" and
 * shown through MenuList.
 */
public final class HighScoreScreen implements ScreenListener
{
	private static boolean showRank;

	private static int[][] levels;

	private static CommandHost host;

	private GameMIDlet midlet;

	private ScreenNavigator navigator;

	private int state;

	private int nextState;

	private int prevState;

	private boolean backPressed;

	private String playerName;

	private int[] newScore;

	private String[][] names = null;

	private int[][][] scores = null;

	private int rank;

	private int levelIndex;

	private Command[] commands;

	private static Command backCommand;

	private static Command nextCommand;

	/**
	 * Pending navigator action, handled in switchScreen when not zero.
	 */
	private int pendingAction = 0;

	/**
	 * Initializes the high score screen by reading stored high scores from
	 * store if any. If not, a new high score store will be created.
	 * 
	 * @param midlet
	 *            Midlet that is running.
	 * @param navigator
	 *            Navigator that will be used for screen switches.
	 * @param host
	 *            Host screen that the commands are detached from.
	 */
	public final void init(GameMIDlet midlet, ScreenNavigator navigator, CommandHost host)
	{
		HighScoreScreen.host = host;
		this.midlet = midlet;
		this.navigator = navigator;
		levels = this.midlet.getLevels();
		// Eleven rows per level. Rows 0 to 9 are shown and saved; row 10 only receives the entry
		// pushed off the bottom by insertScore.
		names = new String[levels.length][11];
		// Each levels row holds a title string id followed by one column string id per score
		// value, so a level keeps length - 1 values, at least 1. Only level 0 sets this length for
		// all levels.
		int maxCheckLevel = levels[0].length - 1;
		if (maxCheckLevel == 0) maxCheckLevel = 1;
		newScore = new int[maxCheckLevel];
		scores = new int[levels.length][11][maxCheckLevel];
		try
		{
			DataInputStream in = SaveStore.openReader("HoF");
			// No stored record yet, so defaults are written at once and later reads find a record.
			if (in == null)
			{
				SaveStore.closeStreams();
				int defValues = 0;
				playerName = "ACME";
				for (int i = 0; i < scores.length; i++)
				{
					for (int j = 0; j < scores[i].length; j++)
					{
						names[i][j] = "ACME";
						for (int k = 0; k < scores[i][j].length; k++)
						{
							scores[i][j][k] = defValues;
						}
					}
				}
				saveScores();
			}
			else
			{
				// The record exists. This probe is closed and loadScores reopens it to read from
				// the start.
				in.close();
				SaveStore.closeStreams();
				loadScores();
			}
		}
		catch (Exception e)
		{
			// Cannot handle exception
		}
	}

	/**
	 * Writes high score table to store.
	 */
	private void saveScores()
	{
		try
		{
			DataOutputStream os = SaveStore.openWriter("HoF");
			os.writeUTF(playerName);
			// Layout is the player name, then per level ten pairs of name and values. loadScores
			// must read in exactly this order.
			for (int i = 0; i < levels.length; i++)
			{
				for (int j = 0; j < 10; j++)
				{
					os.writeUTF(names[i][j]);
					for (int k = 0; k < scores[i][j].length; k++)
					{
						os.writeInt(scores[i][j][k]);
					}
				}
			}
			os.close();
			SaveStore.closeStreams();
		}
		catch (Exception e)
		{
			// Cannot handle exception
		}
	}

	/**
	 * Inserts new score to the score table.
	 * 
	 * @param num
	 *            Level of the score (synchronized with level table).
	 * @param score
	 *            Score in total points (first) and details (next).
	 * @param name
	 *            Name of the player.
	 * @return Highest rank in the level for the player.
	 */
	public final int submit(int num, int[] score, String name)
	{
		showRank = true;
		rank = 11;
		// score must not be longer than newScore, or this throws.
		for (int i = 0; i < score.length; i++)
		{
			newScore[i] = score[i];
		}
		levelIndex = num;
		// Only a total strictly above the tenth row enters the table. Otherwise rank stays 11,
		// which buildScoreText treats as not placed.
		if (newScore[0] > scores[num][9][0])
		{
			insertScore(newScore, name);
			state = 4;
		}
		else
		{
			state = 4;
		}
		return rank;
	}

	private void updateScreen()
	{
		String labelText;
		String text;
		if (commands != null)
		{
			for (int i = 0; i < commands.length; i++)
			{
				host.detachCommand(commands[i]);
			}
			commands = null;
		}

		// States: 5 level list, 6 name entry, 2 browsing a level, 4 result after a submit. -2 and
		// -1 queue navigator actions for switchScreen.
		if (state == 5)
		{
			if (levels.length != 1)
			{
				int itemCount = levels.length;
				MenuList.openList(itemCount, null, ResourceLoader.getString(156), 0, 0, 0, -1, -1, null);
				for (int i = 0; i < itemCount; i++)
				{
					MenuList.setItem(i, null, ResourceLoader.getString(levels[i][0]), 0);
				}
				// Command type decides handling in onCommand: OK sets backPressed, BACK moves to
				// nextState.
				nextState = -2;
				backCommand = new Command(ResourceLoader.getString(11), Command.OK, 1);
				nextCommand = new Command(ResourceLoader.getString(13), Command.BACK, 1);
				commands = new Command[] { backCommand, nextCommand };
				navigator.showScreen(0, itemCount, commands);
			}
			else
			{
				// A single level has no selection list
				levelIndex = 0;
				state = 2;
				updateScreen();
			}
		}
		else if (state == 6)
		{
			MenuList.openImage(null, ResourceLoader.getString(158), 0, 0, 0, -1, -1, null);
			SaveStore.setStringSlot(0, playerName);
			backCommand = new Command(ResourceLoader.getString(12), Command.OK, 1);
			commands = new Command[] { backCommand };
			navigator.showScreen(3, 0, commands);
		}
		else if (state == 2)
		{
			nextState = -2;
			labelText = ResourceLoader.getString(levels[levelIndex][0]);
			text = "";
			MenuList.openImage(null, labelText, 0, 0, 0, -1, -1, text);
			MenuList.setText(buildScoreText());
			new Command(ResourceLoader.getString(155), Command.OK, 1);
			nextCommand = new Command(ResourceLoader.getString(13), Command.BACK, 1);
			commands = new Command[] { nextCommand };
			navigator.showScreen(1, 1, commands);
		}
		else if (state == 4)
		{
			nextState = -2;
			labelText = ResourceLoader.getString(levels[levelIndex][0]);
			text = "";
			MenuList.openImage(null, labelText, 0, 0, 0, -1, -1, text);
			MenuList.setText(buildScoreText());
			new Command(ResourceLoader.getString(155), Command.BACK, 1);
			backCommand = new Command(ResourceLoader.getString(13), Command.BACK, 1);
			commands = new Command[] { backCommand };
			navigator.showScreen(1, 1, commands);
		}

		// Backing out of a level returns to the level list only when there are several levels.
		if (state == 2)
		{
			if (levels.length != 1)
			{
				nextState = 5;
			}
			else
			{
				nextState = -2;
			}
		}
		if (state == -2)
		{
			pendingAction = 2;
		}
		if (state == -1)
		{
			pendingAction = 1;
		}
		// update resets state to 0 after this call, so prevState is what tells key and command
		// handlers which screen is showing.
		prevState = state;
	}

	/**
	 * Handles '5' key press and software key press according to current submit
	 * state.
	 */
	private void handleBack()
	{
		switch (prevState)
		{
		case 5:
			// The chosen list entry is read from SaveStore.selection.
			levelIndex = SaveStore.selection;
			state = 2;
			break;

		case 2:
		case 4:
			state = 1;
			break;

		// Leaving name entry stores the typed name and inserts the pending score under it.
		case 6:
			state = 4;
			playerName = SaveStore.getStringSlot(0);
			insertScore(newScore, playerName);
			break;
		}
	}

	/**
	 * Loads stored high scores from memory.
	 */
	private void loadScores()
	{
		try
		{
			DataInputStream is = SaveStore.openReader("HoF");
			playerName = is.readUTF();
			for (int i = 0; i < levels.length; i++)
			{
				for (int j = 0; j < 10; j++)
				{
					names[i][j] = is.readUTF();
					for (int k = 0; k < scores[i][j].length; k++)
					{
						scores[i][j][k] = is.readInt();
					}
				}
			}
			is.close();
			SaveStore.closeStreams();
		}
		catch (Exception e)
		{
			// Cannot handle exception
		}
	}

	/**
	 * Builds score text from available scores. If new score made it to table,
	 * then the order number of the score is shown.
	 * 
	 * @return Built score text.
	 */
	private String buildScoreText()
	{
		StringBuffer buffer = new StringBuffer();
		// rank 11 means the score missed the table. showRank makes the rank line appear only once.
		if (rank <= 10 && showRank)
		{
			buffer.append(ResourceLoader.getFormattedString(151, new String[]
			{
				rank + ""
			}) + "\\n");
		}
		else if (showRank)
		{
			buffer.append(ResourceLoader.getString(152) + 10 + "\\n");
		}
		// A column header line is added only when a level has more than one value column.
		if (levels[levelIndex].length > 2)
		{
			buffer.append("  ");
			for (int i = 1; i < levels[levelIndex].length; i++)
			{
				buffer.append(ResourceLoader.getString(levels[levelIndex][i]) + "  ");
			}
			buffer.append("\\n");
		}
		for (int i = 0; i < 10; i++)
		{
			buffer.append((i + 1) + ".");
			for (int j = 0; j < scores[levelIndex][i].length; j++)
			{
				buffer.append("  " + midlet.getText(levelIndex, j, scores[levelIndex][i][j]));
			}
			// No newline after the tenth row.
			if (i < 9)
			{
				buffer.append("\\n");
			}
		}
		showRank = false;
		return buffer.toString();
	}

	/**
	 * Inserts new high score to normal score table.
	 * 
	 * @param score
	 *            New score in total points (first) and details (next).
	 * @param name
	 *            Name of the player.
	 */
	private void insertScore(int[] score, String name)
	{
		// Copied so the stored row does not share the newScore array that later submits overwrite.
		int[] newScore = new int[score.length];
		for (int i = 0; i < score.length; i++)
		{
			newScore[i] = score[i];
		}
		boolean found = false;
		// Walks up from the bottom. Each beaten row shifts down one and lowers rank. The new score
		// goes just under the first row it does not beat, so ties land below older entries.
		// Example: rows 100, 90 ... 10 and a new 55 shift rows 5 to 9, so rank becomes 6 and the
		// score lands in row 5.
		for (int i = 9; i >= 0; i--)
		{
			if (score[0] > scores[levelIndex][i][0])
			{
				if (!found)
				{
					// Rows move by reference, so row i and i + 1 share an array until row i is
					// overwritten.
					scores[levelIndex][i + 1] = scores[levelIndex][i];
					names[levelIndex][i + 1] = names[levelIndex][i];
					rank--;
					if (i == 0)
					{
						scores[levelIndex][i] = newScore;
						names[levelIndex][i] = name;
						found = true;
					}
				}
			}
			if (score[0] <= scores[levelIndex][i][0])
			{
				if (!found)
				{
					scores[levelIndex][i + 1] = newScore;
					names[levelIndex][i + 1] = name;
					found = true;
				}
			}
		}
		saveScores();
	}

	public final void switchScreen()
	{
		// Navigator actions queued by updateScreen run here and are cleared so they fire once.
		if (pendingAction != 0)
		{
			navigator.handleAction(pendingAction);
			pendingAction = 0;
		}
	}

	public final void onShow()
	{
		// Int slot 8 set to 1 asks to open on the level list. It is reset to 0 so the request is
		// used once.
		if (SaveStore.getIntSlot(8) == 1)
		{
			showRank = false;
			state = 5;
			SaveStore.setIntSlot(8, 0);
		}
	}

	public final void update(int tick, int elapsed)
	{
		// A non-zero state means the screen must be rebuilt. 0 means nothing is pending.
		if (state != 0)
		{
			updateScreen();
			state = 0;
		}
		if (backPressed)
		{
			handleBack();
			backPressed = false;
		}
		else
		{
			navigator.updateNavigation(tick, elapsed);
		}
	}

	public final void paint(Graphics g, boolean forced)
	{
		MenuList.paint(g);
	}

	public final void keyPressed(int keyCode, int gameAction)
	{
		if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
		{
			// FIRE or 5 selects only on the level list. During name entry the navigator gets the
			// key.
			if (prevState != 6)
			{
				if (prevState == 5)
				{
					backPressed = true;
				}
			}
			else
			{
				navigator.navigate(keyCode, gameAction);
			}
		}
		else
		{
			navigator.navigate(keyCode, gameAction);
		}
	}

	public final void keyRepeated(int keyCode, int gameAction)
	{
	}

	public final void onCommand(Command command)
	{

		switch (command.getCommandType())
		{
		case Command.BACK:
		case Command.CANCEL:
			if (prevState != 6)
			{
				state = nextState;
			}
			else
			{
				navigator.commandAction(command);
			}
			break;
		case Command.OK:
			backPressed = true;
			break;
		}
	}

}

import javax.microedition.lcdui.Command;

/**
 * Shows the screens of another screen (HighScoreScreen) and takes its actions.
 */
public interface ScreenNavigator
{
	/** kind 0 is a list of count rows, 1 a text, 3 a name entry. */
	void showScreen(int kind, int count, Command[] commands);
	/**
	 * MenuScreen ignores action and always returns to screen 0.
	 */
	void handleAction(int action);
	void updateNavigation(int tick, int elapsed);
	void navigate(int keyCode, int gameAction);
	void commandAction(Command command);
}

/*
 * Callbacks a screen implements for ticks, key and command input, painting, screen switches and
 * being shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface ScreenListener
{
	void update(int tick, int elapsed);
	void keyPressed(int keyCode, int gameAction);
	void keyRepeated(int keyCode, int gameAction);
	void onCommand(Command command);
	void paint(Graphics g, boolean forced);
	void switchScreen();
	void onShow();
}

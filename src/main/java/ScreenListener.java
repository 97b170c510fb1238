import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface ScreenListener
{
	void onKeyPressed(int keyCode, int keyCode2);
	void onKeyReleased(int keyCode, int keyCode2);
	void onPointerPressed(int x, int y);
	void onCommand(Command command);
	void paint(Graphics g, boolean isMut);
	void onPause();
	void onResume();
}

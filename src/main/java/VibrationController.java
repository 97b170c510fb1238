/*
 * Vibrates the device for the given milliseconds through the MIDlet's Display unless disabled. It
 * starts enabled.
 */
import javax.microedition.lcdui.Display;

public final class VibrationController
{
	private boolean enabled = true;

	public final void vibrate(int duration) {
		if (enabled)
			Display.getDisplay(GameMIDlet.getInstance()).vibrate(duration);
	}

	public final void setEnabled(boolean b) {
		enabled = b;
	}
}

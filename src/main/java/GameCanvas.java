/*
 * Forwards everything the canvas receives to the GameMIDlet given to setHandler: key presses,
 * releases and repeats, paint calls and soft-key commands. Softkeys are plain Commands added to
 * and removed from this canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: hands keys, paints and soft keys on to the MIDlet.
 */
public final class GameCanvas extends Canvas implements CommandListener, CommandHost {
	private GameMIDlet handler;

	/**
	 * Must run before the canvas gets keys, paints or commands, since each of those calls the
	 * handler. It also makes this canvas its own command listener.
	 */
	public final void setHandler(GameMIDlet midlet) {
		handler = midlet;
		setCommandListener(this);
	}

	public final void setActive(boolean active) {
		// Only true acts; false leaves whatever is current on the display.
		if (active)
			Display.getDisplay(handler).setCurrent(this);
	}

	public final void addSoftkey(Command command, Image icon) {
		addCommand(command);
	}

	public final void removeSoftkey(Command command) {
		removeCommand(command);
	}

	public final void detachCommand(Command command) {
		removeSoftkey(command);
	}

	protected final void keyPressed(int keyCode) {
		handler.onKeyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		handler.onKeyReleased(keyCode);
	}

	protected final void keyRepeated(int keyCode) {
		handler.onKeyRepeated(keyCode);
	}

	protected final void paint(Graphics g) {
		handler.paintGame(g);
	}

	public final void commandAction(Command command, Displayable displayable) {
		handler.onCanvasCommand(command);
	}
}

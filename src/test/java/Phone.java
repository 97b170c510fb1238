import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;

/**
 * Starts the real MIDlet once in MicroEmulator's headless launcher (record
 * stores in memory) and drives its canvas as the phone's keys would.
 */
final class Phone {
	interface Condition {
		boolean holds() throws Exception;
	}

	static MiniGolfCastles game() throws Exception {
		// The launcher starts only while there is no MIDlet instance, so later calls reuse the
		// running game.
		if (GameMIDlet.getInstance() == null)
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "MiniGolfCastles" });
		// Returns once the MIDlet has left its uninitialized state or the saved screen is not 5,
		// whichever comes first.
		await(() -> GameMIDlet.getInstance() != null && GameMIDlet.getInstance().state != GameMIDlet.STATE_UNINITIALIZED
				|| SaveStore.getScreen() != 5);
		return (MiniGolfCastles) GameMIDlet.getInstance();
	}

	static void await(Condition condition) throws Exception {
		// Polls every 10 ms and fails the test after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits until the game thread has run a whole frame (update and paint) from now on. */
	static void frame() throws Exception {
		GameMIDlet game = game();
		long end = System.currentTimeMillis() + 15000;
		boolean last = game.repainting;
		// Needs two rising edges of repainting and then repainting false, so a frame already under
		// way at the call is not counted.
		for (int rises = 0; rises < 2 || game.repainting; Thread.yield()) {
			if (game.repainting && !last)
				rises++;
			last = game.repainting;
			if (System.currentTimeMillis() > end)
				Assert.fail("no frames");
		}
	}

	static void press(int keyCode) throws Exception {
		game().display.keyPressed(keyCode);
		// The release follows at once so no key stays held, and frame() lets the game act on it.
		game().display.keyReleased(keyCode);
		frame();
	}

	/** Presses the soft key that shows this label, once it is there. */
	static void soft(String label) throws Exception {
		// getCommands is not public, hence reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		// This is an array because the lambda cannot assign a local. If labels repeat, the last
		// match wins.
		Command[] found = new Command[1];
		await(() -> {
			Vector list = (Vector) commands.invoke(game().display);
			for (int i = 0; i < list.size(); i++)
				if (((Command) list.elementAt(i)).getLabel().equals(label))
					found[0] = (Command) list.elementAt(i);
			return found[0] != null;
		});
		game().display.commandAction(found[0], game().display);
		frame();
	}
}

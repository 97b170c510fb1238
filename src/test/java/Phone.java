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
		if (GameMIDlet.getInstance() == null)
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "MiniGolfCastles" });
		await(() -> GameMIDlet.getInstance() != null && GameMIDlet.getInstance().state != GameMIDlet.STATE_UNINITIALIZED
				|| SaveStore.getDifficulty() != 5);
		return (MiniGolfCastles) GameMIDlet.getInstance();
	}

	static void await(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out");
			Thread.sleep(10);
		}
	}

	static void press(int keyCode) throws Exception {
		game().display.keyPressed(keyCode);
		game().display.keyReleased(keyCode);
		Thread.sleep(300);
	}

	/** Presses the soft key that shows this label. */
	static void soft(String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(game().display);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			if (command.getLabel().equals(label)) {
				game().display.commandAction(command, game().display);
				Thread.sleep(100);
				return;
			}
		}
		Assert.fail("no soft key " + label + " among " + list.size());
	}
}

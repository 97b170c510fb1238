/*
 * Plays MIDI resources one at a time: play stops any current tune, loads the resource bytes into a
 * new Player with the given loop count, and tracks it with a started flag that stop, closeIfIdle
 * and halt check before closing.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {

	private Player player;
	private boolean enabled = true;
	private boolean started;

	public final void setEnabled(boolean flag) {
		enabled = flag;
		if (!enabled)
			halt();
	}

	public final boolean getEnabled() {
		return enabled;
	}

	public final void play(int resID, int loopCount) {
		// A resID of -1 is skipped, leaving any current playback running.
		if (enabled && resID != -1) {
			stop();
			started = true;
			startPlayer(resID, loopCount);
		}
	}

	public final void closeIfIdle() {
		if (player != null && !started)
			closePlayer();
	}

	public final void stop() {
		if (player != null && started)
			closePlayer();
		started = false;
	}

	public final void halt() {
		// stop closes only a started player and clears the flag, so closeIfIdle then closes any
		// player still held.
		stop();
		closeIfIdle();
	}

	public final void playerUpdate(Player player, String event, Object data) {
	}

	private void startPlayer(int resID, int loopCount) {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readBytes(resID)), "audio/midi");
			player.addPlayerListener(this);
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception ignored) {
		}
	}

	private void closePlayer() {
		try {
			player.close();
		} catch (Exception ignored) {
		}
		player = null;
	}
}

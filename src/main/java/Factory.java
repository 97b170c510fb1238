/**
 * Creates the canvas, vibration controller, MIDI player and high-score screen, each call returning
 * a new instance from a no-argument constructor.
 */
public final class Factory {

	public static final GameCanvas createCanvas() {
		return new GameCanvas();
	}

	public static final VibrationController createVibration() {
		return new VibrationController();
	}

	public static final MidiPlayer createMusicPlayer() {
		return new MidiPlayer();
	}

	public static final HighScoreScreen createScreen() {
		return new HighScoreScreen();
	}
}

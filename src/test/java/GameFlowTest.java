/*
 * Plays one MIDlet from first start to exit, as a player would. JUnit's NAME_ASCENDING order runs
 * a_ to k_ in sequence, and each test relies on what the one before left: chosen locale, menu
 * page, loaded hole, saved slots. Keys go through Phone.press, which waits for a whole frame, and
 * soft keys through Phone.soft, which waits for the label. Results are read back from SaveStore
 * slots and record readers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs, in the order a player meets them, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
	@Test
	public void a_firstStartListsTheLanguages() throws Exception {
		MiniGolfCastles game = Phone.game();
		// The MIDlet runs on its own thread, so the test polls until the language menu is up.
		Phone.await(() -> game.state == GameMIDlet.STATE_LANGUAGE_MENU);
		assertArrayEquals(new String[] { "English", "Deutsch" }, ResourceLoader.getLocaleNames());
		assertTrue(game.display.isShown());
	}

	@Test
	public void b_theChosenLanguageIsKept() throws Exception {
		// One NUM8 then NUM5 picks the second name, so slot 2 holds 1 and string 16 comes out in
		// German.
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> Phone.game().state == GameMIDlet.STATE_SOUND_QUESTION);
		assertEquals(1, SaveStore.getIntSlot(2));
		assertEquals("Nein", ResourceLoader.getString(16));
	}

	@Test
	public void c_theSoundQuestionSetsTheMusic() throws Exception {
		// Soft key labels come from the loaded locale, so the test waits for string 10 before
		// looking for "Nein".
		Phone.await(() -> ResourceLoader.getString(10).length() > 0);
		Phone.soft("Nein");
		Phone.await(() -> Phone.game().state == GameMIDlet.STATE_INTRO);
		// Answering no turns music off and stores 1 in slot 3.
		assertFalse(Phone.game().music.getEnabled());
		assertEquals(1, SaveStore.getIntSlot(3));
	}

	@Test
	public void d_aKeySkipsTheIntroToTheMenu() throws Exception {
		// Any key leaves the intro; screen 0 is the main menu.
		Phone.press(Canvas.KEY_NUM1);
		Phone.await(() -> Phone.game().menuScreen.page == MenuScreen.PAGE_MAIN);
		assertEquals(0, SaveStore.getScreen());
	}

	@Test
	public void e_soundAndVibrationSwitch() throws Exception {
		MiniGolfCastles game = Phone.game();
		// Two NUM8 and NUM5 turn music back on. One more NUM8 and NUM5 set slot 0 to 1, leaving
		// the selection at 3 after three NUM8 presses.
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.music.getEnabled());
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> SaveStore.getIntSlot(0) == 1);
		assertEquals(3, SaveStore.selection);
	}

	@Test
	public void f_highScoresListTheCoursesAndTheirTables() throws Exception {
		MiniGolfCastles game = Phone.game();
		// Two NUM2 presses and NUM5 open screen 2. "Wählen" and two "Zurück" must lead back to the
		// main page.
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> SaveStore.getScreen() == 2);
		Phone.soft("Wählen");
		Phone.soft("Zurück");
		Phone.soft("Zurück");
		Phone.await(() -> SaveStore.getScreen() == 0 && game.menuScreen.page == MenuScreen.PAGE_MAIN);
	}

	@Test
	public void g_playChoosesACourseAndAGolfer() throws Exception {
		MiniGolfCastles game = Phone.game();
		// NUM5 takes the first course; NUM8 and NUM5 take the second golfer, so slot 1 holds 1 and
		// the level is 0. loaded means the hole is ready, in the OVERVIEW phase.
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.menuScreen.page == MenuScreen.PAGE_COURSES);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.menuScreen.page == MenuScreen.PAGE_GOLFERS);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.loaded);
		assertEquals(0, SaveStore.getLevel());
		assertEquals(1, SaveStore.getIntSlot(1));
		assertEquals(MiniGolfCastles.OVERVIEW, MiniGolfCastles.phase);
	}

	@Test
	public void h_aimAndPowerShootTheBall() throws Exception {
		MiniGolfCastles game = Phone.game();
		Phone.press(Canvas.KEY_NUM1);
		// aim must read 264 after one NUM4; the ball ending at x below 2560 confirms the turn went
		// left.
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(264, game.aim);
		// The first NUM5 starts the power swing, the 500 ms sleep lets it grow, and the second
		// NUM5 shoots. The ball rolls, then returns to AIM with one stroke.
		Phone.press(Canvas.KEY_NUM5);
		Thread.sleep(500);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> MiniGolfCastles.phase == MiniGolfCastles.ROLL);
		assertTrue(game.power > 0);
		Phone.await(() -> MiniGolfCastles.phase == MiniGolfCastles.AIM);
		assertEquals(1, MiniGolfCastles.strokes);
		assertTrue("turned left of straight", MiniGolfCastles.ballX < 2560);
	}

	@Test
	public void i_theLastHoleSubmitsTheScore() throws Exception {
		MiniGolfCastles game = Phone.game();
		// For both holes, the ball is written beside the cup from the test thread before the shot.
		// power is then set to 10 and the test waits for HOLED.
		for (int hole = 0; hole < 2; hole++) {
			int hole2 = hole;
			Phone.await(() -> game.hole == hole2 && game.loaded && MiniGolfCastles.phase != MiniGolfCastles.HOLED);
			Phone.press(Canvas.KEY_NUM1);
			MiniGolfCastles.ballX = 2 * 1024 + 512;
			MiniGolfCastles.ballZ = 9 * 1024 + 512;
			Phone.press(Canvas.KEY_NUM5);
			// keyPressed without keyReleased, followed by one frame.
			game.display.keyPressed(Canvas.KEY_NUM5);
			Phone.frame();
			game.power = 10;
			Phone.await(() -> MiniGolfCastles.phase == MiniGolfCastles.HOLED);
		}
		// After the last hole, screen 2 shows the table. The record holds two strings, then 1000 *
		// 6 / 3 = 2000, then 3.
		Phone.await(() -> SaveStore.getScreen() == 2);
		DataInputStream in = SaveStore.openReader("HoF");
		in.readUTF();
		in.readUTF();
		assertEquals(1000 * 6 / 3, in.readInt());
		assertEquals(3, in.readInt());
		// Streams are closed so the next openReader starts fresh.
		SaveStore.closeStreams();
		Phone.soft("Zurück");
		Phone.await(() -> game.menuScreen.page == MenuScreen.PAGE_MAIN);
	}

	@Test
	public void j_pauseAndResume() throws Exception {
		MiniGolfCastles game = Phone.game();
		// pauseApp must set suspended; startApp must show the display again.
		game.pauseApp();
		assertTrue(MiniGolfCastles.suspended);
		game.startApp();
		assertTrue(game.display.isShown());
	}

	@Test
	public void k_exitSavesTheSettings() throws Exception {
		// Four NUM8 presses reach the exit entry, and the press sends the player there. The test
		// polls until the settings record exists; its first two ints read 1.
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.game().display.keyPressed(Canvas.KEY_NUM5);
		Phone.await(() -> SaveStore.openReader("settings") != null);
		DataInputStream in = SaveStore.openReader("settings");
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		SaveStore.closeStreams();
	}
}
